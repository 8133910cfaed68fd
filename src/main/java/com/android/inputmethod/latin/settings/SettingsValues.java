package com.android.inputmethod.latin.settings;

import app.resources.PrefUtils;

/**
 * The keyboard settings as read from the preferences at one moment.
 */
public class SettingsValues {
    /** Volume of the key-press sounds: full while key sound is on ("sound_on"), else silent. */
    public final float mDaltaLinVolume;

    SettingsValues() {
        mDaltaLinVolume = PrefUtils.getBooleanPref("sound_on", true) ? 1.0f : 0f;
    }
}
