/*
 * The keyboard's settings, as the system opens them from its list of keyboards (method.xml names
 * this activity): hosts SettingsFragment on its own, as DebugSettingsActivity hosts DebugSettings.
 */
package com.android.inputmethod.latin.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.android.inputmethod.latin.utils.FragmentValidator;
import com.fenvilin.keyboard.R;

public final class SettingsActivity extends PreferenceActivity {
    private static final String fragmentName = SettingsFragment.class.getName();

    @Override
    public Intent getIntent() {
        final Intent intent = super.getIntent();
        intent.putExtra(EXTRA_SHOW_FRAGMENT, fragmentName);
        intent.putExtra(EXTRA_NO_HEADERS, true);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedState) {
        super.onCreate(savedState);
        setTitle(R.string.setting);
    }

    @Override
    public boolean isValidFragment(final String fragmentName) {
        return FragmentValidator.isValidFragment(fragmentName);
    }
}
