package com.android.inputmethod.keyboard;

/**
 * A key of the keyboard, and the drawable state sets its background is drawn with. Letter keys
 * are drawn enabled, function keys "single", space with the plain normal/pressed sets, and
 * checkable function keys (shift) with the FUNC sets.
 */
public class KeyboardStates {
    public static final int[] STATE_NORMAL = {};
    public static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    public static final int[] STATE_ENABLED = {android.R.attr.state_enabled};
    public static final int[] STATE_ENABLED_PRESSED = {android.R.attr.state_enabled, android.R.attr.state_pressed};
    public static final int[] STATE_SINGLE_ENABLED = {android.R.attr.state_enabled, android.R.attr.state_single};
    public static final int[] STATE_SINGLE_PRESSED = {android.R.attr.state_single, android.R.attr.state_pressed};
    public static final int[] STATE_FUNC_NORMAL = {android.R.attr.state_enabled, android.R.attr.state_checkable};
    public static final int[] STATE_FUNC_PRESSED = {android.R.attr.state_enabled, android.R.attr.state_pressed, android.R.attr.state_checkable};
    public static final int[] STATE_FUNC_NORMAL_ALT = {android.R.attr.state_enabled, android.R.attr.state_checkable, android.R.attr.state_checked};
    public static final int[] STATE_FUNC_ALT = {android.R.attr.state_enabled, android.R.attr.state_pressed, android.R.attr.state_checkable, android.R.attr.state_checked};

    /** Whether the current theme draws keys with gaps between them; set by ThemeManager. */
    public static boolean hasKeyGap;

    private boolean mPressed;

    public void onPressed() {
        mPressed = true;
    }

    public void onReleased() {
        mPressed = false;
    }

    public boolean isPressed() {
        return mPressed;
    }
}
