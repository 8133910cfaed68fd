/*
 * Checks that the skin tab shows server-recommended themes beside the installed ones. A recommend
 * server supplies a list with one theme, and a theme server supplies that theme's picture. The
 * first test waits for the theme in the skin fragment's adapter and then for its row and picture.
 * It compares the state marks on an installed row and the recommended row, then opens the preview.
 * The second test leaves a truncated cached list on disk and runs the first test's body on top of
 * it.
 */
package com.pelvitix.setting.fragments.template;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.PrefUtils;

import com.fenvilin.keyboard.R;

import com.ixlefen.network.UrlConfig;
import com.pelvitix.setting.KeyboardSettingsActivity;
import com.pelvitix.setting.PreviewSkinActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.RecommendServer;
import standin.ThemeServer;

@RunWith(RobolectricTestRunner.class)
public class RecommendTest {
    @Test
    public void recommendedThemesShow() throws Exception {
        PrefUtils.setLongPref("KEY_NETWORK_TIMEtheme", 0); // the last fetch time outlives a test
        RecommendServer server = new RecommendServer(0).start();
        ThemeServer images = new ThemeServer(0).start(); // serves the row's picture
        // Reads a real PNG through a path relative to the working directory, so the test has to
        // run from the module root.
        images.putFile("blue.png", Files.readAllBytes(Paths.get("src/main/res/drawable/watermark_100px.png")));
        // The list's urlBase is the image server's /res/ path, so imgurl "blue.png" resolves to
        // the file put just above.
        server.put("theme", "{\"ver\":2,\"urlBase\":\"" + images.baseUrl() + "/res/\",\"list\":[{\"pn\":\"com.example.skin.blue\",\"name\":\"Blue\",\"imgurl\":\"blue.png\"}]}");
        // The recommend URL is built from the port the server reports, and it has to be in the
        // default prefs before UrlConfig.load reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_recommend_url", "http://127.0.0.1:" + server.getPort()).commit();
        UrlConfig.load(RuntimeEnvironment.getApplication());
        Intent i = new Intent(RuntimeEnvironment.getApplication(), KeyboardSettingsActivity.class).putExtra("EXTRA_SHOW_AD", false);
        KeyboardSettingsActivity a = Robolectric.buildActivity(KeyboardSettingsActivity.class, i).setup().get();
        PlusFragment<?> skin = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof PlusFragment && ((PlusFragment<?>) f).getTabIndex() == 0) skin = (PlusFragment<?>) f;
        boolean found = false;
        // Polls up to 100 times at 100 ms, about 10 seconds, scanning the skin adapter's items for
        // the recommended package name.
        for (int n = 0; n < 100 && !found; n++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            for (PluginItem item : skin.adapter.items) if ("com.example.skin.blue".equals(item.packName)) found = true;
        }
        // The server is stopped before the assertion, so it also stops when the theme never
        // appeared.
        server.stop();
        assertTrue(found);

        // an installed skin's row has no mark, a recommended one has; its preview shows the row's picture
        RecyclerView list = skin.getView().findViewById(R.id.list);
        // Position 0 holds an installed skin. The loop below scans the rows for the one titled
        // "Blue" and waits until its picture has loaded, for up to 100 rounds of 50 ms.
        View installed = list.findViewHolderForAdapterPosition(0).itemView, recommended = null;
        for (int n = 0; n < 100 && (recommended == null || ((ImageView) recommended.findViewById(R.id.preview_image)).getDrawable() == null); n++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            for (int r = 0; r < list.getChildCount(); r++)
                if ("Blue".equals(((TextView) list.getChildAt(r).findViewById(R.id.preview_title)).getText().toString())) recommended = list.getChildAt(r);
        }
        images.stop();
        assertEquals(View.INVISIBLE, installed.findViewById(R.id.state_view).getVisibility());
        assertEquals(View.VISIBLE, recommended.findViewById(R.id.state_view).getVisibility());
        recommended.performClick();
        PreviewSkinActivity p = Robolectric.buildActivity(PreviewSkinActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertNotNull(((ImageView) p.findViewById(R.id.preview_img)).getDrawable());
    }

    @Test
    public void recommendedThemesShowAfterAHalfWrittenCache() throws Exception {
        // a cache write cut short left half a file behind; the tab still shows the server's list
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "network_json");
        dir.mkdirs();
        // The cached file holds only the start of a JSON object, so it cannot be parsed and the
        // list has to come from the server.
        Files.write(new File(dir, "theme.json").toPath(), "{\"ver\":2,\"list\":[".getBytes());
        // Runs the whole first test, including its fetch-time reset, with this broken cache in
        // place.
        recommendedThemesShow();
    }
}
