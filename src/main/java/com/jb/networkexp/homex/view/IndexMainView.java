/*
 * Drives the home screen's main panel: it shows the current connection text with a description
 * line, swaps a set of safe or unsafe ball images, and runs several looping animations. Callers
 * pair startAnimations with stopAnimations. The ball and coin loops reschedule themselves through
 * one shared Handler, and the hook loop through an application-level delayed post. The
 * ballAnimating and hookEnabled flags gate those re-posts, and stopping clears the flags before
 * cancelling. Animators are built lazily; on stop, all except the rotation set are discarded, so
 * the next start rebuilds them.
 */
package com.jb.networkexp.homex.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkexp.R;
import com.jb.networkexp.TheApplication;

import unnamed.AppSettings;
import unnamed.DayCheckConfig;
import unnamed.DisplayUtil;
import unnamed.FormatUtil;
import unnamed.HomeUtil;

public class IndexMainView extends LinearLayout {

    private final static String simpleName = IndexMainView.class.getSimpleName();

    private Context context;
    private Handler handler;
    /**
     * This value is read once in the constructor, so updateVisibility never sees later changes to
     * DayCheckConfig.
     */
    private final boolean hasFeature;
    private AnimatorSet ballAnimatorSet;
    private AnimatorSet rotateAnimatorSet;
    private ValueAnimator hookAnimator, coinAnimator;
    /**
     * ballAnimating gates the coin-bounce re-post and hookEnabled gates the hook-shake re-post.
     * startScanAnimations sets them, and stopScanAnimations clears them.
     */
    private boolean ballAnimating, hookEnabled;


    private FrameLayout checkContainer;
    private ImageView dayCheckHook, vpnTitleCoin, detectIcon;
    private ImageView ballBgAnim, ballBg, ballColorful, ballCircle, ballHighlight;
    private ImageView bgBall1, bgBall2, bgBall3, bgBall4;
    private TextView connectionDesc, connectionName;

