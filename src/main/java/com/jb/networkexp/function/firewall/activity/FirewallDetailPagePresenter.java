/*
 * Runs the firewall detail page. loadAppList sets the header for the on/off state, then a worker
 * thread gathers three days of traffic for each non-system app, splits the apps into blocked and
 * unblocked lists and posts them through the main-looper handler. Taps toggle apps in
 * selectedItems while blockedItems keeps the loaded list, so saveBlackList, run on pause, can tell
 * whether the selection changed. onStartVpn and onActivityResult turn the VPN service on after
 * platform consent, onStopVpn turns it off, and both post a VpnStateEvent and open the result
 * page. onDestroy nulls the shared fields the worker checks.
 */
package com.jb.networkexp.function.firewall.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.VpnService;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.jb.networkexp.R;
import com.jb.networkexp.function.fakefullscreen.FakeFullScreenManager;
import com.jb.networkexp.function.firewall.service.LocalVPNService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.AppTraffic;
import unnamed.BlackListItem;
import unnamed.LogUtil;
import unnamed.OperateRecord;
import unnamed.StatManager;
import unnamed.TrafficItem;
import unnamed.VpnStateEvent;

/**
 * 防火墙详情页面Presenter
 */
class FirewallDetailPagePresenter implements FirewallDetailContract.FirewallDetailPresenter {
    /**
     * Volatile because the loader thread reads view, source and handler while onDestroy may null
     * them.
     */
    private volatile FirewallDetailContract.FirewallDetailView view;
    private volatile FirewallDetailContract.FirewallDetailDataSource dataSource;
    private volatile Handler handler;

    /**
     * Set only inside the main-handler post after a load finishes, so onInit keeps loading and
     * onPause saves nothing until the lists have reached the view.
     */
    private boolean dataLoaded;

    /* 多线程可访问 */
    volatile ArrayList<TrafficItem> blockedItems;
    /**
     * Starts with the same TrafficItem objects as blockedItems. Taps add and remove entries only
     * here, and a tap cannot remove the last entry.
     */
    volatile ArrayList<TrafficItem> selectedItems;

    /**
     * Counts the whitelisted apps met so far while the default selection is filled. It widens the
     * top-three cut so that whitelisted apps do not use up slots.
     */
    private int allowedCount;

    FirewallDetailPagePresenter(FirewallDetailContract.FirewallDetailView view,
                                FirewallDetailContract.FirewallDetailDataSource dataSource) {
        this.view = view;
        this.dataSource = dataSource;
        if (dataSource != null) {
            handler = dataSource.createMainHandler();
        }

        dataLoaded = false;
        blockedItems = new ArrayList<>();
        selectedItems = new ArrayList<>();
    }

    @Override
    public void onPageShown(Intent intent) {
        // Reports state 1 when the firewall is on and 2 when it is off; reportShowStat records the
        // same flag again as the value.
        reportShowStat(String.valueOf(dataSource.isFirewallOn() ? 1 : 2));
    }

    @Override
    public void onInit() {
        if (!dataLoaded && view != null) {
            loadAppList();
        }
    }

    @Override
    public void onPause() {
        // Saves the selection on every pause once the lists are loaded, whether or not it
        // changed. Only the stat report depends on a change.
        if (view != null && dataSource != null && dataLoaded) {
            saveBlackList();
        }
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Dropping pending callbacks discards a load result not yet delivered; the worker
            // thread then meets null fields and stops or skips.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (blockedItems != null) {
            blockedItems.clear();
            blockedItems = null;
        }

        if (selectedItems != null) {
            selectedItems.clear();
            selectedItems = null;
        }

