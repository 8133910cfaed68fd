package com.android.inputmethod.latin;

import com.android.inputmethod.latin.settings.SettingsValues;

/**
 * The way from the settings screens to the running keyboard service: LatinIME attaches itself
 * while it runs, and a changed setting reaches it through onSettingsChanged.
 */
public class ChannelUtils {
    private static final ChannelUtils INSTANCE = new ChannelUtils();

    private LatinIME mIme;

    public static ChannelUtils getInstance() {
        return INSTANCE;
    }

    void attach(LatinIME ime) {
        mIme = ime;
    }

    void detach(LatinIME ime) {
        if (mIme == ime) {
            mIme = null;
        }
    }

    /** Reloads the settings and the theme of the running keyboard; nothing if none runs. */
    public void onSettingsChanged(SettingsValues values) {
        if (mIme != null) {
            mIme.onSettingsChanged();
        }
    }
}
