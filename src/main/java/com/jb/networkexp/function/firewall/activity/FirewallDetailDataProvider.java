/*
 * Backs both the firewall detail page and the status result page. The on/off flag lives in
 * SettingsPreferences under key_firewall_on and defaults to off. Traffic and the block list come
 * from stores held by DataManager. setFirewallOn writes the flag that isFirewallOn and the status
 * page read back. When DataManager has no traffic or block-list store, queries return null and
 * saves do nothing.
 */
package com.jb.networkexp.function.firewall.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jb.networkexp.TheApplication;
import com.jb.networkexp.manager.DataManager;
import com.jb.networkexp.manager.SettingsPreferences;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.AppTraffic;
import unnamed.AppUtils;
import unnamed.BlackListItem;
import unnamed.BlackListStore;
import unnamed.TrafficRecords;

public class FirewallDetailDataProvider implements FirewallDetailContract.FirewallDetailDataSource,
        FirewallStatusContract.StatusSource {

    @Override
    public Context getContext() {
        return TheApplication.getContext();
    }

    /**
     * Each call builds a new main-looper handler; the detail presenter takes one at construction.
     */
    @Override
    public Handler createMainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    @Override
    public boolean isFirewallOn() {
        return SettingsPreferences.getInstance(TheApplication.getContext()).getBoolean("key_firewall_on", false);
    }

    @Override
    public List<PackageInfo> getInstalledPackages() {
        return AppUtils.getInstalledPackages(TheApplication.getContext());
    }

    @Override
    public String getAppLabel(String packageName) {
        String appLabel = null;
        PackageManager pm = TheApplication.getContext().getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            appLabel = info.applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appLabel;
    }

    @Override
    public AppTraffic getTraffic(String packageName, Date beginDate, Date endDate) {
        // A missing package or either missing date returns null before the store is touched. The
        // detail presenter then builds its own entry with only name, uid and label.
        if (TextUtils.isEmpty(packageName)
                || beginDate == null
                || endDate == null) {
            return null;
        }
        TrafficRecords records = DataManager.getInstance().getTrafficRecords();
        return records != null ? records.query(packageName, beginDate, endDate) : null;
    }

    @Override
    public List<BlackListItem> getBlackList() {
        BlackListStore store = DataManager.getInstance().getBlackListStore();
        return store != null ? store.getItems() : null;
    }

    @Override
    public void setFirewallOn(boolean on) {
        SettingsPreferences.getInstance(TheApplication.getContext()).putBoolean("key_firewall_on", on);
    }

    @Override
    public void saveBlackList(List<BlackListItem> blackList) {
        BlackListStore store = DataManager.getInstance().getBlackListStore();
        if (store != null) {
            // Hands the whole list to the store. The detail presenter passes every currently
            // selected app on each pause.
            store.saveItems(blackList);
        }
    }

    @Override
    public EventBus getEventBus() {
        return TheApplication.getEventBus();
    }
}
