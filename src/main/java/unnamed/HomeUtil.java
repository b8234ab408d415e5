/*
 * Gathers what the home views show. Connection facts are read fresh from the Wi-Fi and
 * connectivity services on each call. The last speed and safety results are read from the settings
 * file, where a missing key gives the default -1 and the getter returns null. getConnectedText
 * uses getConnectionState and getSsid to pick its string.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.widget.TextView;

import com.jb.networkexp.R;
import com.jb.networkexp.manager.SettingsPreferences;

import java.net.Inet4Address;
import java.net.InetAddress;

/**
 * What the home views show: feature support, the current connection, and the last speed and
 * safety results stored in the settings.
 */
public class HomeUtil {

    /**
     * VpnService exists from Android 4.0 on.
     */
    public static boolean isVpnSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * The firewall runs on VpnService, so it is supported wherever VPN is.
     */
    public static boolean isFirewallSupported(Context context) {
        return isVpnSupported();
    }

    private static WifiInfo getWifiInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null ? wifiManager.getConnectionInfo() : null;
    }

    /**
     * The Wi-Fi IP address in dotted form; without one, the first IPv4 (else the first) address of
     * the active network; null without either.
     */
    public static String getIpAddress(Context context) {
        WifiInfo info = getWifiInfo(context);
        int ip = info != null ? info.getIpAddress() : 0;
        // 0 means Wi-Fi has no address, or there is no Wi-Fi info, so the search moves to the
        // active network.
        if (ip != 0) {
            // The int holds the address lowest byte first, so 0x0100A8C0 gives 192.168.0.1. The
            // unsigned shift >>> keeps the top byte from turning negative.
            return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetwork needs Android 6.0 or later, so earlier versions skip the search and
        // return null.
        LinkProperties properties = manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? manager.getLinkProperties(manager.getActiveNetwork()) : null;
        InetAddress found = null;
        if (properties != null) {
            for (LinkAddress address : properties.getLinkAddresses()) {
                // The first address is kept until an IPv4 address appears. After that nothing
                // replaces it, so the first IPv4 address wins.
                if (found == null || address.getAddress() instanceof Inet4Address && !(found instanceof Inet4Address)) {
                    found = address.getAddress();
                }
            }
        }
        return found != null ? found.getHostAddress() : null;
    }

    /**
     * The current Wi-Fi SSID without its quotes, or null without one.
     */
    public static String getSsid(Context context) {
        WifiInfo info = getWifiInfo(context);
        // The system wraps UTF-8 SSIDs in double quotes. Every quote is removed, including any
        // inside the name.
        return info != null && info.getSSID() != null ? info.getSSID().replace("\"", "") : null;
    }

    /**
     * 1 no connection, 2 Wi-Fi, 3 another network, 4 unknown (no connectivity service).
     */
    public static int getConnectionState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            // 4 leads getConnectedText to the unknown text.
            return 4;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 1;
        }
        // Any connected type other than Wi-Fi, such as mobile or ethernet, gives 3.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 3;
    }

    public static String formatCpuRate(int rate) {
        // A negative rate means there is no reading and shows as --; 37 shows as 37%.
        return rate < 0 ? "--" : rate + "%";
    }

    public static SpeedResult getSpeedResult(Context context) {
        long speed = SettingsPreferences.getInstance(context).getLong("key_speed_result", -1);
        // Any negative value, including the default -1 for a missing key, counts as no stored
        // test.
        if (speed < 0) {
            return null;
        }
        SpeedResult result = new SpeedResult();
        result.speed = speed;
        return result;
    }

    public static SafetyResult getSafetyResult(Context context) {
        int status = SettingsPreferences.getInstance(context).getInt("key_safety_result", -1);
        if (status < 0) {
            return null;
        }
        SafetyResult result = new SafetyResult();
        result.status = status;
        return result;
    }

    public static String getSafetyText(int status) {
        // Only STATUS_SAFE maps to the safe text; every other status reads as danger.
        return ResourceUtil.getString(status == SafetyResult.STATUS_SAFE ? R.string.home_safety_safe : R.string.home_safety_danger);
    }

    public static String getConnectedText(Context context) {
        switch (getConnectionState(context)) {
            case 1:
                return context.getString(R.string.wifi_result_error_disconnect);
            case 2:
                return context.getString(R.string.home_connected, getSsid(context));
            case 3:
                // Every connected network that is not Wi-Fi is labelled with the mobile network
                // string.
                return context.getString(R.string.home_connected, context.getString(R.string.home_mobile_network));
            default:
                return context.getString(R.string.common_unknown);
        }
    }

    public static void styleDescText(Context context, TextView textView) {
        // Turns on anti-aliasing for this text view's paint; the name style below does the same.
        textView.getPaint().setAntiAlias(true);
    }

    public static void styleNameText(Context context, TextView textView) {
        textView.getPaint().setAntiAlias(true);
    }
}
