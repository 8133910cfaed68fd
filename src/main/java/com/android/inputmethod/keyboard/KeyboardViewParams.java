package com.android.inputmethod.keyboard;

/**
 * Geometry a panel shown in the keyboard area takes from the keyboard: its size and the height of
 * the bar above the keys, which panel content stays below.
 */
public class KeyboardViewParams {
    public final int width;
    public final int height;
    public final int topBarHeight;

    public KeyboardViewParams(int width, int height, int topBarHeight) {
        this.width = width;
        this.height = height;
        this.topBarHeight = topBarHeight;
    }
}
