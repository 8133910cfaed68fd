/*
 * Checks that ShowKbActivity offers a custom theme for sharing and sends it as an image. The test
 * writes a 40 by 20 PNG into the files directory and stores a CustomTheme whose preview path
 * points at that file and whose setting name matches KEY_KB_BG. It then clicks share_more and
 * unwraps the chooser to find an ACTION_SEND whose stream is a content URI. The method run after
 * each test deletes every theme row.
 */
package com.pelvitix.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import app.resources.PrefUtils;

import com.app.application.MainApp;
import com.fenvilin.keyboard.R;
import com.pelvitix.setting.db.CustomTheme;
import com.pelvitix.setting.db.ThemeDatabase;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShowKbActivityTest {
    @After
    public void emptyDatabase() { // the database outlives a test
        for (CustomTheme t : ThemeDatabase.getInstance().getAllThemes()) ThemeDatabase.getInstance().deleteTheme(t.getId());
    }

    @Test
    public void customThemeIsSharedAsAnImage() throws Exception {
        MainApp.sContext = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(android.support.v4.content.FileProvider.class, "sCache", new java.util.HashMap<>()); // its roots are cached from an earlier test
        File shot = new File(MainApp.sContext.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // A real PNG is written, so the preview path names an existing image file.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CustomTheme theme = new CustomTheme();
        theme.setSettingName("custom_theme_1");
        theme.setPreviewPath(shot.getPath());
        ThemeDatabase.getInstance().insertTheme(theme);
        // The background preference holds the stored theme's setting name, and the custom_share
        // check below depends on that pairing.
        PrefUtils.setStringPref("KEY_KB_BG", "custom_theme_1");

        ShowKbActivity a = Robolectric.buildActivity(ShowKbActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.custom_share).getVisibility());
        a.findViewById(R.id.share_more).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The started activity is a chooser, and the actual send intent sits inside its
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme()); // other apps may not open file:// uris
    }
}
