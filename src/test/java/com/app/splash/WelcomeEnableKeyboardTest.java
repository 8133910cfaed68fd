/*
 * Walks the two-step keyboard setup screen: enabling the keyboard in system settings, making it
 * the default, the tour's More path to the settings screen, and the EU consent dialog. The enabled
 * state is set through the shadow InputMethodManager and the default through Settings.Secure. The
 * main looper is then advanced so the screen's posted checks run and react.
 */
package com.app.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;

import com.android.inputmethod.latin.LatinIME;
import com.auth.AuthEuPrivacyActivity;
import com.fenvilin.keyboard.R;
import com.pelvitix.setting.KeyboardSettingsActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WelcomeEnableKeyboardTest {
    /**
     * JUnit creates a new instance for each test, so each test reads the application of its own
     * run.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Makes this package's LatinIME the only enabled input method, which is the state the screen
     * treats as step one being done.
     */
    private void enableKeyboard() {
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(new InputMethodInfo(
                app.getPackageName(), "com.android.inputmethod.latin.LatinIME", "Keyboard", null)));
    }

    @Test
    public void enableOpensSystemSettingsAndThePollReturnsForTheSelectStep() {
        WelcomeEnableKeyboard activity = Robolectric.buildActivity(WelcomeEnableKeyboard.class).setup().get();
        assertTrue(activity.findViewById(R.id.welcome_enable_btn_1).isEnabled());
        assertFalse(activity.findViewById(R.id.welcome_enable_btn_2).isEnabled());

        activity.findViewById(R.id.welcome_enable_btn_1).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        enableKeyboard();
        // Advancing 300 ms of main-looper time lets the screen's delayed checks run; without it,
        // no return intent is started.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent back = shadowOf(activity).getNextStartedActivity();
        // Other intents may have been started before the return, so they are drained until one
        // names WelcomeEnableKeyboard.
        while (back != null && !WelcomeEnableKeyboard.class.getName().equals(back.getComponent().getClassName())) {
            back = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(WelcomeEnableKeyboard.class.getName(), back.getComponent().getClassName());
        assertTrue(activity.findViewById(R.id.welcome_enable_btn_2).isEnabled());
    }

    @Test
    public void onceDefaultTheSettingsScreenOpens() {
        enableKeyboard();
        ActivityController<WelcomeEnableKeyboard> controller = Robolectric.buildActivity(WelcomeEnableKeyboard.class).setup();
        WelcomeEnableKeyboard activity = controller.get();
        activity.findViewById(R.id.welcome_enable_btn_2).performClick();

        // The default-method setting holds the value in package/class form.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/com.android.inputmethod.latin.LatinIME");
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);

        Intent next;
        // Drains the started intents until the one for KeyboardSettingsActivity appears.
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && !KeyboardSettingsActivity.class.getName().equals(next.getComponent().getClassName()));
        assertTrue(next.getBooleanExtra("is_from_guide", false));
        assertTrue(activity.isFinishing());
    }

    /** The tour's More, with the keyboard already default, opens the settings on the emoji styles. */
    @Test
    public void moreOpensTheSettingsOnTheEmojiStyles() {
        enableKeyboard();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/com.android.inputmethod.latin.LatinIME");
        WelcomeEnableKeyboard activity = Robolectric.buildActivity(WelcomeEnableKeyboard.class,
                new Intent(app, WelcomeEnableKeyboard.class).putExtra("FINISH_TYPE", 1)).setup().get();
        // FINISH_TYPE 1, with the keyboard already default, starts the settings at once.
        // EXTRA_SHOW_AD false is added before the settings screen is built from that intent, and
        // page index 1 is expected.
        Intent settings = shadowOf(activity).getNextStartedActivity()
                .putExtra(KeyboardSettingsActivity.EXTRA_SHOW_AD, false); // as the launch ad hands back
        KeyboardSettingsActivity screen = Robolectric.buildActivity(KeyboardSettingsActivity.class, settings).setup().get();
        assertEquals(1, screen.getCurrentItem());
    }

    /** A new EU user is asked once, in the tour's dialog; neither the app nor the keyboard asks again. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void newEuUserIsAskedForConsentOnceInTheTour() {
        // The de-rDE qualifier puts the user in Germany, so building the screen shows the consent
        // dialog. Ticking accept and then pressing OK answers it.
        Robolectric.buildActivity(WelcomeEnableKeyboard.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(com.ads.R.id.accept_cb)).setChecked(true);
        dialog.findViewById(com.ads.R.id.ok).performClick();
        // Creating and destroying the keyboard service gives it its chance to ask. None of the
        // activities the app then started may be AuthEuPrivacyActivity.
        Robolectric.buildService(LatinIME.class).create().get().onDestroy();
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(AuthEuPrivacyActivity.class.getName(), started.getComponent().getClassName());
        }
    }
}
