package com.pelvitix.setting.fragments.template;

import static org.junit.Assert.*;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.ixlefen.network.UrlConfig;
import com.pelvitix.setting.KeyboardSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.RecommendServer;

@RunWith(RobolectricTestRunner.class)
public class RecommendTest {
    @Test
    public void recommendedThemesShow() throws Exception {
        RecommendServer server = new RecommendServer(0).start();
        server.put("theme", "{\"ver\":2,\"urlBase\":\"http://127.0.0.1/\",\"list\":[{\"pn\":\"com.example.skin.blue\",\"name\":\"Blue\",\"imgurl\":\"blue.png\"}]}");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_recommend_url", "http://127.0.0.1:" + server.getPort()).commit();
        UrlConfig.load(RuntimeEnvironment.getApplication());
        Intent i = new Intent(RuntimeEnvironment.getApplication(), KeyboardSettingsActivity.class).putExtra("EXTRA_SHOW_AD", false);
        KeyboardSettingsActivity a = Robolectric.buildActivity(KeyboardSettingsActivity.class, i).setup().get();
        PlusFragment<?> skin = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof PlusFragment && ((PlusFragment<?>) f).getTabIndex() == 0) skin = (PlusFragment<?>) f;
        boolean found = false;
        for (int n = 0; n < 100 && !found; n++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            for (PluginItem item : skin.adapter.items) if ("com.example.skin.blue".equals(item.packName)) found = true;
        }
        server.stop();
        assertTrue(found);
    }
}