        view = null;
        dataSource = null;
    }

    public void loadAppList() {
        if (view == null || dataSource == null) {
            return;
        }
        // The header, switch and layout mode follow the stored flag. The on state gets zero bottom
        // padding and the off state a padding dimension.
        if (dataSource.isFirewallOn()) {
            view.setTitle(R.string.firewall_detail_header_open_title);
            view.setDescription(R.string.firewall_detail_header_open_desc);
            view.setHeaderImage(R.drawable.firewall_detail_on_bg);
            view.setSwitchChecked(true);
            view.setBlackListPaddingBottom(0);
            view.setLayoutMode(0);
        } else {
            view.setTitle(R.string.firewall_detail_header_close_title);
            view.setDescription(R.string.firewall_detail_header_close_desc);
            view.setHeaderImage(R.drawable.firewall_detail_off_bg);
            view.setSwitchChecked(false);
            view.setBlackListPaddingBottom((int) dataSource.getContext().getResources().getDimension(R.dimen.firewall_detail_black_list_padding_bottom));
            view.setLayoutMode(2);
        }
        // The header is set on the calling thread before the worker starts, so it shows even if
        // the load later bails out.
        view.refreshList();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (dataSource == null || view == null || handler == null) {
                    return;
                }
                /* 拿到已安装的程序 */
                List<PackageInfo> packages = dataSource.getInstalledPackages();
                // With no installed packages nothing is posted and dataLoaded stays false, so a
                // later onInit retries the load.
                if (packages == null || packages.isEmpty()) {
                    return;
                }

                /* 拿到最近三天内的流量信息 */
                Date beginDate = new Date(System.currentTimeMillis() - 72 * 60 * 60 * 1000);// 往前推三天
                Date endDate = new Date(System.currentTimeMillis());
                ArrayList<AppTraffic> appTraffics = new ArrayList<AppTraffic>();
                for (PackageInfo packageInfo : packages) {
                    if (packageInfo.applicationInfo == null) {
                        continue;
                    }
                    // System apps are left out of both lists.
                    if (packageInfo.applicationInfo != null
                            && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        continue;
                    }

                    // onDestroy can null dataSource mid-loop. The remaining packages are then
                    // skipped instead of dereferenced, and no lists are built.
                    FirewallDetailContract.FirewallDetailDataSource source = dataSource;
                    if (source == null) {
                        continue;
                    }

                    AppTraffic traffic = source.getTraffic(packageInfo.packageName, beginDate, endDate);
                    // An app with no traffic record still appears, with an entry holding only
                    // name, uid and label.
                    if (traffic == null || TextUtils.isEmpty(traffic.packageName)) {
                        traffic = new AppTraffic();
                        traffic.packageName = packageInfo.packageName;
                        traffic.uid = packageInfo.applicationInfo.uid;
                        traffic.label = source.getAppLabel(packageInfo.packageName);
                    }
                    // The package named here is never listed, so it can never be blocked.
                    if (traffic.packageName.equals("com.jb.networkexp")) {
                        continue;
                    }
                    appTraffics.add(traffic);
                }

                /* 生成这两个列表的数据 */
                FirewallDetailContract.FirewallDetailDataSource source = dataSource;
                if (source == null) {
                    return;
                }
                final List<BlackListItem> blackList = source.getBlackList();
                final ArrayList<TrafficItem> unblockedItems = new ArrayList<>();
                // With a saved block list, apps on it start blocked and selected and the rest
                // start unblocked. Saved entries for apps not in appTraffics do not reach the
                // view.
                if (blackList != null && blackList.size() > 0) {
                    LogUtil.log("BlackList", "黑名单有内容的逻辑");
                    for (AppTraffic appTraffic : appTraffics) {
                        if (TextUtils.isEmpty(appTraffic.packageName)) {
                            continue;
                        }
                        boolean selected = false;
                        for (BlackListItem blackListItem : blackList) {
                            if (TextUtils.isEmpty(blackListItem.packageName)) {
                                continue;
                            }

                            if (appTraffic.packageName.equals(blackListItem.packageName)) {
                                selected = true;
                                break;
                            }
                        }
                        TrafficItem trafficItem = new TrafficItem();
                        trafficItem.packageName = appTraffic.packageName;
                        trafficItem.uid = appTraffic.uid;
                        trafficItem.label = appTraffic.label;
                        // The shown traffic is received plus sent bytes over the three days.
                        trafficItem.traffic = appTraffic.bytesReceived + appTraffic.bytesSent;
                        trafficItem.selected = selected;
                        if (selected) {
                            // After onDestroy has nulled the lists, a blocked app is skipped
                            // instead of added.
                            if (blockedItems == null || selectedItems == null) {
                                continue;
                            }
                            blockedItems.add(trafficItem);
                            selectedItems.add(trafficItem);
                        } else {
                            unblockedItems.add(trafficItem);
                        }
                    }
                    // Both lists are sorted by traffic, highest first.
                    TrafficComparator comparator = new TrafficComparator();
                    if (blockedItems != null && !blockedItems.isEmpty()) {
                        Collections.sort(blockedItems, comparator);
                    }
                    if (unblockedItems != null && !unblockedItems.isEmpty()) {
                        Collections.sort(unblockedItems, comparator);
                    }
                } else {
                    // Without a saved list, the first three apps by traffic that are not
                    // whitelisted are preselected. Example: sorted [W, A, B, C, D] with W
                    // whitelisted. W raises allowedCount to 1, then A, B and C at i = 1..3 pass i
                    // < 4 and are blocked, and D at i = 4 is not.
                    Collections.sort(appTraffics, new AppTrafficComparator());
                    LogUtil.log("BlackList", "黑名单为空的逻辑");
                    int appTrafficCount = appTraffics.size();
                    allowedCount = 0;
                    for (int i = 0; i < appTrafficCount; i++) {
                        AppTraffic appTraffic = appTraffics.get(i);
                        TrafficItem trafficItem = new TrafficItem();
                        trafficItem.packageName = appTraffic.packageName;
                        trafficItem.uid = appTraffic.uid;
                        trafficItem.label = appTraffic.label;
                        trafficItem.traffic = appTraffic.bytesReceived
                                + appTraffic.bytesSent;

                        List<String> systemWhiteList = getSystemWhiteList();
                        // A whitelisted app always goes to the unblocked list, whatever its
                        // traffic rank.
                        if (systemWhiteList != null && systemWhiteList.size() > 0 && systemWhiteList.contains(trafficItem.packageName)) {
                            trafficItem.selected = false;
                            unblockedItems.add(trafficItem);
                            allowedCount++;
                        } else if (i < 3 + allowedCount) {
                            trafficItem.selected = true;
                            if (blockedItems == null || selectedItems == null) {
                                continue;
                            }
                            blockedItems.add(trafficItem);
                            selectedItems.add(trafficItem);
                        } else {
                            trafficItem.selected = false;
                            unblockedItems.add(trafficItem);
                        }
                    }
                }
                // The lists reach the view only through this post, which also sets dataLoaded on
                // the main thread. If onDestroy has removed the handler, nothing is shown.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dataLoaded = true;
                            if (view != null) {
                                view.showBlackList(blockedItems, unblockedItems);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Package names that the default rule never preselects; a saved block list is applied without
     * consulting them.
     */
    private List<String> getSystemWhiteList() {
        ArrayList<String> list = new ArrayList<>();
        list.add("com.google.android.gms");
        list.add("com.facebook.katana");
        list.add("com.sec.android.inputmethod");
        list.add("com.sec.android.app.easylauncher");
        list.add("com.instagram.android");
        list.add("com.android.providers.userdictionary");
        list.add("com.nuance.swype.input");
        list.add("com.lge.launcher2");
        list.add("com.lge.easyhome");
        list.add("com.android.launcher3");
        list.add("com.skype.raider");
        list.add("com.android.inputmethod.latin");
        list.add("com.lge.email");
        list.add("com.lge.sizechangable.weather");
        list.add("com.android.launcher");
        list.add("com.emoji.coolkeyboard");
        list.add("com.lge.launcher3");
        list.add("com.htc.launcher");
        list.add("com.jiubang.alock");
        list.add("com.htc.sense.ime");
        list.add("com.gau.go.launcherex");
        list.add("com.gau.go.launcherex.gowidget.weatherwidget");
        list.add("com.tct.launcher");
        list.add("com.callpod.android_apps.keeper");
        list.add("jp.kyocera.kyocerahome.launcher");
        list.add("com.motorola.motlauncher");
        list.add("emoji.keyboard.emoticonkeyboard");
        list.add("com.facebook.lite");
        list.add("com.touchtype.swiftkey");
        list.add("com.ksmobile.launcher");
        list.add("com.cyanogenmod.trebuchet");
        list.add("com.qisiemoji.inputmethod");
        list.add("com.dotc.ime.latin.flash");
        list.add("com.apusapps.launcher");
        list.add("com.zoodles.kidmode");
        list.add("com.emoji.keyboard.touchpal");
        list.add("com.sec.android.app.kidshome");
        list.add("com.android.stk2");
        list.add("com.zte.milauncher");
        list.add("com.jb.gokeyboardpro");
        list.add("com.jrdcom.launcher");
        list.add("com.bitstrips.imoji");
        list.add("com.facebook.orca");
        list.add("com.twitter.android");
        list.add("com.skype.rover");
        list.add("com.linkedin.android");
        list.add("com.devicebee.linkedinChat");
        list.add("com.instagram.android");
        list.add("com.whatsapp");
        list.add("com.thirtymatches.vineflow");
        list.add("com.snapchat.android");
        list.add("google+");
        list.add("com.tencent.mm");
        list.add("jp.naver.line.android");
        list.add("com.tencent.mobileqq");
        return list;
    }

    /**
     * 对流量情况进行排序Comparator
     */
    private static class TrafficComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            return compareTraffic((TrafficItem) object1, (TrafficItem) object2);
        }

        /**
         * Compares the second item against the first, so higher traffic sorts first: 500 and 200
         * give 500, then 200.
         */
        public int compareTraffic(TrafficItem traffic1, TrafficItem traffic2) {
            return Long.valueOf(traffic2.traffic).compareTo(traffic1.traffic);
        }
    }

    private static class AppTrafficComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            return compareTraffic((AppTraffic) object1, (AppTraffic) object2);
        }

        /**
         * The same descending order, on received plus sent bytes.
         */
        public int compareTraffic(AppTraffic traffic1, AppTraffic traffic2) {
            return Long.valueOf(traffic2.bytesReceived + traffic2.bytesSent).compareTo(traffic1.bytesReceived + traffic1.bytesSent);
        }
    }

    @Override
    public void onSwitchChanged(final boolean on) {
        // Switch changes report the exit event with state 2 for on and 1 for off; onCloseClicked
        // uses 3.
        if (view != null) {
            reportExitStat(on ? "2" : "1");
            view.refreshHeader();
        }
    }

    @Override
    public void onCloseClicked() {
        reportExitStat("3");
    }

    @Override
    public void onStartVpn() {
        if (view == null || dataSource == null) {
            return;
        }
        // The stat value is read before the flag changes, so it records the state being left.
        reportCloseStat();
        // VpnService.prepare returns an intent when user consent is still needed and null when
        // consent is already granted. In the null case the success path runs at once with request
        // code 15, the same code the consent result must come back with.
        Intent prepareIntent = VpnService.prepare(dataSource.getContext());
        if (prepareIntent != null) {
            view.startVpnPermission(prepareIntent, 15);
        } else {
            onActivityResult(15, Activity.RESULT_OK, null);
        }
    }

    @Override
    public void onStopVpn() {
        if (view == null || dataSource == null || handler == null) {
            return;
        }
        reportCloseStat();
        view.stopService(LocalVPNService.class);
        dataSource.setFirewallOn(false);
        // The flag is stored before the event goes out, so it already matches the new state.
        EventBus eventBus = dataSource.getEventBus();
        if (eventBus != null) {
            eventBus.post(new VpnStateEvent());
        }
        view.openResultPage(FirewallStatusChangeResultActivity.class);
        view.refreshHeader();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Only a successful result with request code 15 turns the firewall on; a cancelled consent
        // changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (view == null || dataSource == null || handler == null) {
                return;
            }
            if (requestCode == 15) {
                dataSource.setFirewallOn(true);
                Intent service = new Intent(dataSource.getContext(), LocalVPNService.class);
                dataSource.getContext().startService(service);
                EventBus eventBus = dataSource.getEventBus();
                if (eventBus != null) {
                    eventBus.post(new VpnStateEvent());
                }

                view.openResultPage(FirewallStatusChangeResultActivity.class);
                view.refreshHeader();

                FakeFullScreenManager manager = FakeFullScreenManager.getInstance();
                int fullMode = 113;
                manager.setState(true, fullMode);
            }
        }
    }

    @Override
    public void onChildClicked(ExpandableListView listView, View itemView, int groupPos, int childPos) {
        if (view == null || dataSource == null || handler == null) {
            return;
        }
        // The tapped child comes from the adapter, and that same object is the one flipped below.
        TrafficItem trafficItem = (TrafficItem) listView.getExpandableListAdapter().getChild(groupPos, childPos);
        if (trafficItem == null || TextUtils.isEmpty(trafficItem.packageName)) {
            return;
        }
        // Membership is matched by package name, not by object identity.
        boolean itemExist = false;
        int index = 0;
        int itemCount = selectedItems.size();
        for (int i = 0; i < itemCount; i++) {
            TrafficItem existItem = selectedItems.get(i);
            if (existItem != null && !TextUtils.isEmpty(existItem.packageName) && existItem.packageName
                    .equals(trafficItem.packageName)) {
                itemExist = true;
                index = i;
                break;
            }
        }

        boolean tapValid = false;
        if (itemExist) {
            // Removing the last selected app is refused and a hint is shown instead, so at least
            // one app stays selected.
            if (selectedItems.size() == 1) {
                tapValid = false;
            } else {
                tapValid = true;
                selectedItems.remove(index);
            }
        } else {
            tapValid = true;
            selectedItems.add(trafficItem);
        }

        if (tapValid) {
            // Only the item's flag flips; blockedItems stays as loaded so that saveBlackList can
            // compare against it.
            trafficItem.selected = !trafficItem.selected;
            view.changeItemSelectedState(itemView);
        } else {
            view.showSelectionLimitHint();
        }
    }

    /**
     * Writes every selected app's name and uid as the block list, and reports an operate stat only
     * when the selection differs from blockedItems. Equal sizes with every selected name found in
     * blockedItems count as unchanged. Example: blocked {A, B} with selected {B, A} is unchanged,
     * while selected {A, C} is changed.
     */
    private void saveBlackList() {
        final ArrayList<BlackListItem> items = new ArrayList<BlackListItem>();
        for (TrafficItem traffic : selectedItems) {
            BlackListItem item = new BlackListItem();
            item.packageName = traffic.packageName;
            item.uid = traffic.uid;
            items.add(item);
        }
        boolean blackListChanged = true;
        if (selectedItems.size() == blockedItems.size()) {
            blackListChanged = false;
            int selectedCount = selectedItems.size();
            int originCount = blockedItems.size();
            for (int i = 0; i < selectedCount; i++) {
                TrafficItem selectedItem = selectedItems.get(i);
                boolean found = false;
                for (int j = 0; j < originCount; j++) {
                    TrafficItem originItem = blockedItems.get(j);
                    if (originItem.packageName.equals(selectedItem.packageName)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    blackListChanged = true;
                    break;
                }
            }
        }
        if (blackListChanged) {
            reportOperateStat();
        }
        dataSource.saveBlackList(items);
    }

    private void reportShowStat(String state) {
        if (view != null && dataSource != null) {
            OperateRecord record = OperateRecord.obtain();
            record.eventId = "f000_wall_zhanshi";
            record.state = state;
            record.value = dataSource.isFirewallOn() ? "1" : "2";

            StatManager.record(record);
            LogUtil.log("Statistics", "f000_wall_zhanshi," + record.value);
        }
    }

    private void reportCloseStat() {
        if (view != null && dataSource != null) {
            OperateRecord record = OperateRecord.obtain();
            record.eventId = "c000_wall_close";
            record.value = dataSource.isFirewallOn() ? "1" : "2";

            StatManager.record(record);
            LogUtil.log("Statistics", "c000_wall_close," + record.value);
        }
    }

    private void reportOperateStat() {
        if (view != null && dataSource != null) {
            OperateRecord record = OperateRecord.obtain();
            record.eventId = "c000_wall_caozuo";

            StatManager.record(record);
            LogUtil.log("Statistics", "c000_wall_caozuo");
        }
    }

    private void reportExitStat(String state) {
        if (view != null && dataSource != null) {
            OperateRecord record = OperateRecord.obtain();
            record.eventId = "f000_wall_exit";
            record.state = state;

            StatManager.record(record);
            LogUtil.log("Statistics", "f000_wall_exit");
        }
    }
}
