package com.android.inputmethod.keyboard.internal;

import android.graphics.Canvas;

/**
 * Something drawn over the keyboard by PreviewPlacerView (key previews, gesture trails). The
 * canvas is already translated to the keyboard's origin.
 */
public interface DrawingPreview {
    /** The keyboard moved or resized: its offset in the placer view {x, y}, width and height. */
    void setPosition(int[] originCoords, int width, int height);

    void drawPreview(Canvas canvas);

    /** The placer view left the window; drop anything tied to it. */
    void onDetachFromWindow();
}
