package com.android.inputmethod.latin.utils;

import java.util.Locale;

/**
 * Locale helpers for dictionary and subtype locale strings such as "en", "en_US" or "de_CH_x".
 */
public class LocaleUtils {

    /**
     * Builds a Locale from "language[_country[_variant]]"; further parts are ignored.
     */
    public static Locale constructLocaleFromString(String localeStr) {
        if (localeStr == null) {
            return null;
        }
        String[] parts = localeStr.split("_", 3);
        if (parts.length == 1) {
            return new Locale(parts[0]);
        } else if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0], parts[1], parts[2]);
    }
}
