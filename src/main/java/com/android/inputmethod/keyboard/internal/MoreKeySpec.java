package com.android.inputmethod.keyboard.internal;

/**
 * One entry of a key's more keys: the label shown, the code sent, and the text sent instead when
 * the code is the output-text code (-4).
 */
public class MoreKeySpec {
    public final String mLabel;
    public final int mCode;
    public final String mOutputText;

    public MoreKeySpec(String label, int code, String outputText) {
        mLabel = label;
        mCode = code;
        mOutputText = outputText;
    }
}
