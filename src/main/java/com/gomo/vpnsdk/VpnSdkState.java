package com.gomo.vpnsdk;

import android.content.Context;

/**
 * State of the VPN SDK that VpnApi belongs to: the debug switch, the last network probe result,
 * and the balance and connect token saved from the provider.
 */
public class VpnSdkState {
    public static boolean isDebug = false;
    public static volatile boolean networkAvailable;

    public static void saveBalance(Context context, long balance) {
        context.getSharedPreferences("vpn_sdk", Context.MODE_PRIVATE).edit().putLong("balance", balance).apply();
    }

    public static void saveConnectToken(Context context, String token) {
        context.getSharedPreferences("vpn_sdk", Context.MODE_PRIVATE).edit().putString("connect_token", token).apply();
    }
}
