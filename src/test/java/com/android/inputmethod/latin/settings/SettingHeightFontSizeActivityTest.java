/*
 * Robolectric test of the keyboard height and font-size settings. Clicking the font-size
 * preference must start KbAdjustActivity with setting type 3. That activity publishes its type in
 * LatinIME's static sKeyboardAdjustType while it runs and resets it to -1 on pause. The chosen
 * font size is saved once seek-bar tracking stops. The height screen, type 1, hides the font row
 * and sets a reset signal preference when left through the home button.
 */
package com.android.inputmethod.latin.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.preference.Preference;
import android.view.View;
import android.widget.SeekBar;

import com.android.inputmethod.latin.LatinIME;
import com.fenvilin.keyboard.R;

import app.resources.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingHeightFontSizeActivityTest {

    @Before
    public void freshPrefs() {
        // PrefUtils keeps the first app's preferences in a static; each test has a new app
        ReflectionHelpers.setStaticField(PrefUtils.class, "preferences", null);
    }

    @Test
    public void fontSizeIsStoredAndHeightResetIsSignalled() {
        SettingHeightFontSizeActivity settings = Robolectric.setupActivity(SettingHeightFontSizeActivity.class);
        // fragment is read straight from the activity field, and onPreferenceClick is called
        // directly instead of tapping the list.
        Preference fontSize = settings.fragment.findPreference("setting_font_size");
        settings.fragment.onPreferenceClick(fontSize);
        Intent open = shadowOf(settings).getNextStartedActivity();
        // Type 3 selects the font-size screen; the default 0 would mean the extra is missing.
        assertEquals(3, open.getIntExtra("setting_type", 0));

        ActivityController<KbAdjustActivity> font = Robolectric.buildActivity(KbAdjustActivity.class, open).setup();
        assertEquals(3, (int) ReflectionHelpers.getStaticField(LatinIME.class, "sKeyboardAdjustType"));
        SeekBar bar = (SeekBar) font.get().findViewById(R.id.font_size_seekBar);
        // a drag to the middle of the bar picks the middle size
        bar.setProgress(bar.getMax() / 2);
        // Integer half of the maximum must be 2 here, so the bar's maximum is 4 or 5.
        assertEquals(2, bar.getProgress());
        bar.setProgress(4);
        // setProgress alone saves nothing; the value is written when tracking stops, as at the end
        // of a drag.
        font.get().onStopTrackingTouch(bar);
        // The stored 4 differs from the read default of 2, so a missing write cannot pass this
        // check.
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(settings).getInt("KB_FONT_SIZE_SELECT", 2));
        font.pause();
        // After pause the static holds -1 instead of the screen's type.
        assertEquals(-1, (int) ReflectionHelpers.getStaticField(LatinIME.class, "sKeyboardAdjustType"));

        ActivityController<KbAdjustActivity> height = Robolectric.buildActivity(KbAdjustActivity.class,
                new Intent().putExtra("setting_type", 1)).setup();
        // Type 1 is the height screen, which keeps the font-size row hidden.
        assertEquals(View.GONE, height.get().findViewById(R.id.font_size_show_ll).getVisibility());
        height.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // The signal is read after pause, so it may be written either on the home press or on the
        // pause that follows.
        height.pause();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("KEY_CUSTOMIZE_KB_SIZE_RESET_SIGNAL", false));
    }
}
