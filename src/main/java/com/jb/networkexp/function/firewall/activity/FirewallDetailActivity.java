/*
 * Runs the firewall detail screen: a header that reflects whether the firewall is on, and an
 * expandable list of blocked and other apps with their traffic sizes. onCreate builds
 * FirewallDetailDataProvider and FirewallDetailPagePresenter. After that, lifecycle callbacks,
 * switch and button taps, row clicks and activity results are all forwarded to the presenter. The
 * presenter answers through the view methods. refreshHeader rebuilds the whole header from the
 * provider's stored flag, and showBlackList fills the adapter. startVpnPermission launches the
 * system VPN consent screen, whose answer comes back through onActivityResult.
 */
package com.jb.networkexp.function.firewall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.networkexp.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.FormatUtil;
import unnamed.TrafficItem;

/**
 * Firewall detail page: the header with the on/off switch, and the blocked and the other apps
 * with their traffic. The presenter decides; this page only shows.
 */
public class FirewallDetailActivity extends Activity implements FirewallDetailContract.FirewallDetailView {
    private FirewallDetailDataProvider dataProvider;
    private FirewallDetailPagePresenter presenter;
    private ImageView headerImage;
    private TextView titleText, descText;
    private Switch firewallSwitch;
    private ExpandableListView listView;
    private View turnOnButton;
    /**
     * The adapter is created with the activity, so the list has two empty groups before the
     * presenter supplies any data.
     */
    private final TrafficAdapter adapter = new TrafficAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firewall_detail);
        headerImage = findViewById(R.id.iv_firewall_header_image);
        titleText = findViewById(R.id.tv_firewall_header_title);
        descText = findViewById(R.id.tv_firewall_header_desc);
        firewallSwitch = findViewById(R.id.sw_firewall);
        listView = findViewById(R.id.elv_firewall_list);
        turnOnButton = findViewById(R.id.btn_firewall_turn_on);
        listView.setAdapter(adapter);
        // Returning true marks the click as handled. The presenter gets the row view so it can
        // toggle that row's check mark through changeItemSelectedState.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                presenter.onChildClicked(parent, v, groupPosition, childPosition);
                return true;
            }
        });
        firewallSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the click arrives, isChecked already holds the new position, so it is
                // passed on as the wished state.
                switchFirewall(firewallSwitch.isChecked());
            }
        });
        turnOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The turn-on button, shown only in the off layout, goes down the same path as
                // switching the switch on.
                switchFirewall(true);
            }
        });
        // The presenter is built only after every view and listener is in place; onPageShown then
        // receives the launching intent.
        dataProvider = new FirewallDetailDataProvider();
        presenter = new FirewallDetailPagePresenter(this, dataProvider);
        presenter.onPageShown(getIntent());
    }

    /**
     * The switch state is recorded with the presenter before it is asked to start or stop the VPN,
     * so the switch and the turn-on button both use this one order.
     */
    private void switchFirewall(boolean on) {
        presenter.onSwitchChanged(on);
        if (on) {
            presenter.onStartVpn();
        } else {
            presenter.onStopVpn();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the page, including the return from the VPN consent screen.
        presenter.onInit();
    }

    @Override
    protected void onPause() {
        presenter.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        presenter.onCloseClicked();
        super.onBackPressed();
    }

    /**
     * The result is passed on so the presenter can continue with the request code it gave to
     * startVpnPermission.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setTitle(int titleStrId) {
        titleText.setText(titleStrId);
    }

    @Override
    public void setDescription(int descriptionStrId) {
        descText.setText(descriptionStrId);
    }

    @Override
    public void setHeaderImage(int drawableId) {
        headerImage.setImageResource(drawableId);
    }

    @Override
    public void setSwitchChecked(boolean checked) {
        firewallSwitch.setChecked(checked);
    }

    @Override
    public void setBlackListPaddingBottom(int paddingBottom) {
        listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop(), listView.getPaddingRight(), paddingBottom);
    }

    /**
     * Only mode 2 shows the button; 0 and every other value hide it.
     */
    @Override
    public void setLayoutMode(int mode) {
        // The off layout shows the "turn on" button in the room its padding leaves.
        turnOnButton.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Every part of the header comes from the one stored flag. Off gives the close title,
     * description and background, an unchecked switch, the dimension padding below the list and
     * layout mode 2. On gives the open texts, zero padding and mode 0.
     */
    @Override
    public void refreshHeader() {
        boolean on = dataProvider.isFirewallOn();
        setTitle(on ? R.string.firewall_detail_header_open_title : R.string.firewall_detail_header_close_title);
        setDescription(on ? R.string.firewall_detail_header_open_desc : R.string.firewall_detail_header_close_desc);
        setHeaderImage(on ? R.drawable.firewall_detail_on_bg : R.drawable.firewall_detail_off_bg);
        setSwitchChecked(on);
        setBlackListPaddingBottom(on ? 0 : getResources().getDimensionPixelSize(R.dimen.firewall_detail_black_list_padding_bottom));
        setLayoutMode(on ? 0 : 2);
    }

    /**
     * The adapter takes the two given lists as they are, and both groups are expanded so every row
     * is visible without a tap on the group.
     */
    @Override
    public void showBlackList(ArrayList<TrafficItem> blockedItems, ArrayList<TrafficItem> unblockedItems) {
        adapter.groups[0] = blockedItems;
        adapter.groups[1] = unblockedItems;
        adapter.notifyDataSetChanged();
        listView.expandGroup(0);
        listView.expandGroup(1);
    }

    /**
     * Only the check mark visible on this row is flipped; item.selected is not changed here, so a
     * row that is bound again shows item.selected.
     */
    @Override
    public void changeItemSelectedState(View itemView) {
        View checkMark = itemView.findViewById(R.id.iv_traffic_check);
        checkMark.setVisibility(checkMark.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void showSelectionLimitHint() {
        Toast.makeText(this, R.string.firewall_detail_selection_limit, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void startVpnPermission(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * Builds an explicit intent for the given class and passes it to Activity.stopService(Intent).
     */
    @Override
    public void stopService(Class<?> serviceClass) {
        stopService(new Intent(this, serviceClass));
    }

    @Override
    public void openResultPage(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    /**
     * Group 0 holds the blocked apps, group 1 the others; a row's check mark shows its selection.
     */
    private class TrafficAdapter extends BaseExpandableListAdapter {
        /**
         * The array always has two groups: index 0 holds the blocked apps and index 1 the others;
         * showBlackList replaces the lists in these slots.
         */
        @SuppressWarnings("unchecked")
        final List<TrafficItem>[] groups = new List[]{new ArrayList<TrafficItem>(), new ArrayList<TrafficItem>()};

        @Override
        public int getGroupCount() {
            return groups.length;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups[groupPosition].size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups[groupPosition];
        }

        @Override
        public TrafficItem getChild(int groupPosition, int childPosition) {
            return groups[groupPosition].get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, and hasStableIds returns false, so ids are not expected to
            // survive data changes.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is given; the group title depends only on the
            // position.
            TextView view = (TextView) (convertView != null ? convertView
                    : getLayoutInflater().inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
            view.setText(groupPosition == 0 ? R.string.firewall_detail_blocked : R.string.firewall_detail_unblocked);
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_firewall_traffic, parent, false);
            TrafficItem item = getChild(groupPosition, childPosition);
            ((TextView) view.findViewById(R.id.tv_traffic_label)).setText(item.label);
            ((TextView) view.findViewById(R.id.tv_traffic_size)).setText(FormatUtil.formatFileSize(item.traffic));
            // The check mark is set from item.selected on every bind, because a recycled row would
            // otherwise keep the previous row's visibility.
            view.findViewById(R.id.iv_traffic_check).setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // This must be true, or the list would not deliver child clicks to the
            // OnChildClickListener.
            return true;
        }
    }
}
