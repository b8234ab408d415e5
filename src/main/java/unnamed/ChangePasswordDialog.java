/*
 * Collects a new password for one Wi-Fi network and passes it, with that network's SSID, to the
 * presenter's changePassword. The constructor builds the views first and then attaches the
 * listeners. Callers must call setWifiItem before the user confirms, because that fills in the
 * SSID label and its icon, and the confirm handler reads the SSID from the stored item. show
 * empties the editor, which lets the text watcher disable confirm until a non-blank password is
 * typed. removeTextWatcher detaches that watcher.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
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

public class ChangePasswordDialog extends BaseDialog {
	/**
	 * Set only by setWifiItem; the confirm handler dereferences it to get the SSID.
	 */
	private WifiItem wifiItem;

	private TextView ssidText;
	private EditText passwordEditor;
	private ImageView showPasswordToggle;
	private TextView cancelButton;
	private TextView confirmButton;

	/**
	 * Shared by both buttons and keyed by view id, so a rapid repeat tap on the same button is
	 * dropped.
	 */
	private ClickFilter clickFilter;
	/**
	 * Only afterTextChanged acts: confirm is enabled when the trimmed text is non-empty. For
	 * example, "  " disables it and " a" enables it.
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
			if (s.toString().trim().length() > 0) {
				confirmButton.setEnabled(true);

			} else {
				confirmButton.setEnabled(false);
			}
		}
	};

	private WifiExpertContract.Presenter listener;

	/**
	 * initViews must run before bindListeners, because bindListeners dereferences the view fields
	 * that initViews assigns.
	 */
	public ChangePasswordDialog(Activity context, WifiExpertContract.Presenter listener) {
		super(context);
		this.listener = listener;
		initViews();
		bindListeners();
	}

	/**
	 * The null checks only skip anti-aliasing; the toggle and both buttons are used unchecked
	 * later. The window is sized after setContentView: full width, content height, centred
	 * vertically.
	 */
	private void initViews() {
		View rootView = LayoutInflater.from(activity)
				.inflate(R.layout.dialog_wifi_expert_change_password, null);
		ssidText = rootView
				.findViewById(R.id.tv_wifi_expert_change_password_dialog_ssid);
		if (ssidText != null) {
			ssidText.getPaint().setAntiAlias(true);
		}
		passwordEditor = rootView
				.findViewById(R.id.et_wifi_expert_change_password_dialog_editor);
		if (passwordEditor != null) {
			passwordEditor.getPaint().setAntiAlias(true);
		}
		showPasswordToggle = rootView
				.findViewById(R.id.iv_wifi_expert_change_password_dialog_show_password);
		cancelButton = rootView
				.findViewById(R.id.tv_wifi_expert_change_password_dialog_cancel);
		if (cancelButton != null) {
			cancelButton.getPaint().setAntiAlias(true);
		}
		confirmButton = rootView
				.findViewById(R.id.tv_wifi_expert_change_password_dialog_confirm);
		if (confirmButton != null) {
			confirmButton.getPaint().setAntiAlias(true);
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
	 * Setting the text to "" fires the watcher, so confirm starts disabled. The toggle's selected
	 * flag is also cleared before the dialog appears.
	 */
	@Override
	public void show() {
		passwordEditor.setText("");
		showPasswordToggle.setSelected(false);
		super.show();
	}

	/**
	 * After this, confirm keeps whatever enabled state it last had and no longer follows the text.
	 */
	public void removeTextWatcher(){
		if(passwordEditor!=null&&textWatcher!=null){
			passwordEditor.removeTextChangedListener(textWatcher);
		}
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
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickFilter.isFastClick(v.getId())) {
					return;
				}
				// The text is trimmed again here. The presenter is called only for a non-empty
				// password and a non-null listener, but the dialog is dismissed in both cases.
				String password = passwordEditor.getText().toString().trim();
				if (password.length() > 0 && listener != null) {
					listener.changePassword(wifiItem.getSsid(), password);
				}
				dismiss();
			}
		});
		passwordEditor.addTextChangedListener(textWatcher);
		showPasswordToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle's selected flag records whether the password is shown as plain text.
				// HideReturnsTransformationMethod shows the characters;
				// PasswordTransformationMethod masks them.
				if (showPasswordToggle.isSelected()) {
					passwordEditor.setTransformationMethod(
							PasswordTransformationMethod.getInstance());
					showPasswordToggle.setSelected(false);
				} else {
					passwordEditor.setTransformationMethod(
							HideReturnsTransformationMethod.getInstance());
					showPasswordToggle.setSelected(true);
				}
				// Changing the transformation method can move the cursor, so it is put back at the
				// end of the text.
				passwordEditor.setSelection(passwordEditor.getText().toString().length());
			}
		});
	}

	/**
	 * A null item is stored, but the labels keep their previous content.
	 */
	public void setWifiItem(WifiItem currentItem) {
		wifiItem = currentItem;
		if (wifiItem != null) {
			ssidText.setText(wifiItem.getSsid());
			// Signal levels 0, 1 and 2 pick icons _1, _2 and _3, and level 3 reuses _3. Security
			// type 1 selects the no_password variant and every other type selects the password
			// variant. Any other level leaves the current icon in place.
			switch (currentItem.getSignalLevel()) {
				case 0:
					if (currentItem.getSecurityType() == 1) {
						Drawable drawable = DrawableUtils.getDrawable(getContext(),
								R.drawable.ic_wifi_expert_no_password_1);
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
								R.drawable.ic_wifi_expert_no_password_2);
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

		}
	}
}
