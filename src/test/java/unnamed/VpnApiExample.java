/*
 * Calls the VPN provider operations in order against a local VpnProviderServer and prints each
 * outcome instead of asserting anything. Each call gets its own Printer, and the test waits on
 * that Printer's done flag before it goes on. The waits matter most for payOrder, which needs the
 * order id that createOrder returns. The server is stopped in finally, so an exception along the
 * way still frees the port.
 */
package unnamed;

import static com.jb.networkexp.TestSupport.waitFor;

import android.content.Context;

import com.gomo.vpnsdk.VpnSdkState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import standin.VpnProviderServer;

/**
 * The VPN provider API's example caller. It starts the provider stand-in on the port that
 * https.proxyPort names and trusts its certificate, then calls VpnApi as the app would and prints
 * each callback's result:
 * mvn -B test -Dtest=VpnApiExample -Dhttps.proxyHost=localhost -Dhttps.proxyPort=8089
 */
@RunWith(RobolectricTestRunner.class)
public class VpnApiExample {

    /**
     * One object implements every callback interface, so the same type can be passed to any VpnApi
     * call; the onSuccess overloads are told apart by parameter type.
     */
    private static class Printer implements BalanceCallback, CreateOrderCallback, PaymentCallback, VpnListCallback, DownloadCallback {
        final String call;
        /**
         * volatile, so that when a callback on another thread sets it, the test thread waiting in
         * await sees the change.
         */
        volatile boolean done;
        /**
         * Kept so run() can pass the created order's id to payOrder.
         */
        OrderInfo order;

        Printer(String call) {
            this.call = call;
        }

        private void print(String result) {
            System.out.println(call + " -> " + result);
            // done is set only after the line is printed, so await returns once the output is out.
            done = true;
        }

        public void onSuccess(long balance) { print("balance " + balance); }
        public void onSuccess(OrderInfo orderInfo) {
            order = orderInfo;
            print("order " + orderInfo.getId() + " " + orderInfo.getState() + ", " + orderInfo.getDelta() + " bytes for "
                    + orderInfo.getAmount() + " " + orderInfo.getCurrency());
        }
        public void onSuccess(PaymentOrder paymentOrder) { print("paid order " + paymentOrder.getId() + " " + paymentOrder.getState()); }
        public void onSuccess(List<VpnCountry> countries) {
            StringBuilder text = new StringBuilder();
            for (VpnCountry country : countries) {
                text.append("\n  ").append(country.getName()).append(':');
                for (VpnCountry.LineServer server : country.getServers()) {
                    text.append(' ').append(server.getName()).append(" (").append(server.getIp()).append(')');
                }
            }
            print(countries.size() + " countries" + text);
        }
        /**
         * The no-argument success carries no data, so it prints the root directory VpnFileStore
         * uses instead.
         */
        public void onSuccess() { print("saved under " + VpnFileStore.rootDir); }

        @Override
        public void onError(int code, String error, String message, Exception e) {
            print("error " + code + " " + error + ": " + message);
        }

        Printer await() throws InterruptedException {
            waitFor(() -> done);
            return this;
        }
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File files = new File("target/vpn-files");
        files.mkdirs();
        // Writes the one file the server serves; the download call below asks for it by this name.
        Files.write(new File(files, "us-1.ovpn").toPath(), "remote vpn.provider.example 1194\n".getBytes(StandardCharsets.UTF_8));
        // The port comes from https.proxyPort, 8089 by default, so the JVM's HTTPS proxy setting
        // points at this server.
        VpnProviderServer server = new VpnProviderServer(Integer.parseInt(System.getProperty("https.proxyPort", "8089")), files);
        HttpsURLConnection.setDefaultSSLSocketFactory(server.getClientSocketFactory());
        server.start();
        try {
            VpnApi.checkNetwork(context);
            // checkNetwork reports through the VpnSdkState.networkAvailable flag rather than a
            // callback, so the test waits on the flag.
            waitFor(() -> VpnSdkState.networkAvailable);
            System.out.println("checkNetwork -> network available " + VpnSdkState.networkAvailable);
            Printer balance = new Printer("fetchBalance");
            VpnApi.fetchBalance(context, "example", balance);
            balance.await();
            Printer list = new Printer("fetchVpnList");
            VpnApi.fetchVpnList(context, "example", false, list);
            list.await();
            Printer created = new Printer("createOrder");
            // This call is not awaited here; created.await() in the payOrder line below waits for
            // it, so payment starts only after the order exists.
            VpnApi.createOrder(context, "example", "batch-1", "sku_1gb", "example order", created);
            Printer paid = new Printer("payOrder");
            VpnApi.payOrder(context, "example", created.await().order.getId(), "example-user", paid);
            paid.await();
            Printer download = new Printer("downloadVpnFile");
            VpnApi.downloadVpnFile(context, "configs", "https://vpn.provider.example/files/us-1.ovpn", "us-1.ovpn", 1L, download);
            download.await();
        } finally {
            server.stop();
        }
    }
}
