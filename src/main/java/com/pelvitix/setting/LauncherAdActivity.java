/*
 * Full-screen launch screen that preloads a native ad into a hidden container, animates the logo
 * and name, and closes itself through a skip countdown or a timeout. The flow starts after the
 * first layout pass: setupAdViews inflates the stub, loadAd starts the request, and startAdTimeout
 * arms a 5-second timer. Ad callbacks go through onAdReady, which the adShown flag lets run once
 * per resume. The timeout either finishes the screen or reveals the ad and starts the 4-second
 * skip countdown, whose end calls finish. The flags destroyed, paused, adShown, rewardEligible and
 * adClicked are shared by lifecycle, ad and timer callbacks, all on the main thread.
 */
package com.pelvitix.setting;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import app.ads.AdRemovalManager;
import app.ads2.AdManager;
import app.ads2.AdViewListener;
import app.log.DebugLog;
import app.resources.AppStoreHelper;
import app.resources.PrefUtils;

import ads.slots.AdSlot;

import com.app.splash.LogoAnimator;
import com.fenvilin.keyboard.R;
import com.umeng.analytics.MobclickAgent;

import net.frakbot.jumpingbeans.JumpingBeans;

/**
 * Handles clicks only for the skip text; every other way out goes through a timer calling finish.
 */
