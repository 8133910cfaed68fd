package com.android.inputmethod.latin;

/**
 * Code point helpers for text walked backwards.
 */
public final class CodePointUtils {
    private CodePointUtils() {
    }

    /**
     * Length in chars (1 or 2) of the code point that ends at index, or 0 when index is outside
     * the text.
     */
    public static int codePointSizeAt(CharSequence text, int index) {
        if (index < 0 || index >= text.length()) {
            return 0;
        }
        if (index > 0 && Character.isLowSurrogate(text.charAt(index))
                && Character.isHighSurrogate(text.charAt(index - 1))) {
            return 2;
        }
        return 1;
    }
}
