package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.jb.networkexp.function.firewall.activity.FirewallDetailDataProvider;

import java.util.Date;

/**
 * The traffic_records table: rows of (package, uid, time, received, sent).
 */
public class TrafficRecords {
    private final SQLiteOpenHelper helper;

    public TrafficRecords(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * The app's received and sent bytes summed over the rows from begin to end, with its label;
     * null when it has no row there.
     */
    public AppTraffic query(String packageName, Date begin, Date end) {
        try (Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT uid, SUM(received), SUM(sent) FROM traffic_records WHERE package = ? AND time >= ? AND time <= ? GROUP BY package",
                new String[]{packageName, String.valueOf(begin.getTime()), String.valueOf(end.getTime())})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            AppTraffic traffic = new AppTraffic();
            traffic.packageName = packageName;
            traffic.uid = cursor.getInt(0);
            traffic.bytesReceived = cursor.getLong(1);
            traffic.bytesSent = cursor.getLong(2);
            traffic.label = new FirewallDetailDataProvider().getAppLabel(packageName);
            return traffic;
        }
    }
}
