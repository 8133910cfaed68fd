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

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DictDownloadTest {

    @Test
    public void completedDownloadIsExtractedAndAnnounced() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File archive = new File(app.getCacheDir(), "en_us.7z");
        try (SevenZOutputFile out = new SevenZOutputFile(archive)) {
            SevenZArchiveEntry entry = out.createArchiveEntry(new File("main_en_us.dict"), "main_en_us.dict");
            out.putArchiveEntry(entry);
            out.write("dictionary".getBytes(StandardCharsets.UTF_8));
            out.closeArchiveEntry();
        }
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(new DownloadManager.Request(Uri.parse("http://other.example/file")));
        long id = dm.enqueue(new DownloadManager.Request(Uri.parse(NetworkUtils.getDictBaseUrl() + "en_us.7z"))
                .setDestinationUri(Uri.fromFile(archive)).setTitle("English").setDescription("Dictionary"));
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);

        final String[] announced = {null};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced[0] = intent.getStringExtra("EXTRA_LOCALE");
            }
        }, new IntentFilter("ACTION_DICT_DOWNLOADED_AND_DECOMPRESSED"));

        new DictDownloadReceiver().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        File dict = new File(DownloadUtils.getDictDir(app), "main_en_us.dict");
        assertTrue(dict.exists());
        assertEquals("dictionary", new String(Files.readAllBytes(dict.toPath()), StandardCharsets.UTF_8));
        assertEquals("en_us", announced[0]);
    }
}
