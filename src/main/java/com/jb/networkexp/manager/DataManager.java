package com.jb.networkexp.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jb.networkexp.TheApplication;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.BlackListStore;
import unnamed.InstalledApp;
import unnamed.TrafficRecords;

/**
 * The app's stores over the application context: installed apps, the traffic_records table and
 * the blacklist, both tables in one SQLite database. What fills traffic_records is no part of
 * this app.
 */
public class DataManager {
    private static DataManager instance;
    private final Context context;
    private final UsageRecords usageRecords;
    private final TrafficRecords trafficRecords;
    private final BlackListStore blackListStore;

    private DataManager(Context context) {
        this.context = context;
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, "networkexp.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE traffic_records (package TEXT, uid INTEGER, time INTEGER, received INTEGER, sent INTEGER)");
                db.execSQL("CREATE TABLE black_list (package TEXT PRIMARY KEY, uid INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Version 1 is the only schema so far.
            }
        };
        usageRecords = new UsageRecords(context);
        trafficRecords = new TrafficRecords(helper);
        blackListStore = new BlackListStore(context, helper);
    }

    /**
     * Built again when the application context changes, so the stores always work on the current
     * application's files.
     */
    public static synchronized DataManager getInstance() {
        Context context = TheApplication.getAppContext();
        if (instance == null || instance.context != context) {
            instance = new DataManager(context);
        }
        return instance;
    }

    public UsageRecords getUsageRecords() {
        return usageRecords;
    }

    public TrafficRecords getTrafficRecords() {
        return trafficRecords;
    }

    public BlackListStore getBlackListStore() {
        return blackListStore;
    }

    public static class UsageRecords {
        private final Context context;

        UsageRecords(Context context) {
            this.context = context;
        }

        /**
         * The installed non-system packages whose first install is not later than time.
         */
        public List<InstalledApp> getInstalledApps(long time) {
            List<InstalledApp> apps = new ArrayList<>();
            for (PackageInfo info : AppUtils.getInstalledPackages(context)) {
                if (info.applicationInfo == null
                        || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                        || info.firstInstallTime > time) {
                    continue;
                }
                InstalledApp app = new InstalledApp();
                app.packageName = info.packageName;
                app.uid = info.applicationInfo.uid;
                apps.add(app);
            }
            return apps;
        }
    }
}
