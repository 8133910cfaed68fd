/*
 * Hosts the DebugSettings fragment on its own in a PreferenceActivity titled for debug settings.
 */
package com.android.inputmethod.latin.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.android.inputmethod.latin.utils.FragmentValidator;
import com.fenvilin.keyboard.R;

public final class DebugSettingsActivity extends PreferenceActivity {
    private static final String fragmentName = DebugSettings.class.getName();

    /**
     * Every read of the intent carries the fragment and no-headers extras, so the activity opens
     * straight into DebugSettings with no header list.
     */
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
        setTitle(R.string.english_ime_debug_settings);
    }

    /**
     * Fragment names are accepted exactly as FragmentValidator decides.
     */
    @Override
    public boolean isValidFragment(final String fragmentName) {
        return FragmentValidator.isValidFragment(fragmentName);
    }
}
