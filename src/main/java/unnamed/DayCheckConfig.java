/*
 * Reads whether the day check is on from the settings file through the application context. It is
 * true when the key is absent.
 */
package unnamed;

import com.jb.networkexp.TheApplication;
import com.jb.networkexp.manager.SettingsPreferences;

public class DayCheckConfig {
    private static final DayCheckConfig instance = new DayCheckConfig();

    public static DayCheckConfig getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return SettingsPreferences.getInstance(TheApplication.getAppContext()).getBoolean("key_day_check_enabled", true);
    }
}
