/*
 * Builds the home screen's slide-up panel: a list of function shortcuts whose subtitles show a
 * device count, a CPU rate, the last speed result and the last safety result. It also bobs an up
 * arrow while the panel is resumed. initState must run after construction to set visibility, fill
 * the default texts and register the scan-finish receiver; release unregisters that receiver.
 * resume starts the arrow animator and refreshes the results, and pause discards the animator.
 */
package com.jb.networkexp.homex.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkexp.R;
import com.jb.networkexp.SafeBroadcastReceiver;
import com.jb.networkexp.TheApplication;

import unnamed.DisplayUtil;
import unnamed.FormatUtil;
import unnamed.HomeUtil;
import unnamed.ResourceUtil;
import unnamed.SafetyResult;
import unnamed.SpeedResult;
import unnamed.SpyDeviceStore;

public class IndexSlideView extends LinearLayout {
    /**
     * Peak arrow offset in pixels; the 5dp value is converted once, when the class is initialized.
     */
    private static final long animDistance = DisplayUtil.dpToPx(5);
    private SafeBroadcastReceiver scanReceiver;
    private FrameLayout upArrowContainer;
    private ImageView upArrow;
    private ValueAnimator slideAnimator;
    private TextView detectText, speedText, safeText, vpnText, connectedText;
    private TextView wifiExpertText, dataManagerText;
    private FunctionItemView netProtectItem, firewallItem, netSpyItem;
    private FunctionItemView hotSpotItem, cpuInfoItem;
    private View functionList;

