/*
 * Tests CustomWallpaperActivity when it is given a cropped photo path in the wallpaper_path extra.
 * Creating the activity inserts a PhotoWallpaper row and switches KEY_THEME to the app's custom
 * theme and KEY_KB_BG to a photo_wallpaper_ background. Moving the key-opacity seek bar broadcasts
 * the updated wallpaper, and a running LatinIME picks it up once the main looper runs. The other
 * tests check that each visit's Done writes into the row that visit inserted, and that after a
 * restore from parcelled saved state no second row appears and Cancel restores the previous
 * preferences and deletes the draft.
 */
package com.pelvitix.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v7.app.AlertDialog;
import android.widget.SeekBar;

import app.resources.PrefUtils;

import com.android.inputmethod.latin.LatinIME;
import com.app.application.MainApp;
import com.fenvilin.keyboard.R;
import com.pelvitix.setting.db.PhotoWallpaper;
import com.pelvitix.setting.db.ThemeDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The keyboard-background tab hands a cropped photo to CustomWallpaperActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomWallpaperActivityTest {

    @Test
    public void croppedPhotoBecomesWallpaperAndOpacityIsPreviewed() {
        Application app = RuntimeEnvironment.getApplication();
        MainApp.sContext = app;
        // A keyboard service is created and its input view built, so a live theme manager is there
        // to receive the opacity broadcast.
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        ime.onCreateInputView();
        Intent intent = new Intent(app, CustomWallpaperActivity.class).putExtra("wallpaper_path", "/tmp/crop.jpg");
        CustomWallpaperActivity activity = Robolectric.buildActivity(CustomWallpaperActivity.class, intent).setup().get();

        List<PhotoWallpaper> rows = ThemeDatabase.getInstance().getPhotoWallpapers();
        // The newest row is the one this activity inserted, so the list is read from its end.
        assertEquals("/tmp/crop.jpg", rows.get(rows.size() - 1).getKeyboardBgUrl());
        assertEquals(app.getPackageName() + ":customtheme_", PrefUtils.getStringPref("KEY_THEME", ""));
        // Only the prefix is fixed here, and the test does not pin down what follows it.
        assertTrue(PrefUtils.getStringPref("KEY_KB_BG", "").startsWith(app.getPackageName() + ":photo_wallpaper_"));

        ((SeekBar) activity.findViewById(R.id.key_opacity_sb)).setProgress(120);
        // The seek bar's broadcast is recorded when it is sent, so it can be read before the
        // looper is idled; the opacity travels as the key colour of the PhotoWallpaper extra, 120
        // in and 120 out.
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("ACTION_CUSTOM_BG_KEY_OPACITY", last.getAction());
        assertEquals(120, ((PhotoWallpaper) last.getParcelableExtra("KEY_CUSTOM_BG")).getKeyColor());
        // The running keyboard shows the wallpaper with the new key opacity.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // Once the looper has delivered the broadcast, the keyboard's background record holds the
        // same 120.
        assertEquals(120, ime.getThemeManager().getBackgroundRecord().getKeyColor());
        // The keyboard service is destroyed at the end of the test.
        ime.onDestroy();
    }

    /** Each visit's Done stores its values in the row it inserted; the keyboard uses the last row. */
    @Test
    public void doneStoresItsValuesInTheRowItInserted() {
        Application app = RuntimeEnvironment.getApplication();
        MainApp.sContext = app;
        Intent intent = new Intent(app, CustomWallpaperActivity.class).putExtra("wallpaper_path", "/tmp/done.jpg");
        // Two visits share one intent: the first sets 100 and the second 150. If each Done lands
        // in its own row, the second-to-last row holds 100 and the last holds 150.
        for (int opacity : new int[]{100, 150}) {
            CustomWallpaperActivity activity = Robolectric.buildActivity(CustomWallpaperActivity.class, intent).setup().get();
            ((SeekBar) activity.findViewById(R.id.key_opacity_sb)).setProgress(opacity);
            Shadows.shadowOf(activity).clickMenuItem(R.id.action_done);
        }
        List<PhotoWallpaper> rows = ThemeDatabase.getInstance().getPhotoWallpapers();
        assertEquals(100, rows.get(rows.size() - 2).getKeyColor());
        assertEquals(150, rows.get(rows.size() - 1).getKeyColor());
    }

    /** After the screen is rebuilt from saved state (process restored), Cancel still brings back the user's own theme. */
    @Test
    public void cancelAfterRestoreBringsBackThePreviousTheme() {
        Application app = RuntimeEnvironment.getApplication();
        MainApp.sContext = app;
        // Another package's theme is stored first, so Cancel has something distinct to restore.
        PrefUtils.setStringPref("KEY_THEME", "other.pkg");
        PrefUtils.setStringPref("KEY_KB_BG", "other.pkg:bg");
        Intent intent = new Intent(app, CustomWallpaperActivity.class).putExtra("wallpaper_path", "/tmp/restore.jpg");
        ActivityController<CustomWallpaperActivity> first = Robolectric.buildActivity(CustomWallpaperActivity.class, intent).setup();
        // This count already includes the first visit's draft; the restored screen must not add
        // another row, and Cancel must leave one fewer.
        int rows = ThemeDatabase.getInstance().getPhotoWallpapers().size();
        Bundle saved = new Bundle();
        // Saving between pause and stop fills the bundle with the activity's instance state before
        // it is destroyed.
        first.pause().saveInstanceState(saved).stop().destroy();
        Parcel parcel = Parcel.obtain(); // the saved state goes through a parcel, as after the process is killed
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The recreated activity gets the same intent and the unparcelled bundle as its saved
        // state.
        CustomWallpaperActivity activity = Robolectric.buildActivity(CustomWallpaperActivity.class, intent)
                .setup(Bundle.CREATOR.createFromParcel(parcel)).get();
        // The parcel is recycled only after createFromParcel has read it.
        parcel.recycle();
        assertEquals(rows, ThemeDatabase.getInstance().getPhotoWallpapers().size());

        // Home opens the leave dialog, whose negative button is the cancel choice.
        Shadows.shadowOf(activity).clickMenuItem(android.R.id.home);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("other.pkg", PrefUtils.getStringPref("KEY_THEME", ""));
        assertEquals("other.pkg:bg", PrefUtils.getStringPref("KEY_KB_BG", ""));
        assertEquals(rows - 1, ThemeDatabase.getInstance().getPhotoWallpapers().size()); // the draft is gone
    }
}
