/*
 * Shows the outcome of a firewall switch: a title, a description and two item lines. A
 * FirewallStatusPresenterImpl built over a new FirewallDetailDataProvider picks the text ids for
 * them. The close button goes through the presenter, which can end the page with finishPage. The
 * presenter is only a local in onCreate, and the close listener is the only thing that holds it
 * afterwards.
 */
package com.jb.networkexp.function.firewall.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jb.networkexp.R;

/**
 * Result page opened after the firewall is switched on or off.
 */
public class FirewallStatusChangeResultActivity extends Activity implements FirewallStatusContract.StatusView {
    private TextView titleText, descText, item1Text, item2Text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firewall_status_result);
        titleText = findViewById(R.id.tv_status_title);
        descText = findViewById(R.id.tv_status_desc);
        item1Text = findViewById(R.id.tv_status_item1);
        item2Text = findViewById(R.id.tv_status_item2);
        final FirewallStatusContract.StatusPresenter presenter =
                new FirewallStatusPresenterImpl(this, new FirewallDetailDataProvider());
        findViewById(R.id.btn_status_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onClose();
            }
        });
        // This is called after every text view has been found, because the presenter writes into
        // them through the setters below.
        presenter.showStatus();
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
    public void finishPage() {
        finish();
    }

    @Override
    public void setItem1(int itemStrId) {
        item1Text.setText(itemStrId);
    }

    @Override
    public void setItem2(int itemStrId) {
        item2Text.setText(itemStrId);
    }
}
