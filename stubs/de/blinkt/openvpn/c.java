/*
 * Stand-in for the OpenVPN library's device-id helper, which no registry serves: a(context) is
 * the device's ANDROID_ID.
 */
package de.blinkt.openvpn;

import android.content.Context;
import android.provider.Settings;

public class c {
    public static String a(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
