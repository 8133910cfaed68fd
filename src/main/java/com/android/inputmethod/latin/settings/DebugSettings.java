/*
 * Builds the debug preference screen from an XML resource and turns app logging on or off whenever
 * the debug-mode switch changes.
 */
package com.android.inputmethod.latin.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.fenvilin.keyboard.R;

import app.log.DebugLog;

/**
 * The debug switches of the keyboard.
 */
public class DebugSettings extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_screen_debug);
        // Returning true lets the preference save the new value; the Boolean cast needs this
        // preference to report a boolean.
        findPreference("pref_debug_mode").setOnPreferenceChangeListener((preference, newValue) -> {
            DebugLog.setLogEnabled((Boolean) newValue);
            return true;
        });
    }
}
