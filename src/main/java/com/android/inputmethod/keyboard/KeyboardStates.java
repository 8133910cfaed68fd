package com.android.inputmethod.keyboard;

import android.graphics.drawable.Drawable;

import com.android.inputmethod.keyboard.internal.MoreKeySpec;
import com.lantavel.anims.KeyAnimNode;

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

    private final int mCode;
    private final String mLabel;
    private final int mX;
    private final int mY;
    private final int mWidth;
    private final int mHeight;
    private boolean mPressed;
    private Drawable mIcon;
    private MoreKeySpec[] mMoreKeys;

    /** Background type of a normal (letter) key; every key here is drawn as one. */
    public static final int BACKGROUND_TYPE_NORMAL = 1;
    /** The theme's own animation of this key (raw anim_keys_<animIndex>, used when >= 100). */
    public int animIndex;
    public boolean hasOwnAnim;
    /** The animated node over this key while an animated theme runs; KeyAnimNode sets it. */
    public KeyAnimNode animNode;

    public KeyboardStates(int code, String label, int x, int y, int width, int height) {
        mCode = code;
        mLabel = label;
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
    }

    public int getCode() {
        return mCode;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /** Distance (px) from the point to this key's rectangle; 0 inside it. */
    float distanceTo(int x, int y) {
        int dx = x < mX ? mX - x : (x >= mX + mWidth ? x - (mX + mWidth - 1) : 0);
        int dy = y < mY ? mY - y : (y >= mY + mHeight ? y - (mY + mHeight - 1) : 0);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public int getBackgroundType() {
        return BACKGROUND_TYPE_NORMAL;
    }

    /** The keys offered on a long press (the more-keys wheel), or null. */
    public MoreKeySpec[] getMoreKeys() {
        return mMoreKeys;
    }

    public void setMoreKeys(MoreKeySpec[] moreKeys) {
        mMoreKeys = moreKeys;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    /** The key's icon drawn at the given alpha, or null for a key without one. */
    public Drawable getIcon(int alpha) {
        if (mIcon != null) {
            mIcon.setAlpha(alpha);
        }
        return mIcon;
    }

    public void onPressed() {
        mPressed = true;
    }

    public void onReleased() {
        mPressed = false;
    }

    /** The state set the key background is drawn with: a letter key, pressed or not. */
    public int[] getCurrentDrawableState() {
        return mPressed ? STATE_ENABLED_PRESSED : STATE_ENABLED;
    }
}
