/*
 * Keeps the blacklist in the black_list table of the shared helper's database. getItems reads
 * every row into new items. saveItems replaces all rows with the given list in one transaction,
 * then starts the VPN service when the firewall is on. Callers change a list taken from getItems
 * and pass it back.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jb.networkexp.function.firewall.activity.FirewallDetailDataProvider;
import com.jb.networkexp.function.firewall.service.LocalVPNService;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps whose traffic the firewall blocks, in the black_list table.
 */
public class BlackListStore {
    private final Context context;
    private final SQLiteOpenHelper helper;

    public BlackListStore(Context context, SQLiteOpenHelper helper) {
        this.context = context;
        this.helper = helper;
    }

    public List<BlackListItem> getItems() {
        List<BlackListItem> items = new ArrayList<>();
        // try-with-resources closes the cursor even if reading throws. The query has no ORDER BY,
        // so row order is not fixed.
        try (Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT package, uid FROM black_list", null)) {
            while (cursor.moveToNext()) {
                BlackListItem item = new BlackListItem();
                item.packageName = cursor.getString(0);
                item.uid = cursor.getInt(1);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Replaces the stored list. While the firewall is on, the VPN service is started again so its
     * interface follows the new list.
     */
    public void saveItems(List<BlackListItem> items) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The delete and the inserts commit together, so a failure partway leaves the old list in
        // place.
        db.beginTransaction();
        try {
            db.delete("black_list", null, null);
            for (BlackListItem item : items) {
                ContentValues values = new ContentValues();
                values.put("package", item.packageName);
                values.put("uid", item.uid);
                // package is the primary key, so a duplicate name in items replaces the earlier
                // row instead of failing. The last duplicate's uid is the one kept.
                db.insertWithOnConflict("black_list", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Without this mark, endTransaction rolls back the delete and every insert.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // This is reached only if no exception left the transaction block.
        if (new FirewallDetailDataProvider().isFirewallOn()) {
            context.startService(new Intent(context, LocalVPNService.class));
        }
    }
}
