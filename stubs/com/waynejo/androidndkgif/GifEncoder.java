/*
 * Stand-in for com.waynejo:androidndkgif (GifEncoder), which is not served. Instead of the native
 * encoder it encodes with Glide 3.7's pure-Java AnimatedGifEncoder (served).
 */
package com.waynejo.androidndkgif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GifEncoder {

    public enum EncodingType {
        ENCODING_TYPE_SIMPLE_FAST,
        ENCODING_TYPE_FAST,
        ENCODING_TYPE_NORMAL_LOW_MEMORY,
        ENCODING_TYPE_STABLE_HIGH_MEMORY
    }

    private AnimatedGifEncoder encoder;
    private OutputStream out;
    private boolean dither;

    public void init(int width, int height, String path, EncodingType encodingType) throws FileNotFoundException {
        out = new BufferedOutputStream(new FileOutputStream(path));
        encoder = new AnimatedGifEncoder();
        encoder.setRepeat(0);
        // The sample interval of the colour quantiser: 1 is finest, 10 the library default.
        encoder.setQuality(encodingType == EncodingType.ENCODING_TYPE_SIMPLE_FAST ? 20 : dither ? 5 : 10);
        encoder.setSize(width, height);
        encoder.start(out);
    }

    public void setDither(boolean useDither) {
        dither = useDither;
    }

    public boolean encodeFrame(Bitmap bitmap, int delayMs) {
        if (encoder == null) {
            return false;
        }
        encoder.setDelay(delayMs);
        return encoder.addFrame(bitmap);
    }

    public void close() {
        if (encoder == null) {
            return;
        }
        encoder.finish();
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        encoder = null;
    }
}
