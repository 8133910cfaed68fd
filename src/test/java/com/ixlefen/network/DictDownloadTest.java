/*
 * Covers dictionary downloads. DictDownloadReceiver turns a finished DownloadManager entry into an
 * extracted dictionary file plus a local broadcast naming its locale, and
 * DictionarySettingsActivity shows each download's state in its rows. Archives are real 7z files
 * made with Commons Compress. DownloadManager is Robolectric's shadow, whose statuses are set by
 * hand, and the second test fetches its archive from a local DictServer named by the
 * server_dict_url preference.
 */
package com.ixlefen.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.android.inputmethod.dictionarypack.DictionarySettingsActivity;
import com.android.inputmethod.latin.settings.KeyboardLayoutPickerActivityTest;
import com.android.inputmethod.latin.utils.SubtypeFactory;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import standin.DictServer;

@RunWith(RobolectricTestRunner.class)
public class DictDownloadTest {

    @Test
    public void completedDownloadIsExtractedAndAnnounced() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The archive holds one entry, main_en_us.dict, containing the text dictionary. The
        // receiver must unpack it under that name into the dictionary folder.
        File archive = new File(app.getCacheDir(), "en_us.7z");
        try (SevenZOutputFile out = new SevenZOutputFile(archive)) {
            SevenZArchiveEntry entry = out.createArchiveEntry(new File("main_en_us.dict"), "main_en_us.dict");
            out.putArchiveEntry(entry);
            out.write("dictionary".getBytes(StandardCharsets.UTF_8));
            out.closeArchiveEntry();
        }
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The unrelated download takes the first id, which leaves the dictionary a later one. The
        // receiver must then find its entry by the id carried in the broadcast.
        dm.enqueue(new DownloadManager.Request(Uri.parse("http://other.example/file")));
        long id = dm.enqueue(new DownloadManager.Request(Uri.parse(NetworkUtils.getDictBaseUrl() + "en_us.7z"))
                .setDestinationUri(Uri.fromFile(archive)).setTitle("English").setDescription("Dictionary"));
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        // The shadow downloads nothing; setting the status is what the receiver reads as a
        // finished download.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);

        final String[] announced = {null};
        // Listens on LocalBroadcastManager and keeps the EXTRA_LOCALE sent with
        // ACTION_DICT_DOWNLOADED_AND_DECOMPRESSED. The announced locale, en_us, matches the
        // archive's name.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced[0] = intent.getStringExtra("EXTRA_LOCALE");
            }
        }, new IntentFilter("ACTION_DICT_DOWNLOADED_AND_DECOMPRESSED"));

        new DictDownloadReceiver().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Idling the main looper delivers the local broadcast, and any work the receiver posted,
        // before the file is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        File dict = new File(DownloadUtils.getDictDir(app), "main_en_us.dict");
        assertTrue(dict.exists());
        assertEquals("dictionary", new String(Files.readAllBytes(dict.toPath()), StandardCharsets.UTF_8));
        assertEquals("en_us", announced[0]);
    }

    @Test
    @Config(shadows = KeyboardLayoutPickerActivityTest.EnabledSubtypes.class)
    public void rowShowsAnEndedDownloadAndTheDictionaryFromTheServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The EnabledSubtypes shadow returns this static list, so row 0 is English (United
        // States).
        KeyboardLayoutPickerActivityTest.enabled = Collections.singletonList(SubtypeFactory.createSubtype("en_US", "qwerty"));
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo(app.getPackageName(), "com.android.inputmethod.latin.LatinIME", "Keyboard", null)));
        DictServer server = new DictServer(0).start();
        // UrlConfig.load reads server_dict_url, so it has to run after the commit and before the
        // screen builds its requests.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_dict_url", server.baseUrl()).commit();
        UrlConfig.load(app);
        DictionarySettingsActivity screen = Robolectric.setupActivity(DictionarySettingsActivity.class);
        // The row list is the first child of the content frame.
        ListView rows = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(new DownloadManager.Request(Uri.parse("http://other.example/file"))); // takes id 0, which no device gives

        // Clicking row 0 enqueues its download, and the row text gains " - Downloading…".
        rows.performItemClick(null, 0, 0); // this download fails
        assertEquals("English (United States) - Downloading…", rows.getAdapter().getItem(0));
        ShadowDownloadManager.ShadowRequest failed = shadowOf(shadowOf(dm).getRequest(lastDownloadId()));
        assertEquals("English (United States)", failed.getTitle());
        failed.setStatus(DownloadManager.STATUS_FAILED);
        // Notifying the downloads URI is how the screen hears of the change. After idling, the
        // failed row falls back to the bare name.
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("English (United States)", rows.getAdapter().getItem(0));

        rows.performItemClick(null, 0, 0); // this one brings the server's archive
        DownloadManager.Request request = shadowOf(dm).getRequest(lastDownloadId());
        File archive = new File(shadowOf(request).getDestination().getPath());
        // The shadow fetches nothing, so the archive is read from the request's URL on the server
        // and written to the request's destination before success is reported.
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, archive.toPath());
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Completion goes through DictDownloadReceiver, which extracts the archive; the row must
        // then read " - Downloaded".
        new DictDownloadReceiver().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, lastDownloadId()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        server.stop();
        assertEquals("English (United States) - Downloaded", rows.getAdapter().getItem(0));
    }

    /** The id the last enqueue returned. */
    private static long lastDownloadId() {
        // Reads the shadow's static queueCounter by reflection. The counter is shared, so every
        // enqueue in the test moves it.
        return ReflectionHelpers.getStaticField(ShadowDownloadManager.class, "queueCounter");
    }
}
