/*
 * Drives the DIY style editor end to end under Robolectric. open() starts a local theme server
 * that serves the swipe styles, stores an earlier theme in the prefs, and opens
 * CustomStyleActivity on an empty picture file. Each test switches pager pages through page(),
 * clicks a row, then checks the prefs, the app's last broadcast or the activity result. It reuses
 * DiyFragmentTest.await to poll the main looper for work that lands later. The server and the
 * theme database are shared state, so open() sets them up and stop() clears them after every test.
 */
package com.pelvitix.setting.diy.edit.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.resources.PrefUtils;

import com.android.inputmethod.latin.LatinIME;

import com.app.application.MainApp;
import com.fenvilin.keyboard.R;
import com.ixlefen.network.UrlConfig;
import com.pelvitix.setting.db.CustomTheme;
import com.pelvitix.setting.db.ThemeDatabase;
import com.pelvitix.setting.diy.edit.view.ColorfulSeekbar;
import com.pelvitix.setting.diy.home.fragment.DiyFragmentTest;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.ThemeServer;

/** The DIY style editor, opened from the background screen with a picture. */
@RunWith(RobolectricTestRunner.class)
public class CustomStyleActivityTest {
    /**
     * The editor under test, built through setup() so its pager fragments exist before any test
     * runs.
     */
    private CustomStyleActivity editor;
    private ThemeServer server;

    @Before
    public void open() throws Exception {
        MainApp.sContext = RuntimeEnvironment.getApplication();
        server = new ThemeServer(0).start();
        server.putFile("stars.zip", new byte[]{5});
        // The swipe list has two entries and only "stars" has a resUrl. Joining urlBase and
        // "stars.zip" gives baseUrl() + "/res/stars.zip", the URL that downloadedSwipeIsSelected
        // waits for.
        server.putStyles("swipe", "{\"ver\":1,\"urlBase\":\"" + server.baseUrl() + "/res/\",\"list\":[{\"name\":\"none\",\"imgUrl\":\"none.png\"},{\"name\":\"stars\",\"imgUrl\":\"stars.png\",\"resUrl\":\"stars.zip\"}]}");
        // The URL must be in the default prefs before UrlConfig.load reads them, so that the
        // loaded config points at this server.
        PreferenceManager.getDefaultSharedPreferences(MainApp.sContext).edit().putString("server_theme_url", server.baseUrl()).commit();
        UrlConfig.load(MainApp.sContext);
        // An earlier theme and background are stored first, so discardAsksThenRestoresTheTheme can
        // see the editor replace them and the discard bring them back.
        PrefUtils.setStringPref("KEY_THEME", "other.pkg");
        PrefUtils.setStringPref("KEY_KB_BG", "other.pkg:bg");
        File picture = new File(MainApp.sContext.getCacheDir(), "bg.png");
        // The file is created empty; the editor only receives its file URI as original_image_uri.
        picture.createNewFile();
        Intent i = new Intent(MainApp.sContext, CustomStyleActivity.class).putExtra("original_image_uri", Uri.fromFile(picture));
        editor = Robolectric.buildActivity(CustomStyleActivity.class, i).setup().get();
        // Runs the work the activity posted during setup before any test touches its views.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stop() {
        server.stop();
        for (CustomTheme t : ThemeDatabase.getInstance().getAllThemes()) ThemeDatabase.getInstance().deleteTheme(t.getId()); // the database outlives a test
    }

    /**
     * Jumps to a pager page without animation, then returns that page's list once it holds more
     * than one row, so callers can read getChildAt(1). It takes the fragment at the same index in
     * the fragment manager, so it relies on the fragments being listed in pager order.
     */
    private RecyclerView page(int index) throws Exception {
        ((ViewPager) editor.findViewById(R.id.custom_style_view_pager)).setCurrentItem(index, false);
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) editor.getSupportFragmentManager().getFragments().get(index).getView().findViewById(R.id.custom_style_recycler);
        DiyFragmentTest.await(() -> list.getChildCount() > 1);
        return list;
    }

    @Test
    public void fontAndSoundGoToTheKeyboard() throws Exception {
        page(1).getChildAt(1).performClick();
        assertNotEquals("", PrefUtils.getStringPref("KEY_TYPE_FACE", ""));
        assertEquals("ACTION_CUSTOM_THEME_FONT", shadowOf(editor.getApplication()).getBroadcastIntents()
                .get(shadowOf(editor.getApplication()).getBroadcastIntents().size() - 1).getAction());
        page(3).getChildAt(1).performClick(); // the tick sound
        assertTrue(PrefUtils.getBooleanPref("sound_on", false));
        // The default "x" differs from the expected empty string, so this passes only when the
        // tick sound wrote an empty KEY_SOUND.
        assertEquals("", PrefUtils.getStringPref("KEY_SOUND", "x"));
    }

    @Test
    public void discardAsksThenRestoresTheTheme() throws Exception {
        // Opening the editor has already replaced the background pref, which is what the discard
        // has to undo.
        assertNotEquals("other.pkg:bg", PrefUtils.getStringPref("KEY_KB_BG", ""));
        // A keyboard service is created so the test can see the running keyboard take up the
        // edited theme and then drop it again.
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        page(1).getChildAt(1).performClick(); // the running keyboard shows the theme being edited
        ShadowLooper.idleMainLooper();
        assertNotNull(ime.getThemeManager().getBackgroundRecord());
        shadowOf(editor).clickMenuItem(android.R.id.home);
        ShadowLooper.idleMainLooper();
        // Pressing home alone only shows the confirm dialog; the activity finishes after its
        // positive button.
        assertFalse(editor.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertEquals("other.pkg", PrefUtils.getStringPref("KEY_THEME", ""));
        assertEquals("other.pkg:bg", PrefUtils.getStringPref("KEY_KB_BG", ""));
        assertNull(ime.getThemeManager().getBackgroundRecord()); // and then the restored one
        ime.onDestroy();
    }

    @Test
    public void downloadedSwipeIsSelected() throws Exception {
        page(2).getChildAt(1).performClick();
        DiyFragmentTest.await(() -> {
            List<Intent> sent = shadowOf(editor.getApplication()).getBroadcastIntents();
            Intent last = sent.get(sent.size() - 1);
            // The broadcast comes after the zip download, so this polls until the last broadcast
            // is the swipe one and carries the downloaded stars.zip URL.
            return "ACTION_CUSTOM_THEME_SWIPE_COLOR".equals(last.getAction()) && (server.baseUrl() + "/res/stars.zip")
                    .equals(((CustomTheme) last.getParcelableExtra("KEY_CUSTOM_THEME")).getSwipeResUrl());
        });
    }

    @Test
    public void swipeResetPutsTheColourBackToWhite() throws Exception {
        page(2);
        // A colour is picked on the bar before the reset, so the white check below shows the reset
        // changed it back.
        View swipe = editor.getSupportFragmentManager().getFragments().get(2).getView();
        ((ColorfulSeekbar) swipe.findViewById(R.id.myBar)).setProgress(60f); // a colour is picked
        swipe.findViewById(R.id.custom_style_reset_iv).performClick();
        // The broadcasts are read right after the click, without polling, so the reset must send
        // its broadcast during the click.
        List<Intent> sent = shadowOf(editor.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("ACTION_CUSTOM_THEME_SWIPE_COLOR", last.getAction());
        assertEquals(Color.WHITE, ((CustomTheme) last.getParcelableExtra("KEY_CUSTOM_THEME")).getTextColor());
    }
}
