/*
 * Starts a local theme server, stores its base URL in the server_theme_url preference and reloads
 * UrlConfig, so the like and rate URLs lead to it. Each test sends a serialized bean through
 * AppStoreHelper.send and then reads what the server recorded for the one added theme.
 */
package app.theme2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ixlefen.network.NetworkUtils;
import com.ixlefen.network.UrlConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.resources.AppStoreHelper;
import standin.ThemeServer;

/** The DIY theme requests, as the repository sends them, reach the theme server the setting names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DiyThemeRequestsTest {
    private ThemeServer server;
    private int themeId;

    @Before
    public void setUp() throws Exception {
        server = new ThemeServer(0).start();
        themeId = server.add(new ThemeServer.Theme()).id;
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the URL is stored before the load on the next line reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("server_theme_url", server.baseUrl()).commit();
        // Runs after the write; loading first would keep whatever address was configured before.
        UrlConfig.load(context);
    }

    @After
    public void tearDown() {
        // Each test starts its own server, so each one is stopped here.
        server.stop();
    }

    @Test
    public void likeCountsOncePerUser() {
        // The first like must return a response; the same user liking again must leave the count
        // at 1, not 2.
        assertNotNull(AppStoreHelper.send(NetworkUtils.likeUrl(), new LikedBean(themeId, "u1", true).toString()));
        AppStoreHelper.send(NetworkUtils.likeUrl(), new LikedBean(themeId, "u1", true).toString());
        assertEquals(1, server.get(themeId).likes);
    }

    @Test
    public void reportCarriesTheReasonBits() {
        // spam (bit 3) and other (bit 4)
        assertNotNull(AppStoreHelper.send(NetworkUtils.rateUrl(), new FlaggedBean(themeId, "u1", 24).toString()));
        // 24 is 8 + 16, bits 3 and 4 together, and the server must hold that exact mask for this
        // user.
        assertEquals(Integer.valueOf(24), server.reportOf(themeId, "u1"));
    }
}
