package com.android.inputmethod.latin.utils;

import android.text.TextUtils;
import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.latin.settings.LayoutSettingsWriter;

import java.util.Locale;

/**
 * Reads keyboard subtypes: their locale, label and keyboard layout. A subtype names its layout in
 * the "KeyboardLayoutSet" extra value; a layout chosen in the settings (LayoutSettingsWriter)
 * takes its place.
 */
public class SubtypeUtils {
    public static final String KEYBOARD_LAYOUT_SET = "KeyboardLayoutSet";

    private static final String[] LAYOUT_NAMES = {"qwerty", "qwertz", "azerty", "dvorak", "colemak", "pcqwerty"};
    private static final String[] LAYOUT_LABELS = {"QWERTY", "QWERTZ", "AZERTY", "Dvorak", "Colemak", "PC"};

    public static String[] getLayoutNames() {
        return LAYOUT_NAMES.clone();
    }

    public static Locale getSubtypeLocale(InputMethodSubtype subtype) {
        return LocaleUtils.constructLocaleFromString(subtype.getLocale());
    }

    /** The locale's display name, e.g. "English (United States)". */
    public static String getSubtypeLabel(InputMethodSubtype subtype) {
        return getSubtypeLocale(subtype).getDisplayName();
    }

    /** The layout of the subtype, the one chosen in the settings if any. */
    public static String getLayoutKey(InputMethodSubtype subtype) {
        String chosen = LayoutSettingsWriter.readLayout(subtype);
        return chosen != null ? chosen : subtype.getExtraValueOf(KEYBOARD_LAYOUT_SET);
    }

    public static String getLayoutName(InputMethodSubtype subtype) {
        return getLayoutKey(subtype);
    }

    /** The display label of a layout key, or null for an unknown or missing key. */
    public static String toDisplayLabel(String layoutKey) {
        for (int i = 0; i < LAYOUT_NAMES.length; i++) {
            if (TextUtils.equals(LAYOUT_NAMES[i], layoutKey)) {
                return LAYOUT_LABELS[i];
            }
        }
        return null;
    }

    /** The display label of the subtype's layout; the key itself when it has no label. */
    public static String getLayoutLabel(InputMethodSubtype subtype) {
        String key = getLayoutKey(subtype);
        String label = toDisplayLabel(key);
        return label != null ? label : key;
    }
}
