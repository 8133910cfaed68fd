/*
 * Shows a rating screen for either this keyboard app or a plugin package passed in the launching
 * intent, animates the five stars to invite a tap, and turns the chosen star count into a dialog
 * that leads to feedback for 1 to 3 stars or to the store for 4 or 5. initViews reads the intent
 * and fills the header, then either replays an earlier rating straight into the dialog or runs an
 * animation chain: each star shakes and fades, then the light glows, then a finger presses, and
 * only after that do taps count. onClick and the dialog share state through ratingInProgress,
 * hasRated and plusInfo. Plugin state is written to ThemeDatabase when the screen opens and again
 * when the dialog closes.
 */
package com.pelvitix.setting;

import com.bumptech.glide.Glide;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import app.rate.AppComponents;

import app.resources.AppStoreHelper;
import app.resources.PrefUtils;

import app.log.DebugLog;

import com.fenvilin.keyboard.R;
import com.app.activity.base.BaseActivity;
import com.pelvitix.GlideCustom.PreviewImageModel;
import com.pelvitix.setting.db.PlusInfo;
import com.pelvitix.setting.db.ThemeDatabase;
import com.pelvitix.setting.fragments.template.TemplateInfo;
import com.umeng.analytics.MobclickAgent;

/**
 * 用于显示评分按钮的已”动画“形式呈现，达到引起用户的兴趣
 * 增加两种类型，给商店应用评分，和给更多页App评分
 */
