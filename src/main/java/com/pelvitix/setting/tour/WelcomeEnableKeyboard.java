/*
 * Second onboarding step: it guides the user to enable this keyboard in system input settings,
 * then to select it in the input method picker, and finally opens KeyboardSettingsActivity.
 * Neither system screen reports back, so a Handler polls every 100 ms with one message type per
 * step until the keyboard is enabled or selected. onResume re-reads both states so the buttons
 * match what was done outside the app, and it goes straight to settings if the keyboard is already
 * selected. The FINISH_TYPE extra from the tour decides which settings intent is launched. Pending
 * polls are removed in onDestroy.
 */
package com.pelvitix.setting.tour;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import keyboard.KeyboardPackageInfo;

import com.fenvilin.keyboard.R;
import com.ixlefen.setting.KeyboardSetupUtils;
import com.pelvitix.setting.KeyboardSettingsActivity;

public class WelcomeEnableKeyboard extends AppCompatActivity implements View.OnClickListener {
    Handler mHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_CHECK_ENABLED_KEYBOARD:
                    // Once the keyboard is enabled, this poll chain stops. If it is not yet
                    // selected, the activity brings itself back over the settings screen, and
                    // CLEAR_TOP with SINGLE_TOP reuse the existing instance.
                    if (KeyboardSetupUtils.isKeyboardEnabled(WelcomeEnableKeyboard.this)) {
                        firstButton.setEnabled(!KeyboardSetupUtils.isKeyboardEnabled(WelcomeEnableKeyboard.this));
                        secondButton.setEnabled(!KeyboardSetupUtils.isKeyboardSelected(WelcomeEnableKeyboard.this));
                        if (secondButton.isEnabled()) {
                            Intent intent = new Intent();
                            intent.setClass(WelcomeEnableKeyboard.this, WelcomeEnableKeyboard.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            startActivity(intent);
                        }
                    } else {
                        // Not enabled yet, so check again in 100 ms; this keeps polling while the
                        // settings screen is open.
                        scheduleEnabledCheck();
                    }
                    break;
                case HANDLER_CHECK_SELECTED_KEYBOARD:
                    // Once the keyboard is selected, both buttons are turned off and the user
                    // moves on; otherwise polling continues.
                    if (KeyboardSetupUtils.isKeyboardSelected(WelcomeEnableKeyboard.this)) {
                        firstButton.setEnabled(false);
                        secondButton.setEnabled(false);
                        openKeyboardSettings();
                    } else {
                        scheduleSelectedCheck();
                    }
                    break;
            }
        }
    };
    private static final int HANDLER_CHECK_ENABLED_KEYBOARD = 0;
    private static final int HANDLER_CHECK_SELECTED_KEYBOARD = 1;
    /**
     * Delay between polls, in milliseconds.
     */
    private static final int SCHEDULE_KEYBOARD_CHECK_TIMEOUT = 100;

    Button secondButton;
    public Button firstButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_enbale_keyboard);
        firstButton = (Button) findViewById(R.id.welcome_enable_btn_1);
        secondButton = (Button) findViewById(R.id.welcome_enable_btn_2);
        firstButton.setText(getString(R.string.welcome_enable_kb, getString(R.string.kb_name)));
        secondButton.setText(getString(R.string.welcome_select_kb, getString(R.string.kb_name)));
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (KeyboardSetupUtils.isKeyboardSelected(this)) {
            openKeyboardSettings();
        } else {
            firstButton.setEnabled(!KeyboardSetupUtils.isKeyboardEnabled(this));
            // Exactly one of the two buttons ends up enabled, so selecting is offered only after
            // enabling.
            secondButton.setEnabled(!firstButton.isEnabled());
        }
    }

    private void openKeyboardSettings() {
        // Returns -1 when the extra is absent, as when the tour's skip or ok button launched this
        // screen.
        int finishType = getIntent().getIntExtra("FINISH_TYPE", -1);
        if (finishType == 1) {
            Intent intent = new Intent(this, KeyboardSettingsActivity.class);
            intent.setAction(KeyboardSettingsActivity.getSettingsAction());
            intent.putExtra("EXTRA_PACKAGE", KeyboardPackageInfo.getPackageName());
            startActivity(intent);
        } else {
            startActivity(new Intent(this, KeyboardSettingsActivity.class));
        }
        // Closes this screen in both cases, so Back does not return here.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.welcome_enable_btn_1:
                try {
                    // Polling starts only if the settings screen actually launched, because the
                    // exception skips scheduleEnabledCheck.
                    startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS)
                            .addCategory(Intent.CATEGORY_DEFAULT));
                    scheduleEnabledCheck();
                } catch (ActivityNotFoundException e) {
                    // When no activity handles the settings action, a short toast is shown and no
                    // polling starts.
                    Toast.makeText(this, KeyboardSetupUtils.getText(WelcomeEnableKeyboard.this, R.string.kb_not_found), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.welcome_enable_btn_2:
                InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imeManager.showInputMethodPicker();
                // Removing pending checks first keeps repeated taps from starting parallel poll
                // chains.
                mHandler.removeMessages(HANDLER_CHECK_SELECTED_KEYBOARD);
                scheduleSelectedCheck();
                break;
        }
    }

    public final void scheduleEnabledCheck() {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(HANDLER_CHECK_ENABLED_KEYBOARD), SCHEDULE_KEYBOARD_CHECK_TIMEOUT);
    }

    public final void scheduleSelectedCheck() {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(HANDLER_CHECK_SELECTED_KEYBOARD), SCHEDULE_KEYBOARD_CHECK_TIMEOUT);
    }

    @Override
    protected void onDestroy() {
        // Stops both poll loops so no message touches the buttons after destroy.
        mHandler.removeMessages(HANDLER_CHECK_ENABLED_KEYBOARD);
        mHandler.removeMessages(HANDLER_CHECK_SELECTED_KEYBOARD);
        super.onDestroy();
    }
}
