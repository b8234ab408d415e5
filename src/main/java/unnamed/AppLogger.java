/*
 * Sends messages at info, debug or error level to the Android log, all under one shared tag.
 */
package unnamed;

import android.util.Log;

/**
 * The VPN API's log.
 */
public class AppLogger {
    private static final String TAG = "VpnApi";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
