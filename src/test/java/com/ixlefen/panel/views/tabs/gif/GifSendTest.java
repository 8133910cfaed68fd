/*
 * Checks that committing a cached GIF whose file name has no .gif suffix shares a renamed copy:
 * the catalogue's cat.gif is copied into the keyboard service's cache as a1b2c3.0 and passed to
 * NetworkUtils.commitFile. The test then checks the started ACTION_SEND intent's type, the
 * stream's file name and the size of the copy under gifCache.
 */
package com.ixlefen.panel.views.tabs.gif;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import com.android.inputmethod.latin.LatinIME;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GifSendTest {
    @Test
    public void downloadWithoutExtensionIsSharedAsGifCopy() throws Exception {
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        File src = new File(ime.getCacheDir(), "a1b2c3.0");
        Files.copy(new File("stubs/gifservice/catalogue/cat.gif").toPath(), src.toPath());
        assertTrue(NetworkUtils.commitFile(ime, 2, src.getPath()));
        Intent sent = shadowOf(ime.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/gif", sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("a1b2c3.0.gif", stream.getLastPathSegment());
        File copy = new File(new File(ime.getExternalFilesDir(""), "gifCache"), "a1b2c3.0.gif");
        // Equal lengths show that the whole download was copied into gifCache under the .gif name.
        assertEquals(src.length(), copy.length());
    }
}
