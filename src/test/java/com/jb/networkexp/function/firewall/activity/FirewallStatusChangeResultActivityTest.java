/*
 * Checks that the status result page reads the stored firewall flag when it is created, showing
 * the on texts after the flag is set true and the off texts after false. It also checks that the
 * close button finishes the activity.
 */
package com.jb.networkexp.function.firewall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.jb.networkexp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirewallStatusChangeResultActivityTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStoredStateAndCloses() {
        // The flag is set before each build because the page reads it during setup, so the second
        // activity shows the off texts.
        new FirewallDetailDataProvider().setFirewallOn(true);
        Activity on = Robolectric.buildActivity(FirewallStatusChangeResultActivity.class).setup().get();
        assertEquals(on.getString(R.string.firewall_status_change_result_on_title), text(on, R.id.tv_status_title));
        assertEquals(on.getString(R.string.firewall_status_change_result_on_desc), text(on, R.id.tv_status_desc));
        assertEquals(on.getString(R.string.firewall_status_change_result_on_item2), text(on, R.id.tv_status_item2));

        new FirewallDetailDataProvider().setFirewallOn(false);
        Activity off = Robolectric.buildActivity(FirewallStatusChangeResultActivity.class).setup().get();
        assertEquals(off.getString(R.string.firewall_status_change_result_off_title), text(off, R.id.tv_status_title));
        assertEquals(off.getString(R.string.firewall_status_change_result_off_desc), text(off, R.id.tv_status_desc));

        off.findViewById(R.id.btn_status_close).performClick();
        // The close button is expected to call finish, which makes isFinishing true.
        assertTrue(off.isFinishing());
    }
}
