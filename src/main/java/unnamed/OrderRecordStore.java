/*
 * Keeps entries keyed by order number in the private order_records preferences file. remove
 * deletes one key, with the disk write done in the background, and does nothing when the number is
 * absent. Each getInstance call wraps the same file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The VPN orders this device has open, by order number.
 */
public class OrderRecordStore {
    private final SharedPreferences preferences;

    private OrderRecordStore(Context context) {
        preferences = context.getSharedPreferences("order_records", Context.MODE_PRIVATE);
    }

    public static OrderRecordStore getInstance(Context context) {
        return new OrderRecordStore(context);
    }

    public void remove(String number) {
        preferences.edit().remove(number).apply();
    }
}
