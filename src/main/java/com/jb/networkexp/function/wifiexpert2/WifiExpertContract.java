/*
 * Declares the Wi-Fi page's view, which only receives the rows, and the presenter calls the
 * dialogs use to connect, to connect with a password or to change a saved password.
 */
package com.jb.networkexp.function.wifiexpert2;

import java.util.List;

/**
 * The Wi-Fi expert page's view and presenter.
 */
public class WifiExpertContract {
    public interface WifiExpertView {
        void showItems(List<WifiItem> items);
    }

    public interface Presenter {
        void connect(String ssid);

        void connectWithPassword(String ssid, String password);

        void changePassword(String ssid, String password);

        void onConnectRequested();
    }
}
