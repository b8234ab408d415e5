/*
 * Finds an app's total traffic on a new thread. It reads the package's first install time, asks
 * the traffic records for the window from then to now, and passes received plus sent bytes to the
 * callback.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.jb.networkexp.manager.DataManager;

import java.util.Date;

/**
 * Loads an app's traffic from its install time to now on a background thread.
 */
public class AppDetailLoader {
    public interface Callback {
        void onResult(long traffic);
    }

    private final Callback callback;

    public AppDetailLoader(Callback callback) {
        this.callback = callback;
    }

    public void load(final Context context, final String packageName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long installTime = 0;
                try {
                    installTime = context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                AppTraffic traffic = DataManager.getInstance().getTrafficRecords()
                        .query(packageName, new Date(installTime), new Date());
                // The callback runs on this worker thread, not the main thread. A null result is
                // reported as 0 bytes.
                callback.onResult(traffic != null ? traffic.bytesReceived + traffic.bytesSent : 0);
            }
        }).start();
    }
}
