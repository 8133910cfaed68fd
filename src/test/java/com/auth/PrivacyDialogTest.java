/*
 * Checks PrivacyDialog.checkConsent in regions chosen by the locale qualifier. Outside the asking
 * regions, consent is stored without any prompt. EU users either get a dialog on an activity or
 * are sent to AuthEuPrivacyActivity, and the keyboard service also asks a new user. The listener
 * copies its flags into result, and the stored answer is read back with loadInt and isAccepted.
 */
package com.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.android.inputmethod.latin.LatinIME;
import com.app.application.MainApp;
import com.fenvilin.keyboard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tests run on a plain Application, so MainApp's start-up code does not run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivacyDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * result[0] records that the listener ran; indexes 1 to 3 hold triggered, explicit and accept,
     * in that order.
     */
    private final boolean[] result = new boolean[4];

    private final PrivacyDialog.ResultListener listener = (triggered, explicit, accept) -> {
        result[0] = true;
        result[1] = triggered;
        result[2] = explicit;
        result[3] = accept;
    };

    @Before
    public void reset() {
        // consentState is static and would carry over between tests, so each test starts from
        // SHOW_DIALOG.
        PrivacyDialog.consentState = PrivacyDialog.SHOW_DIALOG;
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void outsideTheListConsentIsStoredWithoutAsking() {
        PrivacyDialog.checkConsent(app, listener);
        assertNull(ShadowDialog.getLatestDialog());
        // With en-US there is no dialog. The listener reports accept, and ACCEPTED_PRIVATE_INFO is
        // stored under consentKey; the -1 default would show a missing value.
        assertTrue(result[0] && result[3]);
        assertEquals(PrivacyDialog.ACCEPTED_PRIVATE_INFO, PrivacyDialog.loadInt(app, PrivacyDialog.consentKey, -1));
        assertTrue(PrivacyDialog.isAccepted());
    }

    @Test
    @Config(qualifiers = "el-rGR")
    public void euUserAcceptsInTheDialogAndIsNotAskedAgain() {
        // For the Greek user, checkConsent on this activity shows the dialog in place.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyDialog.checkConsent(activity, listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.accept_cb)).setChecked(true);
        dialog.findViewById(R.id.ok).performClick();
        assertTrue(result[1] && result[2] && result[3]);
        assertTrue(PrivacyDialog.isAccepted());

        // After SHOW_DIALOG is forced again, the stored acceptance answers the second call. The
        // listener gets accept true but triggered false, because nothing was shown.
        PrivacyDialog.consentState = PrivacyDialog.SHOW_DIALOG;
        PrivacyDialog.checkConsent(activity, listener);
        assertFalse(result[1]);
        assertTrue(result[3]);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void disagreeingInTheSecondPromptIsStored() {
        // From the application context, the German user is sent to AuthEuPrivacyActivity.
        PrivacyDialog.checkConsent(app, listener);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthEuPrivacyActivity.class.getName(), started.getComponent().getClassName());

        AuthEuPrivacyActivity activity = Robolectric.buildActivity(AuthEuPrivacyActivity.class, started).setup().get();
        // Pressing OK without ticking accept opens a second prompt. Its disagree button stores
        // SORRY_FOR_DISAGREE and reports triggered with explicit and accept both false.
        activity.findViewById(R.id.ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.disagree).performClick();

        assertTrue(result[1]);
        assertFalse(result[2] || result[3]);
        assertEquals(PrivacyDialog.SORRY_FOR_DISAGREE, PrivacyDialog.loadInt(app, PrivacyDialog.consentKey, -1));
        assertFalse(PrivacyDialog.isAccepted());
    }

    /** Turning the consent screen keeps its caller, who then hears the answer. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void answerAfterTurningTheScreenReachesTheCaller() {
        PrivacyDialog.checkConsent(app, listener);
        Intent started = shadowOf(app).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<AuthEuPrivacyActivity> screen =
                Robolectric.buildActivity(AuthEuPrivacyActivity.class, started).setup();
        android.content.res.Configuration turned = new android.content.res.Configuration(app.getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange recreates the activity, and the listener registered before the turn
        // must still receive the answer.
        AuthEuPrivacyActivity activity = screen.configurationChange(turned).get();
        ((CheckBox) activity.findViewById(R.id.accept_cb)).setChecked(true);
        activity.findViewById(R.id.ok).performClick();
        assertTrue(result[1] && result[2] && result[3]);
    }

    /** A first-time keyboard user who never opened the tour is asked by the keyboard service. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void keyboardServiceAsksANewUser() {
        // With the plain Application in place, MainApp.sContext is set by hand. Creating and
        // destroying the service must then start AuthEuPrivacyActivity.
        MainApp.sContext = app;
        Robolectric.buildService(LatinIME.class).create().get().onDestroy();
        assertEquals(AuthEuPrivacyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
