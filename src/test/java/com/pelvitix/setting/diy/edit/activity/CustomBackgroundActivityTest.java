/*
 * Tests CustomBackgroundActivity's lists and the flows that start from them. These are a picked
 * picture going through crop and CustomStyleActivity to a saved theme, a server-side download
 * recovered and deleted, the user's own theme deleted or uploaded, a preset background downloaded,
 * and the permission requests. Several tests point the server_theme_url preference at a
 * ThemeServer started in the test and reload UrlConfig so the app's requests reach it, and
 * DiyFragmentTest.await waits for background work. The method run before and after each test sets
 * MainApp.sContext and deletes every theme row.
 */
package com.pelvitix.setting.diy.edit.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import app.resources.AppStoreHelper;
import app.resources.PrefUtils;
import app.share.ColorUtils2;
import com.android.inputmethod.latin.LatinIME;
import com.app.application.MainApp;
import com.ixlefen.network.NetworkUtils;
import com.ixlefen.network.UrlConfig;
import com.pelvitix.setting.ShowKbActivity;
import com.pelvitix.setting.db.CustomTheme;
import com.pelvitix.setting.db.ThemeDatabase;
import com.pelvitix.setting.diy.home.fragment.DiyFragmentTest;
import com.fenvilin.keyboard.R;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import standin.ThemeServer;

@RunWith(RobolectricTestRunner.class)
public class CustomBackgroundActivityTest {
    @Before
    @After
    public void emptyDatabase() { // the database outlives a test
        MainApp.sContext = RuntimeEnvironment.getApplication();
        for (CustomTheme t : ThemeDatabase.getInstance().getAllThemes()) ThemeDatabase.getInstance().deleteTheme(t.getId());
    }

    @Test
    public void pickedPictureIsCroppedEditedAndSavedWithTheKeyboardsPicture() throws Exception {
        CustomBackgroundActivity a = Robolectric.buildActivity(CustomBackgroundActivity.class).setup().get();
        // The picked picture is a copy of a GIF from the stubs folder, and its byte length is
        // compared later.
        File picked = new File(a.getCacheDir(), "picked.gif");
        Files.copy(new File("stubs/gifservice/catalogue/cat.gif").toPath(), picked.toPath());
        ShadowActivity sa = shadowOf(a);
        // onActivityResult is protected in Activity, so it is called by reflection with request
        // code 2, RESULT_OK and a file URI.
        ReflectionHelpers.callInstanceMethod(a, "onActivityResult", ClassParameter.from(int.class, 2),
                ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, new Intent().setData(Uri.fromFile(picked))));
        Intent crop = sa.getNextStartedActivity();
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        // Answering the crop request with RESULT_OK and an empty intent moves the activity on to
        // the editor.
        sa.receiveResult(crop, Activity.RESULT_OK, new Intent());
        Intent edit = sa.getNextStartedActivity();
        assertEquals(CustomStyleActivity.class.getName(), edit.getComponent().getClassName());
        Uri original = edit.getParcelableExtra("original_image_uri");
        // Equal lengths show that the picked picture itself is passed on as the original image.
        assertEquals(picked.length(), new File(original.getPath()).length());

