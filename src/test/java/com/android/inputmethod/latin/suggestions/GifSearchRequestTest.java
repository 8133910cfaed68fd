/*
 * Robolectric tests that run GifActionListener.GifSearchRequest against a local HTTP server built
 * by GifStandInServer and check what reaches a BaseRequestHandler. Before each test the server
 * starts on a free port and GifServiceUrls.PREF_BASE_URL is pointed at it, so URLs built by
 * GifServiceUrls reach it. After each test the server stops. The handler stores each answer in
 * fields, and awaitAnswer polls those fields while running main-looper tasks.
 */
package com.android.inputmethod.latin.suggestions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import gif.GifResponse;
import gif.GifServiceUrls;
import gifservice.GifStandInServer;
import httpcallback.BaseRequestHandler;

import java.io.File;

import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A GIF search through the request layer, against the GIF service stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GifSearchRequestTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private GifStandInServer server;

    /**
     * Stays null until onResponse runs; awaitAnswer waits on it and on failed.
     */
    private Object body;
    private int bodyId;
    private Request failed;

    private final BaseRequestHandler handler = new BaseRequestHandler() {
        @Override
        public void onResponse(Object response, int id) {
            body = response;
            bodyId = id;
        }

        @Override
        public void onError(Request request, Exception e, int id) {
            failed = request;
        }
    };

    @Before
    public void startService() throws Exception {
        server = new GifStandInServer(new File(GifStandInServer.DEFAULT_CATALOGUE));
        // Port 0 asks the system for any free port, and start returns the port actually bound,
        // which goes into the base URL.
        int port = server.start(0);
        // commit writes synchronously, so the base URL is stored before the first request reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(GifServiceUrls.PREF_BASE_URL, "http://127.0.0.1:" + port).commit();
    }

    @After
    public void stopService() {
        server.stop();
    }

    private void awaitAnswer() throws InterruptedException {
        // Waits at most 100 × 50 ms, which is 5 seconds, and stops early once either field is set;
        // on timeout the null checks below fail with their messages.
        for (int i = 0; i < 100 && body == null && failed == null; i++) {
            Thread.sleep(50);
            // Idling the main looper lets results posted to it reach the handler.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void searchHandsTheFilteredPageToTheHandler() throws Exception {
        // The offset parameter is appended to the built search URL; the assertions below expect a
        // page counting one GIF whose fixed-height URL ends in /media/dog.gif.
        String url = GifServiceUrls.search(context, "cute", 1) + "&offset=1";
        // run is called on the test thread, and the id 7 must come back unchanged in onResponse.
        new GifActionListener.GifSearchRequest(url, handler, 7).run();
        awaitAnswer();

        assertNotNull("no answer", body);
        assertEquals(7, bodyId);
        // The body is a JSON string, parsed here with Gson into the response model.
        GifResponse response = new Gson().fromJson((String) body, GifResponse.class);
        assertEquals(1, response.getPagination().getCount());
        String gifUrl = response.getData().get(0).getImages().getFixed_height().getUrl();
        assertTrue(gifUrl, gifUrl.endsWith("/media/dog.gif"));
    }

    @Test
    public void failedRequestReachesTheRequestErrorHook() throws Exception {
        // The server does not serve this path, so the request must end in onError carrying this
        // same URL.
        String url = GifServiceUrls.getBaseUrl(context) + "/v1/gifs/unknown";
        new GifActionListener.GifSearchRequest(url, handler, 1).run();
        awaitAnswer();

        assertNotNull("no error", failed);
        assertEquals(url, failed.url().toString());
    }
}
