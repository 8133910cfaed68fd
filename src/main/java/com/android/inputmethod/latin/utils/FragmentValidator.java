/*
 * Checks a fragment name against an exact set of fully qualified class names; any other string,
 * including null, is refused.
 */
package com.android.inputmethod.latin.utils;

import com.android.inputmethod.latin.settings.DebugSettings;
import com.android.inputmethod.latin.settings.SettingsFragment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The settings fragments a PreferenceActivity may open by name.
 */
public class FragmentValidator {
    private static final Set<String> VALID = new HashSet<>(Arrays.asList(DebugSettings.class.getName(),
            SettingsFragment.class.getName()));

    public static boolean isValidFragment(String fragmentName) {
        return VALID.contains(fragmentName);
    }
}
