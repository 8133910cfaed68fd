package com.android.inputmethod.keyboard;

import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.LatinIME;
import com.ixlefen.setting.SettingsHelper;

/**
 * The running keyboard's input view: the keys' area and the panel area above it. LatinIME creates
 * it with the input view; getInstance() is null while no input view exists. Panels (quick
 * settings, emoji, bubble...) are opened in the panel area and closed back to the keys.
 */
public class KeyboardSettings {
    /** Whether the in-keyboard translate tutorial was shown in this process. */
    public static boolean translateTutorialShown;

    private static KeyboardSettings sInstance;

    private final LatinIME mIme;
    private final View mInputRoot;
    private final ViewGroup mPanelContainer;
    private final ViewGroup mKeyboardContainer;

    public KeyboardSettings(LatinIME ime, View inputRoot, ViewGroup panelContainer, ViewGroup keyboardContainer) {
        mIme = ime;
        mInputRoot = inputRoot;
        mPanelContainer = panelContainer;
        mKeyboardContainer = keyboardContainer;
        sInstance = this;
    }

    public static KeyboardSettings getInstance() {
        return sInstance;
    }

    /** Padding around the keys as the user set it: left, top, right, bottom (px). */
    public int[] getPadding() {
        return new int[]{SettingsHelper.getPaddingLeft(mIme), 0,
                SettingsHelper.getPaddingRight(mIme), SettingsHelper.getPaddingBottom(mIme)};
    }

    public View getInputRootView() {
        return mInputRoot;
    }

    /** Shows a panel in place of the keys. */
    public void showPanel(View panel) {
        mPanelContainer.removeAllViews();
        mPanelContainer.addView(panel);
        mPanelContainer.setVisibility(View.VISIBLE);
        mKeyboardContainer.setVisibility(View.GONE);
    }

    /** Closes the open panel and shows the keys again. */
    public void switchToKeyboard() {
        mPanelContainer.removeAllViews();
        mPanelContainer.setVisibility(View.GONE);
        mKeyboardContainer.setVisibility(View.VISIBLE);
    }
}
