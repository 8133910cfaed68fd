package com.android.inputmethod.latin.settings;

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

    /** The settings as they are stored now. */
    public SettingsValues getCurrent() {
        return new SettingsValues();
    }
}