public class RateUsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read in initViews: the rate type, the plugin id and the Parcelable
     * PlusInfo.
     */
    private static final String KEY_RATE_TYPE = "rate_type";
    private static final String KEY_PLUS_ID = "id";
    private static final String KEY_PLUS_INFO = "plus_info";
    /**
     * Values of the rate_type extra; the intent falls back to RATE_TYPE_APP when the extra is
     * absent.
     */
    private static final int RATE_TYPE_APP = 1;
    private static final int RATE_TYPE_PLUS = 2;
    /**
     * Select which dialog showRatingDialog builds: the feedback banner for ratings below 4, the
     * store banner for 4 and up.
     */
    private static final int RATE_BANNER_TYPE_FEEDBACK = 1;
    private static final int RATE_BANNER_TYPE_GP = 2;
    /**
     * Label passed with app-side analytics events.
     */
    private static final String KEY_NOTIFICATIONS = "notifications";
    /**
     * Preference keys for the stored app rating, which is replayed on the next visit, and for the
     * time the user last followed the feedback or store button.
     */
    private static final String KEY_RATE_APP_RATING = "KEY_RATE_APP_RATING";
    private static final String KEY_RATE_APP_TIME = "KEY_RATE_APP_TIME";
    /**
     * Analytics event ids, each logged once per matching action; plugin-side events carry the
     * plugin package name as their label.
     */
    private static final String KEY_PLUS_RATE_ACTIVITY_TIMES = "plus_rate_activity_times";
    private static final String KEY_APP_RATE_ACTIVITY_TIMES = "app_rate_activity_times";
    private static final String KEY_APP_RATE_SHOW_FEEDBACK_DIALOG_TIMES = "app_rate_show_feedback_dialog_times";
    private static final String KEY_APP_RATE_SHOW_GP_DIALOG_TIMES = "app_rate_show_gp_dialog_times";
    private static final String KEY_APP_RATE_GO_FEEDBACK = "app_rate_go_feedback";
    private static final String KEY_PLUS_RATE_GO_FEEDBACK = "plus_rate_go_feedback";
    private static final String KEY_APP_RATE_GO_GP = "app_rate_go_gp";
    private static final String KEY_PLUS_RATE_GO_GP = "plus_rate_go_gp";
    private static final String KEY_APP_RATE_NO_RATE = "app_rate_no_rate";
    private static final String KEY_PLUS_RATE_NO_RATE = "plus_rate_no_rate";

    /**
     * Set once a rating exists, either restored from storage or tapped; while it is false, leaving
     * the screen logs a no-rate event.
     */
    public boolean hasRated = false;
    private PlusInfo plusInfo;
    private int rateType;
    private LinearLayout starsLayout;
    /**
     * Stars ignore taps until the intro animation finishes or a previous rating is restored.
     */
    private boolean starsClickable = false;
    /**
     * Blocks a second dialog while one is open; only the dialog's dismiss listener clears it.
     */
    private boolean ratingInProgress = false;
    /**
     * Rating restored at start, taken from the plugin or from the app preference; 0 means not
     * rated yet.
     */
    private float rating;
    /**
     * Dialog built by the latest showRatingDialog call; its buttons dismiss it.
     */
    AlertDialog rateDialog;
    /**
     * Counts finished star fade animations; the fifth one hands over to the light animation.
     */
    private int mNumber;    //计数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_us);
        initViews();
    }


    /**
     * Reads the intent, fills the header for the plugin or the app, restores any saved rating,
     * then wires the animation chain and the star click listeners. It must run after
     * setContentView because every view comes from findViewById.
     */
    private void initViews() {
        ImageView logoIv = (ImageView) findViewById(R.id.logo_iv);
        TextView titleTv = (TextView) findViewById(R.id.name_tv);
        TextView descTv = (TextView) findViewById(R.id.description_tv);
        TextView introTv = (TextView) findViewById(R.id.introduction_tv);
        final ResizableImageView previewIv = (ResizableImageView) findViewById(R.id.preview_iv);
        rating = 0;
        rateType = getIntent().getIntExtra(KEY_RATE_TYPE, RATE_TYPE_APP);
        // A missing id extra gives 0, which is turned into a null id on the PlusInfo below.
        Long pluginId = getIntent().getLongExtra(KEY_PLUS_ID, 0);
        plusInfo = getIntent().getParcelableExtra(KEY_PLUS_INFO);
        // Plugin branch: without a PlusInfo extra there is nothing to show, so the activity closes
        // before any view is filled.
        if (rateType == RATE_TYPE_PLUS) {   //给related标签里的App评分
            if (plusInfo != null) {
                if (pluginId == 0) {
                    plusInfo.setId(null);
                } else {
                    plusInfo.setId(pluginId);
                }
            } else {
                finish();
                return;
            }
            rating = plusInfo.getRating();
            // Plugin opens are counted with the package name as label, app opens with the
            // notifications label.
            MobclickAgent.onEvent(this, KEY_PLUS_RATE_ACTIVITY_TIMES, plusInfo.getPackageName());
            // Icon and preview are read through the plugin package's own context, so resource
            // lookups resolve against that package.
            Context mContext = AppStoreHelper.getPackageContext(this, plusInfo.getPackageName());
            try {
                PackageManager pm = mContext.getPackageManager();
                Drawable icon = pm.getApplicationIcon(pm.getPackageInfo(mContext.getPackageName(), 0).applicationInfo);
                if (icon != null) logoIv.setImageDrawable(icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
            TemplateInfo info = PrefUtils.loadKbSetting(mContext);
            // Non-encrypted keyboards expose preview_image as a plain drawable resource; an
            // identifier of 0 or less means none, and the preview stays empty.
            if ((info == null) || !info.isEncryptKb()) {
                int previewId = PrefUtils.getIdentifier2(mContext, "preview_image", "drawable");
                if (previewId > 0) previewIv.setImageDrawable(ContextCompat.getDrawable(mContext, previewId));
            } else {
                // Encrypted keyboards name their preview in the template's image map, so it is
                // loaded asynchronously through the image loader with result caching and set when
                // ready.
                PreviewImageModel previewImageModel = new PreviewImageModel(info.getImageName().get("preview_image"), mContext);
                Glide.with(this).from(PreviewImageModel.class).diskCacheStrategy(DiskCacheStrategy.RESULT).load(previewImageModel).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        previewIv.setImageDrawable(resource);
                    }
                });
            }
            // Plugin header: title from PlusInfo, a fixed powered-by line, and no introduction
            // text.
            titleTv.setText(plusInfo.getTitle());
            descTv.setText(AppComponents.getString(this, R.string.powered_by_keyboard));
            introTv.setVisibility(View.GONE);
        } else {    //给商店评分
            // App branch: the rating comes from preferences and is 0.0 when none was ever stored.
            MobclickAgent.onEvent(this, KEY_APP_RATE_ACTIVITY_TIMES, KEY_NOTIFICATIONS);
            rating = PrefUtils.getFloatPref(KEY_RATE_APP_RATING, 0.0F);
            logoIv.setImageResource(R.drawable.ic_launcher);
            titleTv.setText(getString(R.string.kb_name));
            String versionName = "";
            try {
                versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            previewIv.setImageResource(R.drawable.rate_illustation);
            // If the version lookup failed, versionName is still empty and this shows just "v".
            descTv.setText("v" + versionName);
            introTv.setVisibility(View.VISIBLE);
        }

        starsLayout = (LinearLayout) findViewById(R.id.rate_ll);
        boolean canResetStars = true;
        // A stored rating skips the intro and reopens the dialog after 500 ms, with the store
        // banner for 4 or more; for example a stored 4 opens the store dialog and a stored 3 the
        // feedback one.
        if (rating != 0) {
            canResetStars = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ratingInProgress) return;
                    ratingInProgress = true;
                    if (rating >= 4) {
                        showRatingDialog(RATE_BANNER_TYPE_GP, rating);
                    } else {
                        showRatingDialog(RATE_BANNER_TYPE_FEEDBACK, rating);
                    }
                }
            }, 500);
        }

        if (rating != 0) {
            hasRated = true;
            // Lights every star whose index is below the rating: with rating 3, children 0 to 2
            // get the bright star and 3 and 4 the dark one.
            for (int i = 0; i < starsLayout.getChildCount(); i++) {
                if (i < rating) {
                    ((ImageView) starsLayout.getChildAt(i)).setImageResource(R.drawable.star);
                } else {
                    ((ImageView) starsLayout.getChildAt(i)).setImageResource(R.drawable.star_dark);
                }
            }
        }

        ((TextView) findViewById(R.id.rate_us_tv)).setText("\ud83d\ude0eRate us!\ud83d\ude18");

        // Each opening of the plugin screen moves rateState from 0 to 1 or from 1 to 2, and the
        // plugin is saved at once so the change is kept even if no rating follows.
        if (rateType == RATE_TYPE_PLUS) {
            if (plusInfo.getRateState() == 0) plusInfo.setRateState(1);
            else if (plusInfo.getRateState() == 1) plusInfo.setRateState(2);
            ThemeDatabase.getInstance().savePlusInfo(plusInfo);
            DebugLog.verbose("id:" + plusInfo.getId());
        }
        //手指图片移动动画
        final ImageView fingerIv = (ImageView) findViewById(R.id.finger_iv);
        RelativeLayout fingerRl = (RelativeLayout) findViewById(R.id.finger_rl);
        int margin_16dp = PrefUtils.dpToPx(this, 16);
        int margin_32dp = PrefUtils.dpToPx(this, 32);
        // The stars share the short screen side minus 32 dp of margin as five equal slots; for
        // example a 1080 px side with 32 dp = 96 px gives (1080 − 96) / 5 = 196 px per slot.
        int space = (PrefUtils.getShortSide(this) - margin_32dp) / 5;
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) fingerRl.getLayoutParams();
        // Places the finger over the centre of the first slot: half a slot plus the 16 dp left
        // margin.
        lParams.leftMargin = space / 2 + margin_16dp;
        fingerRl.setLayoutParams(lParams);
        // Travel ends near the last star: short side minus 40 dp minus one slot; continuing the
        // example, 1080 − 120 − 196 = 764 px.
        int totalSpace = PrefUtils.getShortSide(this) - PrefUtils.dpToPx(this, 40) - space;
        final ObjectAnimator fingerMove = ObjectAnimator.ofFloat(fingerRl, "translationX", 0f, totalSpace);
        fingerMove.setDuration(2000);
        // Only a fresh screen animates; with a restored rating the finger is hidden and the stars
        // can be tapped at once.
        if (canResetStars) fingerMove.start();
        else {
            starsClickable = true;
            fingerIv.setVisibility(View.INVISIBLE);
        }
        //光效
        final ImageView ovalOneIv = (ImageView) findViewById(R.id.oval_one_iv);
        final ImageView ovalTwoIv = (ImageView) findViewById(R.id.oval_two_iv);
        // The glow pulses three times within one run: scale goes from 1 to 4 and alpha from 1 to
        // 0.3, repeated.
        final PropertyValuesHolder lightScaleXValues = PropertyValuesHolder.ofFloat("scaleX", 1f, 4f, 1f, 4f, 1f, 4f);
        final PropertyValuesHolder lightScaleYValues = PropertyValuesHolder.ofFloat("scaleY", 1f, 4f, 1f, 4f, 1f, 4f);
        // Finger press: it shrinks to 0.8 and back.
        final PropertyValuesHolder scaleXValues = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.8f, 1f);
        final PropertyValuesHolder scaleYValues = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.8f, 1f);
        final PropertyValuesHolder alphaValues = PropertyValuesHolder.ofFloat("alpha", 1f, 0.3f, 1f, 0.3f, 1f, 0.3f);
        // The glow runs on the outer oval, and its end leads to the finger press.
        final ObjectAnimator ovalScaleAlphaAnimator = ObjectAnimator.ofPropertyValuesHolder(ovalTwoIv, lightScaleXValues, lightScaleYValues, alphaValues).setDuration(2000);
        final ObjectAnimator fingerScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(fingerIv, scaleXValues, scaleYValues).setDuration(600);
        fingerScaleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Last step of the chain: the finger disappears, taps are enabled and the fifth
                // star is lit.
                fingerIv.setVisibility(View.GONE);
                starsClickable = true;
                ((ImageView) starsLayout.getChildAt(4)).setImageResource(R.drawable.star);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ovalScaleAlphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the glow ends, all effects are hidden, and 300 ms later the finger
                // reappears and plays its press.
                ovalOneIv.setVisibility(View.INVISIBLE);
                ovalTwoIv.setVisibility(View.INVISIBLE);
                fingerIv.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fingerIv.setVisibility(View.VISIBLE);
                        fingerScaleAnimator.start();
                    }
                }, 300);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // First link of the light chain, started after the fifth star fades: the inner oval fades
        // in over 400 ms.
        final ObjectAnimator ovalAnimator = ObjectAnimator.ofFloat(ovalOneIv, "alpha", 0f, 1f);
        ovalAnimator.setDuration(400);
        ovalAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The inner oval finishing its fade starts the outer glow.
                ovalTwoIv.setVisibility(View.VISIBLE);
                ovalScaleAlphaAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        /**
         * 通过**ObjectAnimator**类实现它的动画效果则有以下几步:

         1、在代码中调用ImageView的setImageDrawable()或者setImageResource()方法设置一帧的图片；
         2、在代码中调用ObjectAnimator.ofFloat()/ofInt()方法对目标对象和目标属性进行设置（结合下一步才能实现动画效果）；
         3、调用ObjectAnimator类的setXxx()方法设置动画的一些属性，例如，执行时间等；
         4、代码中调用ObjectAnimator类的start()方法启动动画
         */
        for (int i = 0; i < starsLayout.getChildCount(); i++) {
            // Each star sends taps to onClick, which finds its index by comparing views.
            final ImageView star = (ImageView) starsLayout.getChildAt(i);
            star.setOnClickListener(this);
            //实现星星的闪动和倒计时
            final ObjectAnimator rotation = ObjectAnimator.ofFloat(star, "rotation", 0f, 4f, 0f, -4f, 0f, 4f, 0f, -4f, 0f, 4f, 0f, -4f, 0f);
            final ObjectAnimator alpha = ObjectAnimator.ofFloat(star, "alpha", 1f, 0.7f).setDuration(400);
            // Staggered so the stars shake in turn: star i starts at 500·i ms and runs 3000 −
            // 350·i ms, so star 0 ends at 3000 ms, star 4 runs from 2000 to 3600 ms, and each ends
            // 150 ms after the one before.
            rotation.setDuration(3000 - i * 500 + i * 150);
            rotation.setStartDelay(i * 500);
            alpha.addListener(new Animator.AnimatorListener() { //动画执行状态监听器.
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Every star's fade ends here; when the count reaches 5 the fifth star turns
                    // dark and the light chain starts 200 ms later, while earlier stars just
                    // switch to the bright image.
                    mNumber++;
                    ImageView star = (ImageView) rotation.getTarget(); //返回此Animator的动画目标。
                    // Resets the fade so the star ends fully opaque.
                    star.setAlpha(1f);
                    if (mNumber == 5) {
                        ((ImageView) starsLayout.getChildAt(4)).setImageResource(R.drawable.star_dark);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //灯光
                                ovalOneIv.setVisibility(View.VISIBLE);
                                ovalAnimator.start();
                            }
                        }, 200);
                    } else {
                        star.setImageResource(R.drawable.star);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            rotation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    ((ImageView) rotation.getTarget()).setImageResource(R.drawable.flash_star);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After the shake, the same star fades from 1 to 0.7, and that fade's end runs
                    // the counting listener above.
                    ImageView star = (ImageView) rotation.getTarget();
                    alpha.setTarget(star);
                    alpha.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // With a restored rating the stars stay still, so mNumber never advances and the light
            // and finger steps never run.
            if (canResetStars) {
                rotation.start();
            }
        }
    }

    /**
     * Builds and shows the rating dialog: the banner type picks the wording, colours and target,
     * and mRating is kept as the app rating or on the PlusInfo. It is called from the delayed
     * replay in initViews and from star taps; each call replaces rateDialog, whose dismiss
     * listener clears ratingInProgress.
     */
    private void showRatingDialog(final int ratingBanner, float mRating) {
        DebugLog.verbose("rating:" + mRating);
        // Storing the app rating lets initViews replay it on the next visit instead of running the
        // animation.
        if (rateType == RATE_TYPE_APP) {
            // 存储软件的评分
            PrefUtils.setFloatPref(KEY_RATE_APP_RATING, mRating);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogRateLayout = LayoutInflater.from(this).inflate(R.layout.dialog_rate_us, null);
        builder.setView(dialogRateLayout);
        Button negative_btn = (Button) dialogRateLayout.findViewById(R.id.negative_btn);
        Button positive_btn = (Button) dialogRateLayout.findViewById(R.id.positive_btn);
        ResizableImageView banner = (ResizableImageView) dialogRateLayout.findViewById(R.id.google_play_iv);
        TextView hint = (TextView) dialogRateLayout.findViewById(R.id.hint_tv);
        if (ratingBanner == RATE_BANNER_TYPE_FEEDBACK) {
            MobclickAgent.onEvent(this, KEY_APP_RATE_SHOW_FEEDBACK_DIALOG_TIMES, KEY_NOTIFICATIONS);
            hint.setText("✍" + getString(R.string.send_us_a_message));
            banner.setImageResource(R.drawable.google_play_message_banner);
            negative_btn.setBackgroundResource(R.drawable.btn_orange_light);
            positive_btn.setBackgroundResource(R.drawable.btn_orange);
            positive_btn.setText(getString(R.string.let_s_talk));
        } else {
            MobclickAgent.onEvent(this, KEY_APP_RATE_SHOW_GP_DIALOG_TIMES, KEY_NOTIFICATIONS);
            hint.setText("\uD83D\uDC4D" + getString(R.string.rate_us_on_google_play));
            banner.setImageResource(R.drawable.google_play_star_banner);
            negative_btn.setBackgroundResource(R.drawable.btn_blue_light);
            positive_btn.setBackgroundResource(R.drawable.btn_blue);
            positive_btn.setText(R.string.go);
        }
        // The plugin rating is only set in memory here; the dismiss listener saves it to the
        // database.
        if (plusInfo != null) plusInfo.setRating(mRating);
        positive_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //更改插件的状态
                if (plusInfo != null) plusInfo.setRateState(2);
                // Feedback path: app ratings open the app feedback flow and plugin ratings a
                // feedback email for that package; either way the dialog closes, and for the app
                // the time is recorded.
                if (ratingBanner == RATE_BANNER_TYPE_FEEDBACK) {
                    if (rateType == RATE_TYPE_APP) {
                        KeyboardSettingsActivity.sendFeedback(RateUsActivity.this);
                        MobclickAgent.onEvent(RateUsActivity.this, KEY_APP_RATE_GO_FEEDBACK, KEY_NOTIFICATIONS);
                    } else {
                        KeyboardSettingsActivity.sendFeedbackEmail(RateUsActivity.this, plusInfo.getPackageName());
                        MobclickAgent.onEvent(RateUsActivity.this, KEY_PLUS_RATE_GO_FEEDBACK, plusInfo.getPackageName());
                    }
                    if (rateType == RATE_TYPE_APP)
                        PrefUtils.setLongPref(KEY_RATE_APP_TIME, System.currentTimeMillis());
                    rateDialog.dismiss();
                } else {
                    Intent intent;
                    if (rateType == RATE_TYPE_APP) {
                        MobclickAgent.onEvent(RateUsActivity.this, KEY_APP_RATE_GO_GP, KEY_NOTIFICATIONS);
                        intent = AppStoreHelper.getMarketIntent(RateUsActivity.this, null);
                    } else {
                        MobclickAgent.onEvent(RateUsActivity.this, KEY_PLUS_RATE_GO_GP, plusInfo.getPackageName());
                        intent = AppStoreHelper.getMarketIntent(RateUsActivity.this, plusInfo.getPackageName());
                    }
                    // A null store intent keeps the dialog open and shows a network message; only
                    // a launched intent records the time and closes the dialog.
                    if (intent != null) {
                        startActivity(intent);
                        if (rateType == RATE_TYPE_APP)
                            PrefUtils.setLongPref(KEY_RATE_APP_TIME, System.currentTimeMillis());
                        rateDialog.dismiss();
                    } else {
                        Toast.makeText(RateUsActivity.this, R.string.network_is_unavailable, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        negative_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing runs the dismiss listener below, which saves plugin state and
                // re-enables taps.
                rateDialog.dismiss();
            }
        });
        // Runs however the dialog closes, whether by a button or by back; a plugin prompted at
        // least twice gets rateState 2, and the plugin is saved along with its rating.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (rateType == RATE_TYPE_PLUS) {
                    if (plusInfo.getPromptCount() >= 2)
                        plusInfo.setRateState(2);
                    ThemeDatabase.getInstance().savePlusInfo(plusInfo);
                }
                ratingInProgress = false;
            }
        });
        rateDialog = builder.create();
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rateDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen, first logging a no-rate event if no rating was given; the app
        // event carries the notifications label.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!hasRated) {
                if (rateType == RATE_TYPE_APP) {
                    MobclickAgent.onEvent(RateUsActivity.this, KEY_APP_RATE_NO_RATE, KEY_NOTIFICATIONS);
                } else if (plusInfo != null) {
                    MobclickAgent.onEvent(RateUsActivity.this, KEY_PLUS_RATE_NO_RATE, plusInfo.getPackageName());
                }
            }
            finish();
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button acts like back, except that the app no-rate event is logged
            // without a label.
            case android.R.id.home:
                if (!hasRated) {
                    if (rateType == RATE_TYPE_APP) {
                        MobclickAgent.onEvent(RateUsActivity.this, KEY_APP_RATE_NO_RATE);
                    } else if (plusInfo != null) {
                        MobclickAgent.onEvent(RateUsActivity.this, KEY_PLUS_RATE_NO_RATE, plusInfo.getPackageName());
                    }
                }
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Taps before the intro ends, or while a dialog is open, do nothing.
        if (starsClickable) {
            if (ratingInProgress) return;
            ratingInProgress = true;
            // Finds the tapped star's index by comparing views; pos stays 0 if the view is not in
            // the row.
            int pos = 0;
            for (int i = 0; i < starsLayout.getChildCount(); i++) {
                if (v == starsLayout.getChildAt(i)) {
                    pos = i;
                    break;
                }
            }

            // Lights stars up to and including the tapped one; tapping index 2 lights 0 to 2 and
            // darkens 3 and 4.
            for (int i = 0; i < starsLayout.getChildCount(); i++) {
                if (i <= pos) {
                    ((ImageView) starsLayout.getChildAt(i)).setImageResource(R.drawable.star);
                } else {
                    ((ImageView) starsLayout.getChildAt(i)).setImageResource(R.drawable.star_dark);
                }
            }

            // Indices start at 0, so the rating is pos + 1: index 3 gives 4 and the store dialog,
            // index 2 gives 3 and feedback.
            int myRating = pos + 1;
            hasRated = true;
            if (myRating >= 4) {
                showRatingDialog(RATE_BANNER_TYPE_GP, myRating);
            } else {
                showRatingDialog(RATE_BANNER_TYPE_FEEDBACK, myRating);
            }
        }
    }
}
