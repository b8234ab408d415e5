package unnamed;

import android.os.SystemClock;

/**
 * Drops a second click on the same view id within 500 ms of the one before.
 */
public class ClickFilter {
    private int lastViewId;
    private long lastClickTime;

    public boolean isFastClick(int viewId) {
        long now = SystemClock.uptimeMillis();
        boolean fast = viewId == lastViewId && now - lastClickTime < 500;
        lastViewId = viewId;
        lastClickTime = now;
        return fast;
    }
}
