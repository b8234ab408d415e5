/*
 * Robolectric tests of the installed-app list. They cover its labels with the unknown-label
 * fallback and the empty view when only system apps exist. They also cover the detail dialog,
 * whose positive button toggles an app between allowed and blocked. Labels are read from the
 * adapter's AppItem rows rather than from rendered views.
 */
package com.jb.networkexp.function.firewall.activity;

import static com.jb.networkexp.TestSupport.addTraffic;
import static com.jb.networkexp.TestSupport.install;
import static com.jb.networkexp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.jb.networkexp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppItem;
import unnamed.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {

    /**
     * Collects each adapter row's label in adapter order, so indexOf gives the position to click.
     */
    private static List<String> labels(ListView listView) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            labels.add(((AppItem) listView.getAdapter().getItem(i)).label);
        }
        return labels;
    }

    @Test
    public void listsInstalledAppsWithUnknownLabelFallback() {
        install("com.example.mail", "Mail", 10001);
        // A package installed with an empty label is expected to appear under the common_unknown
        // string.
        install("com.example.nameless", "", 10002);
        Activity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        List<String> labels = labels((ListView) activity.findViewById(R.id.lv_app_list));
        assertTrue(labels.contains("Mail"));
        assertTrue(labels.contains(activity.getString(R.string.common_unknown)));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_app_list_empty).getVisibility());
        // The first StatManager log line must record the play event with state 1.
        assertTrue(ShadowLog.getLogsForTag("StatManager").get(0).msg.contains("eventId=f000_wall_play state=1"));
    }

    @Test
    public void withNoAppsShowsTheEmptyViewAndEndsLoading() {
        // Only system apps: this app itself is made one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        // With this app's own package flagged as a system app and nothing else installed, the list
        // has no rows.
        Activity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_app_list_empty).getVisibility());
        // The spinner must be hidden as well as the empty text shown, so loading ends even when
        // there are no rows.
        assertEquals(View.GONE, activity.findViewById(R.id.pb_app_list_loading).getVisibility());
    }

    @Test
    public void detailShowsTheAppAndBlocksAndUnblocksIt() throws Exception {
        install("com.example.mail", "Mail", 10001);
        // 1024 bytes received plus 1024 sent, one second old, should appear as 2.00KB in the
        // dialog.
        addTraffic("com.example.mail", 10001, 1024, 1024, 1000);
        Activity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        ListView listView = activity.findViewById(R.id.lv_app_list);
        int position = labels(listView).indexOf("Mail");

        // Two rounds on the same row. Status 0 starts allowed and Block blocks it; status 1 starts
        // blocked and Unblock allows it again, so each round expects 1 - status afterwards.
        for (int status : new int[]{0, 1}) {
            // Clearing the latest dialog first means waitFor only sees the dialog opened by this
            // click.
            ShadowAlertDialog.reset();
            listView.performItemClick(null, position, 0);
            // The dialog appears after background work, so the test polls instead of idling the
            // looper once.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            String message = shadowOf(dialog).getMessage().toString();
            String statusText = activity.getString(status == 0 ? R.string.app_status_allowed : R.string.app_status_blocked);
            // Passing message as the failure text shows the whole dialog text when any expected
            // part is missing.
            assertTrue(message, message.contains("2.00KB") && message.contains("1.0") && message.contains(statusText));
            assertEquals(activity.getString(status == 0 ? R.string.app_block : R.string.app_unblock),
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the work the button posted to the main looper before the status is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1 - status, AppUtils.getAppStatus("com.example.mail"));
        }
    }
}
