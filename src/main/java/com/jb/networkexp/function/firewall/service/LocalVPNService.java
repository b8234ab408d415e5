package com.jb.networkexp.function.firewall.service;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.jb.networkexp.manager.DataManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import unnamed.BlackListItem;
import unnamed.LogUtil;

/**
 * The firewall: a local VPN that only the blacklisted apps are routed into, and that drops every
 * packet they send.
 */
public class LocalVPNService extends VpnService {
    private ParcelFileDescriptor vpnInterface;
    /**
     * The packages routed into the current interface.
     */
    List<String> routedApps = new ArrayList<>();

    /**
     * Each start builds the interface again from the stored blacklist.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        closeInterface();
        routedApps = new ArrayList<>();
        Builder builder = new Builder();
        try {
            builder.addAddress(InetAddress.getByAddress(new byte[]{10, 0, 0, 2}), 32);
            builder.addRoute(InetAddress.getByAddress(new byte[4]), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (BlackListItem item : DataManager.getInstance().getBlackListStore().getItems()) {
            try {
                // The system drops unknown packages silently, so only installed ones are routed.
                getPackageManager().getApplicationInfo(item.packageName, 0);
                builder.addAllowedApplication(item.packageName);
                routedApps.add(item.packageName);
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.log("LocalVPNService", "not installed: " + item.packageName);
            }
        }
        // With no app to block, no interface is held, so no traffic is touched.
        if (!routedApps.isEmpty()) {
            vpnInterface = builder.setSession("Firewall").establish();
        }
        if (vpnInterface != null) {
            startDropping(vpnInterface);
        }
        return START_STICKY;
    }

    private void startDropping(final ParcelFileDescriptor pfd) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The stream is not closed here: closing the interface ends the read.
                FileInputStream in = new FileInputStream(pfd.getFileDescriptor());
                byte[] packet = new byte[32767];
                try {
                    while (in.read(packet) >= 0) {
                        // The packet is dropped.
                    }
                } catch (IOException e) {
                    LogUtil.log("LocalVPNService", "interface closed");
                }
            }
        }).start();
    }

    private void closeInterface() {
        if (vpnInterface != null) {
            try {
                vpnInterface.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            vpnInterface = null;
        }
    }

    @Override
    public void onDestroy() {
        closeInterface();
        super.onDestroy();
    }
}
