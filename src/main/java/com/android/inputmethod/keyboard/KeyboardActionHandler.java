package com.android.inputmethod.keyboard;

/**
 * Receives the output of keys that are not on the main keyboard view (more-keys wheel, emoji
 * panels). LatinIME implements it and commits the text into the editor.
 */
public interface KeyboardActionHandler {
    void onTextInput(String text);
}
