/*
 * Robolectric tests of the firewall detail page, which has two expandable groups. Group 0 holds
 * the apps chosen for the blacklist and group 1 the rest, each sorted by traffic; a switch asks
 * for VPN consent and starts or stops LocalVPNService. setUp installs five apps with traffic and
 * registers the test on the app's EventBus so VPN state events can be counted, and tearDown
 * unregisters it. Tests open the page, wait until all five apps are placed, then click rows, pause
 * or destroy the activity and check the stored blacklist.
 */
package com.jb.networkexp.function.firewall.activity;

import static com.jb.networkexp.TestSupport.addTraffic;
import static com.jb.networkexp.TestSupport.install;
import static com.jb.networkexp.TestSupport.storeBlackList;
import static com.jb.networkexp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.jb.networkexp.R;
import com.jb.networkexp.TheApplication;
import com.jb.networkexp.function.firewall.service.LocalVPNService;
import com.jb.networkexp.manager.DataManager;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.BlackListItem;
import unnamed.VpnStateEvent;

@RunWith(RobolectricTestRunner.class)
public class FirewallDetailActivityTest {
    /**
     * Collects each VpnStateEvent received during a test; a single switch is expected to post
     * exactly one.
     */
    private final List<VpnStateEvent> events = new ArrayList<>();
    /**
     * Reads and writes the stored firewall-on flag from outside the activity.
     */
    private final FirewallDetailDataProvider provider = new FirewallDetailDataProvider();

    /**
     * EventBus calls this for each posted VpnStateEvent while the test is registered.
     */
    @Subscribe
    public void onEvent(VpnStateEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        TheApplication.getEventBus().register(this);
        // Each entry is package, label and total traffic; WhatsApp carries the most traffic at
        // 1000.
        String[][] apps = {{"com.example.mail", "Mail", "300"}, {"com.example.maps", "Maps", "200"},
                {"com.example.news", "News", "100"}, {"com.example.game", "Game", "50"}, {"com.whatsapp", "WhatsApp", "1000"}};
        for (int i = 0; i < apps.length; i++) {
            install(apps[i][0], apps[i][1], 10001 + i);
            // Received is the total minus 10 and sent is 10, so the sum matches the third column.
            // For example, Mail gets 290 + 10 = 300, one second old.
            addTraffic(apps[i][0], 10001 + i, Long.parseLong(apps[i][2]) - 10, 10, 1000);
        }
    }

    @After
    public void tearDown() {
        TheApplication.getEventBus().unregister(this);
    }

    private static List<String> storedBlackList() {
        List<String> names = new ArrayList<>();
        for (BlackListItem item : DataManager.getInstance().getBlackListStore().getItems()) {
            names.add(item.packageName);
        }
        return names;
    }

    /**
     * Sets up the page, then polls until the two groups hold five rows between them, because the
     * lists are filled by background work.
     */
    private static ActivityController<FirewallDetailActivity> open() throws InterruptedException {
        ActivityController<FirewallDetailActivity> controller = Robolectric.buildActivity(FirewallDetailActivity.class).setup();
        final ExpandableListAdapter adapter = list(controller.get()).getExpandableListAdapter();
        waitFor(() -> adapter.getChildrenCount(0) + adapter.getChildrenCount(1) == 5);
        return controller;
    }

    private static ExpandableListView list(Activity activity) {
        return activity.findViewById(R.id.elv_firewall_list);
    }

