/*
 * Robolectric tests for DebugSettingsActivity. The first checks that the activity shows a
 * preference fragment holding the debug-mode checkbox and refuses a foreign fragment class name.
 * The second toggles that checkbox twice and checks that DebugLog output follows its state.
 */
package com.android.inputmethod.latin.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import app.log.DebugLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DebugSettingsActivityTest {

    @Test
    public void opensTheDebugSwitchesOnly() {
        DebugSettingsActivity activity = Robolectric.setupActivity(DebugSettingsActivity.class);

        assertEquals("Debug settings", activity.getTitle().toString());
        PreferenceFragment shown = (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
        assertNotNull(((CheckBoxPreference) shown.findPreference("pref_debug_mode")));
        // isValidFragment is the hook a PreferenceActivity uses to refuse fragment classes named
        // in an intent, so an unrelated class name must be refused.
        assertFalse(activity.isValidFragment("com.example.OtherFragment"));
    }

    @Test
    public void debugModeSwitchTurnsTheDebugLogOnAndOff() {
        DebugSettingsActivity activity = Robolectric.setupActivity(DebugSettingsActivity.class);
        ListView switches = ((PreferenceFragment) activity.getFragmentManager().getFragments().get(0)).getListView();
        // The first click turns debug mode on and the second turns it off, so the loop expects a
        // logged line and then none.
        for (boolean on : new boolean[]{true, false}) {
            switches.performItemClick(null, 0, 0);
            // Clearing ShadowLog right before logging means the check sees only the line written
            // after this click.
            ShadowLog.clear();
            DebugLog.log("debug mode " + on);
            assertEquals(on, !ShadowLog.getLogs().isEmpty());
        }
    }
}
