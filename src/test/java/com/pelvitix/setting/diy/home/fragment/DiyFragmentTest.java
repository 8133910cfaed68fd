/*
 * Exercises the community DIY list on the settings screen against a local theme server that holds
 * one theme with a preview file and a background file. setUp clears the theme database, registers
 * the theme, points the app's theme URL at the server and opens KeyboardSettingsActivity with ads
 * off. Each test finds the theme's row through row(), then checks what liking, reporting,
 * downloading or opening it does to the server, the database and the started activities. The
 * static await is shared with other tests as the way to wait on background work under Robolectric.
 */
package com.pelvitix.setting.diy.home.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.resources.PrefUtils;
import app.share.ColorUtils2;

import com.app.application.MainApp;
import com.fenvilin.keyboard.R;
import com.ixlefen.network.UrlConfig;
import com.pelvitix.setting.KeyboardSettingsActivity;
import com.pelvitix.setting.ShowKbActivity;
import com.pelvitix.setting.db.CustomTheme;
import com.pelvitix.setting.db.ThemeDatabase;
import com.pelvitix.setting.diy.home.activity.DiyThemeActionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;

import standin.ThemeServer;

/** The community DIY themes under the skin tab. */
@RunWith(RobolectricTestRunner.class)
public class DiyFragmentTest {
    private ThemeServer server;
    /**
     * The one theme served; its id ties the server's likes and reports, and the database lookups,
     * to the row.
     */
    private ThemeServer.Theme theme;
    /**
     * Kept alongside the activity so reportDialogSubmitsAfterTheScreenTurns can recreate it.
     */
    private ActivityController<KeyboardSettingsActivity> controller;
    private KeyboardSettingsActivity activity;

    @Before
    public void setUp() throws Exception {
        MainApp.sContext = RuntimeEnvironment.getApplication();
        // Clearing here as well as in tearDown means each test starts with no saved themes, even
        // after a run that stopped before tearDown.
        for (CustomTheme t : ThemeDatabase.getInstance().getAllThemes()) ThemeDatabase.getInstance().deleteTheme(t.getId()); // the database outlives a test
        server = new ThemeServer(0).start();
        theme = new ThemeServer.Theme();
        theme.previewUrl = server.putFile("p.png", new byte[]{1});
        theme.backgroundUrl = server.putFile("b.png", new byte[]{2});
        server.add(theme);
        PreferenceManager.getDefaultSharedPreferences(MainApp.sContext).edit()
                .putString("server_theme_url", server.baseUrl()).commit();
        UrlConfig.load(MainApp.sContext);
        controller = Robolectric.buildActivity(KeyboardSettingsActivity.class, new Intent(MainApp.sContext,
                KeyboardSettingsActivity.class).putExtra("EXTRA_SHOW_AD", false)).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
        for (CustomTheme t : ThemeDatabase.getInstance().getAllThemes()) ThemeDatabase.getInstance().deleteTheme(t.getId());
    }

    /**
     * Polls up to 100 times, sleeping 50 ms and running main-looper tasks each round, so it waits
     * about 5 seconds at most. A condition that is already true skips all sleeping. The final
     * assertTrue turns a timeout into a test failure instead of a silent return, and it calls done
     * once more, so done should have no side effects.
     */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int n = 0; n < 100 && !done.call(); n++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    /**
     * Waits until the list has exactly two children and returns the one at index 1, the row the
     * tests act on.
     */
    private View row() throws Exception {
        final RecyclerView list = activity.findViewById(R.id.diy_display_recycler);
        await(() -> list.getChildCount() == 2);
        return list.getChildAt(1);
    }

    @Test
    public void likeAndReportReachTheServer() throws Exception {
        View row = row();
        row.findViewById(R.id.home_theme_diy_like_im).performClick();
        await(() -> server.get(theme.id).likes == 1);
        await(() -> "1".contentEquals(((TextView) row.findViewById(R.id.home_theme_diy_like_tv)).getText()));

        row.findViewById(R.id.home_theme_diy_more_im).performClick();
        ShadowLooper.idleMainLooper();
        // The more button opens a popup whose content is a ListView, so its items are clicked
        // through that view.
        ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 1, 1); // report
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 3, 3); // spam, besides "other" ticked already
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The report is polled under this device's server uuid. The expected 8 + 16 = 24 covers
        // the spam item ticked here together with the already-ticked "other".
        await(() -> Integer.valueOf(8 + 16).equals(server.reportOf(theme.id, ColorUtils2.getServerUuid())));
    }

    @Test
    public void reportDialogSubmitsAfterTheScreenTurns() throws Exception {
        row().findViewById(R.id.home_theme_diy_more_im).performClick();
        ShadowLooper.idleMainLooper();
        ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 1, 1); // report
        ShadowLooper.idleMainLooper();
        // recreate() destroys and rebuilds the activity; getLatestDialog then returns the report
        // dialog shown again, whose positive button has to work with the new activity.
        controller.recreate(); // the dialog comes back with the new activity
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing()); // Submit closes it instead of crashing the app
    }

    @Test
    public void downloadedThemeIsSavedThenApplied() throws Exception {
        View row = row();
        row.findViewById(R.id.home_theme_diy_state_im).performClick();
        // The download finishes in the background, so this polls the database by the DIY theme id
        // until the saved record appears.
        await(() -> ThemeDatabase.getInstance().findByDiyThemeId(theme.id) != null);
        CustomTheme saved = ThemeDatabase.getInstance().findByDiyThemeId(theme.id);
        assertTrue(new File(saved.getPreviewPath()).exists());
        row.performClick();
        // Clicking the downloaded row sets the keyboard background to the saved theme's setting
        // name and starts the keyboard preview.
        assertEquals(saved.getSettingName(), PrefUtils.getStringPref("KEY_KB_BG", ""));
        assertEquals(ShowKbActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailSharesThePreview() throws Exception {
        // FileProvider keeps its path roots in a static cache; replacing the cache makes it build
        // them again for this test's application.
        ReflectionHelpers.setStaticField(android.support.v4.content.FileProvider.class, "sCache", new java.util.HashMap<>()); // its roots are cached from an earlier test
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A real 30 by 20 PNG replaces the one-byte preview, so the detail screen gets a decodable
        // image to share.
        android.graphics.Bitmap.createBitmap(30, 20, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        // putFile returns the file's URL, which is stored on the registered theme object before
        // row() lists it.
        theme.previewUrl = server.putFile("p.png", png.toByteArray());
        row().performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiyThemeActionActivity.class.getName(), detail.getComponent().getClassName());
        final DiyThemeActionActivity a = Robolectric.buildActivity(DiyThemeActionActivity.class, detail).setup().get();
        a.findViewById(R.id.share_more_iv).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The started intent wraps the send intent in EXTRA_INTENT, so the test unwraps it to
        // check the inner ACTION_SEND and its stream.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
