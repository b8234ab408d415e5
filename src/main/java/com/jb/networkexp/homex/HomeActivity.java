/*
 * Runs the home screen. onCreate inflates the layout, finds the main view and the slide panel,
 * makes this activity the click listener of both and sets their first state, including the ball
 * images from the stored safety result. onResume starts the views' work after the superclass call,
 * onPause stops it before the superclass call, and onDestroy releases both views. onClick opens
 * the firewall, Wi-Fi expert or app list page, chosen by the clicked view's id.
 */
package com.jb.networkexp.homex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jb.networkexp.R;
import com.jb.networkexp.function.firewall.activity.AppListActivity;
import com.jb.networkexp.function.firewall.activity.FirewallDetailActivity;
import com.jb.networkexp.function.wifiexpert2.WifiExpertActivity;
import com.jb.networkexp.homex.view.IndexMainView;
import com.jb.networkexp.homex.view.IndexSlideView;

import unnamed.HomeUtil;
import unnamed.SafetyResult;

/**
 * Home screen: the connection header and the slide panel of shortcuts.
 */
public class HomeActivity extends Activity implements View.OnClickListener {
    private IndexMainView mainView;
    private IndexSlideView slideView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mainView = findViewById(R.id.home_main_view);
        slideView = findViewById(R.id.home_slide_view);
        mainView.setClickListener(this);
        slideView.setClickListener(this);
        slideView.initState();
        mainView.updateVisibility();
        // No stored result counts as safe.
        SafetyResult safety = HomeUtil.getSafetyResult(this);
        // A stored status other than STATUS_SAFE, such as 1, makes the first argument false. A
        // missing result or a status of 0 makes it true.
        mainView.updateBallImages(safety == null || safety.status == SafetyResult.STATUS_SAFE, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        slideView.resume();
        mainView.startAnimations();
    }

    @Override
    protected void onPause() {
        slideView.pause();
        mainView.stopAnimations();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        slideView.release();
        mainView.release();
        super.onDestroy();
    }

    /**
     * Only the shortcuts whose pages are part of this app are routed.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.index_slide_fun_firewall) {
            startActivity(new Intent(this, FirewallDetailActivity.class));
        } else if (id == R.id.tv_home_function_wifi_expert) {
            startActivity(new Intent(this, WifiExpertActivity.class));
        } else if (id == R.id.tv_home_function_data_manager) {
            startActivity(new Intent(this, AppListActivity.class));
        }
    }
}
