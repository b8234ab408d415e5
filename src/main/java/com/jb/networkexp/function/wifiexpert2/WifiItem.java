package com.jb.networkexp.function.wifiexpert2;

/**
 * One row of the Wi-Fi expert list: a group header, or a network. securityType is 1 for an open
 * network and 2 for a secured one; safeState is 1 (danger) for an open network and 4 (safe) for a
 * secured one.
 */
public class WifiItem {
    boolean group;
    String groupTitle;
    String ssid;
    String encryption;
    int signalLevel;
    int frequency;
    int securityType;
    int safeState;
    String stateInfo;
    boolean connecting;
    boolean connected;

    public boolean isGroup() {
        return group;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public String getSsid() {
        return ssid;
    }

    public String getEncryption() {
        return encryption;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getSecurityType() {
        return securityType;
    }

    public int getSafeState() {
        return safeState;
    }

    public String getStateInfo() {
        return stateInfo;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isConnected() {
        return connected;
    }
}
