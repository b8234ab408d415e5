/*
 * Splits the firewall result page into three roles. The view takes string IDs for a title, a
 * description and two items. The source only tells whether the firewall is on, and the presenter
 * shows the status or closes.
 */
package com.jb.networkexp.function.firewall.activity;

class FirewallStatusContract {

    interface StatusView {
        void setTitle(int titleStrId);

        void setDescription(int descriptionStrId);

        void finishPage();

        void setItem1(int itemStrId);

        void setItem2(int itemStrId);
    }

    interface StatusSource {
        boolean isFirewallOn();
    }

    interface StatusPresenter {
        /**
         * 显示状态
         */
        void showStatus();

        /**
         * 关闭页面
         */
        void onClose();
    }
}
