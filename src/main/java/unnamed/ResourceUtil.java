/*
 * Looks up a string resource through the application context, so no activity is needed.
 */
package unnamed;

import com.jb.networkexp.TheApplication;

public class ResourceUtil {
    public static String getString(int resId) {
        return TheApplication.getAppContext().getString(resId);
    }
}
