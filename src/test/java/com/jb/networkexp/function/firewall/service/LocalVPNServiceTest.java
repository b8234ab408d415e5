/*
 * Tests that the VPN service routes only blacklisted packages that are installed, and that saving
 * a blacklist restarts the service only while the firewall flag is on. A proxy package service is
 * registered first so the VPN builder's per-app lookups can be answered under Robolectric.
 */
package com.jb.networkexp.function.firewall.service;

import static com.jb.networkexp.TestSupport.install;
import static com.jb.networkexp.TestSupport.storeBlackList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.IPackageManager;
import android.content.pm.PackageManager;

import com.jb.networkexp.function.firewall.activity.FirewallDetailDataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LocalVPNServiceTest {

    /**
     * The device's package service, which VpnService.Builder asks about each allowed app; the
     * host has none, so the app's own PackageManager answers.
     */
    private static void providePackageService() {
        final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Whatever IPackageManager method is called, the proxy treats args[0] as a package name
        // and returns its ApplicationInfo, or null for an unknown package instead of throwing.
        IPackageManager service = (IPackageManager) Proxy.newProxyInstance(IPackageManager.class.getClassLoader(),
                new Class<?>[]{IPackageManager.class}, (proxy, method, args) -> {
                    try {
                        return pm.getApplicationInfo((String) args[0], 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        return null;
                    }
                });
        // Registering the proxy under the name "package" makes ServiceManager lookups of that
        // service return it.
        ShadowServiceManager.addBinderService("package", IPackageManager.class, service);
    }

    @Test
    public void routesOnlyInstalledBlacklistedAppsAndFollowsSaves() {
        providePackageService();
        install("com.example.mail", "Mail", 10001);
        // com.example.gone is never installed, so it is expected to be left out of routedApps.
        storeBlackList("com.example.mail", "com.example.gone");
        // startCommand with flags 0 and startId 1 runs the start path that builds the routed list.
        LocalVPNService service = Robolectric.buildService(LocalVPNService.class).create().startCommand(0, 1).get();
        assertEquals(Arrays.asList("com.example.mail"), service.routedApps);

        // While the firewall is off a save starts nothing; while it is on the service is started again.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // With the flag on, the next save is expected to start the service again.
        new FirewallDetailDataProvider().setFirewallOn(true);
        storeBlackList("com.example.maps");
        assertEquals(LocalVPNService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
