/*
 * Closes the translate tutorial twice, first without the overlay permission and then with it. The
 * first close must start the system's overlay-permission screen, leave the ball stopped and set
 * translateTutorialShown. After the permission is granted, the second close must start the ball
 * and give it a view. TranslateBallManager is a single object, so the test stops the ball at the
 * end.
 */
package com.pelvitix.setting.translateball.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import com.android.inputmethod.keyboard.KeyboardSettings;
import com.app.application.MainApp;
import com.fenvilin.keyboard.R;
import com.pelvitix.setting.translateball.manager.TranslateBallManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class TranslateTutorialActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the tutorial, builds it from the recorded intent, taps its close button and checks
     * that it finishes; the activity is destroyed before the next run.
     */
    private void showTutorialAndClose() {
        TranslateTutorialActivity.Companion.start(app, true);
        ActivityController<TranslateTutorialActivity> guide = Robolectric.buildActivity(
                TranslateTutorialActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        guide.get().findViewById(R.id.screen_translator_guide_close_iv).performClick();
        assertTrue(guide.get().isFinishing());
        guide.destroy();
    }

    /** Closing the guide asks for the overlay permission while it is missing, and starts the ball once it is there. */
    @Test
    public void closedGuideAsksForOverlayThenStartsTheBall() {
        // MainApp's static context is set to this test's application before the tutorial and the
        // ball use it.
        MainApp.Companion.setSContext(app);
        ShadowSettings.setCanDrawOverlays(false);
        showTutorialAndClose();
        // Reads the start recorded by the close button, because the tutorial's own start was
        // already consumed in showTutorialAndClose.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(TranslateBallManager.INSTANCE.getRunning());
        assertTrue(KeyboardSettings.translateTutorialShown);

        ShadowSettings.setCanDrawOverlays(true);
        showTutorialAndClose();
        assertTrue(TranslateBallManager.INSTANCE.getRunning());
        assertNotNull(TranslateBallManager.INSTANCE.getBallView());
        // INSTANCE outlives the test, so the ball is stopped here to keep it from still running in
        // later tests.
        TranslateBallManager.INSTANCE.stop(app);
    }
}
