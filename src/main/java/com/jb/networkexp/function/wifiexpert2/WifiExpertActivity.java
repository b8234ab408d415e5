/*
 * Lists nearby Wi-Fi networks in a RecyclerView built in code and sends each tap to one of three
 * dialogs. All three dialogs share one WifiExpertPresenter, which loads the list and makes the
 * connections. The presenter is created after the adapter and gets this activity as both its view
 * and its context; load fills the adapter through showItems.
 */
package com.jb.networkexp.function.wifiexpert2;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChangePasswordDialog;
import unnamed.InputPasswordDialog;
import unnamed.UnsafeTipDialog;
import unnamed.WifiExpertAdapter;

/**
 * Wi-Fi expert page: the networks around, connected through the password, unsafe-tip and
 * change-password dialogs.
 */
public class WifiExpertActivity extends Activity
        implements WifiExpertContract.WifiExpertView, WifiExpertAdapter.OnItemClickListener {
    private WifiExpertAdapter adapter;
    private InputPasswordDialog inputPasswordDialog;
    private UnsafeTipDialog unsafeTipDialog;
    private ChangePasswordDialog changePasswordDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WifiExpertAdapter(new ArrayList<WifiItem>());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);
        WifiExpertPresenter presenter = new WifiExpertPresenter(this, this);
        inputPasswordDialog = new InputPasswordDialog(this, presenter);
        unsafeTipDialog = new UnsafeTipDialog(this, presenter);
        changePasswordDialog = new ChangePasswordDialog(this, presenter);
        presenter.load();
    }

    @Override
    public void showItems(List<WifiItem> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, WifiItem item) {
        // Tapping the network already in use does nothing.
        if (item.isConnected()) {
            return;
        }
        // The presenter gives security type 1 to open networks (no WEP, WPA or EAP in their
        // capabilities), so those get the unsafe warning; every other type gets the password
        // prompt.
        if (item.getSecurityType() == 1) {
            unsafeTipDialog.setWifiItem(item);
            unsafeTipDialog.show();
        } else {
            inputPasswordDialog.setWifiItem(item);
            inputPasswordDialog.show();
        }
    }

    /**
     * The row's more button opens the change-password dialog for that network, whatever its
     * security type.
     */
    @Override
    public void onItemMoreClick(View view, WifiItem item) {
        changePasswordDialog.setWifiItem(item);
        changePasswordDialog.show();
    }
}