    public IndexSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_index_slide, this);
        setOrientation(VERTICAL);
        bindViews();
    }

    private void bindViews() {
        this.upArrowContainer = findViewById(R.id.fl_home_up_arrow_container);
        this.upArrow = findViewById(R.id.iv_home_up_arrow);
        this.detectText = findViewById(R.id.tv_home_function_detect);
        this.speedText = findViewById(R.id.tv_home_function_speed);
        this.safeText = findViewById(R.id.tv_home_function_safe);
        this.vpnText = findViewById(R.id.tv_home_function_vpn);
        this.connectedText = findViewById(R.id.tv_home_function_connected);
        this.wifiExpertText = findViewById(R.id.tv_home_function_wifi_expert);
        this.dataManagerText = findViewById(R.id.tv_home_function_data_manager);
        this.functionList = findViewById(R.id.lv_function_list);
        this.netProtectItem = findViewById(R.id.index_slide_fun_net_protect);
        this.firewallItem = findViewById(R.id.index_slide_fun_firewall);
        this.netSpyItem = findViewById(R.id.index_slide_fun_net_spy);
        this.hotSpotItem = findViewById(R.id.index_slide_fun_hot_pot);
        this.cpuInfoItem = findViewById(R.id.index_slide_fun_cpu_info);
    }

    public void initState() {
        firewallItem.setVisibility(HomeUtil.isFirewallSupported(getContext()) ? VISIBLE : GONE);
        // Passing -1 makes setDefaultSpyMachineNumber look up the stored count for the current IP
        // instead of using a known total.
        setDefaultSpyMachineNumber(-1);
        registerScanReceiver();
        boolean vpnSupported = HomeUtil.isVpnSupported();
        vpnText.setVisibility(vpnSupported ? VISIBLE : GONE);
        // Exactly one of the VPN and connected entries is shown, chosen by VPN support.
        connectedText.setVisibility(vpnSupported ? GONE : VISIBLE);
        setDefaultCPURate(-1);
    }

    private void registerScanReceiver() {
        scanReceiver = new SafeBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A scan-finish broadcast carries the new total; a missing extra counts as 0
                // devices.
                int total = intent.getIntExtra("total", 0);
                setDefaultSpyMachineNumber(total);
            }
        };
        IntentFilter scanFilter = new IntentFilter("com.jb.networkexp.rubnetwork.SCANFINISH");
        if (!scanReceiver.isRegistered()) {
            scanReceiver.register(getContext(), scanFilter);
        }
    }

    public void resume() {
        startSlideAnimator();
        updateSpeedAndSafe();
    }

    public void pause() {
        cancelSlideAnimator();
    }

    public void release() {
        // Nulling the field after unregistering lets release be called again without touching the
        // receiver.
        if (scanReceiver != null && scanReceiver.isRegistered()) {
            scanReceiver.unregister(getContext());
            scanReceiver = null;
        }
    }

    public View getSlideView() {
        return functionList;
    }

    public void setDefaultSpyMachineNumber(int number) {
        // A negative number means the count is unknown. The count is then read from SpyDeviceStore
        // using the current IP with quote characters stripped. It is clamped to 0 if there is no
        // IP or the store returns a negative value.
        int size = number;
        if (size < 0) {
            String ip = HomeUtil.getIpAddress(getContext());
            if (!TextUtils.isEmpty(ip)) {
                ip = ip.replace("\"", "");
                size = SpyDeviceStore.getInstance().getDeviceCount(ip);
            }
        }
        if (size < 0) {
            size = 0;
        }
        // One string resource is used for counts above 1, and the other for 0 and 1.
        String content = String.format(ResourceUtil.getString(size > 1 ? R.string.tv_new_6 : R.string.tv_new_6_6), size);
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        String sizeStr = String.valueOf(size);
        // The colored span starts at index 0 and covers the digits plus one more character; for
        // example, size 12 gives end 3. This relies on the formatted text starting with the count.
        int end = sizeStr.length() + 1;
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#4e86ea")), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.netSpyItem.setFunctionDes(style);
    }

    public void setDefaultCPURate(int rate) {
        if (this.cpuInfoItem != null) {
            // The rate, including the -1 that initState passes, is turned into text by
            // HomeUtil.formatCpuRate.
            cpuInfoItem.setFunctionDes(HomeUtil.formatCpuRate(rate));
        }
    }

    public void setUpArrowState(final boolean visible) {
        if (upArrow != null) {
            upArrow.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    public void setClickListener(OnClickListener listener) {
        detectText.setOnClickListener(listener);
        speedText.setOnClickListener(listener);
        safeText.setOnClickListener(listener);
        vpnText.setOnClickListener(listener);
        connectedText.setOnClickListener(listener);
        wifiExpertText.setOnClickListener(listener);
        dataManagerText.setOnClickListener(listener);
        netProtectItem.setOnClickListener(listener);
        firewallItem.setOnClickListener(listener);
        netSpyItem.setOnClickListener(listener);
        hotSpotItem.setOnClickListener(listener);
        cpuInfoItem.setOnClickListener(listener);
    }

    public void updateSpeedAndSafe() {
        SpeedResult speedResult = HomeUtil.getSpeedResult(getContext());
        // A missing speed or safety result shows the undetected string instead of a value.
        if (speedResult != null) {
            String str = FormatUtil.formatSpeed(speedResult.speed);
            speedText.setText(TheApplication.getAppContext().getString(R.string.notification_speed_style, str));
        } else {
            speedText.setText(TheApplication.getAppContext().getString(R.string.home_undetected));
        }

        final SafetyResult safetyResult = HomeUtil.getSafetyResult(getContext());
        if (safetyResult != null) {
            safeText.setText(HomeUtil.getSafetyText(safetyResult.status));
        } else {
            safeText.setText(ResourceUtil.getString(R.string.home_undetected));
        }

        if (connectedText != null) {
            connectedText.setText(HomeUtil.getConnectedText(getContext()));
        }

    }

    private void startSlideAnimator() {
        if (slideAnimator == null) {
            // The value runs from 0 to 5 over 8000 ms, after a 1000 ms delay on the first start.
            // One full arrow cycle (0 to 1) therefore takes 1600 ms and plays five times per run.
            slideAnimator = ValueAnimator.ofFloat(0.0f, 5.0f);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                private float lastAnimatorValue;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    // Updates are skipped until the value has moved at least 0.02 since the last
                    // applied one, which is about 32 ms of animation. The jump from 5 back to 0 on
                    // restart always passes this check.
                    if (Math.abs(lastAnimatorValue - value) >= 0.02) {
                        updateSlideOffset(value);
                        lastAnimatorValue = value;
                    }

                }
            });
            slideAnimator.setInterpolator(new LinearInterpolator());
            slideAnimator.setStartDelay(1000);
            slideAnimator.setDuration(8000);
            slideAnimator.setRepeatMode(ValueAnimator.RESTART);
            slideAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        slideAnimator.start();
    }

    private void cancelSlideAnimator() {
        if (slideAnimator != null) {
            slideAnimator.cancel();
            // The listeners go away with the animator, so the next resume builds a new one whose
            // throttle starts from 0 again.
            slideAnimator.removeAllUpdateListeners();
            slideAnimator.removeAllListeners();
            slideAnimator = null;
        }
    }

    // Moves the up arrow between -animDistance and animDistance in four quarter phases
    private void updateSlideOffset(float value) {
        // Each 0.25 of the value is one phase: from 0 to -animDistance, back to 0, up to
        // +animDistance, then back to 0. For value 0.3, factor is 0.05, index is 1, and transValue
        // = -d + 0.2d = -0.8d.
        float part = 1.0f / 4;
        float factor = value % part;
        // The modulo by 4 folds the 20 phases in the range 0..5 onto the four cases, so value 5.0
        // gives index 0 and offset 0.
        int index = (int) (value / part) % 4;

        float transValue = 0;
        switch (index) {
            case 0:
                transValue = 0 - (factor / part) * animDistance;
                break;
            case 1:
                transValue = -animDistance + (factor / part) * animDistance;
                break;
            case 2:
                transValue = (factor / part) * animDistance;
                break;
            case 3:
                transValue = animDistance - (factor / part) * animDistance;
                break;
            default:
                break;
        }
        upArrow.setTranslationY(transValue);
    }
}
