/*
 * Fills the firewall result page from the current on/off flag. showStatus picks one of two fixed
 * sets of title, description and item strings, and onClose finishes the page. Both do nothing
 * without a view, and showStatus also needs the source.
 */
package com.jb.networkexp.function.firewall.activity;

import com.jb.networkexp.R;

/**
 * 防火墙状态变化后结果页面的Presenter
 */
class FirewallStatusPresenterImpl implements FirewallStatusContract.StatusPresenter {
    private FirewallStatusContract.StatusView view;
    private FirewallStatusContract.StatusSource source;

    FirewallStatusPresenterImpl(FirewallStatusContract.StatusView view, FirewallStatusContract.StatusSource source) {
        this.view = view;
        this.source = source;
    }

    @Override
    public void showStatus() {
        if (view == null || source == null) {
            return;
        }
        // The flag is read at call time, so the page shows the state the detail presenter stored
        // just before opening it.
        if (source.isFirewallOn()) {
            view.setTitle(R.string.firewall_status_change_result_on_title);
            view.setDescription(R.string.firewall_status_change_result_on_desc);
            view.setItem1(R.string.firewall_status_change_result_on_item1);
            view.setItem2(R.string.firewall_status_change_result_on_item2);
        } else {
            view.setTitle(R.string.firewall_status_change_result_off_title);
            view.setDescription(R.string.firewall_status_change_result_off_desc);
            view.setItem1(R.string.firewall_status_change_result_off_item1);
            view.setItem2(R.string.firewall_status_change_result_off_item2);
        }
    }

    @Override
    public void onClose() {
        if (view != null) {
            view.finishPage();
        }
    }
}
