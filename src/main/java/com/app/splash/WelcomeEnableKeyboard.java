/*
 * Welcome screen that guides the user through enabling this keyboard in system settings and then
 * making it the default input method. Each button opens the matching system step, starts a 50 ms
 * self-rescheduling poll on StatusHandler and launches TipGuidanceActivity on top. The poll brings
 * this screen back once the keyboard is enabled, or hands off to KeyboardSettingsActivity once it
 * is default. onResume repeats these checks on return. Shortly after creation the screen also
 * looks for a previously installed emoji or skin package for launchKeyboardSettings to pass on,
 * and it records privacy consent choices as analytics events.
 */
package com.app.splash;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.PrefUtils;

import app.valvania.ThemeEnvironment;

import app.emoji.grid.InstalledEmojiPack;

import com.android.inputmethod.latin.utils.WeakRefHandler;
import com.fenvilin.keyboard.R;
import com.app.activity.base.BaseActivity;
import com.pelvitix.setting.KeyboardSettingsActivity;
import com.auth.PrivacyDialog;
import com.ixlefen.setting.SetupDialog;
import app.ime.InputMethodUtils;
import analytics.EventTracker;

/**
 * 欢迎界面，引导用户使能键盘和切换键盘
 */
public class WelcomeEnableKeyboard extends BaseActivity implements View.OnClickListener{

    /**
     * Left visible outside the class so StatusHandler can enable and disable the buttons.
     */
    public Button enableButton;
    Button selectButton;

    /**
     * Messages are checked through getOwnerInstance and dropped once it returns null.
     */
    Handler mHandler = new StatusHandler(this);

