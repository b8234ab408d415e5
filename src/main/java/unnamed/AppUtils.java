/*
 * Lists installed packages and edits the firewall blacklist by package name. Each edit reads the
 * whole list from the store, changes it in memory and writes all of it back through saveItems.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jb.networkexp.manager.DataManager;

import java.util.List;

public class AppUtils {
    public static List<PackageInfo> getInstalledPackages(Context context) {
        return context.getPackageManager().getInstalledPackages(0);
    }

    /**
     * 1 when the package is on the blacklist, else 0.
     */
    public static int getAppStatus(String packageName) {
        return indexOf(DataManager.getInstance().getBlackListStore().getItems(), packageName) >= 0 ? 1 : 0;
    }

    public static void addApp(Context context, String packageName) {
        BlackListStore store = DataManager.getInstance().getBlackListStore();
        List<BlackListItem> items = store.getItems();
        // A package that is already listed is not added twice, and nothing is saved.
        if (indexOf(items, packageName) >= 0) {
            return;
        }
        BlackListItem item = new BlackListItem();
        item.packageName = packageName;
        try {
            item.uid = context.getPackageManager().getApplicationInfo(packageName, 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        items.add(item);
        store.saveItems(items);
    }

    public static void removeApp(Context context, String packageName) {
        BlackListStore store = DataManager.getInstance().getBlackListStore();
        List<BlackListItem> items = store.getItems();
        int index = indexOf(items, packageName);
        // An absent package leaves the store untouched, so the VPN service is not restarted.
        if (index >= 0) {
            items.remove(index);
            store.saveItems(items);
        }
    }

    private static int indexOf(List<BlackListItem> items, String packageName) {
        for (int i = 0; i < items.size(); i++) {
            // equals is called on the argument, so packageName must not be null. Stored null names
            // simply do not match.
            if (packageName.equals(items.get(i).packageName)) {
                return i;
            }
        }
        return -1;
    }
}
