/*
 * Robolectric tests of the Wi-Fi list page. setUp gives the shadow WifiManager six scan results
 * and a current connection to Home, builds the activity and takes the RecyclerView from its
 * content view. Tests check grouping and de-duplication, row icons, the password dialog's length
 * rule and double-click guard, the open-network warning and the change-password dialog. Saved
 * networks are read back from the WifiManager.
 */
package com.jb.networkexp.function.wifiexpert2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkexp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.WifiExpertAdapter;

@RunWith(RobolectricTestRunner.class)
public class WifiExpertActivityTest {
    private final WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    private RecyclerView list;

    /**
     * Builds one fake scan result on a fixed 2.4 GHz frequency, with the given SSID, signal level
     * and capabilities string.
     */
    private static ScanResult scan(String ssid, int level, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.level = level;
        result.frequency = 2412;
        result.capabilities = capabilities;
        return result;
    }

    @Before
    public void setUp() {
        // Fixing the signal percent at 1 makes every network report the same top level, whatever
        // its dBm value.
        ShadowWifiManager.setSignalLevelInPercent(1f);
        // Office appears twice, at -70 and -50, and one result has an empty SSID. The expected
        // list shows Office once and no blank row.
        shadowOf(wifiManager).setScanResults(Arrays.asList(scan("Home", -40, "[WPA2-PSK-CCMP][ESS]"),
                scan("Cafe", -60, "[ESS]"), scan("Office", -70, "[WPA2-PSK-CCMP][ESS]"),
                scan("Office", -50, "[WPA2-PSK-CCMP][ESS]"), scan("Corp", -80, "[WPA2-EAP-CCMP][ESS]"),
                scan("", -30, "[ESS]")));
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is quoted the way WifiInfo reports it, and the page is expected to match it to
        // the unquoted scan SSID Home.
        shadowOf(info).setSSID("\"Home\"");
        shadowOf(wifiManager).setConnectionInfo(info);
        ViewGroup content = (ViewGroup) Robolectric.buildActivity(WifiExpertActivity.class).setup().get()
                .findViewById(android.R.id.content);
        // The page's RecyclerView is the first child of the content view.
        list = (RecyclerView) content.getChildAt(0);
    }

    private List<WifiItem> items() {
        return ((WifiExpertAdapter) list.getAdapter()).getItems();
    }

