package com.android.inputmethod.keyboard;

/**
 * Receives the output of the keys (KeyboardView), the more-keys wheel and the emoji panels.
 * LatinIME implements it and commits the text into the editor.
 */
public interface KeyboardActionHandler {
    void onTextInput(String text);

    /** A key of the keyboard view was tapped: a character, or a LatinIME.CODE_* action. */
    void onCodeInput(int code);
}
