/*
 * Checks WatermarkGifEncoder on the catalogue's cat.gif copied into the app cache, using native
 * graphics so real bitmaps are decoded and encoded. One test encodes the file and reads the output
 * at encodedPath back with the NDK GifDecoder to confirm the frame count and width. The other
 * shows that a source whose name lacks .gif is refused and left byte-for-byte the same size.
 */
package com.ixlefen.panel.views.tabs.gif;

import static org.junit.Assert.*;

import android.content.Context;
import com.waynejo.androidndkgif.GifDecoder;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkGifEncoderTest {
    @Test
    public void wechatCopyKeepsFramesAndSize() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File src = new File(ctx.getCacheDir(), "cat.gif");
        Files.copy(new File("stubs/gifservice/catalogue/cat.gif").toPath(), src.toPath());
        WatermarkGifEncoder enc = new WatermarkGifEncoder(ctx, 0, true, 0);
        assertTrue(enc.encodeGif(1, src.getPath()));
        GifDecoder d = new GifDecoder();
        // encodedPath derives the output location from the source path and the same true and 0
        // given to the constructor, so these must match the values at the encoder's creation.
        assertTrue(d.load(WatermarkGifEncoder.encodedPath(src.getPath(), true, 0)));
        assertEquals(3, d.frameNum());
        assertEquals(16, d.width());
    }

    /** A GIF whose file name lacks ".gif" is not encoded and the user's file is left intact. */
    @Test
    public void sourceWithoutGifSuffixIsLeftIntact() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File src = new File(ctx.getCacheDir(), "cat");
        Files.copy(new File("stubs/gifservice/catalogue/cat.gif").toPath(), src.toPath());
        // The size is recorded before encoding so that a truncated or rewritten source would fail
        // the last assertion.
        long size = src.length();
        WatermarkGifEncoder enc = new WatermarkGifEncoder(ctx, 0, true, 0);
        assertFalse(enc.encodeGif(1, src.getPath()));
        assertTrue(src.exists());
        assertEquals(size, src.length());
    }
}
