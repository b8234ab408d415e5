package unnamed;

import com.jb.networkexp.TheApplication;
import com.jb.networkexp.manager.SettingsPreferences;

/**
 * Number of devices the last scan found on the network of each IP address.
 */
public class SpyDeviceStore {
    private static final SpyDeviceStore instance = new SpyDeviceStore();

    public static SpyDeviceStore getInstance() {
        return instance;
    }

    public int getDeviceCount(String ip) {
        return SettingsPreferences.getInstance(TheApplication.getAppContext()).getInt("key_spy_device_count_" + ip, 0);
    }
}
