package unnamed;

import android.graphics.drawable.Drawable;

/**
 * What the app list page shows of one app. status is 1 when the app is on the blacklist, else 0.
 */
public class AppDetail {
    public String packageName;
    public String label;
    public long traffic;
    public long firstInstallTime;
    public String versionName;
    public int status;
    public Drawable icon;
}
