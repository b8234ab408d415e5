/*
 * Drives the app-list screen. onRefresh builds the list synchronously on the calling thread from
 * the data source, and onAppClicked loads one app's traffic and shows its detail. The switch,
 * close and start calls report operation stats. The handler taken from the data source at
 * construction is the only way detail results reach the view. Most calls do nothing without a view
 * or data source, and add and remove pass straight to AppUtils with the data source's context.
 */
package com.jb.networkexp.function.firewall.activity;

import android.content.pm.PackageInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.AdapterView;

import com.jb.networkexp.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppDetail;
import unnamed.AppDetailLoader;
import unnamed.AppItem;
import unnamed.AppUtils;
import unnamed.InstalledApp;
import unnamed.OperateRecord;
import unnamed.StatManager;

class AppListPresenterImpl implements AppListContract.AppListPresenter {
    private AppListContract.AppListView view;
    private AppListContract.AppListDataSource dataSource;
    private Handler handler;

    AppListPresenterImpl(AppListContract.AppListView view, AppListContract.AppListDataSource dataSource) {
        this.view = view;
        this.dataSource = dataSource;
        // Without a data source the handler stays null, and click results are then dropped inside
        // the callback.
        if (dataSource != null) {
            handler = dataSource.createHandler();
        }
    }

    @Override
    public void onStart() {
        if (view == null || dataSource == null) {
            return;
        }
        // Starting only reports a stat; the list itself is loaded by onRefresh.
        reportPlayStat();
    }

    @Override
    public void onRefresh() {
        if (view == null || dataSource == null) {
            return;
        }
        // Rebuilt in full on each refresh, with the loading view shown until it is done. Apps
        // whose label cannot be loaded show the common_unknown string instead of null.
        view.showLoadingView();
        ArrayList<AppItem> appList = new ArrayList<>();
        // A null list from the source counts as no apps, so the empty view is shown.
        List<InstalledApp> apps = dataSource.getAppList();
        if (apps != null) {
            for (InstalledApp app : apps) {
                AppItem item = new AppItem();
                item.packageName = app.packageName;
                item.uid = app.uid;
                String label = dataSource.getAppLabel(app.packageName);
                if (!TextUtils.isEmpty(label)) {
                    item.label = label;
                } else {
                    item.label = dataSource.getContext().getString(R.string.common_unknown);
                }
                appList.add(item);
            }
        }
        // A non-empty list is hidden and shown again before the items are set. An empty result
        // shows the empty view. Either ends the loading view.
        if (appList.size() > 0) {
            view.hideList();
            view.showList();
            view.showApps(appList);
        } else {
            view.showEmptyView();
        }
    }

    @Override
    public void onClose() {
        if (view == null || dataSource == null) {
            return;
        }
        // Close, switch-off and switch-on share one stat event and are told apart by state: 3, 1
        // and 2.
        reportCloseStat("3");
    }

    @Override
    public void onSwitchChanged(boolean on) {
        if (view != null) {
            reportCloseStat(on ? "2" : "1");
            view.refreshSwitch();
        }
    }

    @Override
    public void onAppClicked(AdapterView parent, int position) {
        if (parent == null) {
            return;
        }
        // The adapter item is cast to AppItem, so the adapter must hold AppItem objects.
        Object item = parent.getAdapter().getItem(position);
        if (item == null) {
            return;
        }
        final AppItem appItem = (AppItem) item;
        AppDetailLoader loader = new AppDetailLoader(new AppDetailLoader.Callback() {
            @Override
            public void onResult(long traffic) {
                if (view == null || dataSource == null || handler == null) {
                    return;
                }
                PackageInfo pkgInfo = dataSource.getPackageInfo(appItem.packageName);
                // An app uninstalled since the list was built has no package info, so no detail is
                // shown for it.
                if (pkgInfo == null) {
                    return;
                }
                final AppDetail detail = new AppDetail();
                detail.packageName = appItem.packageName;
                detail.label = appItem.label;
                detail.traffic = traffic;
                detail.firstInstallTime = pkgInfo.firstInstallTime;
                detail.versionName = pkgInfo.versionName;
                detail.status = AppUtils.getAppStatus(appItem.packageName);
                detail.icon = dataSource.getAppIcon(appItem.packageName);

                // The detail is built on whatever thread runs the callback, and only the view call
                // is posted to the main-looper handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showAppDetail(detail);
                    }
                });
            }
        });
        // The result arrives through the callback above, not as a return value.
        loader.load(dataSource.getContext(), appItem.packageName);
    }

    @Override
    public void onAddApp(String packageName) {
        if (dataSource == null || view == null) {
            return;
        }
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        AppUtils.addApp(dataSource.getContext(), packageName);
    }

    @Override
    public void onRemoveApp(String packageName) {
        if (dataSource == null || view == null) {
            return;
        }
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        AppUtils.removeApp(dataSource.getContext(), packageName);
    }

    private void reportPlayStat() {
        if (view != null && dataSource != null) {
            OperateRecord record = OperateRecord.obtain();
            record.eventId = "f000_wall_play";
            List<InstalledApp> apps = dataSource.getAppList();
            // State 1 when at least one app is installed, 2 when the list is null or empty; the
            // list is fetched again here rather than reused from onRefresh.
            if (apps != null && apps.size() > 0) {
                record.state = "1";
            } else {
                record.state = "2";
            }

            StatManager.record(record);
        }
    }

    private void reportCloseStat(String state) {
        if (view != null && dataSource != null) {
            OperateRecord record = OperateRecord.obtain();
            record.eventId = "f000_wall_guanbi";
            record.state = state;

            StatManager.record(record);
        }
    }
}
