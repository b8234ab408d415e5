package com.jb.networkexp;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds the application context, the app's one EventBus and a main-looper handler for delayed
 * work that must outlive a view.
 */
public class TheApplication extends Application {
    private static Context context;
    private static Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    public static EventBus getEventBus() {
        return EventBus.getDefault();
    }

    public static void postRunnableDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
