package com.android.inputmethod.keyboard;

import android.view.View;
import android.widget.FrameLayout;

import app.theme.ThemeManager;

import com.android.inputmethod.latin.LatinIME;

/**
 * A panel shown in the keyboard area (such as the IM bubble), drawn on the keyboard background.
 */
public abstract class BubblePanelView extends FrameLayout {
    protected final LatinIME imeService;
    protected final KeyboardViewParams viewParams;
    protected final ShareFeatureHelper shareFeatureHelper;

    public BubblePanelView(LatinIME ime, KeyboardViewParams params) {
        super(ime);
        imeService = ime;
        viewParams = params;
        shareFeatureHelper = new ShareFeatureHelper(this);
    }

    /** Keeps the panel content below the bar above the keys. */
    protected void setContentViewPaddingTop(View content) {
        content.setPadding(content.getPaddingLeft(), viewParams.topBarHeight,
                content.getPaddingRight(), content.getPaddingBottom());
    }

    public void applyTheme(ThemeManager theme, boolean vkChange) {
        setBackgroundDrawable(theme.getDrawable("kb_bg"));
    }
}
