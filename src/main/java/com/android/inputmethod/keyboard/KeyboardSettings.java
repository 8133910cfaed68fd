package com.android.inputmethod.keyboard;

import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.fenvilin.keyboard.R;
import com.ixlefen.panel.views.tabs.TabHost;
import com.ixlefen.setting.SettingsHelper;
import com.lantavel.anims.KeyAnimator;

/**
 * The running keyboard's input view: the keys' area and the panel area above it. LatinIME creates
 * it with the input view; getInstance() is null while no input view exists. Panels (quick
 * settings, emoji, bubble...) are opened in the panel area and closed back to the keys; as the
 * top TabHost it gives a panel (FaceView) its container and height.
 */
public class KeyboardSettings implements TabHost, KeyAnimator.KeyVisibilityListener {
    /** Whether the in-keyboard translate tutorial was shown in this process. */
    public static boolean translateTutorialShown;

    private static KeyboardSettings sInstance;

    private final LatinIME mIme;
    private final View mInputRoot;
    private final ViewGroup mPanelContainer;
    private final ViewGroup mKeyboardContainer;
    /** Shift state of the keys: 1 and 5 automatic shift, 3 caps lock, 0 off. */
    private int mShiftState;
    /** Whether swiping over the keys is on; a panel that scrolls turns it off while shown. */
    private boolean mSwipeEnabled = true;
    /** The glyph string shown on the tip key (R.string.ic_*), set by the panel shown. */
    private int mTipRes = R.string.ic_arrow_back;
    /** The panel's search box while the keys type into it (onPanelPause); null otherwise. */
    private InputConnection mSearchConnection;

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

    public KeyboardView getKeyboardView() {
        return (KeyboardView) mKeyboardContainer.findViewById(R.id.keyboard_view);
    }

    public int getShiftState() {
        return mShiftState;
    }

    public void setShiftState(int shiftState) {
        mShiftState = shiftState;
    }

    /** Redraws every key, e.g. when a theme animation hides or shows the key labels. */
    public void invalidateAllKeys() {
        KeyboardView view = getKeyboardView();
        if (view != null) {
            view.invalidate();
        }
    }

    /** An animated key's label or icon changed visibility: redraw that key. */
    @Override
    public void onKeyVisible(KeyboardStates key) {
        KeyboardView view = getKeyboardView();
        if (view != null) {
            view.invalidateKey(key);
        }
    }

    /** Shows a panel in place of the keys. */
    public void showPanel(View panel) {
        mPanelContainer.removeAllViews();
        mPanelContainer.addView(panel, ViewGroup.LayoutParams.MATCH_PARENT, getContentHeight());
        onPanelOpen();
    }

    /** Closes the open panel and shows the keys again. */
    public void switchToKeyboard() {
        mPanelContainer.removeAllViews();
        mSearchConnection = null;
        onPanelClose();
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    /** Shows this glyph (R.string.ic_*) on the tip key. */
    public void showTip(int stringRes) {
        mTipRes = stringRes;
    }

    /** Switches the running keyboard to this subtype, e.g. after its layout was chosen. */
    public void applySubtype(InputMethodSubtype subtype) {
        InputMethodManager imm = (InputMethodManager) mIme.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.setInputMethodAndSubtype(mIme.getWindow().getWindow().getAttributes().token,
                new ComponentName(mIme, LatinIME.class).flattenToShortString(), subtype);
    }

    @Override
    public ViewGroup getContentView() {
        return mPanelContainer;
    }

    /** Panels take the keys' place: the base keyboard height times the user's scale. */
    @Override
    public int getContentHeight() {
        return (int) (mIme.getResources().getDimension(R.dimen.keyboard_height)
                * SettingsHelper.getKeyboardHeight(mIme));
    }

    @Override
    public void onPanelOpen() {
        mPanelContainer.setVisibility(View.VISIBLE);
        mKeyboardContainer.setVisibility(View.GONE);
    }

    @Override
    public void onPanelClose() {
        mPanelContainer.setVisibility(View.GONE);
        mKeyboardContainer.setVisibility(View.VISIBLE);
    }

    /** A panel asks to go back to the keys. */
    @Override
    public void requestSwitch() {
        switchToKeyboard();
    }

    /** Where the keys type while a panel's search box takes them; null when they type in the editor. */
    public InputConnection getSearchConnection() {
        return mSearchConnection;
    }

    /** The panel comes back over the keys, as tall as the keys' area. */
    @Override
    public void onPanelResume() {
        mSearchConnection = null;
        mPanelContainer.getChildAt(0).getLayoutParams().height = getContentHeight();
        mPanelContainer.requestLayout();
        mKeyboardContainer.setVisibility(View.GONE);
    }

    /** The panel's search box (its header) takes the typed word: the keys show under the header. */
    @Override
    public void onPanelPause() {
        TextView searchBox = (TextView) mPanelContainer.findViewById(R.id.on_kb_search);
        mSearchConnection = searchBox.onCreateInputConnection(new EditorInfo());
        mPanelContainer.getChildAt(0).getLayoutParams().height =
                mIme.getResources().getDimensionPixelSize(R.dimen.emotions_tab_height);
        mPanelContainer.requestLayout();
        mKeyboardContainer.setVisibility(View.VISIBLE);
    }

    /** A panel searched for a word: its results show in place of the keys. */
    @Override
    public void filter(String keyword) {
        onPanelResume();
    }

    // The events below are for a panel's own tab pages; the top host has nothing to do for them.

    @Override
    public void onScrollChanged(int xOffset, int yOffset) {
    }

    @Override
    public void onTextChanged(String text) {
        mIme.onTextInput(text);
    }

    /** A panel's delete key deletes in the editor, once per press and again while held. */
    @Override
    public void onDeletePressed() {
        mIme.deleteBackward();
    }

    @Override
    public void onDeleteRepeat() {
        mIme.deleteBackward();
    }

    @Override
    public void onDeleteReleased() {
    }

    @Override
    public void setHeaderView(View view) {
    }

    @Override
    public void selectTab(int tab, int tabSource) {
    }

    @Override
    public void updateLoadingState() {
    }
}
