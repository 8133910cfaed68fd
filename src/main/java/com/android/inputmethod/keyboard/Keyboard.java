package com.android.inputmethod.keyboard;

import android.content.Context;

import app.resources.PrefUtils;

import com.android.inputmethod.keyboard.internal.MoreKeySpec;
import com.android.inputmethod.latin.LatinIME;
import com.fenvilin.keyboard.R;

import java.util.ArrayList;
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

    /**
     * Lays out a layout's letter rows (R.array.keyboard_rows_<layout>, qwerty when it has none)
     * over the size given, ten key widths to a row: shift and delete around the last letter row,
     * then comma, space, period and enter. Letters of R.array.keyboard_more_keys get their more keys.
     */
    public static Keyboard build(Context context, String layout, int width, int height) {
        int rowsId = PrefUtils.getIdentifier2(context, "keyboard_rows_" + layout, "array");
        String[] rows = context.getResources().getStringArray(rowsId > 0 ? rowsId : R.array.keyboard_rows_qwerty);
        String[] moreKeys = context.getResources().getStringArray(R.array.keyboard_more_keys);
        float unit = width / 10f;
        int rowHeight = height / (rows.length + 1);
        List<KeyboardStates> keys = new ArrayList<>();
        for (int r = 0; r < rows.length; r++) {
            boolean last = r == rows.length - 1;
            float x = (10 - rows[r].length() - (last ? 3 : 0)) * unit / 2;
            int y = r * rowHeight;
            if (last) {
                x = addKey(keys, LatinIME.CODE_SHIFT, "\u21e7", x, y, unit * 1.5f, rowHeight);
            }
            for (char c : rows[r].toCharArray()) {
                KeyboardStates key = new KeyboardStates(c, String.valueOf(c), (int) x, y, (int) unit, rowHeight);
                for (String more : moreKeys) {
                    if (more.charAt(0) == c) {
                        MoreKeySpec[] specs = new MoreKeySpec[more.length() - 1];
                        for (int i = 1; i < more.length(); i++) {
                            specs[i - 1] = new MoreKeySpec(more.substring(i, i + 1), more.charAt(i), null);
                        }
                        key.setMoreKeys(specs);
                    }
                }
                keys.add(key);
                x += unit;
            }
            if (last) {
                addKey(keys, LatinIME.CODE_DELETE, "\u232b", x, y, unit * 1.5f, rowHeight);
            }
        }
        int y = rows.length * rowHeight;
        float x = addKey(keys, ',', ",", 0, y, unit * 1.5f, rowHeight);
        x = addKey(keys, LatinIME.CODE_SPACE, " ", x, y, unit * 5, rowHeight);
        x = addKey(keys, '.', ".", x, y, unit * 1.5f, rowHeight);
        addKey(keys, LatinIME.CODE_ENTER, "\u23ce", x, y, unit * 2, rowHeight);
        return new Keyboard(width, height, keys);
    }

    /** Adds a key at x and returns where the next key starts. */
    private static float addKey(List<KeyboardStates> keys, int code, String label, float x, int y, float keyWidth, int height) {
        keys.add(new KeyboardStates(code, label, (int) x, y, (int) keyWidth, height));
        return x + keyWidth;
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
