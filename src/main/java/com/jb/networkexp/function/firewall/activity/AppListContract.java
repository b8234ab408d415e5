/*
 * Groups the three roles of an app-list screen. The view switches between loading, empty and list
 * states and shows one app's detail. The data source answers lookups by package name. The
 * presenter takes clicks, switch changes and lifecycle calls.
 */
package com.jb.networkexp.function.firewall.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppDetail;
import unnamed.AppItem;
import unnamed.InstalledApp;

public class AppListContract {
    interface AppListView {
        void showApps(ArrayList<AppItem> items);
        void showAppDetail(AppDetail appDetail);
        void refreshSwitch();
        void showEmptyView();
        void hideList();
        void showList();
        void showLoadingView();
    }

    interface AppListDataSource {
        Context getContext();
        Handler createHandler();
        /**
         * The presenter treats a null result the same as an empty one and shows the empty view.
         */
        List<InstalledApp> getAppList();
        PackageInfo getPackageInfo(String packageName);
        String getAppLabel(String packageName);
        Drawable getAppIcon(String packageName);
    }

    interface AppListPresenter {
        /**
         * Position indexes the adapter of the given AdapterView, whose items are cast to AppItem.
         */
        void onAppClicked(AdapterView parent, int position);
        void onSwitchChanged(boolean on);
        void onStart();
        void onRefresh();
        void onClose();

        void onAddApp(String packageName);
        void onRemoveApp(String packageName);
    }
}
