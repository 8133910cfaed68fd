/*
 * Walks the store tabs of KeyboardSettingsActivity as a user would. open() starts the screen on a
 * chosen tab, tab() waits for that tab's PlusFragment to show rows, and each test clicks a row and
 * follows the chain of started activities. The results of those activities are fed back by hand
 * with receiveResult, so later screens such as the crop screen or the keyboard preview start only
 * after the earlier result arrives. Prefs are set before opening wherever a test needs to see a
 * value change. The FileProvider cache is cleared wherever a content URI is built.
 */
package com.pelvitix.setting.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import app.resources.PrefUtils;

import com.fenvilin.keyboard.R;
import com.pelvitix.setting.CustomWallpaperActivity;
import com.pelvitix.setting.KeyboardSettingsActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.pelvitix.setting.PlusSettingSuccessActivity;
import com.pelvitix.setting.PreviewSkinActivity;
import com.pelvitix.setting.ShowKbActivity;
import com.pelvitix.setting.fragments.template.PlusFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The store tabs of the settings screen, used as a user would. */
@RunWith(RobolectricTestRunner.class)
public class StoreTabsTest {

    /**
     * Builds the settings screen with ads off and the tab index passed as requestIdx; the tests
     * pass the same index to tab() to find that tab's fragment.
     */
    private KeyboardSettingsActivity open(int tab) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), KeyboardSettingsActivity.class)
                .putExtra("EXTRA_SHOW_AD", false).putExtra("requestIdx", tab);
        return Robolectric.buildActivity(KeyboardSettingsActivity.class, i).setup().get();
    }

    /**
     * Polls up to 50 times at 50 ms, about 2.5 seconds, running main-looper tasks each round. Each
     * round rescans the fragments for a PlusFragment with the wanted tab index and returns it as
     * soon as its list view has a child. When time runs out it returns the last match, or null if
     * no fragment matched.
     */
    private PlusFragment<?> tab(KeyboardSettingsActivity a, int index) throws Exception {
        PlusFragment<?> found = null;
        for (int n = 0; n < 50; n++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (f instanceof PlusFragment && ((PlusFragment<?>) f).getTabIndex() == index) found = (PlusFragment<?>) f;
            RecyclerView list = found == null || found.getView() == null ? null : (RecyclerView) found.getView().findViewById(R.id.list);
            if (list != null && list.getChildCount() > 0) return found;
        }
        return found;
    }

    @Test
    public void emojiStyleIsSavedAndSuccessShows() throws Exception {
        // A value from another package is stored first, so the check below shows the click wrote
        // the system emoji style.
        PrefUtils.setStringPref("KEY_EMOJISTYLE", "other.pkg:emojitype_x");
        KeyboardSettingsActivity a = open(1);
        RecyclerView list = (RecyclerView) tab(a, 1).getView().findViewById(R.id.list);
        list.getChildAt(0).performClick();
        // Advances the main looper by one second so delayed work from the click runs before the
        // prefs are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The expected value is this package's name followed by ":emojitype_system_", written by
        // the first row.
        assertEquals(a.getPackageName() + ":emojitype_system_", PrefUtils.getStringPref("KEY_EMOJISTYLE", ""));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PlusSettingSuccessActivity.class.getName(), next.getComponent().getClassName());
        // the success screen closes with its result, then the keyboard preview opens
        shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        PlusSettingSuccessActivity s = Robolectric.buildActivity(PlusSettingSuccessActivity.class, next).setup().get();
        shadowOf(s).clickMenuItem(android.R.id.home);
        assertTrue(s.isFinishing());
        // The success screen's result is passed back to the settings screen, and only after that
        // is the keyboard preview started.
        shadowOf(a).receiveResult(next, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(ShowKbActivity.class.getName(), preview.getComponent().getClassName());
        // The default -1 makes a missing extra fail, and 0 is the value the emoji flow must pass.
        assertEquals(0, preview.getIntExtra("EXTRA_PREVIEW_EMOJI", -1));
    }

    @Test
    public void emojiTabListsTheBuiltInStyles() throws Exception {
        // Titles are collected only from rows that have a preview_title, and the failure message
        // lists all of them when a built-in style is missing.
        RecyclerView list = (RecyclerView) tab(open(1), 1).getView().findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView title = list.getChildAt(i).findViewById(R.id.preview_title);
            if (title != null) titles.add(title.getText().toString());
        }
        assertTrue(titles.toString(), titles.containsAll(java.util.Arrays.asList("Android emoji", "Built-in emoji")));
    }

    @Test
    public void gifPackIsSwitchedOnForTheKeyboard() throws Exception {
        KeyboardSettingsActivity a = open(2);
        // The key joins "enable_gif_" with this package name; it is set to false first, so the
        // click has to turn it on.
        String key = "enable_gif_" + a.getPackageName();
        PrefUtils.setBooleanPref(key, false);
        final List<Intent> told = new ArrayList<>();
        // The receiver is registered before the click, so the local broadcast sent on selection is
        // collected in told.
        LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { told.add(i); }
        }, new IntentFilter("keyboard.giflist.change"));
        ((RecyclerView) tab(a, 2).getView().findViewById(R.id.list)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(PrefUtils.getBooleanPref(key, false));
        assertEquals(a.getPackageName(), told.get(0).getStringExtra("packageName"));
        assertTrue(told.get(0).getBooleanExtra("select", false));
    }

    @Test
    public void fontIsPreviewedAndApplied() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        KeyboardSettingsActivity a = open(3);
        RecyclerView list = (RecyclerView) tab(a, 3).getView().findViewById(R.id.list);
        // Waits up to 50 rounds for four rows, because position 3 must be laid out before
        // findViewHolderForAdapterPosition returns it.
        for (int n = 0; n < 50 && list.getChildCount() < 4; n++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
        android.view.View row = list.findViewHolderForAdapterPosition(3).itemView; // header, "", DEFAULT_BOLD, SERIF
        row.performClick();
        assertEquals("SERIF", PrefUtils.getStringPref("KEY_TYPE_FACE", ""));
        // The preview image loads after the click, so this polls its drawable for up to 50 rounds.
        for (int n = 0; n < 50 && ((android.widget.ImageView) row.findViewById(R.id.preview_image)).getDrawable() == null; n++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.preview_image)).getDrawable());
        assertEquals(ShowKbActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void galleryPhotoIsCroppedToTheKeyboardThenBecomesWallpaper() throws Exception {
        KeyboardSettingsActivity a = open(4);
        ((RecyclerView) tab(a, 4).getView().findViewById(R.id.list)).getChildAt(0).performClick();
        // The first row opens a source dialog, and its photo option starts the picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.source_photo_fl).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(a.getCacheDir(), "photo.jpg");
        // A one-byte file is written so the URI returned to the activity points at an existing
        // file.
        Files.write(photo.toPath(), new byte[]{1});
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop request carries the aspect ratio as two floats, and both default to 0 when
        // absent.
        float x = crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), y = crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        assertTrue(x > y); // a keyboard is wider than tall
        // The crop output URI is kept to check that the wallpaper screen receives its path.
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The result intent is empty, so the path the wallpaper screen gets can only come from the
        // output URI set when the crop was started.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
        Intent wallpaper = shadowOf(a).getNextStartedActivity();
        assertEquals(CustomWallpaperActivity.class.getName(), wallpaper.getComponent().getClassName());
        assertEquals(out.getPath(), wallpaper.getStringExtra("wallpaper_path"));
    }

    @Test
    public void skinIsPreviewedThenActivated() throws Exception {
        // Another package's theme is stored first, so activating must write the previewed skin's
        // setting name.
        PrefUtils.setStringPref("KEY_THEME", "other.pkg:theme_");
        KeyboardSettingsActivity a = open(0);
        ((RecyclerView) tab(a, 0).getView().findViewById(R.id.list)).getChildAt(0).performClick();
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(PreviewSkinActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getBooleanExtra("EXTRA_INSTALLED", false));
        PreviewSkinActivity p = Robolectric.buildActivity(PreviewSkinActivity.class, preview).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        p.findViewById(R.id.activate).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Activating finishes the preview. Its result is then passed back to the settings screen,
        // after which KEY_THEME must hold the setting name the preview was opened with.
        assertTrue(p.isFinishing());
        shadowOf(a).receiveResult(preview, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        assertEquals(preview.getStringExtra("EXTRA_SETTING_NAME"), PrefUtils.getStringPref("KEY_THEME", ""));
    }

    @Test
    public void cameraPhotoIsCropped() throws Exception {
        // Cleared so FileProvider builds its roots for this test's application before the camera
        // output URI is made.
        ReflectionHelpers.setStaticField(android.support.v4.content.FileProvider.class, "sCache", new java.util.HashMap<>()); // its roots are cached from an earlier test
        KeyboardSettingsActivity a = open(4);
        ((RecyclerView) tab(a, 4).getView().findViewById(R.id.list)).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.source_camera_fl).performClick();
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is given a content URI for its output, built through FileProvider.
        assertEquals("content", ((Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getScheme());
        // The camera returns no data intent, and this null result still has to lead to the crop
        // screen.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(UCropActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
