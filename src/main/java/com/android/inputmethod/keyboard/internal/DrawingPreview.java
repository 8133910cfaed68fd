package com.android.inputmethod.keyboard.internal;

import android.graphics.Canvas;

/**
 * Something drawn above the keys by PreviewPlacerView (a key preview, a gesture trail).
 */
public interface DrawingPreview {
    /** The keyboard view's offset in the placer view and its size. */
    void setPosition(int[] offsets, int width, int height);

    void onDetachFromWindow();

    /** Draws in the keyboard view's coordinates. */
    void drawPreview(Canvas canvas);
}
