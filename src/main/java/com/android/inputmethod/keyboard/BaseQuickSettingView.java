package com.android.inputmethod.keyboard;

import android.widget.LinearLayout;

import app.theme.ThemeManager;

import com.android.inputmethod.latin.LatinIME;

/**
 * A quick-setting page (such as the clipboard) shown in the keyboard's panel area.
 */
public abstract class BaseQuickSettingView extends LinearLayout {
    protected final LatinIME context;
    protected final KeyboardSettings keyboardView;

    public BaseQuickSettingView(LatinIME ime, KeyboardSettings keyboardSettings) {
        super(ime);
        context = ime;
        keyboardView = keyboardSettings;
        setOrientation(VERTICAL);
    }

    /** Draws the page on the keyboard background of the theme. */
    public void applyTheme(ThemeManager theme, boolean vkChange) {
        setBackgroundDrawable(theme.getDrawable("kb_bg"));
    }

    /**
     * A key of the keyboard row shown with the page was pressed; true when the page used it.
     */
    public boolean onTextKey(CharSequence text) {
        return false;
    }
}
