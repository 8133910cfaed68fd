/*
 * Runs the GIF tab against a local GifStandInServer loaded from the default catalogue. Before each
 * test its address is written into the default preferences as the GIF service base URL, and after
 * each test the server is stopped. The hot tab loads trending results in the background, so the
 * test polls until they arrive. It then checks the item count and first URL, and that the raw
 * response was stored in the suggestion cache under the trending URL.
 */
package com.ixlefen.panel.views.tabs.gif;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import com.android.inputmethod.latin.LatinIME;
import gif.GifServiceUrls;
import gifservice.GifStandInServer;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GifTabTest {
    private GifStandInServer server;
    private LatinIME ime;

    @Before
    public void setUp() throws Exception {
        server = new GifStandInServer(new File(GifStandInServer.DEFAULT_CATALOGUE));
        // The port returned by start is the one the base URL below points at.
        int port = server.start(0);
        ime = Robolectric.buildService(LatinIME.class).create().get();
        PreferenceManager.getDefaultSharedPreferences(ime).edit()
                .putString(GifServiceUrls.PREF_BASE_URL, "http://127.0.0.1:" + port).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), and runs queued main-looper tasks after each
     * sleep so results posted back to the main thread get delivered. It returns quietly on timeout
     * and leaves the caller's assertions to fail.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void hotTabLoadsTrendingAndCachesIt() throws Exception {
        final GifTab hot = new GifTab(ime, "hot");
        hot.loadData();
        // The >= test ends the poll as soon as enough items exist; the exact count of 7 is
        // asserted separately so extra items would still fail.
        waitFor(() -> hot.gifList.size() >= 7);
        assertEquals(7, hot.gifList.size());
        assertTrue(hot.gifList.get(0).getUrl().endsWith("/media/cat.gif"));
        String cached = app.ime.AppSingletons.getSuggestionCache().getAsString(GifServiceUrls.trending(ime));
        assertTrue(cached, cached.startsWith("{\"data\""));
    }
}