    public IndexMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.hasFeature = DayCheckConfig.getInstance().isEnabled();
        this.context = context;
        inflate(context, R.layout.view_index_main, this);
        setOrientation(VERTICAL);
        initViews();
    }

    private void initViews() {
        // This Handler is bound to the looper of the thread that builds the view. It carries both
        // the ball loop and the coin re-posts, so one removeCallbacksAndMessages(null) call clears
        // both.
        handler = new Handler();
        checkContainer = findViewById(R.id.fl_day_check_container);
        dayCheckHook = findViewById(R.id.iv_day_check_hook);
        vpnTitleCoin = findViewById(R.id.iv_vpn_title_coin);
        detectIcon = findViewById(R.id.tv_detect);
        connectionDesc = findViewById(R.id.tv_connection_desc);
        HomeUtil.styleDescText(context, connectionDesc);
        connectionName = findViewById(R.id.tv_connection_name);
        HomeUtil.styleNameText(context, connectionName);
        ballBgAnim = findViewById(R.id.main_ball_bg_anim);
        ballBg = findViewById(R.id.main_ball_bg);
        ballColorful = findViewById(R.id.main_ball_colorful);
        ballCircle = findViewById(R.id.main_ball_circle);
        ballHighlight = findViewById(R.id.main_ball_highlight);
        bgBall1 = findViewById(R.id.main_bg_ball1);
        bgBall2 = findViewById(R.id.main_bg_ball2);
        bgBall3 = findViewById(R.id.main_bg_ball3);
        bgBall4 = findViewById(R.id.main_bg_ball4);
    }

    public void updateVisibility() {
        // The sign-in container and the coin are shown only when VPN support and the day-check
        // flag are both true. Otherwise they are GONE and take no space.
        boolean isSignInVisible = HomeUtil.isVpnSupported() && hasFeature;
        checkContainer.setVisibility(isSignInVisible ? VISIBLE : GONE);
        vpnTitleCoin.setVisibility(isSignInVisible ? VISIBLE : GONE);
        updateConnectionState();
    }

    public void startAnimations() {
        // Scan animations go first because startScanAnimations clears every pending Handler
        // message. Running it after startBallAnimations would drop the ball loop's first re-post,
        // so the ball set would play only one round.
        startScanAnimations();
        startBallAnimations();
    }

    public void stopAnimations() {
        // cancelBallAnimations also empties the Handler queue, so a pending coin re-post is
        // dropped here as well.
        cancelBallAnimations();
        stopScanAnimations();
    }

    public void release() {
    }

    public void setClickListener(OnClickListener listener) {
        findViewById(R.id.ib_home).setOnClickListener(listener);
        ballCircle.setOnClickListener(listener);
        checkContainer.setOnClickListener(listener);
        vpnTitleCoin.setOnClickListener(listener);
    }

    public void updateConnectionState() {
        // Each state code comes from HomeUtil. Code 1 shows the disconnect string and code 4 the
        // unknown string, both without the description. Code 2 shows the SSID and code 3 the IP
        // address, both with the description. Any other value leaves the text and the description
        // as they were.
        switch (HomeUtil.getConnectionState(getContext())) {
            case 1: {
                setConnectionTextRes(R.string.wifi_result_error_disconnect);
                setDescVisible(false);
                break;
            }
            case 2: {
                setConnectionText(HomeUtil.getSsid(getContext()));
                setDescVisible(true);
                break;
            }
            case 3: {
                setConnectionText(HomeUtil.getIpAddress(getContext()));
                setDescVisible(true);
                break;
            }
            case 4: {
                setConnectionTextRes(R.string.common_unknown);
                setDescVisible(false);
                break;
            }
            default:
                break;
        }
    }

    private void setConnectionTextRes(@StringRes int resId) {
        if (connectionName != null) {
            connectionName.setText(resId);
        }
    }

    private void setConnectionText(CharSequence text) {
        if (connectionName != null) {
            connectionName.setText(text);
        }
    }

    private void setDescVisible(boolean visible) {
        if (connectionDesc != null) {
            // INVISIBLE rather than GONE keeps the description's space in the layout.
            connectionDesc.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    public void updateBallImages(boolean safe, boolean isScanning) {
        if (detectIcon != null) {
            // Two flags pick one of four icons; for example, safe=false with isScanning=true gives
            // scanning_unsafe.
            detectIcon.setImageResource(safe ?
                            (isScanning ? R.drawable.scanning_safe : R.drawable.boost_safe)
                            : (isScanning ? R.drawable.scanning_unsafe : R.drawable.boost_unsafe)
            );
        }
        if (ballBgAnim != null) {
            ballBgAnim.setImageResource(safe ? R.drawable.home_main_iv_bg_safe : R.drawable.home_main_iv_bg_unsafe);
        }
        if (ballBg != null) {
            ballBg.setImageResource(safe ? R.drawable.home_main_iv_bg_safe : R.drawable.home_main_iv_bg_unsafe);
        }
        if (ballColorful != null) {
            ballColorful.setImageResource(safe ? R.drawable.home_main_color_safe : R.drawable.home_main_color_unsafe);
        }
        if (ballCircle != null) {
            ballCircle.setImageResource(safe ? R.drawable.home_main_circle_safe : R.drawable.home_main_circle_unsafe);
        }
        if (ballHighlight != null) {
            ballHighlight.setImageResource(safe ? R.drawable.home_main_highlight_safe : R.drawable.home_main_highlight_unsafe);
        }
        if (bgBall1 != null) {
            bgBall1.setImageResource(safe ? R.drawable.home_main_tran_circle_safe : R.drawable.home_main_tran_circle_unsafe);
        }
        if (bgBall2 != null) {
            bgBall2.setImageResource(safe ? R.drawable.home_main_tran_circle_safe : R.drawable.home_main_tran_circle_unsafe);
        }
        if (bgBall3 != null) {
            bgBall3.setImageResource(safe ? R.drawable.home_main_tran_circle_safe : R.drawable.home_main_tran_circle_unsafe);
        }
        if (bgBall4 != null) {
            bgBall4.setImageResource(safe ? R.drawable.home_main_tran_circle_safe : R.drawable.home_main_tran_circle_unsafe);
        }
    }

    public void setAppDataUsage(int percent) {
        if (connectionDesc != null) {
            // connectionDesc is shared by this method, setSystemCacheSize and the visibility set
            // in updateConnectionState, so whichever call runs last decides what it shows.
            connectionDesc.setText(TheApplication.getAppContext().getString(R.string.home_app_use_data, percent));
        }
    }

    public void setSystemCacheSize(long size) {
        if (connectionDesc != null) {
            connectionDesc.setText(TheApplication.getAppContext().getString(R.string.home_system_cache_size, FormatUtil.formatFileSize(size)));
        }
    }

    private void startBallAnimations() {
        // The rotation set is reused across starts. The ball set is rebuilt here if a cancel has
        // nulled it, and the loop then replays it every 5 seconds.
        startRotation();
        createBallAnimatorSet();
        loopBallAnimation();
    }

    private void startRotation() {
        if (rotateAnimatorSet == null) {
            // The colorful layer turns clockwise and the highlight layer counter-clockwise, one
            // full turn each per 5000 ms.
            Animator rotation1 = createRotationAnimator(ballColorful, 0.0f, 360);
            Animator rotation2 = createRotationAnimator(ballHighlight, 0.0f, -360);
            rotateAnimatorSet = new AnimatorSet();
            rotateAnimatorSet.playTogether(rotation1, rotation2);
        }
        rotateAnimatorSet.start();
    }

    private void createBallAnimatorSet() {
        if (ballAnimatorSet == null) {
            // Arguments are duration, then start delay. The background copy grows from 1.0 to 1.52
            // and fades out over 2750 ms, starting at 500 ms. The circles scale up from 0 and fade
            // in, then out, with staggered timings. For example, circle 1 scales from 1750 ms to
            // 4250 ms and fades from 2500 ms to 4250 ms. Every child finishes by 4250 ms, inside
            // the 5000 ms loop period.
            Animator ballBgScale = createScaleAnimator(ballBgAnim, 2750, 500, 1.0f, 1.52f);
            Animator ballBgAlpha = createFadeAnimator(ballBgAnim, 2750, 500, 1f, 0f);
            Animator circle1Scale = createScaleAnimator(bgBall1, 2500, 1750, 0.0f, 0.25f, 0.5f, 0.75f, 1.0f, 1.1f);
            Animator circle1Alpha = createFadeAnimator(bgBall1, 1750, 2500, 0f, 0.25f, 0.5f, 0.75f, 1f, 0.5f, 0f);
            Animator circle2Scale = createScaleAnimator(bgBall2, 2500, 1000, 0.0f, 0.25f, 0.5f, 0.75f, 1.0f, 1.2f);
            Animator circle2Alpha = createFadeAnimator(bgBall2, 1700, 1750, 0f, 0.25f, 0.5f, 0.75f, 1f, 0.5f, 0f);
            Animator circle3Scale = createScaleAnimator(bgBall3, 2500, 1750, 0.0f, 0.25f, 0.5f, 0.75f, 1.0f, 1.1f);
            Animator circle3Alpha = createFadeAnimator(bgBall3, 1750, 2500, 0f, 0.25f, 0.5f, 0.75f, 1f, 0.5f, 0f);
            Animator circle4Scale = createScaleAnimator(bgBall4, 2500, 1000, 0.0f, 0.25f, 0.5f, 0.75f, 1.0f, 1.2f);
            Animator circle4Alpha = createFadeAnimator(bgBall4, 1750, 1750, 0f, 0.25f, 0.5f, 0.75f, 1f, 0.5f, 0f);
            ballAnimatorSet = new AnimatorSet();
            ballAnimatorSet.playTogether(ballBgScale, ballBgAlpha, circle1Alpha, circle1Scale,
                    circle2Alpha, circle2Scale, circle3Alpha, circle3Scale, circle4Alpha, circle4Scale);
        }
    }

    private void loopBallAnimation() {
        if (ballAnimatorSet != null) {
            // Each call plays one round and posts the next one 5000 ms later. The chain ends when
            // the Handler queue is cleared or when the set is nulled, which makes a pending run
            // fail its null check.
            ballAnimatorSet.start();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loopBallAnimation();
                }
            }, 5000);
        }
    }

    private void cancelBallAnimations() {
        if (ballAnimatorSet != null) {
            // Nulling the set stops any pending loop run and makes the next start rebuild it.
            ballAnimatorSet.cancel();
            ballAnimatorSet = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (rotateAnimatorSet != null) {
            rotateAnimatorSet.cancel();
        }
    }

    private Animator createScaleAnimator(View view, long duration, long startDelay, float... values) {
        // Both axes use the same keyframes, so the view scales uniformly. The delay sits on the
        // wrapping set, not on the two animators.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", values);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", values);
        scaleX.setDuration(duration);
        scaleY.setDuration(duration);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.setStartDelay(startDelay);
        return animatorSet;
    }


    private Animator createRotationAnimator(View view, float... values) {
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(view, "rotation", values);
        // A linear interpolator keeps the turning speed constant, and the animation repeats until
        // cancelled.
        rotationAnimator.setDuration(5000);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        return rotationAnimator;
    }

    private Animator createFadeAnimator(View view, long duration, long startDelay, float... values) {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", values);
        alphaAnimator.setStartDelay(startDelay);
        alphaAnimator.setDuration(duration);

        return alphaAnimator;
    }

    private void startScanAnimations() {
        // Any queued ball-loop or coin re-post is dropped here, so calling start twice cannot
        // leave two chains running.
        handler.removeCallbacksAndMessages(null);
        // The hook keeps shaking between rounds only if the reminder setting is on at the moment
        // animations start.
        hookEnabled = AppSettings.getInstance().isDayCheckReminderEnabled();
        ballAnimating = true;
        playHookShake();
        playCoinBounce();
    }

    private void playHookShake() {
        if (dayCheckHook != null) {
            if (hookAnimator == null) {
                // Keyframes 0, 1, 0, -1, 0, multiplied by 15, swing the hook to +15 and -15
                // degrees. Four repeats in REVERSE mode give 5 plays of 1000 ms each, so one round
                // lasts 5 seconds.
                hookAnimator = ValueAnimator.ofFloat(0.0f, 1.0f, 0.0f, -1.0f, 0.0f);
                hookAnimator.setRepeatCount(4);
                hookAnimator.setRepeatMode(ValueAnimator.REVERSE);
                hookAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (Float) animation.getAnimatedValue();
                        dayCheckHook.setRotation(value * 15);
                    }
                });
                hookAnimator.setDuration(1000);
                hookAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Rotation is reset because a cancel also reaches onAnimationEnd and can
                        // leave the hook mid-swing.
                        dayCheckHook.setRotation(0);
                        if (hookEnabled) {
                            // This re-post does not go through the shared Handler, so clearing
                            // that Handler does not remove it. The hookEnabled check inside run is
                            // what stops it after stopScanAnimations.
                            TheApplication.postRunnableDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (hookEnabled) {
                                        playHookShake();
                                    }
                                }
                            }, 2000);
                        }
                    }
                });
            }
            hookAnimator.start();
        }
    }

    private void playCoinBounce() {
        if (vpnTitleCoin != null) {
            // Measured size is zero before the first layout pass. The bottom-center pivot is
            // therefore set only once the coin has been measured; until then the default pivot is
            // used.
            int height = vpnTitleCoin.getMeasuredHeight();
            int width = vpnTitleCoin.getMeasuredWidth();
            if (height * width > 0) {
                vpnTitleCoin.setPivotY(height);
                vpnTitleCoin.setPivotX(width / 2);
            }

            if (coinAnimator == null) {
                // This is -10dp in pixels, so positive animated values move the coin up. At 1.0
                // the coin sits 10dp above its rest position.
                final int translationY = -DisplayUtil.dpToPx(10);
                // Keyframes dip to -0.2 (squash), return to 0, then rise to 1 (lift). The listener
                // below maps these values to scale and translation.
                coinAnimator = ValueAnimator.ofFloat(0.0f, -0.2f, 0.0f, 1.0f);
                coinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float transValue = (Float) animation.getAnimatedValue();
                        // Above 0.8 the coin narrows as it rises. At 1.0, scaleX = 0.9 - 0.4 * 0.2
                        // = 0.82, and translationY is the full -10dp.
                        if (transValue > 0.8f) {
                            vpnTitleCoin.setScaleX(0.9f - 0.4f * (transValue - 0.8f));
                            vpnTitleCoin.setScaleY(1.0f);
                            vpnTitleCoin.setTranslationY(transValue * translationY);
                        } else if (transValue < 0.f) {
                            // Below zero only the scale changes, so the translation stays where it
                            // was. At -0.2, scaleX = 1.2 and scaleY = 0.7.
                            vpnTitleCoin.setScaleX(1.0f + 1.0f * (Math.abs(transValue)));
                            vpnTitleCoin.setScaleY(1.0f - 1.5f * (Math.abs(transValue)));
                        } else {
                            vpnTitleCoin.setScaleX(0.9f);
                            vpnTitleCoin.setScaleY(1.0f);
                            vpnTitleCoin.setTranslationY(transValue * translationY);
                        }
                    }
                });
                coinAnimator.setDuration(600);
                coinAnimator.setInterpolator(new DecelerateInterpolator());
                // One REVERSE repeat plays the keyframes forward and then backward, 600 ms each
                // way, with decelerating timing.
                coinAnimator.setRepeatMode(ValueAnimator.REVERSE);
                coinAnimator.setRepeatCount(1);
                coinAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // Each round places the coin 10dp up at normal scale. The first update at
                        // value 0 then sets the translation back to 0.
                        vpnTitleCoin.setTranslationY(translationY);
                        vpnTitleCoin.setScaleX(1.0f);
                        vpnTitleCoin.setScaleY(1.0f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        vpnTitleCoin.setScaleX(1.0f);
                        vpnTitleCoin.setScaleY(1.0f);
                        // The next round is posted 600 * 7 = 4200 ms after this one ends, and only
                        // while ballAnimating is true. The flag is checked again at run time
                        // because a stop may happen during the wait.
                        if (ballAnimating && handler != null) {
                            handler.removeCallbacks(null);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ballAnimating) {
                                        playCoinBounce();
                                    }
                                }
                            }, 600 * 7);
                        }
                    }

                });
            }
            coinAnimator.start();
        }
    }

    private void stopScanAnimations() {
        handler.removeCallbacksAndMessages(null);
        // Flags are cleared before cancelling because cancel() still reaches onAnimationEnd, and
        // the re-posts there check these flags.
        hookEnabled = false;
        ballAnimating = false;
        cancelHookAnimator();
        cancelCoinAnimator();
    }

    private void cancelHookAnimator() {
        if (hookAnimator != null) {
            hookAnimator.cancel();
            hookAnimator = null;
        }
    }

    private void cancelCoinAnimator() {
        if (coinAnimator != null) {
            coinAnimator.cancel();
            coinAnimator = null;
        }
    }

}
