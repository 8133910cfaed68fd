/*
 * Exercises GifDecoder2 directly. A sticker GIF read from the app's raw resources must decode with
 * STATUS_OK, give a first frame 16 px wide with a 200 ms delay, and stop advancing once stop is
 * called. Bytes that are not a GIF must leave the decoder in STATUS_FORMAT_ERROR with no frame to
 * advance to.
 */
package com.ixlefen.panel.views.tabs.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenvilin.keyboard.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The sticker preview decodes a sticker GIF frame by frame. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GifDecoder2Test {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void stickerFramesPlayUntilStopped() throws Exception {
        GifDecoder2 decoder = new GifDecoder2();
        // The resource stream is closed before any frame is taken, so read must have taken in
        // everything the later calls use.
        try (InputStream in = context.getResources().openRawResource(R.drawable.sticker_1)) {
            assertEquals(GifDecoder2.STATUS_OK, decoder.read(in));
        }
        assertTrue(decoder.advance());
        Bitmap frame = decoder.getNextFrame();
        assertEquals(16, frame.getWidth());
        assertEquals(200, decoder.getNextDelay());
        decoder.stop();
        assertFalse(decoder.advance());
    }

    @Test
    public void notAGifIsAFormatError() {
        GifDecoder2 decoder = new GifDecoder2();
        // The status returned by read is ignored here; getStatus must report the same failure
        // afterwards.
        decoder.read(new ByteArrayInputStream("not a gif".getBytes()));
        assertEquals(GifDecoder2.STATUS_FORMAT_ERROR, decoder.getStatus());
        assertFalse(decoder.advance());
    }
}
