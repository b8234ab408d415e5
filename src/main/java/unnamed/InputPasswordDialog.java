/*
 * Asks for a password and asks the presenter to connect to one Wi-Fi network with it. setWifiItem
 * fills in the SSID, the encryption text, the signal percentage and frequency, and the icon. It
 * also derives minLength from the encryption string. The text watcher then uses minLength to
 * enable the connect button and switch its colour. Confirming calls connectWithPassword and then
 * onConnectRequested. Analytics records are uploaded through StatManager when the dialog is shown,
 * when a non-null item is set, and on every connect click that passes the click filter.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkexp.R;
import com.jb.networkexp.function.wifiexpert2.WifiExpertContract;
import com.jb.networkexp.function.wifiexpert2.WifiItem;

public class InputPasswordDialog extends BaseDialog {

	private WifiItem wifiItem;

	private TextView ssidText;
	private TextView encryptionTypeText;
	private TextView signalStrengthText;
	private EditText passwordEditor;
	private ImageView showPasswordToggle;
	private TextView cancelButton;
	private TextView connectButton;

	private ClickFilter clickFilter;
	/**
	 * -1 turns the length check off, so the watcher leaves the button untouched. Any other value
	 * is a bound the trimmed length must strictly exceed: 0 requires one character, 7 requires
	 * eight.
	 */
	private int minLength;
	/**
	 * For example, with minLength 7, "abcdefg" (7 characters) disables the button and greys it,
	 * while "abcdefgh" (8) enables it and gives it the enabled colour.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (minLength > -1) {
				if (s.toString().trim().length() > minLength) {
					connectButton.setEnabled(true);
					connectButton.setTextColor(
							ContextCompat.getColor(getContext(), R.color.googleplay_like_rate_yes));

				} else {
					connectButton.setEnabled(false);
					connectButton.setTextColor(
							ContextCompat.getColor(getContext(), R.color.common_cancel_color));
				}
			}
		}
	};

	private WifiExpertContract.Presenter listener;

	/**
	 * initViews must run first, because bindListeners uses the views it looks up.
	 */
	public InputPasswordDialog(Activity context, WifiExpertContract.Presenter listener) {
		super(context);
		this.listener = listener;
		initViews();
		bindListeners();
	}

	/**
	 * Anti-aliasing is set only on views that were found. The window is then made full width,
	 * content height, and centred vertically.
	 */
	private void initViews() {
		View rootView = LayoutInflater.from(activity)
				.inflate(R.layout.dialog_wifi_expert_input_password, null);
		ssidText = rootView
				.findViewById(R.id.tv_wifi_expert_input_password_dialog_ssid);
		if (ssidText != null) {
			ssidText.getPaint().setAntiAlias(true);
		}
		encryptionTypeText = rootView
				.findViewById(R.id.tv_wifi_expert_input_password_dialog_encryption_type);
		if (encryptionTypeText != null) {
			encryptionTypeText.getPaint().setAntiAlias(true);
		}
		signalStrengthText = rootView
				.findViewById(R.id.tv_wifi_expert_input_password_dialog_signal_strength);
		if (signalStrengthText != null) {
			signalStrengthText.getPaint().setAntiAlias(true);
		}
		passwordEditor = rootView
				.findViewById(R.id.et_wifi_expert_input_password_dialog_editor);
		if (passwordEditor != null) {
			passwordEditor.getPaint().setAntiAlias(true);
		}
		showPasswordToggle = rootView
				.findViewById(R.id.iv_wifi_expert_input_password_dialog_show_password);
		cancelButton = rootView
				.findViewById(R.id.tv_wifi_expert_input_password_dialog_cancel);
		if (cancelButton != null) {
			cancelButton.getPaint().setAntiAlias(true);
		}
		connectButton = rootView
				.findViewById(R.id.tv_wifi_expert_input_password_dialog_connect);
		if (connectButton != null) {
			connectButton.getPaint().setAntiAlias(true);
		}
		setContentView(rootView);
		clickFilter = new ClickFilter();
		Window dialogWindow = getWindow();
		if (dialogWindow != null) {
			dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
		}
	}

	/**
	 * Clearing the text fires the watcher, which recomputes the button from the current minLength.
	 * When minLength is -1, the button keeps the state setWifiItem gave it. The show event is
	 * reported after super.show.
	 */
	@Override
	public void show() {
		passwordEditor.setText("");
		showPasswordToggle.setSelected(false);
		super.show();
		reportConnectPlay();
	}

	public void removeTextWatcher(){
		if(passwordEditor!=null&&textWatcher!=null){
			passwordEditor.removeTextChangedListener(textWatcher);
		}
	}

	/**
	 * The cancel and connect handlers both go through the same ClickFilter, keyed by view id.
	 */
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
				// This non-empty check is separate from minLength. With minLength -1, the enabled
				// button can be tapped with an empty field; the presenter is then skipped, but the
				// connect event is still reported and the dialog dismissed.
				String password = passwordEditor.getText().toString().trim();
				if (password.length() > 0 && listener != null) {
					listener.connectWithPassword(wifiItem.getSsid(), password);
					// onConnectRequested is always called after connectWithPassword, and only when
					// a password was passed on.
					listener.onConnectRequested();
				}
				reportConnect();
				dismiss();
			}
		});
		passwordEditor.addTextChangedListener(textWatcher);
		showPasswordToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected flag tracks plain-text display. After switching, the cursor is
				// moved back to the end of the text.
				if (showPasswordToggle.isSelected()) {
					passwordEditor.setTransformationMethod(
							PasswordTransformationMethod.getInstance());
					showPasswordToggle.setSelected(false);
				} else {
					passwordEditor.setTransformationMethod(
							HideReturnsTransformationMethod.getInstance());
					showPasswordToggle.setSelected(true);
				}
				passwordEditor.setSelection(passwordEditor.getText().toString().length());
			}
		});
	}

	/**
	 * A null item is stored and nothing else happens, including no analytics record.
	 */
	public void setWifiItem(WifiItem currentItem) {
		wifiItem = currentItem;
		if (wifiItem != null) {
			reportUnknownState();
			ssidText.setText(wifiItem.getSsid());
			encryptionTypeText.setText(String
					.format(getString(R.string.wifiexpert_encryption_tip), wifiItem.getEncryption()));
			// The percentage is (level + 1) * 25, so level 0 shows 25 and level 3 shows 100.
			signalStrengthText.setText(String
					.format(getString(R.string.wifiexpert_signal_strength_frequency_tip),
							(wifiItem.getSignalLevel() + 1) * 25, wifiItem.getFrequency()));
			// Levels 0, 1 and 2 load password_1, _2 and _3 whatever the security type. Level 3
			// loads no_password_3 for security type 1 and password_3 otherwise. Any other level
			// keeps the current icon.
			switch (currentItem.getSignalLevel()) {
				case 0:
					if (currentItem.getSecurityType() == 1) {
						Drawable drawable = DrawableUtils.getDrawable(getContext(),
								R.drawable.ic_wifi_expert_password_1);
						ssidText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
								null);
					} else {
						Drawable drawable = DrawableUtils.getDrawable(getContext(),
								R.drawable.ic_wifi_expert_password_1);
						ssidText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
								null);
					}
					break;
				case 1:
					if (currentItem.getSecurityType() == 1) {
						Drawable drawable = DrawableUtils.getDrawable(getContext(),
								R.drawable.ic_wifi_expert_password_2);
						ssidText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
								null);
					} else {
						Drawable drawable = DrawableUtils.getDrawable(getContext(),
								R.drawable.ic_wifi_expert_password_2);
						ssidText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
								null);
					}
					break;
				case 2:
					if (currentItem.getSecurityType() == 1) {
						Drawable drawable = DrawableUtils.getDrawable(getContext(),
								R.drawable.ic_wifi_expert_password_3);
						ssidText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
								null);
					} else {
						Drawable drawable = DrawableUtils.getDrawable(getContext(),
								R.drawable.ic_wifi_expert_password_3);
						ssidText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
								null);
					}
					break;
				case 3:
					if (currentItem.getSecurityType() == 1) {
						Drawable drawable = DrawableUtils.getDrawable(getContext(),
								R.drawable.ic_wifi_expert_no_password_3);
						ssidText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
								null);
					} else {
						Drawable drawable = DrawableUtils.getDrawable(getContext(),
								R.drawable.ic_wifi_expert_password_3);
						ssidText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
								null);
					}
					break;
				default:
					break;
			}
			// "EAP" is tested before "WPA", so an encryption string containing both gets minLength
			// 0. In both of these cases the button starts disabled until the watcher sees enough
			// text. Any other encryption enables the button at once and disables the length check.
			if (wifiItem.getEncryption().contains("EAP")) {
				minLength = 0;  //密码不能为空
				connectButton.setEnabled(false);
				connectButton.setTextColor(
						ContextCompat.getColor(getContext(), R.color.common_cancel_color));
			} else if (wifiItem.getEncryption().contains("WPA")) {
				minLength = 7;  //密码至少8位
				connectButton.setEnabled(false);
				connectButton.setTextColor(
						ContextCompat.getColor(getContext(), R.color.common_cancel_color));
			} else {
				minLength = -1;
				connectButton.setEnabled(true);
				connectButton.setTextColor(
						ContextCompat.getColor(getContext(), R.color.googleplay_like_rate_yes));

			}
		}
	}

	/**
	 * Each report helper gets a record from OperateRecord.obtain, sets its operateId, uploads it,
	 * and writes the id to the debug log.
	 */
	private void reportConnectPlay() {
		OperateRecord o = OperateRecord.obtain();
		o.operateId = "c000_wifi_conn_paly";
		StatManager.upload(o);
		LogUtil.d("jdoe", "operateId>>" + o.operateId);
	}

	private void reportUnknownState() {
		OperateRecord o = OperateRecord.obtain();
		o.operateId = "f000_wifi_unknow";
		StatManager.upload(o);
		LogUtil.d("jdoe", "operateId>>" + o.operateId);
	}

	private void reportConnect() {
		OperateRecord o = OperateRecord.obtain();
		o.operateId = "c000_wifi_conn";
		StatManager.upload(o);
		LogUtil.d("jdoe", "operateId>>" + o.operateId);
	}
}
