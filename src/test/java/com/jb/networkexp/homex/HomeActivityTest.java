/*
 * Drives HomeActivity under Robolectric by setting the shadowed connectivity and Wi-Fi services
 * and the "settings" shared preferences, then building the activity and reading its views. Helpers
 * fake a connected Wi-Fi network, write preferences, and read a view's text or the resource id its
 * drawable came from. Whenever a test changes the network or preferences, it builds a new activity
 * with setup() before checking the result. The tests cover the header's connection name, ball
 * rotation, safety image and day-check box, the slide panel's stored results and scan count, the
 * shortcut clicks, the IndexMainView setters and the function items' attributes.
 */
package com.jb.networkexp.homex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkexp.R;
import com.jb.networkexp.function.firewall.activity.AppListActivity;
import com.jb.networkexp.function.firewall.activity.FirewallDetailActivity;
import com.jb.networkexp.function.wifiexpert2.WifiExpertActivity;
import com.jb.networkexp.homex.view.IndexMainView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Robolectric's application context; the tests configure system services and shared
     * preferences through it before building activities.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Makes the shadowed ConnectivityManager report a connected Wi-Fi network, and the shadowed
     * WifiManager report a connection with the given SSID and a fixed IPv4 address.
     */
    private void connectWifi(String ssid) throws Exception {
        // Subtype 0, available, and both the detailed and the coarse state set to CONNECTED.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is wrapped in double quotes, the form Android's WifiInfo uses for UTF-8 names;
        // the header test expects the bare name without quotes.
        shadowOf(info).setSSID("\"" + ssid + "\"");
        // The slide panel test stores its spy-device count under a key that ends with these same
        // four bytes in dotted form.
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[]{10, 1, 2, 3}));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private void store(String key, long value) {
        // commit() writes synchronously, so the value is stored before the next activity is built.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    private static String text(Object root, int id) {
        // The root can be an Activity or a View, because some checked fields sit inside included
        // item views; a missing id or a non-TextView throws instead of returning.
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static int imageRes(Activity activity, int id) {
        // getCreatedFromResId returns the drawable resource the image was loaded from, so tests
        // can compare it with R.drawable ids rather than with bitmaps.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void headerFollowsTheConnectionTheSafetyResultAndTheFlags() throws Exception {
        connectWifi("HomeNet");
        // setup() runs create, start, postCreate, resume and visible, so the page is already
        // resumed when the rotation checks start.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        Activity activity = controller.get();
        assertEquals("HomeNet", text(activity, R.id.tv_connection_name));
        // The ball turns while the page is resumed and stops when it is paused.
        View colorful = activity.findViewById(R.id.main_ball_colorful);
        // Advancing the main looper's clock by 1.25 s runs the queued animation frames; the
        // rotation must then differ from 0 by more than 1 degree.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
        assertNotEquals(0f, colorful.getRotation(), 1f);
        controller.pause();
        float rotation = colorful.getRotation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
        // The tolerance here is zero: once paused, 1.25 s more must leave the rotation exactly
        // where it was.
        assertEquals(rotation, colorful.getRotation(), 0f);
        // Nothing has been stored yet, so the test expects the day-check box shown and the safe
        // ball image.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_day_check_container).getVisibility());
        assertEquals(R.drawable.home_main_circle_safe, imageRes(activity, R.id.main_ball_circle));

        // Off Wi-Fi the name is the active network's address, IPv4 first.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // An empty WifiInfo, so the SSID set by connectWifi no longer applies.
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(ShadowWifiInfo.newInstance());
        LinkProperties link = new LinkProperties();
        // The IPv6 link-local address is added before the IPv4 one, so the expected name shows
        // that IPv4 wins over list order.
        link.addLinkAddress(new LinkAddress(InetAddress.getByName("fe80::1"), 64));
        link.addLinkAddress(new LinkAddress(InetAddress.getByAddress(new byte[]{10, 64, 3, 9}), 24));
        // Attaches the link addresses to the current active network.
        shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), link);
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("10.64.3.9", text(activity, R.id.tv_connection_name));

        // With no active network at all, the name is expected to be the disconnect error string.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The test expects these two stored values to hide the day-check box and switch the ball
        // to the unsafe image.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putBoolean("key_day_check_enabled", false).putInt("key_safety_result", 2).commit();
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(activity.getString(R.string.wifi_result_error_disconnect), text(activity, R.id.tv_connection_name));
        assertEquals(View.GONE, activity.findViewById(R.id.fl_day_check_container).getVisibility());
        assertEquals(R.drawable.home_main_circle_unsafe, imageRes(activity, R.id.main_ball_circle));
    }

    @Test
    public void slidePanelShowsStoredResultsAndScanCounts() throws Exception {
        connectWifi("HomeNet");
        // A count of 5 is expected to appear with the plural wording.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("key_spy_device_count_10.1.2.3", 5).commit();
        Activity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View netSpy = activity.findViewById(R.id.index_slide_fun_net_spy);
        assertEquals("5 devices on this network", text(netSpy, R.id.tv_item_new2));
        // With no key_speed_result stored, the speed row shows the undetected string.
        assertEquals(activity.getString(R.string.home_undetected), text(activity, R.id.tv_home_function_speed));
        assertEquals("Connected: HomeNet", text(activity, R.id.tv_home_function_connected));

        // The scan-finished broadcast must update the page that is already built; idle() delivers
        // it on the main looper, and a total of 1 gives the singular "device".
        context.sendBroadcast(new Intent("com.jb.networkexp.rubnetwork.SCANFINISH").putExtra("total", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 device on this network", text(netSpy, R.id.tv_item_new2));

        // 2048 stored is expected to show as 2.00KB/s, which is 2048 / 1024 with two decimals.
        store("key_speed_result", 2048);
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Speed: 2.00KB/s", text(activity, R.id.tv_home_function_speed));
    }

    @Test
    public void shortcutsOpenTheirPages() {
        Activity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // ids and pages are parallel arrays: clicking ids[i] must start pages[i].
        int[] ids = {R.id.index_slide_fun_firewall, R.id.tv_home_function_wifi_expert, R.id.tv_home_function_data_manager};
        Class<?>[] pages = {FirewallDetailActivity.class, WifiExpertActivity.class, AppListActivity.class};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            // getNextStartedActivity also removes the intent it returns, so each pass checks only
            // the activity its own click started.
            assertEquals(pages[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        activity.findViewById(R.id.tv_home_function_detect).performClick();
        // The detect entry is expected to start no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void headerSettersShowUsageAndCache() {
        Activity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        IndexMainView mainView = activity.findViewById(R.id.home_main_view);
        mainView.setAppDataUsage(42);
        // 42 is expected to be shown as a percentage of the data used by apps.
        assertEquals("Apps used 42% of the data", text(activity, R.id.tv_connection_desc));
        // 3 * 1024 * 1024 bytes is expected to show as 3.00MB, in the same description view, so it
        // replaces the usage text.
        mainView.setSystemCacheSize(3 * 1024 * 1024);
        assertEquals("System cache: 3.00MB", text(activity, R.id.tv_connection_desc));
        // The test expects the argument pair (false, true) to put the scanning-unsafe image on the
        // detect view.
        mainView.updateBallImages(false, true);
        assertEquals(R.drawable.scanning_unsafe, imageRes(activity, R.id.tv_detect));
    }

    @Test
    public void functionItemTakesItsAttributes() {
        Activity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The firewall item is expected to take its title, description and icon from the
        // attributes given in the layout.
        View firewall = activity.findViewById(R.id.index_slide_fun_firewall);
        assertEquals(activity.getString(R.string.fun_firewall_title), text(firewall, R.id.tv_item_new1));
        assertEquals(activity.getString(R.string.fun_firewall_desc), text(firewall, R.id.tv_item_new2));
        assertEquals(R.drawable.firewall_detail_on_bg, shadowOf(((ImageView) firewall.findViewById(R.id.iv_item_new1)).getDrawable()).getCreatedFromResId());
        // The CPU info item's second line is expected to read "--".
        assertEquals("--", text(activity.findViewById(R.id.index_slide_fun_cpu_info), R.id.tv_item_new2));
    }
}