        // The running keyboard answers Save with a picture of itself, the theme's preview.
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        // The keyboard view is placed in a plain activity so that it sits in a window, as a shown
        // keyboard would.
        View keyboard = ime.onCreateInputView();
        Robolectric.setupActivity(Activity.class).setContentView(keyboard);
        CustomStyleActivity s = Robolectric.buildActivity(CustomStyleActivity.class, edit).setup().get();
        ShadowLooper.idleMainLooper();
        // The editor's theme (its picture) shows on the running keyboard, so the picture is of it.
        Drawable background = keyboard.findViewById(R.id.input_root).getBackground();
        // The background must be the very drawable the theme manager holds for kb_bg, and it must
        // be a bitmap, meaning the picture rather than a colour.
        assertSame(ime.getThemeManager().getDrawable("kb_bg"), background);
        assertTrue(background instanceof BitmapDrawable);
        // clickMenuItem returns true only when the Done item was handled.
        assertTrue(shadowOf(s).clickMenuItem(R.id.action_done));
        ShadowLooper.idleMainLooper();
        Intent saved = shadowOf(s).getNextStartedActivity();
        assertEquals(CustomThemeSavedActivity.class.getName(), saved.getComponent().getClassName());
        CustomTheme theme = ThemeDatabase.getInstance().getMyThemes().get(0);
        // A positive length shows that the saved theme's background file exists and has content.
        assertTrue(new File(theme.getKeyboardBgName()).length() > 0);
        ime.onDestroy();
    }

    @Test
    public void downloadedThemesAreRecoveredOnFirstLaunchAppliedAndDeleted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The server's theme has one-byte preview and background files; the later check expects
        // the background's single byte.
        ThemeServer server = new ThemeServer(0).start();
        ThemeServer.Theme theme = new ThemeServer.Theme();
        theme.previewUrl = server.putFile("p.png", new byte[]{1});
        theme.backgroundUrl = server.putFile("b.png", new byte[]{2});
        int id = server.add(theme).id;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_theme_url", server.baseUrl()).commit();
        UrlConfig.load(app);
        // The report sends the theme id together with this device's uuid, which is what the
        // activity later recovers on its first launch.
        AppStoreHelper.send(NetworkUtils.reportUrl(), "{\"id\":" + id + ",\"uuid\":\"" + ColorUtils2.getServerUuid() + "\"}");

        CustomBackgroundActivity a = Robolectric.buildActivity(CustomBackgroundActivity.class).setup().get();
        RecyclerView downloaded = a.findViewById(R.id.custom_bg_download_recycler);
        DiyFragmentTest.await(() -> downloaded.getChildCount() == 1);
        downloaded.getChildAt(0).performClick(); // recovered without its files: the first tap fetches them
        // The first tap starts no activity; it only fetches the theme's files.
        assertNull(shadowOf(a).peekNextStartedActivity());
        DiyFragmentTest.await(() -> ThemeDatabase.getInstance().isDiyThemeSaved(id));
        // Length 1 is the one-byte background file served above.
        assertEquals(1, new File(ThemeDatabase.getInstance().findByDiyThemeId(id).getBackgroundPath()).length());
        // With its files now present, the second tap applies the theme's key to KEY_KB_BG and
        // opens ShowKbActivity.
        downloaded.getChildAt(0).performClick();
        assertEquals(ThemeDatabase.getInstance().findByDiyThemeId(id).getThemeKey(), PrefUtils.getStringPref("KEY_KB_BG", ""));
        assertEquals(ShowKbActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Deleted after asking: the server drops the download too, so it isn't recovered again.
        shadowOf(a).clickMenuItem(R.id.action_delete);
        // Delete mode shows a delete icon on each item, and idling lets the confirm dialog appear
        // before its positive button is pressed.
        downloaded.getChildAt(0).findViewById(R.id.custom_exist_delete_iv).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DiyFragmentTest.await(() -> ThemeDatabase.getInstance().getAllThemes().isEmpty());
        // A download count of 0 shows that the server dropped its record along with the local row.
        assertEquals(0, server.get(id).downloads);
        server.stop();
    }

    @Test
    public void myThemeIsDeletedAfterAsking() {
        CustomTheme mine = new CustomTheme();
        mine.setUseWhiteIcon(true);
        mine.setThemeKey("custom_theme_1");
        ThemeDatabase.getInstance().insertTheme(mine);
        // KEY_KB_BG names this theme, so deleting the theme must set the preference to an empty
        // string; the default x tells an empty stored value apart from a missing one.
        PrefUtils.setStringPref("KEY_KB_BG", "custom_theme_1");

        CustomBackgroundActivity a = Robolectric.buildActivity(CustomBackgroundActivity.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.action_delete);
        RecyclerView list = a.findViewById(R.id.custom_bg_mine_recycler);
        list.getChildAt(0).findViewById(R.id.custom_exist_delete_iv).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ThemeDatabase.getInstance().getMyThemes().isEmpty());
        assertEquals("", PrefUtils.getStringPref("KEY_KB_BG", "x"));
    }

    @Test
    public void myThemeIsUploaded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ThemeServer server = new ThemeServer(0).start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_theme_url", server.baseUrl()).commit();
        UrlConfig.load(app);
        File preview = new File(app.getFilesDir(), "p.png"), background = new File(app.getFilesDir(), "b.png");
        Files.write(preview.toPath(), new byte[]{1});
        Files.write(background.toPath(), new byte[]{2});
        CustomTheme mine = new CustomTheme();
        mine.setUseWhiteIcon(true);
        mine.setPreviewPath(preview.getPath());
        mine.setBackgroundPath(background.getPath());
        ThemeDatabase.getInstance().insertTheme(mine);

        CustomBackgroundActivity a = Robolectric.buildActivity(CustomBackgroundActivity.class).setup().get();
        ((RecyclerView) a.findViewById(R.id.custom_bg_mine_recycler)).getChildAt(0).findViewById(R.id.custom_exist_upload_iv).performClick();
        // The upload icon first opens CustomThemeSavedActivity, whose upload card does the actual
        // upload.
        Intent saved = shadowOf(a).getNextStartedActivity();
        CustomThemeSavedActivity s = Robolectric.buildActivity(CustomThemeSavedActivity.class, saved).setup().get();
        s.findViewById(R.id.custom_theme_saved_upload_cv).performClick();
        // uploadId stays 0 until the upload has finished and the row has been given the server's
        // id.
        DiyFragmentTest.await(() -> ThemeDatabase.getInstance().queryThemesById(mine.getId()).get(0).getUploadId() != 0);
        int uploaded = ThemeDatabase.getInstance().queryThemesById(mine.getId()).get(0).getUploadId();
        // The server must hold a theme under that same id.
        assertEquals(uploaded, server.get(uploaded).id);
        server.stop();
    }

    @Test
    public void presetBackgroundIsDownloadedThenEdited() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ThemeServer server = new ThemeServer(0).start();
        server.putFile("sky.png", new byte[]{7, 7});
        // The background style list has one preset, sky, whose image and resource are both the
        // two-byte sky.png, and urlBase points at the server's res path.
        server.putStyles("background", "{\"ver\":1,\"urlBase\":\"" + server.baseUrl() + "/res/\",\"list\":[{\"name\":\"sky\",\"imgUrl\":\"sky.png\",\"resUrl\":\"sky.png\"}]}");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_theme_url", server.baseUrl()).commit();
        UrlConfig.load(app);

        CustomBackgroundActivity a = Robolectric.buildActivity(CustomBackgroundActivity.class).setup().get();
        RecyclerView tiles = a.findViewById(R.id.custom_bg_recycler);
        DiyFragmentTest.await(() -> tiles.getChildCount() == 4); // camera, album, colour, the preset
        // Index 3 is the preset, which comes after the camera, album and colour tiles.
        tiles.getChildAt(3).performClick();
        DiyFragmentTest.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The server is stopped only once the editor has been started, which happens after the
        // download.
        server.stop();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(CustomStyleActivity.class.getName(), edit.getComponent().getClassName());
        // Length 2 shows that the downloaded sky.png is the original image handed to the editor.
        assertEquals(2, new File(((Uri) edit.getParcelableExtra("original_image_uri")).getPath()).length());
    }

    @Test
    public void cameraAndAlbumAskForPermissionsTheAppDeclares() throws Exception {
        CustomBackgroundActivity a = Robolectric.buildActivity(CustomBackgroundActivity.class).setup().get();
        RecyclerView tiles = a.findViewById(R.id.custom_bg_recycler);
        DiyFragmentTest.await(() -> tiles.getChildCount() >= 2); // camera, album
        // requestedPermissions lists the permissions the app's manifest declares.
        List<String> declared = Arrays.asList(a.getPackageManager()
                .getPackageInfo(a.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        for (int tile = 0; tile < 2; tile++) {
            tiles.getChildAt(tile).performClick();
            // Each tap must request a permission, and only the first one requested is checked
            // against the declared list.
            String asked = shadowOf(a).getLastRequestedPermission().requestedPermissions[0];
            assertTrue(asked, declared.contains(asked));
        }
    }
}
