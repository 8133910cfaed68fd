/*
 * The String overload returns width 0 for null; the char[] overload measures the whole array.
 */
package com.android.inputmethod.latin.utils;

import android.graphics.Paint;

/**
 * Text width with a given paint.
 */
public class TextMeasureUtils {
    public static float measure(String text, Paint paint) {
        return text == null ? 0 : paint.measureText(text);
    }

    public static float measure(char[] text, Paint paint) {
        return paint.measureText(text, 0, text.length);
    }
}
