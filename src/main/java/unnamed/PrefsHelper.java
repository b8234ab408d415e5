/*
 * Reads and writes long values in the private vpn_prefs preferences file. Each getInstance call
 * returns a new wrapper over the same file, and putLong writes to disk in the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    private final SharedPreferences preferences;

    private PrefsHelper(Context context) {
        preferences = context.getSharedPreferences("vpn_prefs", Context.MODE_PRIVATE);
    }

    public static PrefsHelper getInstance(Context context) {
        return new PrefsHelper(context);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
