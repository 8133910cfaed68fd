package com.android.inputmethod.latin.settings;

import app.resources.PrefUtils;

/**
 * The keyboard's settings, read from the default preferences.
 */
public class LatinSettings {
    private static LatinSettings sInstance;

    public static synchronized LatinSettings getInstance() {
        if (sInstance == null) {
            sInstance = new LatinSettings();
        }
        return sInstance;
    }

    /** The chosen key-press sound (KEY_SOUND): a DaltaLin sound name, or "" for the default tick. */
    public String getSoundKey() {
        return PrefUtils.getStringPref("KEY_SOUND", "");
    }

    /** The settings as they are stored now. */
    public SettingsValues getCurrent() {
        return new SettingsValues();
    }
}