public class LauncherAdActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = LauncherAdActivity.class.getSimpleName();

    // 标识页面是否被销毁
    private boolean destroyed = false;
    // 标识App是否切换到后台
    private boolean paused = false;

    // 底部跳过提示文本
    private TextView skipText;

    // 跳过操作控制器
    private CountDownTimer skipTimer;
    // 广告操作控制器
    private CountDownTimer adTimeoutTimer;
    // 奖励操作控制器
    private CountDownTimer rewardTimer;

    private JumpingBeans jumpingBeans;
    private AnimatorSet pulseAnimator;
    private View logoSmileView;
    private TextView kbNameText;
    private View adContainer;
    private AdManager adManager;
    /**
     * Slot key used by the request in loadAd; nothing in this class reassigns it.
     */
    private String adKey = "STORE_SECOND_OPEN_FS_NATIVE";
    /**
     * Holds the ad layout until setupAdViews inflates it; a ViewStub can be inflated only once, so
     * setupAdViews must not run twice.
     */
    ViewStub adViewStub;
    // 是否需要展示奖励
    private boolean rewardEligible = false;
    // 用户是否点击过广告
    private boolean adClicked = false;
    // 广告是否已经展示了
    private boolean adShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher_ad);

        adViewStub = (ViewStub) findViewById(R.id.ad_view_stub);
        // Posting defers inflation until the message queue runs after onCreate returns, so the
        // stub is inflated after the activity's first layout pass is queued.
        adViewStub.post(new Runnable() {
            @Override
            public void run() {
                setupAdViews();
            }
        });
    }

    private void setupAdViews() {
        adViewStub.inflate();
        initLogoAndTitle();

        View skipView = findViewById(R.id.skip_tv);
        skipView.setOnClickListener(this);

        final View downloadButton = findViewById(R.id.download_btn);

        // Button width is the screen's short side minus 96dp of margin; e.g. a 1080px short side
        // at density 3 gives 1080 - 288 = 792px, the same in portrait and landscape.
        int width = PrefUtils.getShortSide(this) - PrefUtils.dpToPx(this, 96);
        downloadButton.getLayoutParams().width = width;
        downloadButton.requestLayout();

        // The request and the timeout start together, so after 5 seconds the timeout sees whatever
        // the ad callbacks have set by then.
        loadAd();
        startAdTimeout();
    }

    // 模拟按下后取消，触发按钮的按压效果
    private void simulateTap(final View view) {
        // Down and cancel share one timestamp at the view centre, so the view shows and releases
        // its pressed state without a click being delivered.
        long currentTime = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(currentTime, currentTime, MotionEvent.ACTION_DOWN, view.getWidth() / 2, view.getHeight() / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(currentTime, currentTime, MotionEvent.ACTION_CANCEL, view.getWidth() / 2, view.getHeight() / 2, 0));

        // After a 2-second pause the pulse plays again; with the end listener in pulseView this
        // forms a repeating pulse, tap, wait loop that runs while that listener stays attached.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!destroyed)
                    pulseView(view);
            }
        }, 2000);
    }

    private void initLogoAndTitle() {
        // 图标笑脸有动效，延迟显示
        logoSmileView = findViewById(R.id.image_logo_smile);

        kbNameText = (TextView) findViewById(R.id.text_kbName);
        // The logo animation starts 200ms after the views are found, and the name starts its wave
        // only after the delay that startLogoAnimation returns, so the two play one after the
        // other.
        logoSmileView.postDelayed(new Runnable() {
            @Override
            public void run() {
                long delayMillis = LogoAnimator.startLogoAnimation(LauncherAdActivity.this);
                logoSmileView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The wave covers every character of the name, from index 0 to its length;
                        // the handle is kept so onPause can stop it.
                        jumpingBeans = JumpingBeans.with(kbNameText)
                                .makeTextJump(0, kbNameText.getText().length()).setIsWave(true)
                                .setLoopDuration(1500).build();
                    }
                }, delayMillis);
            }
        }, 200);
    }

    /**
     * Scales the view up by 15% and back on both axes at once over 1000ms; e.g. a 200px wide
     * button peaks at 230px.
     */
    private void pulseView(final View view) {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.15f, 1.0f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.15f, 1.0f);

        // Only one pulse set exists at a time; the previous one is cancelled and stripped of its
        // listeners before being replaced.
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator.removeAllListeners();
        }
        pulseAnimator = new AnimatorSet();
        pulseAnimator.playTogether(animatorX, animatorY);
        pulseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hands over to simulateTap, which schedules the next pulse 2 seconds later.
                simulateTap(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        pulseAnimator.setDuration(1000);
        pulseAnimator.start();
    }

    private void loadAd() {
        // Skips the request if the activity is already closing, since setupAdViews runs from a
        // posted Runnable that can arrive after finish.
        if (isFinishing() || destroyed)
            return;

        // Records the current time with the ad removal manager each time a request starts.
        AdRemovalManager.INSTANCE.setLastCheckTime(System.currentTimeMillis());

        skipText = (TextView) findViewById(R.id.skip_tv);
        adContainer = findViewById(R.id.view_adh);
        // INVISIBLE keeps the container's layout size while hiding it until onAdReady or the
        // timeout reveals it.
        adContainer.setVisibility(View.INVISIBLE);

        adManager = new AdManager();
        adManager.setListener(new AdViewListener() {
            @Override
            public void onAdLoaded(View adContainer, AdSlot adSlot) {
            }

            @Override
            public void onAdShown(View adContainer, AdSlot adSlot) {
                DebugLog.verbose("onAdLoadFinish");
            }

            @Override
            public void onAdFailed(View target, AdSlot adSlot, Object origin, String message) {
                // A failed request still counts as ready: the container is hidden, onAdReady
                // marks the ad as handled, and the logo is hidden only if onAdReady left the
                // container visible.
                showAdContainer(false);
                onAdReady();
                hideLogoWhenAdVisible();
            }

            @Override
            public void onAdClicked(View view, AdSlot adSlot) {
                DebugLog.verbose("onAdClick");
                // Read by the reward timer, which writes the reward flag only when the ad was
                // clicked.
                LauncherAdActivity.this.adClicked = true;
                LauncherAdActivity.this.rewardEligible = true;
            }

            @Override
            public void onAdClosed(View adContainer, AdSlot adSlot) {
                DebugLog.verbose("onAdResourceLoadFinish");
                // The close callback is treated as the ad being ready to show.
                showAdContainer(true);
                onAdReady();
            }

            @Override
            public void onAdRefreshed(View v, AdSlot adSlot) {

            }
        });

        // Preload-only request into the hidden container; results arrive only through the listener
        // above.
        adManager.requestFor(adKey).setPreloadOnly(true).setRetainable(false).show(adContainer);
    }

    /**
     * Runs at most once per resume, because adShown is cleared again only in onResume.
     */
    private void onAdReady() {
        if (adShown)
            return;
        adShown = true;

        // Starts the button pulse loop on the first call only; later calls find the animator
        // already set.
        if (pulseAnimator == null) {
            pulseView(findViewById(R.id.btn_fl));
        }

        // paused becomes true at the first onPause and this class never clears it, so the ad and
        // skip countdown show here only after the screen has been in the background once;
        // otherwise the container is removed until the timeout reveals it.
        if (paused) {
            adContainer.setVisibility(View.VISIBLE);
            skipText.setVisibility(View.VISIBLE);
            startSkipCountdown();
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    private void startSkipCountdown() {
        // The label is set before the timer starts so "Skip 4" shows at once; later ticks show the
        // remaining seconds rounded down.
        skipText.setText("Skip 4");
        startSkipTimer(4);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugLog.verbose("onPause");
        // Stays true after the activity returns; onAdReady and the timeout both read it.
        paused = true;
        if (rewardEligible) {
            // A 3-second reward timer runs only while the screen is in the background; onResume
            // cancels it if the user returns sooner.
            startRewardTimer(3);
        }

        if (skipTimer != null)
            skipTimer.cancel();
        MobclickAgent.onPause(this);
        if (jumpingBeans != null) {
            jumpingBeans.stopJumping();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.verbose("onResume");
        if (rewardTimer != null)
            rewardTimer.cancel();
        MobclickAgent.onResume(this);

        // Both are null until loadAd has run, so a resume before the deferred setup does nothing
        // here; skipText is set in that same call, so it is not null when used.
        if (adManager != null && adContainer != null) {
            // Clearing adShown lets onAdReady and the timeout act again for this visit, with a
            // fresh 5-second timeout.
            adShown = false;
            rewardEligible = false;
            skipText.setVisibility(View.GONE);
            adManager.onResume();
            startAdTimeout();
        }
    }

    /**
     * Left empty, so the back key does nothing; the screen closes only through the skip text or a
     * timer calling finish.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.skip_tv) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // When the caller asked to go back, the settings screen is started with the caller's
        // package extras copied and EXTRA_SHOW_AD set to false.
        if (getIntent().getBooleanExtra("EXTRA_BACK_2_KeyboardSettingsActivity", false)) {
            Intent settingIntent = new Intent(this, KeyboardSettingsActivity.class);
            settingIntent.putExtra("EXTRA_SHOW_AD", false);
            startActivity(KeyboardSettingsActivity.copyPackageExtra(getIntent(), settingIntent));
        }

        if (adManager != null) {
            adManager.recycle();
            // Nulled after recycle so onDestroy does not recycle it a second time.
            adManager = null;
        }
    }

    /**
     * Does nothing and skips the super call, so no view or fragment state is saved for recreation.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onSaveInstanceState(Bundle state) {
    }

    @Override
    protected void onStop() {
        super.onStop();
        DebugLog.verbose("onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.verbose("onDestroy");
        // Set first so that any timer or posted callback arriving later returns at once instead of
        // finishing or touching views.
        destroyed = true;

        if (pulseAnimator != null) {
            pulseAnimator.removeAllListeners();
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        if (adManager != null) {
            adManager.recycle();
            adManager = null;
        }
        if (skipTimer != null) {
            skipTimer = null;
        }
        if (rewardTimer != null) {
            rewardTimer.cancel();
            rewardTimer = null;
        }
        if (adTimeoutTimer != null) {
            adShown = true;
            adTimeoutTimer.cancel();
            adTimeoutTimer = null;
        }
    }

    private void showAdContainer(boolean showAd) {
        adContainer.setVisibility(showAd ? View.VISIBLE : View.GONE);
    }

    private void startAdTimeout() {
        // Any running timeout is cancelled first, so a resume never leaves two timeouts running.
        if (adTimeoutTimer != null) {
            adTimeoutTimer.cancel();
        }
        // Five seconds with a tick every second; the ticks only log.
        adTimeoutTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                DebugLog.verboseWithTag(TAG, "ad request onTick  " + (millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                if (destroyed)
                    return;

                // With no network the screen closes at once instead of starting a countdown.
                if (!AppStoreHelper.isNetworkConnected(LauncherAdActivity.this)) {
                    finish();
                    return;
                }
                // Back from the background with no ad ready there is nothing to show, so the
                // screen closes.
                if (paused && !adShown) {
                    finish();
                    return;
                }
                // A ready ad is revealed and the logo hidden; in every remaining case the skip
                // countdown starts, even if no ad is visible.
                if (adShown) {
                    adContainer.setVisibility(View.VISIBLE);
                    hideLogoWhenAdVisible();
                }
                skipText.setVisibility(View.VISIBLE);
                startSkipCountdown();
            }
        };
        adTimeoutTimer.start();
    }

    private void hideLogoWhenAdVisible() {
        // The logo and name give way only when the container is really visible, since onAdReady
        // may have set it to gone.
        if (adContainer.getVisibility() == View.VISIBLE) {
            logoSmileView.setVisibility(View.GONE);
            kbNameText.setVisibility(View.GONE);
        }
    }

    private void startSkipTimer(long time) {
        // Any running countdown is cancelled first so only one timer can call finish.
        if (skipTimer != null) {
            skipTimer.cancel();
        }
        skipTimer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                DebugLog.verboseWithTag(TAG, "skip onTick  " + (millisUntilFinished / 1000));
                // Remaining milliseconds divided by 1000 and rounded down; e.g. 2999ms shows "Skip
                // 2".
                long number = millisUntilFinished / 1000;
                skipText.setText("Skip " + number);
            }

            @Override
            public void onFinish() {
                finish();
            }
        };

        skipTimer.start();
    }

    private void startRewardTimer(long time) {
        // Waits 3 seconds while the screen is in the background before deciding on the reward.
        rewardTimer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                DebugLog.verboseWithTag(TAG, "ShowRewardAd onTick  " + (millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                DebugLog.verboseWithTag(TAG, "onFinish -- 倒计时结束");
                // The preference is written only when a reward is due and the ad was clicked; this
                // class never reads it back.
                if (rewardEligible && adClicked) {
                    PrefUtils.setBooleanPref("KEY_SHOW_REWARD_AD_RESULT_VIEW", true);
                }
            }
        };
        rewardTimer.start();
    }
}