    /**
     * Returns one group's labels in display order, read from the adapter's TrafficItem children.
     */
    private static List<String> labels(Activity activity, int group) {
        ExpandableListAdapter adapter = list(activity).getExpandableListAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            labels.add(((unnamed.TrafficItem) adapter.getChild(group, i)).label);
        }
        return labels;
    }

    /** Clicks the row at a flat position: group 0 header is 0, its children follow, then group 1. */
    private static View clickRow(Activity activity, int flatPosition) {
        ExpandableListView listView = list(activity);
        // Idling first lets pending layout and list updates run before the row view is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts only on-screen children, so the flat position is shifted by the first
        // visible one. With the list at the top, flat 4 is child 4.
        View row = listView.getChildAt(flatPosition - listView.getFirstVisiblePosition());
        listView.performItemClick(row, flatPosition, 0);
        return row;
    }

    @Test
    public void storedBlackListSplitsTheListsSortedByTraffic() throws Exception {
        // Maps and News form group 0, sorted by traffic: Maps at 200 before News at 100.
        storeBlackList("com.example.news", "com.example.maps");
        // Traffic older than three days does not count.
        addTraffic("com.example.game", 10004, 5000, 0, 4 * 24 * 3600 * 1000L);
        Activity activity = open().get();
        assertEquals(Arrays.asList("Maps", "News"), labels(activity, 0));
        // Group 1 in traffic order: WhatsApp 1000, Mail 300, Game 50.
        assertEquals(Arrays.asList("WhatsApp", "Mail", "Game"), labels(activity, 1));
        assertEquals("Firewall is off", ((android.widget.TextView) activity.findViewById(R.id.tv_firewall_header_title)).getText().toString());
        // The first StatManager line is the page's display event with state 2.
        assertTrue(ShadowLog.getLogsForTag("StatManager").get(0).msg.contains("eventId=f000_wall_zhanshi state=2"));
    }

    @Test
    public void withoutBlackListTheThreeBusiestNonWhitelistedAppsStartBlocked() throws Exception {
        // WhatsApp has the most traffic yet stays in group 1. Mail, Maps and News are the next
        // three by traffic, so they start blocked and Game is left over.
        Activity activity = open().get();
        assertEquals(Arrays.asList("Mail", "Maps", "News"), labels(activity, 0));
        assertEquals(Arrays.asList("WhatsApp", "Game"), labels(activity, 1));
    }

    @Test
    public void lastSelectedAppStaysAndPauseSavesTheSelection() throws Exception {
        storeBlackList("com.example.maps");
        ActivityController<FirewallDetailActivity> controller = open();
        Activity activity = controller.get();
        // Flat 1 is Maps, the only selected app. Trying to deselect it shows the selection_limit
        // toast and keeps it selected.
        clickRow(activity, 1);
        assertEquals(activity.getString(R.string.firewall_detail_selection_limit), ShadowToast.getTextOfLatestToast());
        // Flat positions: 0 is the group 0 header, 1 Maps, 2 the group 1 header, 3 WhatsApp, 4
        // Mail.
        View mailRow = clickRow(activity, 4);
        assertEquals(View.VISIBLE, mailRow.findViewById(R.id.iv_traffic_check).getVisibility());
        // Pausing saves the selection in group order, Maps then Mail.
        controller.pause();
        assertEquals(Arrays.asList("com.example.maps", "com.example.mail"), storedBlackList());
    }

    @Test
    public void leavingBeforeTheListsLoadKeepsTheBlackListAndStopsTheLoader() throws Exception {
        storeBlackList("com.example.maps");
        final List<Throwable> loaderErrors = new ArrayList<>();
        Thread loader = null;
        // The loader waits on DataManager while the page is left and destroyed.
        synchronized (DataManager.class) {
            // The test holds the DataManager class lock, so the page's loader thread blocks as
            // soon as it needs it.
            ActivityController<FirewallDetailActivity> controller = Robolectric.buildActivity(FirewallDetailActivity.class).setup();
            // Scans for up to about 5 s for a BLOCKED thread whose stack mentions
            // FirewallDetailPagePresenter. If none is found, loader stays null and the next line
            // throws.
            for (int i = 0; loader == null && i < 500; i++, Thread.sleep(10)) {
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    if (thread.getState() == Thread.State.BLOCKED
                            && Arrays.toString(thread.getStackTrace()).contains("FirewallDetailPagePresenter")) {
                        loader = thread;
                    }
                }
            }
            // Records any exception the loader throws once it resumes after the page is gone.
            loader.setUncaughtExceptionHandler((thread, e) -> loaderErrors.add(e));
            // The page is paused and destroyed while the loader is still blocked, before any list
            // has loaded.
            controller.pause().stop().destroy();
        }
        // Leaving the synchronized block released the lock, so the loader can finish; the join
        // waits at most 5 s.
        loader.join(5000);
        assertTrue(loaderErrors.isEmpty());
        // Pausing with nothing loaded must leave the stored blacklist as it was rather than saving
        // an empty selection.
        assertEquals(Arrays.asList("com.example.maps"), storedBlackList());
    }

    @Test
    public void consentTurnsTheFirewallOn() throws Exception {
        Activity activity = open().get();
        // The turn-on button asks for VPN consent by starting an activity for a result.
        activity.findViewById(R.id.btn_firewall_turn_on).performClick();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // RESULT_OK stands for the user agreeing. The flag turns on, the service starts, the
        // result page opens, one event is posted and the button hides.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        assertTrue(provider.isFirewallOn());
        assertEquals(LocalVPNService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(FirewallStatusChangeResultActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, events.size());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_firewall_turn_on).getVisibility());
    }

    @Test
    public void refusedConsentLeavesTheFirewallOff() throws Exception {
        Activity activity = open().get();
        activity.findViewById(R.id.sw_firewall).performClick();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // RESULT_CANCELED stands for a refusal, so the flag, the service and the events all stay
        // untouched.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_CANCELED, null);
        assertFalse(provider.isFirewallOn());
        assertNull(shadowOf(activity).getNextStartedService());
        assertTrue(events.isEmpty());
    }

    @Test
    public void switchingOffStopsTheService() throws Exception {
        // Because the flag is on before the page opens, the switch turns the firewall off
        // directly, with no consent step.
        provider.setFirewallOn(true);
        Activity activity = open().get();
        activity.findViewById(R.id.sw_firewall).performClick();
        assertFalse(provider.isFirewallOn());
        assertEquals(LocalVPNService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertEquals(FirewallStatusChangeResultActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, events.size());
    }
}
