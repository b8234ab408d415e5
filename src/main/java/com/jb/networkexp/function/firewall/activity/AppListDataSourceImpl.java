/*
 * Answers the app-list presenter's lookups from the application context. Installed apps come from
 * the shared usage records as of the current time, and package info, label and icon come from
 * PackageManager. When a package is not installed, each lookup prints the stack trace and returns
 * null, so callers must check for null.
 */
package com.jb.networkexp.function.firewall.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jb.networkexp.TheApplication;
import com.jb.networkexp.manager.DataManager;

import java.util.List;

import unnamed.InstalledApp;

class AppListDataSourceImpl implements AppListContract.AppListDataSource {
    @Override
    public Context getContext() {
        return TheApplication.getContext();
    }

    @Override
    public Handler createHandler() {
        // Each call builds a new main-looper handler; the presenter takes one at construction and
        // posts view updates to it.
        return new Handler(Looper.getMainLooper());
    }

    @Override
    public PackageInfo getPackageInfo(String packageName) {
        PackageInfo pkgInfo = null;
        // A null or empty name returns null at once, without asking PackageManager.
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager pm = TheApplication.getContext().getPackageManager();
            try {
                pkgInfo = pm.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return pkgInfo;
    }

    @Override
    public List<InstalledApp> getAppList() {
        return DataManager.getInstance().getUsageRecords().getInstalledApps(System.currentTimeMillis());
    }

    @Override
    public String getAppLabel(String packageName) {
        String appLabel = null;
        // A package that is not installed yields null, which the presenter replaces with the
        // common_unknown string.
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
    public Drawable getAppIcon(String packageName) {
        Drawable drawable = null;
        // Same null rules as getPackageInfo: an empty name or a missing package gives no icon.
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager pm = TheApplication.getContext().getPackageManager();
            try {
                drawable = pm.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }
}
