/*
 * Exercises CustomThemeSettingActivity against real preferences and ThemeDatabase. setUp points
 * the keyboard at another package's theme and background, and each test builds the activity, whose
 * creation alone switches KEY_THEME to the app's custom theme. The save test follows the Done
 * handshake: a custom-theme broadcast goes out, a screenshot broadcast with a path comes back, and
 * the draft row is updated and the activity finished with RESULT_OK only after the main looper
 * runs. The discard test goes through the home button's dialog, and the last test checks a refused
 * shape change.
 */
package com.pelvitix.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.ViewGroup;

import app.resources.PrefUtils;

import com.app.application.MainApp;
import com.pelvitix.setting.db.CustomTheme;
import com.pelvitix.setting.db.ThemeDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The old editor saves when the keyboard answers with its screenshot, and Discard restores. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomThemeSettingActivityTest {
    private Application app;

    @Before
    public void setUp() {
        // The static context is pointed at this test's application before any preference is
        // touched.
        app = RuntimeEnvironment.getApplication();
        MainApp.sContext = app;
        // These values come from another package, so the save test can see them replaced and the
        // discard test can see them put back.
        PrefUtils.setStringPref("KEY_THEME", "other.pkg");
        PrefUtils.setStringPref("KEY_KB_BG", "other.pkg:bg");
    }

    @Test
    public void screenshotAnswerSavesTheTheme() {
        CustomThemeSettingActivity activity = Robolectric.buildActivity(CustomThemeSettingActivity.class,
                new Intent(app, CustomThemeSettingActivity.class)).setup().get();
        // Nothing has been saved yet, and the expected value ends in customtheme_ with nothing
        // after it.
        assertEquals(app.getPackageName() + ":customtheme_", PrefUtils.getStringPref("KEY_THEME", ""));

        activity.onOptionsItemSelected(new RoboMenuItem(com.fenvilin.keyboard.R.id.action_done));
        // Taking the final index skips any earlier broadcasts, so this is the request the Done
        // item sent.
        Intent asked = Shadows.shadowOf(app).getBroadcastIntents().get(Shadows.shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.setting.custom_theme_action", asked.getAction());

        // The screenshot path comes back in a broadcast, and idling the main looper delivers it to
        // the activity before anything is checked.
        app.sendBroadcast(new Intent("com.lantavel_screenshot_action").putExtra("path", "/tmp/shot.png"));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        // The draft's id is read from KEY_CUSTOM_THEME_SELECT_ID; if it was never stored, the
        // default 0L is queried instead.
        List<CustomTheme> themes = ThemeDatabase.getInstance().queryThemesById(
                PrefUtils.getLongPref("KEY_CUSTOM_THEME_SELECT_ID", 0L));
        assertEquals("/tmp/shot.png", themes.get(0).getScreenShotPath());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void discardRestoresPreviousThemeAndDropsTheDraft() {
        CustomThemeSettingActivity activity = Robolectric.buildActivity(CustomThemeSettingActivity.class,
                new Intent(app, CustomThemeSettingActivity.class)).setup().get();
        // The draft row's id is taken before discarding, because the row is expected to be gone
        // afterwards.
        Long draftId = activity.themeRecord.getId();
        MenuItem home = new RoboMenuItem(android.R.id.home);
        activity.onOptionsItemSelected(home);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button is the discard choice, and the looper is idled so that anything the
        // click posted runs before the checks.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("other.pkg", PrefUtils.getStringPref("KEY_THEME", ""));
        assertEquals("other.pkg:bg", PrefUtils.getStringPref("KEY_KB_BG", ""));
        assertTrue(ThemeDatabase.getInstance().queryThemesById(draftId).isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keyStyleFiveOnAColourBackgroundLocksTheShape() {
        CustomThemeSettingActivity activity = Robolectric.buildActivity(CustomThemeSettingActivity.class,
                new Intent(app, CustomThemeSettingActivity.class)).setup().get();
        ((ViewGroup) activity.findViewById(com.fenvilin.keyboard.R.id.key_ll)).getChildAt(5).performClick();
        ((ViewGroup) activity.findViewById(com.fenvilin.keyboard.R.id.shape_ll)).getChildAt(2).performClick();

        // The style child at index 5 is clicked and then the shape child at index 2, yet the
        // key-style broadcast is still the last one sent, so the shape click sent nothing.
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        assertEquals("ACTION_CUSTOM_THEME_KEY_STYLE", sent.get(sent.size() - 1).getAction());
        assertEquals(5, ((CustomTheme) sent.get(sent.size() - 1).getParcelableExtra("KEY_CUSTOM_THEME")).getKeyStyle());
        // The toast is compared through the string resource, so the test does not depend on its
        // wording.
        assertEquals(app.getString(com.fenvilin.keyboard.R.string.invalid_operation_zero), ShadowToast.getTextOfLatestToast());
    }
}
