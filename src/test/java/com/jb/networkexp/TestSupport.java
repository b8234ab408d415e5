/*
 * Helpers shared by the Robolectric suites. They fake installed packages through the shadow
 * package manager and save a blacklist through DataManager's store. They also insert traffic rows
 * straight into the app database and poll until background work has posted its result to the main
 * looper.
 */
package com.jb.networkexp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.jb.networkexp.manager.DataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.BlackListItem;

/**
 * Installs apps, stores a blacklist, writes traffic rows as the outside world would, and waits for background work
 * that reports to the main looper.
 */
public class TestSupport {
    /**
     * Makes up to 500 attempts, idling the main looper before each check and sleeping 10 ms after
     * each miss, about 5 s in all before the test fails.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in 5 s");
    }

    /**
     * The label goes into nonLocalizedLabel, and it may be empty. versionName is fixed at 1.0,
     * which AppListActivityTest looks for in the detail dialog.
     */
    public static void install(String packageName, String label, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(TheApplication.getAppContext().getPackageManager()).installPackage(info);
    }

    public static void storeBlackList(String... packageNames) {
        List<BlackListItem> items = new ArrayList<>();
        for (String packageName : packageNames) {
            BlackListItem item = new BlackListItem();
            item.packageName = packageName;
            items.add(item);
        }
        DataManager.getInstance().getBlackListStore().saveItems(items);
    }

    /**
     * Inserts one row stamped ageMillis before now. For example, 1000 writes a row one second old,
     * while four days writes one outside the three-day window the firewall tests rely on.
     */
    public static void addTraffic(String packageName, int uid, long received, long sent, long ageMillis) {
        DataManager.getInstance().getBlackListStore().getItems();
        try (SQLiteDatabase db = TheApplication.getAppContext().openOrCreateDatabase("networkexp.db", 0, null)) {
            ContentValues values = new ContentValues();
            values.put("package", packageName);
            values.put("uid", uid);
            values.put("time", System.currentTimeMillis() - ageMillis);
            values.put("received", received);
            values.put("sent", sent);
            db.insert("traffic_records", null, values);
        }
    }
}
