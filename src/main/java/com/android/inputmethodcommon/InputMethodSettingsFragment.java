/*
 * onCreatePreferences builds a fresh screen holding only the header preference. Subclasses can
 * reach that header through getHeaderPreference. The list view gets a fixed id, so code can find
 * it by R.id.list.
 */
package com.android.inputmethodcommon;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fenvilin.keyboard.R;

/**
 * Base of the keyboard's preference screens: the screen starts with a header preference that
 * opens the system's input-language settings, and its list is a RecyclerView with id R.id.list.
 */
public abstract class InputMethodSettingsFragment extends PreferenceFragmentCompat {
    private Preference headerPreference;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The screen is built from the preference manager's context, so the header shares its
        // theme.
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getPreferenceManager().getContext());
        headerPreference = new Preference(screen.getContext());
        headerPreference.setTitle(R.string.select_input_languages);
        // The intent is started from the preference; NEW_TASK opens the system settings in a task
        // of their own.
        headerPreference.setIntent(new Intent(Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        screen.addPreference(headerPreference);
        setPreferenceScreen(screen);
    }

    /**
     * Null until onCreatePreferences has run.
     */
    public Preference getHeaderPreference() {
        return headerPreference;
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        RecyclerView recyclerView = super.onCreateRecyclerView(inflater, parent, savedInstanceState);
        // Replaces whatever id the support library gave the list with R.id.list.
        recyclerView.setId(R.id.list);
        return recyclerView;
    }
}
