package com.android.inputmethod.latin.utils;

import android.view.inputmethod.InputMethodSubtype;

/**
 * Builds keyboard subtypes for a locale and a keyboard layout ("zz" is the no-language locale).
 */
public class SubtypeFactory {

    public static InputMethodSubtype createSubtype(String locale, String layoutName) {
        return new InputMethodSubtype.InputMethodSubtypeBuilder()
                .setSubtypeLocale(locale)
                .setSubtypeMode("keyboard")
                .setSubtypeExtraValue(SubtypeUtils.KEYBOARD_LAYOUT_SET + "=" + layoutName + ",AsciiCapable")
                .setIsAsciiCapable(true)
                .build();
    }
}
