package com.android.inputmethod.latin.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.fenvilin.keyboard.R;

/**
 * The debug switches of the keyboard.
 */
public class DebugSettings extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_screen_debug);
    }
}
