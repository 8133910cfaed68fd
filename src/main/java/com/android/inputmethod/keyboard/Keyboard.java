package com.android.inputmethod.keyboard;

import java.util.Collections;
import java.util.List;

/**
 * A laid-out keyboard: its keys with their positions and its size in pixels.
 */
public class Keyboard {
    private final int mWidth;
    private final int mHeight;
    private final List<KeyboardStates> mKeys;
    /** The editor's input mode the keyboard was made for (3: instant messaging, no enter label). */
    private int mMode;

    public Keyboard(int width, int height, List<KeyboardStates> keys) {
        mWidth = width;
        mHeight = height;
        mKeys = Collections.unmodifiableList(keys);
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public List<KeyboardStates> getKeys() {
        return mKeys;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }
}
