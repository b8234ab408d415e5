/*
 * Confirmation step before connecting to a network. It shows the SSID and a signal-percentage and
 * frequency line. Connect passes the SSID to the presenter's connect and closes the dialog; cancel
 * just closes it. Both buttons go through one ClickFilter.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jb.networkexp.R;
import com.jb.networkexp.function.wifiexpert2.WifiExpertContract;
import com.jb.networkexp.function.wifiexpert2.WifiItem;

public class UnsafeTipDialog extends BaseDialog {
	private WifiItem wifiItem;
	private TextView ssidText;
	private TextView signalStrengthText;
	private TextView cancelButton;
	private TextView connectButton;

	private ClickFilter clickFilter;

	private WifiExpertContract.Presenter listener;

	public UnsafeTipDialog(Activity context, WifiExpertContract.Presenter listener) {
		super(context);
		this.listener = listener;
		initViews();
		bindListeners();
	}

	/**
	 * Views are looked up through ViewUtils.findView and cast to TextView; the constructor then
	 * binds listeners to them.
	 */
	private void initViews() {
		View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_unsafe_tip, null);
		ssidText = (TextView) ViewUtils.findView(rootView, R.id.dialog_unsafe_tip_ssid);
		signalStrengthText = (TextView) ViewUtils.findView(rootView, R.id.dialog_unsafe_tip_signal_strength);
		cancelButton = (TextView) ViewUtils.findView(rootView, R.id.dialog_unsafe_tip_cancel);
		connectButton = (TextView) ViewUtils.findView(rootView, R.id.dialog_unsafe_tip_connect);
		setContentView(rootView);
		clickFilter = new ClickFilter();
	}

	private void bindListeners() {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickFilter.isFastClick(v.getId())) {
					return;
				}
				dismiss();
			}
		});
		connectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickFilter.isFastClick(v.getId())) {
					return;
				}
				// setWifiItem must have stored a non-null item, and the constructor must have been
				// given a non-null listener, before this runs.
				listener.connect(wifiItem.getSsid());
				dismiss();
			}
		});
	}

	/**
	 * A null item is stored and both labels are left unchanged.
	 */
	public void setWifiItem(WifiItem currentItem) {
		wifiItem = currentItem;
		if (wifiItem != null) {
			ssidText.setText(wifiItem.getSsid());
			// The percentage is (level + 1) * 25; for example, level 1 shows 50.
			signalStrengthText.setText(String
					.format(getString(R.string.wifiexpert_signal_strength_frequency_tip),
							(wifiItem.getSignalLevel() + 1) * 25, wifiItem.getFrequency()));
		}
	}
}