    /**
     * Stays null until the delayed scan below finds a matching package, and launchKeyboardSettings
     * forwards it only when it is non-empty.
     */
    String installedKeyboardPackage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.welcome_enbale_keyboard);

        enableButton = (Button) findViewById(R.id.welcome_enable_btn_1);
        selectButton = (Button) findViewById(R.id.welcome_enable_btn_2);
        enableButton.setText(getString(R.string.welcome_enable_kb, getString(R.string.kb_name)));
        selectButton.setText(getString(R.string.welcome_select_kb, getString(R.string.kb_name)));
        enableButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);

        final TextView textViewPrivacy = (TextView) findViewById(R.id.privacy_policy);
        textViewPrivacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //Underline
        textViewPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://policy.example/privacy"));
                startActivity(intent);
            }
        });

        // Runs 500 ms after onCreate, so a launchKeyboardSettings call made before then sees no
        // scanned package.
        enableButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogoAnimator.startLogoAnimation(WelcomeEnableKeyboard.this);
                // The scan is skipped when the activity was launched with the settings action, or
                // once the first-open preference reads false.
                if (!TextUtils.equals(KeyboardSettingsActivity.getSettingsAction(), getIntent().getAction())
                        && PrefUtils.getBooleanPref("KEY_FIRST_OPEN_KEYBOARD_SETTING", true)) {
                    //查找已安装主题包，如果有，使用已安装主题包打开设置页面
                    long firstInstallTime = 0;
                    // If the package lookup fails, this stays at Long.MAX_VALUE and every
                    // installed package passes the time test.
                    long keyboardInstallTime = Long.MAX_VALUE;
                    installedKeyboardPackage = null;
                    PackageInfo packageInfo = null;
                    try {
                        packageInfo = getPackageManager().getPackageInfo("com.fenvilin.keyboard", 0);
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    if (packageInfo != null) {
                        keyboardInstallTime = packageInfo.firstInstallTime;
                    }
                    //取在键盘之前安装的包中最晚安装的一个
                    for (final PackageInfo info : getPackageManager().getInstalledPackages(0)) {
                        // For example, with the keyboard installed at 1000, an emoji pack at 400,
                        // a skin pack at 700 and another emoji pack at 1200, the last one fails
                        // the first test and the skin pack wins with the latest time. Non-theme
                        // packages never raise firstInstallTime, and on equal times the first one
                        // found is kept.
                        if (info.firstInstallTime < keyboardInstallTime
                                && firstInstallTime < info.firstInstallTime) {
                            if (ThemeEnvironment.isEmojiPackage(info.packageName)
                                 || ThemeEnvironment.isSkinPackage(info.packageName)) {
                                firstInstallTime = info.firstInstallTime;
                                installedKeyboardPackage = info.packageName;
                            }
                        }
                    }
                }
            }
        }, 500);

        PrivacyDialog.checkConsent(this, new PrivacyDialog.ResultListener() {
            @Override
            public void onResult(boolean hasConsent, boolean pi, boolean personalized) {
                // Nothing is tracked without consent. With consent one base event is sent. When pi
                // is true, one more follows only if personalized is set; otherwise a disagree
                // event is sent plus one of two events chosen by personalized.
                if (hasConsent) {
                    EventTracker.onEvent(WelcomeEnableKeyboard.this, "raiseapp_app_gdpr");
                    if(pi) {
                        if(personalized) {
                            EventTracker.onEvent(WelcomeEnableKeyboard.this, "raiseapp_app_gdpr_ok");
                        }
                    }else{
                        EventTracker.onEvent(WelcomeEnableKeyboard.this, "raiseapp_app_gdpr_disagree");
                        if(personalized) {
                            EventTracker.onEvent(WelcomeEnableKeyboard.this, "raiseapp_app_gdpr_disagree_agree");
                        }else{
                            EventTracker.onEvent(WelcomeEnableKeyboard.this, "raiseapp_app_gdpr_disagree_dis");
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the keyboard is already default on return from the picker or settings, the screen
        // hands off to settings at once.
        if (InputMethodUtils.isDefaultInputMethod(this)) {
            launchKeyboardSettings();
        } else {
            // For example, enabled but not default gives a disabled enable button and an active
            // select button, and not enabled gives the reverse.
            enableButton.setEnabled(!InputMethodUtils.isInputMethodEnabled(this));
            selectButton.setEnabled(!enableButton.isEnabled());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only MSG_SELECTION_CHECK is cancelled. The status poll keeps running while the user
        // is in system settings, so it can bring this screen back.
        mHandler.removeMessages(StatusHandler.MSG_SELECTION_CHECK);
    }

    private void launchKeyboardSettings() {
        // FINISH_TYPE 1 always opens the settings action with
        // InstalledEmojiPack.getDefaultPrefix() and ignores the scanned package.
        if (getIntent().getIntExtra("FINISH_TYPE", -1) == 1) {
            Intent intent = new Intent(this, KeyboardSettingsActivity.class);
            intent.setAction(KeyboardSettingsActivity.getSettingsAction());
            intent.putExtra("EXTRA_PACKAGE", InstalledEmojiPack.getDefaultPrefix());
            startActivity(intent);
        } else {
            // Otherwise extras from the incoming intent are carried over by copyPackageExtra. A
            // scanned package, when one was found, overrides EXTRA_PACKAGE and adds the settings
            // action.
            Intent intent = KeyboardSettingsActivity.copyPackageExtra(getIntent(), new Intent(this, KeyboardSettingsActivity.class));
            intent.putExtra("is_from_guide", true);
            if (!TextUtils.isEmpty(installedKeyboardPackage)) {
                intent.setAction(KeyboardSettingsActivity.getSettingsAction());
                intent.putExtra("EXTRA_PACKAGE", installedKeyboardPackage);
            }
            startActivity(intent);
        }//end of if
        // Finishing in both branches removes this screen from the back stack.
        finish();
    }

    /**
     * Each status check that finds the keyboard not yet enabled calls this again, which forms a 50
     * ms poll.
     */
    public void scheduleStatusCheck() {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(StatusHandler.MSG_STATUS_CHECK), 50);
    }

    /**
     * Repeated by each selection check until the keyboard is default.
     */
    public void scheduleSelectionCheck() {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(StatusHandler.MSG_SELECTION_CHECK), 50);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.welcome_enable_btn_1:
                EventTracker.onEvent(this, "raiseapp_app_guide_1");
                try {
                    // If no activity handles the input method settings intent, the catch shows a
                    // toast instead.
                    startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS)
                            .addCategory(Intent.CATEGORY_DEFAULT));
                    // Removing the pending check first keeps a single poll loop when the button is
                    // tapped repeatedly.
                    mHandler.removeMessages(StatusHandler.MSG_STATUS_CHECK);
                    scheduleStatusCheck();

                    Message msg = Message.obtain();
                    msg.what = StatusHandler.MSG_START_TIP_GUIDANCE;
                    msg.arg1 = TipGuidanceActivity.TYPE_ENABLE;
                    // Posted 250 ms after the settings launch, so the guidance starts after that
                    // screen.
                    mHandler.sendMessageDelayed(msg, 250);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, SetupDialog.formatWithKbName(this,
                            R.string.kb_not_found), Toast.LENGTH_SHORT).show();
                    mHandler.removeMessages(StatusHandler.MSG_START_TIP_GUIDANCE);
                }
                break;
            case R.id.welcome_enable_btn_2:
                EventTracker.onEvent(this, "raiseapp_app_guide_2");
                // Clearing first likewise keeps only one selection poll running.
                mHandler.removeMessages(StatusHandler.MSG_SELECTION_CHECK);
                scheduleSelectionCheck();

                Message msg = Message.obtain();
                msg.what = StatusHandler.MSG_START_TIP_GUIDANCE;
                msg.arg1 = TipGuidanceActivity.TYPE_SELECT;
                // Sent at once. The select guidance's dismiss opens the input method picker, and
                // the selection poll notices when this keyboard becomes default.
                mHandler.sendMessage(msg);
                break;
        }

    }

    /**
     * Handles three what codes: the status poll, the selection poll, and the guidance launch,
     * which carries its type in arg1.
     */
    private static class StatusHandler extends WeakRefHandler<WelcomeEnableKeyboard> {
        private static final int MSG_STATUS_CHECK = 0;
        private static final int MSG_SELECTION_CHECK = 1;
        private static final int MSG_START_TIP_GUIDANCE = 21;

        private StatusHandler(final WelcomeEnableKeyboard ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            final WelcomeEnableKeyboard outerInstance = getOwnerInstance();
            if (outerInstance == null) {
                return;
            }
            switch (msg.what) {
                case MSG_STATUS_CHECK:
                    // This branch does not reschedule, so the status poll stops once the keyboard
                    // is enabled.
                    if (InputMethodUtils.isInputMethodEnabled(outerInstance)) {
                        final boolean isDefault = InputMethodUtils.isDefaultInputMethod(outerInstance);
                        outerInstance.enableButton.setEnabled(false);
                        outerInstance.selectButton.setEnabled(!isDefault);
                        // While the keyboard is not default, this activity is brought back.
                        // CLEAR_TOP with SINGLE_TOP reuses the running instance instead of
                        // stacking a new one.
                        if (!isDefault) {
                            final Intent startForeIntent = new Intent();
                            startForeIntent.setClass(outerInstance, WelcomeEnableKeyboard.class);
                            startForeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            final Intent resultIntent = KeyboardSettingsActivity.copyPackageExtra(outerInstance.getIntent(), startForeIntent);
                            outerInstance.startActivity(resultIntent);
                        }
                    } else {
                        outerInstance.scheduleStatusCheck();
                    }
                    break;
                case MSG_SELECTION_CHECK:
                    // Once the keyboard is default, both buttons are disabled and
                    // launchKeyboardSettings finishes this activity.
                    if (InputMethodUtils.isDefaultInputMethod(outerInstance)) {
                        outerInstance.enableButton.setEnabled(false);
                        outerInstance.selectButton.setEnabled(false);
                        outerInstance.launchKeyboardSettings();
                    } else {
                        outerInstance.scheduleSelectionCheck();
                    }
                    break;
                case MSG_START_TIP_GUIDANCE:
                    final Intent intent = new Intent(outerInstance, TipGuidanceActivity.class);
                    // arg1 holds TYPE_ENABLE or TYPE_SELECT and becomes the extra that
                    // TipGuidanceActivity reads.
                    intent.putExtra(TipGuidanceDialog.KEY_ANIMATION_TYPE, msg.arg1);
                    outerInstance.startActivity(intent);
                    // 设置过渡动画
                    outerInstance.overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    break;
            }
        }
    }
}//end of class
