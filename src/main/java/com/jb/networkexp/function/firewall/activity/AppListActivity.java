/*
 * Shows the installed apps in a plain list, with the firewall switch above it, and lets the user
 * block or unblock one app through a dialog. Every user action and lifecycle step goes to an
 * AppListPresenterImpl built over AppListDataSourceImpl. The presenter answers through the view
 * methods here, which show the list, the detail dialog and the loading and empty states. The
 * switch's checked state is not kept by this page: it is read from FirewallDetailDataProvider on
 * create and whenever refreshSwitch is called.
 */
package com.jb.networkexp.function.firewall.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.jb.networkexp.R;

import java.util.ArrayList;
import java.util.Date;

import unnamed.AppDetail;
import unnamed.AppItem;
import unnamed.FormatUtil;

/**
 * App list page: the installed apps; tapping one shows its detail, where it is blocked or
 * unblocked.
 */
public class AppListActivity extends Activity implements AppListContract.AppListView {
    private AppListContract.AppListPresenter presenter;
    private Switch firewallSwitch;
    private ListView listView;
    private View emptyView, loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);
        firewallSwitch = findViewById(R.id.sw_app_list_firewall);
        listView = findViewById(R.id.lv_app_list);
        emptyView = findViewById(R.id.tv_app_list_empty);
        loadingView = findViewById(R.id.pb_app_list_loading);
        // The presenter has to exist before the listeners below and before onStart and onResume,
        // because all of them call into it.
        presenter = new AppListPresenterImpl(this, new AppListDataSourceImpl());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.onAppClicked(parent, position);
            }
        });
        // A click listener is used rather than a change listener, so only user taps reach the
        // presenter; setChecked in refreshSwitch does not fire it.
        firewallSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onSwitchChanged(firewallSwitch.isChecked());
            }
        });
        refreshSwitch();
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so returning from another page reloads the list.
        presenter.onRefresh();
    }

    @Override
    public void onBackPressed() {
        presenter.onClose();
        super.onBackPressed();
    }

    @Override
    public void showApps(ArrayList<AppItem> items) {
        // Each call installs a new adapter, which replaces all earlier rows; a row shows only the
        // item's label.
        listView.setAdapter(new ArrayAdapter<AppItem>(this, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).label);
                return view;
            }
        });
    }

    @Override
    public void showAppDetail(final AppDetail appDetail) {
        // Status 1 means the app is on the blocklist. The dialog's status text and its single
        // button follow from it: status 1 gives the blocked label and an unblock button that calls
        // onRemoveApp, and any other status gives a block button that calls onAddApp.
        final boolean blocked = appDetail.status == 1;
        String message = getString(R.string.app_detail_message, FormatUtil.formatFileSize(appDetail.traffic),
                DateFormat.getDateFormat(this).format(new Date(appDetail.firstInstallTime)), appDetail.versionName,
                getString(blocked ? R.string.app_status_blocked : R.string.app_status_allowed));
        new AlertDialog.Builder(this)
                .setIcon(appDetail.icon)
                .setTitle(appDetail.label)
                .setMessage(message)
                .setPositiveButton(blocked ? R.string.app_unblock : R.string.app_block, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (blocked) {
                            presenter.onRemoveApp(appDetail.packageName);
                        } else {
                            presenter.onAddApp(appDetail.packageName);
                        }
                    }
                })
                .show();
    }

    @Override
    public void refreshSwitch() {
        // A new provider is created on each call, and it reports the stored firewall state.
        firewallSwitch.setChecked(new FirewallDetailDataProvider().isFirewallOn());
    }

    /**
     * Shows the empty text and hides the loader; the list's own visibility is left to hideList.
     */
    @Override
    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void hideList() {
        listView.setVisibility(View.GONE);
    }

    @Override
    public void showList() {
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Only shows the loader; showList or showEmptyView hides it again.
     */
    @Override
    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }
}