    /**
     * Advances the main looper one second so delayed posts and layout run, then returns the bound
     * row. Positions count headers: 0 current header, 1 Home, 2 other header, 3 Cafe, 4 Office, 5
     * Corp.
     */
    private View row(int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int imageRes(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Dialog typeInLatestDialog(int editorId, String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(editorId)).setText(password);
        return dialog;
    }

    /**
     * Saved configurations hold the SSID in quotes, so the match adds them; returns null when no
     * network is saved.
     */
    private WifiConfiguration configuration(String ssid) {
        for (WifiConfiguration configuration : wifiManager.getConfiguredNetworks()) {
            if (configuration.SSID.equals("\"" + ssid + "\"")) {
                return configuration;
            }
        }
        return null;
    }

    @Test
    public void listsStrongestNetworksUnderGroupHeaders() {
        List<String> rows = new ArrayList<>();
        for (WifiItem item : items()) {
            rows.add(item.isGroup() ? "# " + item.getGroupTitle() : item.getSsid());
        }
        // Group headers are prefixed with # so they can be told apart from SSIDs in one list.
        assertEquals(Arrays.asList("# Current network", "Home", "# Other networks", "Cafe", "Office", "Corp"), rows);

        View home = row(1);
        assertEquals("Connected", ((TextView) home.findViewById(R.id.tv_wifi_expert_wifi_item_state)).getText().toString());
        // The current network's more button is invisible rather than gone, so the row layout keeps
        // its place.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.iv_wifi_expert_wifi_item_more).getVisibility());
        View cafe = row(3);
        // Cafe advertises only [ESS], so it gets the no-password icon and the danger mark, while
        // WPA2 Office gets the password icon and the safe mark.
        assertEquals(R.drawable.ic_wifi_expert_no_password_3, imageRes(cafe, R.id.iv_wifi_expert_wifi_item_type));
        assertEquals(R.drawable.ic_wifi_expert_wifi_item_danger, imageRes(cafe, R.id.iv_wifi_expert_wifi_item_safe));
        View office = row(4);
        assertEquals(R.drawable.ic_wifi_expert_password_3, imageRes(office, R.id.iv_wifi_expert_wifi_item_type));
        assertEquals(R.drawable.ic_wifi_expert_wifi_item_safe, imageRes(office, R.id.iv_wifi_expert_wifi_item_safe));
    }

    @Test
    public void passwordDialogFollowsTheLengthRuleAndConnects() {
        row(4).performClick();
        // Seven characters keep Connect disabled and eight enable it, the WPA passphrase minimum
        // for a PSK network.
        Dialog dialog = typeInLatestDialog(R.id.et_wifi_expert_input_password_dialog_editor, "1234567");
        View connect = dialog.findViewById(R.id.tv_wifi_expert_input_password_dialog_connect);
        assertFalse(connect.isEnabled());
        typeInLatestDialog(R.id.et_wifi_expert_input_password_dialog_editor, "12345678");
        assertTrue(connect.isEnabled());
        connect.performClick();
        connect.performClick();
        assertEquals("a second click within 500 ms is dropped", 1, wifiManager.getConfiguredNetworks().size());
        WifiConfiguration office = configuration("Office");
        // The key is stored wrapped in quotes, the form WifiConfiguration uses for a passphrase.
        assertEquals("\"12345678\"", office.preSharedKey);
        assertEquals(office.networkId, (int) shadowOf(wifiManager).getLastEnabledNetwork().first);
        // Position 4 is Office, which the adapter now marks as connecting.
        assertTrue(items().get(4).isConnecting());
        assertEquals(View.VISIBLE, row(4).findViewById(R.id.pb_wifi_expert_wifi_item_connecting).getVisibility());

        // The test keeps using connect from the first dialog, so it expects the same dialog to be
        // reused for Corp. Being EAP, Corp accepts any non-empty password.
        row(5).performClick();
        typeInLatestDialog(R.id.et_wifi_expert_input_password_dialog_editor, "");
        assertFalse(connect.isEnabled());
        typeInLatestDialog(R.id.et_wifi_expert_input_password_dialog_editor, "x");
        assertTrue(connect.isEnabled());
        connect.performClick();
        // Corp's WPA-EAP capability must be saved as WPA_EAP key management.
        assertTrue(configuration("Corp").allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP));
    }

    @Test
    public void openNetworkConnectsThroughTheUnsafeTip() {
        row(3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_unsafe_tip_connect).performClick();
        WifiConfiguration cafe = configuration("Cafe");
        assertTrue(cafe.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertEquals(cafe.networkId, (int) shadowOf(wifiManager).getLastEnabledNetwork().first);
    }

    @Test
    public void changePasswordUpdatesTheSavedNetworkAndIgnoresAnEmptyOne() {
        // Pre-saves Office with an old password so the change dialog has something to update.
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"Office\"";
        saved.preSharedKey = "\"oldpassword\"";
        wifiManager.addNetwork(saved);

        row(4).findViewById(R.id.iv_wifi_expert_wifi_item_more).performClick();
        // A whitespace-only password is expected to be ignored, leaving the old key in place.
        Dialog dialog = typeInLatestDialog(R.id.et_wifi_expert_change_password_dialog_editor, "  ");
        dialog.findViewById(R.id.tv_wifi_expert_change_password_dialog_confirm).performClick();
        assertEquals("\"oldpassword\"", configuration("Office").preSharedKey);

        // The first dialog reference is reused to confirm, so the same dialog must be shown again.
        row(4).findViewById(R.id.iv_wifi_expert_wifi_item_more).performClick();
        typeInLatestDialog(R.id.et_wifi_expert_change_password_dialog_editor, "newpassword");
        dialog.findViewById(R.id.tv_wifi_expert_change_password_dialog_confirm).performClick();
        assertEquals("\"newpassword\"", configuration("Office").preSharedKey);
        // The change updates Office in place instead of adding a second configuration.
        assertEquals(1, wifiManager.getConfiguredNetworks().size());
    }
}
