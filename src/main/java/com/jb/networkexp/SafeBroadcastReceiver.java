/*
 * Registration goes through register and unregister so callers can check isRegistered first; the
 * flag is set only after registerReceiver returns and cleared only after unregisterReceiver
 * returns.
 */
package com.jb.networkexp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * A receiver that remembers whether it is registered, so it is never registered or unregistered
 * twice.
 */
public abstract class SafeBroadcastReceiver extends BroadcastReceiver {
    private boolean registered;

    public void register(Context context, IntentFilter filter) {
        // From API 33 (TIRAMISU) the receiver is registered as not exported, so broadcasts from
        // other apps do not reach it; older releases use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
        registered = true;
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
        registered = false;
    }

    public boolean isRegistered() {
        return registered;
    }
}
