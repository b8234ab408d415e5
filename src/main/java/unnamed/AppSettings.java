/*
 * Reads whether the day check reminder is on from the settings file through the application
 * context. It is true when the key was never stored.
 */
package unnamed;

import com.jb.networkexp.TheApplication;
import com.jb.networkexp.manager.SettingsPreferences;

public class AppSettings {
    private static final AppSettings instance = new AppSettings();

    public static AppSettings getInstance() {
        return instance;
    }

    public boolean isDayCheckReminderEnabled() {
        return SettingsPreferences.getInstance(TheApplication.getAppContext()).getBoolean("key_day_check_reminder", true);
    }
}
