/*
 * Each test starts a fresh VpnProviderServer on a free port, serving files from a temporary
 * folder. It points the https.proxyHost and https.proxyPort properties at that server and sets a
 * known ANDROID_ID. Each VpnApi call is handed a Result, which records either the success value or
 * the error code and name; await blocks until one of them arrives. What VpnApi leaves in shared
 * preferences and files is polled with waitFor, since it may land after the callback. tearDown
 * stops the server and clears the proxy properties.
 */
package unnamed;

import static com.jb.networkexp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.gomo.http.HttpMethod;
import com.gomo.vpnsdk.VpnSdkState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import standin.VpnProviderServer;

/**
 * Every call through VpnApi against the provider stand-in, which speaks only HTTPS, reached
 * through the JVM's proxy settings with VpnApi's URLs unchanged.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnApiTest {
    /**
     * A new folder for each test; the server serves downloads from it, and JUnit deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private VpnProviderServer server;

    /** Records what one call hands its callback. */
    private static class Result implements BalanceCallback, CreateOrderCallback, PaymentCallback, VpnListCallback, DownloadCallback {
        /**
         * volatile, so the test thread waiting in await sees the flag a callback thread sets.
         */
        volatile boolean done;
        /**
         * Stays null when onError runs; networkProbeAndNetworkErrors relies on this.
         */
        Object value;
        int code;
        String error;

        private void success(Object value) {
            this.value = value;
            done = true;
        }

        public void onSuccess(long balance) { success(balance); }
        public void onSuccess(OrderInfo orderInfo) { success(orderInfo); }
        public void onSuccess(PaymentOrder paymentOrder) { success(paymentOrder); }
        public void onSuccess(List<VpnCountry> vpnCountries) { success(vpnCountries); }
        /**
         * A download success carries no data, so a marker string is stored to keep value non-null.
         */
        public void onSuccess() { success("downloaded"); }

        @Override
        public void onError(int code, String error, String message, Exception e) {
            this.code = code;
            this.error = error;
            done = true;
        }

        Result await() throws InterruptedException {
            waitFor(() -> done);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server choose a free port, which getPort() reads back for the proxy
        // setting.
        server = new VpnProviderServer(0, folder.getRoot());
        server.start();
        System.setProperty("https.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(server.getClientSocketFactory());
        // Sets a known ANDROID_ID before any VpnApi call in the test.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so later tests in the same JVM don't route HTTPS to a server that is no longer
        // running.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private OrderInfo createOrder(String sku) throws InterruptedException {
        Result result = new Result();
        VpnApi.createOrder(context, "sub", "batch-1", sku, "remark", result);
        // Returns null if the call ended in onError, because value is never set then.
        return (OrderInfo) result.await().value;
    }

    @Test
    public void balanceIsFetchedAndSaved() throws Exception {
        Result result = new Result();
        VpnApi.fetchBalance(context, "sub", result);
        // The balance is boxed as a Long, hence the comparison with 0L.
        assertEquals(0L, result.await().value);
        // The call is expected to fill connect_token in the vpn_sdk preferences; it is polled
        // because the write may come after the callback.
        waitFor(() -> !prefs("vpn_sdk").getString("connect_token", "").isEmpty());
    }

    @Test
    public void ordersAreCreatedFromTheSkuTable() throws Exception {
        OrderInfo order = createOrder("sku_5gb");
        assertEquals("created", order.getState());
        // 5368709120 is 5 * 1024^3, the five gigabytes that sku_5gb names.
        assertEquals(5368709120L, order.getDelta());
        assertEquals(3.99, order.getAmount(), 0.001);
        assertEquals("USD", order.getCurrency());

        Result unknown = new Result();
        VpnApi.createOrder(context, "sub", "batch-1", "sku_none", "", unknown);
        unknown.await();
        // An unknown SKU comes back through onError with HTTP 400 and the error name taken from
        // the response.
        assertEquals(400, unknown.code);
        assertEquals("UNKNOWN_SKU", unknown.error);
    }

    @Test
    public void unpaidAndPaidOrdersBothRemoveTheRecord() throws Exception {
        String id = createOrder("sku_1gb").getId();
        // Plants a record so the test can see VpnApi remove it.
        prefs("order_records").edit().putString(id, "open").commit();
        Result unpaid = new Result();
        VpnApi.payOrder(context, "sub", id, "user", unpaid);
        unpaid.await();
        // Until the server marks the order paid, payOrder ends in 402, yet the record is still
        // expected to go.
        assertEquals(402, unpaid.code);
        assertEquals("PAYMENT_REQUIRED", unpaid.error);
        waitFor(() -> !prefs("order_records").contains(id));

        // markPaid changes only the server's state for this id; the record is planted again
        // because the first call removed it.
        server.markPaid(id);
        prefs("order_records").edit().putString(id, "open").commit();
        Result paid = new Result();
        VpnApi.payOrder(context, "sub", id, "user", paid);
        assertEquals("completed", ((PaymentOrder) paid.await().value).getState());
        waitFor(() -> !prefs("order_records").contains(id));
        // The balance is fetched again after the payment.
        waitFor(() -> prefs("vpn_sdk").getLong("balance", 0) == 1073741824L);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void vpnListIsParsedAndSaved() throws Exception {
        Result all = new Result();
        VpnApi.fetchVpnList(context, "sub", false, all);
        List<VpnCountry> countries = (List<VpnCountry>) all.await().value;
        assertEquals(2, countries.size());
        assertEquals("United States", countries.get(0).getName());
        assertEquals("Dallas", countries.get(0).getServers().get(1).getName());
        assertEquals("198.51.100.10", countries.get(1).getServers().get(0).getIp());
        // The list is also expected in vpn_config.json under the app's files dir, using the field
        // names lineServers and lineName.
        String saved = new String(Files.readAllBytes(new File(context.getFilesDir(), "vpn_config.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(saved.contains("\"lineServers\"") && saved.contains("\"lineName\":\"Frankfurt\""));

        Result recommended = new Result();
        // With true set, the list is expected to hold a single country.
        VpnApi.fetchVpnList(context, "sub", true, recommended);
        assertEquals(1, ((List<VpnCountry>) recommended.await().value).size());
    }

    @Test
    public void filesAreDownloadedOnlyWhenChanged() throws Exception {
        File served = new File(folder.getRoot(), "us-1.ovpn");
        Files.write(served.toPath(), "remote a".getBytes(StandardCharsets.UTF_8));
        String url = "https://vpn.provider.example/files/us-1.ovpn";
        Result first = new Result();
        // The first download with version 1 is expected to write the file under
        // VpnFileStore.rootDir/configs and to store 1 in vpn_prefs, under VpnFileTime followed by
        // the file name.
        VpnApi.downloadVpnFile(context, "configs", url, "us-1.ovpn", 1L, first);
        first.await();
        waitFor(() -> prefs("vpn_prefs").getLong("VpnFileTimeus-1.ovpn", 0) == 1L);
        File local = new File(VpnFileStore.rootDir + "/configs/us-1.ovpn");
        assertEquals("remote a", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));

        // The served content changes, but the next call passes the same version 1, so it is
        // expected to fetch nothing and never call back; only the version 2 call replaces the
        // local copy.
        Files.write(served.toPath(), "remote b".getBytes(StandardCharsets.UTF_8));
        Result same = new Result();
        VpnApi.downloadVpnFile(context, "configs", url, "us-1.ovpn", 1L, same);
        Result newer = new Result();
        VpnApi.downloadVpnFile(context, "configs", url, "us-1.ovpn", 2L, newer);
        newer.await();
        assertFalse(same.done);
        assertEquals("remote b", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));

        Result missing = new Result();
        VpnApi.downloadVpnFile(context, "configs", "https://vpn.provider.example/files/none.ovpn", "none.ovpn", 1L, missing);
        // A file the server lacks is reported through onError with HTTP status 404.
        assertEquals(404, missing.await().code);
    }

    @Test
    public void networkProbeAndNetworkErrors() throws Exception {
        VpnApi.checkNetwork(context);
        waitFor(() -> VpnSdkState.networkAvailable);

        // Once the server stops, nothing answers on the proxy port: the probe is expected to clear
        // networkAvailable, and calls end with code -2 and NETWORK_ERROR.
        server.stop();
        VpnApi.checkNetwork(context);
        waitFor(() -> !VpnSdkState.networkAvailable);
        Result result = new Result();
        VpnApi.fetchBalance(context, "sub", result);
        result.await();
        assertEquals(-2, result.code);
        assertEquals("NETWORK_ERROR", result.error);
        assertNull(result.value);
    }

    @Test
    public void authorizationIsKeyAndSignature() {
        // LinkedHashMap keeps a before b, so the parameters go to buildAuthorization in a fixed
        // order. The expected result is the key, a colon, and a value derived from the host, path,
        // parameters, method, secret and the empty last argument; a change to any of these inputs
        // or to the signing steps changes it.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "1,2");
        params.put("b", "x");
        assertEquals("key:ArKFQuQ1VuY5Tr6tkm5+2FDKWkUq7C7BtSAUDX29f+U=", VpnApi.buildAuthorization("key",
                "http://vpn.provider.example", "/v1/me", params, HttpMethod.GET, "secret", ""));
    }
}
