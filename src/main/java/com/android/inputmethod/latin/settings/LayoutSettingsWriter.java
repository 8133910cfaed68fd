package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodSubtype;

import com.app.application.MainApp;

/**
 * Stores the keyboard layout the user chose for a subtype's locale, in the default preferences
 * under "keyboard_layout_<locale>". SubtypeUtils.getLayoutKey reads it back, so the keyboard and
 * the settings screens see the chosen layout.
 */
public class LayoutSettingsWriter {
    private static final String PREFIX = "keyboard_layout_";

    public static void writeLayout(Context context, InputMethodSubtype subtype, String layout) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREFIX + subtype.getLocale(), layout).apply();
    }

    /** The chosen layout for the subtype's locale, or null; "zz" subtypes have no choice. */
    public static String readLayout(InputMethodSubtype subtype) {
        if ("zz".equals(subtype.getLocale())) {
            return null;
        }
        return PreferenceManager.getDefaultSharedPreferences(MainApp.getContext())
                .getString(PREFIX + subtype.getLocale(), null);
    }
}
