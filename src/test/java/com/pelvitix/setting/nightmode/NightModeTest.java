/*
 * Checks that night mode tints each newly opened screen and the keyboard's own window, and that
 * the scheduled on and off times set and cancel their alarms. Two pieces of static state outlive a
 * single test: the preferences PrefUtils caches and the overlay map NightModeManager keeps.
 * freshPreferences resets both around every test. Each test writes its night-mode preferences
 * through PrefUtils before it builds the screen, keyboard or alarms that are meant to see them.
 */
package com.pelvitix.setting.nightmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import app.resources.PrefUtils;
import com.android.inputmethod.latin.LatinIME;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NightModeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void freshPreferences() {
        // PrefUtils keeps the preferences it first met in a static: this test would read an earlier
        // test's, and later tests' apps would start with this test's night-mode times
        ReflectionHelpers.setStaticField(PrefUtils.class, "preferences", null);
        // NightModeManager is one object for the whole run: it would still hold, and show or hide,
        // the tints of screens that earlier tests left open, whose windows are gone
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(NightModeManager.class, "activityOverlays")).clear();
    }

    @Test
    public void switchedOnTheTintCoversEveryNewScreen() {
        // The preferences are written before the activity exists, so they are already in place
        // when it is created.
        PrefUtils.setIntPref("night_mode_key_effect_degree", 50);
        PrefUtils.setBooleanPref("night_mode_key_switcher", true);
        // setup() drives the activity through create, start and resume and makes it visible, which
        // is the point where the screen's windows exist.
        ActivityController<NightModeActivity> controller = Robolectric.buildActivity(NightModeActivity.class).setup();
        NightModeActivity activity = controller.get();
        // The tint is looked for among all the windows added through this activity's window
        // manager, not only in the activity's own view.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        boolean tinted = false;
        // The results are ORed over all windows, so a single window whose background colour
        // matches is enough; the cast assumes that every non-null window background is a
        // ColorDrawable.
        for (View view : windows.getViews()) {
            tinted |= view.getBackground() != null
                    && ((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor()
                    == NightModeFragment.computeEffectColor(app, 0);
        }
        assertTrue(tinted);
        // Destroying the activity keeps its screen from staying open while the later tests run.
        controller.destroy();
    }

    /** The keyboard's own window is tinted too, in the "keyboard only" choice as well. */
    @Test
    public void switchedOnTheKeyboardTintsItself() {
        PrefUtils.setIntPref("night_mode_key_effect_degree", 50);
        PrefUtils.setBooleanPref("night_mode_key_switcher", true);
        PrefUtils.setStringPref("night_mode_key_effect_places", "1");
        // create() runs only onCreate; the input view is then made and started by hand, in the
        // same order a real input method receives those calls.
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        View keyboard = ime.onCreateInputView();
        ime.onStartInputView(new EditorInfo(), false);
        // nightModeColor is read from the keyboard view by reflection and unboxed to int, so the
        // comparison is between two colour values.
        assertEquals(NightModeFragment.computeEffectColor(app, 0), (int) ReflectionHelpers.getField(keyboard, "nightModeColor"));
        ime.onDestroy();
    }

    @Test
    public void scheduledOnAndOffTimesSetTheirAlarms() {
        PrefUtils.setBooleanPref("night_mode_key_custom_time", true);
        // refreshAlarms reads the preferences written just above, so the custom-time switch must
        // be set before it is called.
        NightModeFragment.refreshAlarms(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The expected value is a set of the two "id" extras, so the order in which the alarms
        // were scheduled does not matter.
        assertEquals(new HashSet<>(Arrays.asList(203, 204)), nightModeAlarms(alarms));

        // "Scheduled" turned off on the screen cancels both.
        ActivityController<NightModeActivity> activity = Robolectric.buildActivity(NightModeActivity.class).setup();
        // The first fragment of the settings activity is taken to be the night-mode screen.
        NightModeFragment screen = (NightModeFragment) activity.get().getSupportFragmentManager().getFragments().get(0);
        // The preference was switched on above, so a click switches it off.
        screen.findPreference("night_mode_key_custom_time").performClick();
        // Cancelled alarms drop out of the shadow's list of scheduled alarms, which leaves the
        // helper with an empty set.
        assertTrue(nightModeAlarms(alarms).isEmpty());
        activity.destroy();

        // 22:00 to 07:00 wraps midnight: 23:30 is inside, noon is not.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.HOUR_OF_DAY, 23);
        c.set(java.util.Calendar.MINUTE, 30);
        // The arguments after the time are the start hour and minute followed by the end hour and
        // minute.
        assertTrue(NightModeFragment.isInNightRange(c.getTimeInMillis(), 22, 0, 7, 0));
        c.set(java.util.Calendar.HOUR_OF_DAY, 12);
        // The minute is still 30 from above, so the time checked here is 12:30.
        assertFalse(NightModeFragment.isInNightRange(c.getTimeInMillis(), 22, 0, 7, 0));
    }

    /**
     * Gathers the "id" extras of the scheduled alarms whose saved intent carries the night-mode
     * action and ignores all other alarms; ids that repeat collapse into one set entry.
     */
    private Set<Integer> nightModeAlarms(ShadowAlarmManager alarms) {
        Set<Integer> ids = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if ("com.setting.nightmode.ACTION_NIGHT_MODE".equals(intent.getAction())) {
                // An alarm with no "id" extra would be counted as 0.
                ids.add(intent.getIntExtra("id", 0));
                // Each night-mode intent must also name this app's own package explicitly.
                assertEquals(app.getPackageName(), intent.getPackage());
            }
        }
        return ids;
    }
}
