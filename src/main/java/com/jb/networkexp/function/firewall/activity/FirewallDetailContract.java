/*
 * Declares the three roles of the firewall detail page. The view is implemented by the activity.
 * The data source is where settings, installed packages, per-app traffic between two dates and the
 * stored blacklist are read and saved. The presenter side receives the activity's events. All
 * three are package-private, so only classes in this package can implement them.
 */
package com.jb.networkexp.function.firewall.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.AppTraffic;
import unnamed.BlackListItem;
import unnamed.TrafficItem;

/**
 * Groups the view, data source and presenter interfaces of the firewall detail page.
 */
public class FirewallDetailContract {
    interface FirewallDetailView {
        void setTitle(int titleStrId);
        void setDescription(int descriptionStrId);
        void setHeaderImage(int drawableId);
        void setSwitchChecked(boolean checked);
        void setBlackListPaddingBottom(int paddingBottom);
        /**
         * 0 is the layout of the on state, 2 the layout of the off state.
         */
        void setLayoutMode(int mode);
        void refreshList();
        void refreshHeader();
        void showBlackList(ArrayList<TrafficItem> blockedItems, ArrayList<TrafficItem> unblockedItems);
        void changeItemSelectedState(View itemView);
        void showSelectionLimitHint();
        /**
         * The caller gives both the consent intent and a request code; the answer comes back
         * through the presenter's onActivityResult with that same code.
         */
        void startVpnPermission(Intent intent, int requestCode);
        void stopService(Class<?> serviceClass);
        void openResultPage(Class<?> activityClass);
    }

    interface FirewallDetailDataSource {
        Context getContext();
        Handler createMainHandler();
        boolean isFirewallOn();
        void setFirewallOn(boolean on);
        List<PackageInfo> getInstalledPackages();
        String getAppLabel(String packageName);
        /**
         * Traffic is asked for one package at a time, over a range from beginDate to endDate.
         */
        AppTraffic getTraffic(String packageName, Date beginDate, Date endDate);
        List<BlackListItem> getBlackList();
        void saveBlackList(List<BlackListItem> blackList);
        EventBus getEventBus();
    }

    interface FirewallDetailPresenter {
        void onPageShown(Intent intent);
        void onInit();
        void onPause();
        void onDestroy();
        void onSwitchChanged(boolean on);
        void onCloseClicked();
        void onStartVpn();
        void onStopVpn();
        void onActivityResult(int requestCode, int resultCode, Intent resultData);
        /**
         * The row view is passed along with its position, so a selection can be shown through the
         * view's changeItemSelectedState without rebuilding the list.
         */
        void onChildClicked(ExpandableListView listView, View itemView, int groupPos, int childPos);
    }
}
