/*
 * Turns WifiManager scan results into grouped rows and connects to networks through saved or newly
 * added configurations. load rebuilds the shared items list and hands it to the view.
 * connectWithPassword and changePassword read each network's capability string back out of that
 * list, so they rely on a load that included the SSID. Saved configurations are matched by the
 * SSID wrapped in double quotes, which is how WifiManager stores them.
 */
package com.jb.networkexp.function.wifiexpert2;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.jb.networkexp.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.HomeUtil;

/**
 * Builds the list from the scan results and connects through WifiManager.
 */
class WifiExpertPresenter implements WifiExpertContract.Presenter {
    private final WifiExpertContract.WifiExpertView view;
    private final Context context;
    private final WifiManager wifiManager;
    private final List<WifiItem> items = new ArrayList<>();
    /**
     * Set only by connectWithPassword; each later load marks this SSID's row as connecting until
     * it becomes the current network.
     */
    private String requestedSsid;

    WifiExpertPresenter(WifiExpertContract.WifiExpertView view, Context context) {
        this.view = view;
        this.context = context;
        // The manager is taken from the application context, so it is not tied to the activity.
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * One row per SSID, from its strongest scan result, hidden SSIDs left out; the current network
     * under its own header, the others under a second one.
     */
    void load() {
        String currentSsid = HomeUtil.getSsid(context);
        // Configured SSIDs are stored with quotes, so the check below looks up quote(item.ssid).
        Set<String> savedSsids = new HashSet<>();
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        // A null list counts as no saved networks.
        if (configurations != null) {
            for (WifiConfiguration configuration : configurations) {
                savedSsids.add(configuration.SSID);
            }
        }
        // Results are keyed by SSID in first-seen order. For example, two results for Home at -70
        // and -55 dBm leave only the -55 one. Results with an empty SSID are never stored.
        Map<String, ScanResult> strongest = new LinkedHashMap<>();
        for (ScanResult result : wifiManager.getScanResults()) {
            ScanResult known = strongest.get(result.SSID);
            if (!TextUtils.isEmpty(result.SSID) && (known == null || result.level > known.level)) {
                strongest.put(result.SSID, result);
            }
        }
        List<WifiItem> current = new ArrayList<>();
        List<WifiItem> others = new ArrayList<>();
        for (ScanResult result : strongest.values()) {
            WifiItem item = new WifiItem();
            item.ssid = result.SSID;
            // Maps the dBm level onto four bars, 0 to 3.
            item.signalLevel = WifiManager.calculateSignalLevel(result.level, 4);
            item.frequency = result.frequency;
            item.encryption = result.capabilities != null ? result.capabilities : "";
            // A network counts as open only when its capability string names none of WEP, WPA or
            // EAP. For example, [WPA2-PSK-CCMP][ESS] contains WPA and is secured, while [ESS] is
            // open.
            boolean open = !item.encryption.contains("WEP") && !item.encryption.contains("WPA")
                    && !item.encryption.contains("EAP");
            // Open networks get security type 1 and safe state 1; secured ones get 2 and 4.
            item.securityType = open ? 1 : 2;
            item.safeState = open ? 1 : 4;
            item.connected = item.ssid.equals(currentSsid);
            // Once the requested SSID is the current network, connected takes precedence and the
            // row is no longer marked as connecting.
            item.connecting = !item.connected && item.ssid.equals(requestedSsid);
            if (item.connected) {
                item.stateInfo = context.getString(R.string.wifiexpert_state_connected);
            } else if (savedSsids.contains(quote(item.ssid))) {
                item.stateInfo = context.getString(R.string.wifiexpert_state_saved);
            }
            (item.connected ? current : others).add(item);
        }
        // The list is cleared and refilled rather than replaced, so the view receives the same
        // list object on every load.
        items.clear();
        addGroup(R.string.wifiexpert_group_current, current);
        addGroup(R.string.wifiexpert_group_other, others);
        view.showItems(items);
    }

    /**
     * A header row is added only when its group has rows, so an empty group shows no title.
     */
    private void addGroup(int titleId, List<WifiItem> groupItems) {
        if (!groupItems.isEmpty()) {
            WifiItem header = new WifiItem();
            header.group = true;
            header.groupTitle = context.getString(titleId);
            items.add(header);
            items.addAll(groupItems);
        }
    }

    @Override
    public void connect(String ssid) {
        // A saved configuration is reused as it is; otherwise a new open configuration with key
        // management NONE is added. Passing true to enableNetwork asks the system to connect to
        // this network and disable the others.
        WifiConfiguration configuration = findConfiguration(ssid);
        int networkId;
        if (configuration != null) {
            networkId = configuration.networkId;
        } else {
            configuration = new WifiConfiguration();
            configuration.SSID = quote(ssid);
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            networkId = wifiManager.addNetwork(configuration);
        }
        wifiManager.enableNetwork(networkId, true);
    }

    @Override
    public void connectWithPassword(String ssid, String password) {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = quote(ssid);
        // The encryption comes from the last load. An SSID that is not in items gives an empty
        // string, which falls through to the WEP branch of setPassword.
        setPassword(configuration, getEncryption(ssid), password);
        wifiManager.enableNetwork(wifiManager.addNetwork(configuration), true);
        // Remembered after the request so the next load can show the row as connecting.
        requestedSsid = ssid;
    }

    /**
     * A network with no saved configuration is connected with the password instead.
     */
    @Override
    public void changePassword(String ssid, String password) {
        WifiConfiguration configuration = findConfiguration(ssid);
        if (configuration == null) {
            connectWithPassword(ssid, password);
            return;
        }
        // The existing entry is changed in place, saved with updateNetwork and then enabled by the
        // id it returns.
        setPassword(configuration, getEncryption(ssid), password);
        wifiManager.enableNetwork(wifiManager.updateNetwork(configuration), true);
    }

    @Override
    public void onConnectRequested() {
        load();
    }

    /**
     * The first row whose ssid matches wins; an empty string comes back when no row matches.
     */
    private String getEncryption(String ssid) {
        for (WifiItem item : items) {
            if (ssid.equals(item.ssid)) {
                return item.encryption;
            }
        }
        return "";
    }

    private WifiConfiguration findConfiguration(String ssid) {
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations != null) {
            for (WifiConfiguration configuration : configurations) {
                if (quote(ssid).equals(configuration.SSID)) {
                    return configuration;
                }
            }
        }
        return null;
    }

    /**
     * The same order as the input dialog's length rule: EAP before WPA, WEP otherwise.
     */
    private static void setPassword(WifiConfiguration configuration, String encryption, String password) {
        // EAP is tested before WPA because enterprise capability strings also contain WPA, for
        // example [WPA2-EAP-CCMP].
        if (encryption.contains("EAP")) {
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            configuration.enterpriseConfig.setPassword(password);
        } else if (encryption.contains("WPA")) {
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            configuration.preSharedKey = quote(password);
        } else {
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            // The WEP key goes quoted into slot 0, and the transmit key index points at that same
            // slot.
            configuration.wepKeys[0] = quote(password);
            configuration.wepTxKeyIndex = 0;
        }
    }

    /**
     * WifiConfiguration takes SSIDs and passphrases in double quotes; for example, Home becomes
     * "Home".
     */
    private static String quote(String text) {
        return "\"" + text + "\"";
    }
}
