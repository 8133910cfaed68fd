/*
 * Opens the welcome tour twice, with a fresh activity each time. The skip button starts
 * WelcomeEnableKeyboard and finishes the tour, and the "more" button starts an activity whose
 * FINISH_TYPE extra is 1.
 */
package com.pelvitix.setting.tour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.app.splash.WelcomeEnableKeyboard;
import com.fenvilin.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void skipAndMoreLeadToTheEnableKeyboardScreen() {
        WelcomeActivity tour = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        tour.findViewById(R.id.welcome_skip).performClick();
        Intent next = shadowOf(tour).getNextStartedActivity();
        assertEquals(WelcomeEnableKeyboard.class.getName(), next.getComponent().getClassName());
        // Finishing the tour takes it off the back stack, so Back does not return to it.
        assertTrue(tour.isFinishing());

        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        again.findViewById(R.id.welcome_more).performClick();
        // -1 is the default value, so a missing extra fails the check instead of passing it.
        assertEquals(1, shadowOf(again).getNextStartedActivity().getIntExtra("FINISH_TYPE", -1));
    }
}
