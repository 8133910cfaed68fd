/*
 * Checks that the preview placer hands each registered preview the keyboard's origin and size, and
 * draws it translated by that origin. A recording preview stores what it is given and, when drawn,
 * reads the translation back out of the canvas matrix; the test sends one position, draws into a
 * bitmap and compares both.
 */
package com.android.inputmethod.keyboard.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode gives a real canvas whose matrix holds the translation set before drawing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewPlacerViewTest {

    private static class RecordingPreview implements DrawingPreview {
        int[] origin;
        int width;
        /**
         * NaN until drawn, so a preview that is never drawn fails the position checks.
         */
        float drawnAtX = Float.NaN;
        float drawnAtY = Float.NaN;

        @Override
        public void setPosition(int[] originCoords, int width, int height) {
            // Cloned so later changes to the caller's array can't alter what was recorded.
            origin = originCoords.clone();
            this.width = width;
        }

        @Override
        public void drawPreview(Canvas canvas) {
            float[] values = new float[9];
            canvas.getMatrix().getValues(values);
            // In a 3x3 Android matrix, index 2 holds the x translation and index 5 the y
            // translation.
            drawnAtX = values[2];
            drawnAtY = values[5];
        }

        @Override
        public void onDetachFromWindow() {
        }
    }

    @Test
    public void previewsAreToldTheKeyboardPositionAndDrawnAtItsOffset() {
        PreviewPlacerView placer = new PreviewPlacerView(RuntimeEnvironment.getApplication(), null);
        RecordingPreview preview = new RecordingPreview();
        placer.addDrawListener(preview);

        // Origin (0, 120) with a 1080 by 600 keyboard; the bitmap below is 800 high, so 120 + 600
        // = 720 still fits.
        placer.notifyPositionChanged(new int[]{0, 120}, 1080, 600);
        placer.draw(new Canvas(Bitmap.createBitmap(1080, 800, Bitmap.Config.ARGB_8888)));

        assertArrayEquals(new int[]{0, 120}, preview.origin);
        assertEquals(1080, preview.width);
        assertEquals(0f, preview.drawnAtX, 0f);
        // Drawn at (0, 120), the same as the origin, so the placer translated the canvas by the
        // keyboard's position.
        assertEquals(120f, preview.drawnAtY, 0f);
    }
}
