/*
 * Preference screen listing portrait height, landscape height and font size. Clicking any of them
 * records an analytics event and opens KbAdjustActivity with a setting_type extra that names which
 * one to adjust. On creation it registers itself with its host activity so that results can be
 * forwarded back to it.
 */
package com.android.inputmethod.latin.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.inputmethodcommon.InputMethodSettingsFragment;
import com.fenvilin.keyboard.R;
import com.umeng.analytics.MobclickAgent;

import com.android.inputmethod.latin.settings.Divider;

public class SettingHeightFontSizeFragment extends InputMethodSettingsFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceClickListener{

    private Preference landscapeHeightPref,portraitHeightPref;
    private Preference fontSizePref;
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        ((SettingHeightFontSizeActivity)getActivity()).setFragment(this);
        Preference dialog = getHeaderPreference();
        if (dialog != null) {
            // Order 0 keeps the header preference ahead of the entries added from the resource.
            dialog.setOrder(0);
        }

        addPreferencesFromResource(R.xml.keyboard_height_font_size);
        portraitHeightPref = findPreference("setting_portrait_height");
        landscapeHeightPref = findPreference("setting_landscape_height");
        fontSizePref = findPreference("setting_font_size");
        // All three preferences must exist in keyboard_height_font_size, or these calls throw
        // NullPointerException.
        portraitHeightPref.setOnPreferenceClickListener(this);
        landscapeHeightPref.setOnPreferenceClickListener(this);
        fontSizePref.setOnPreferenceClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.addItemDecoration(new Divider.DividerBuilder(getActivity())
                .color(0xfff0f0f0).applyDefaults().build());
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(getActivity(), KbAdjustActivity.class);
        // Type is 1 for portrait height, 2 for landscape height and 3 for font size. An unmatched
        // key leaves 0 and still starts the activity.
        int type = 0;
        switch (preference.getKey()){
            case "setting_portrait_height":
                type = 1;
                MobclickAgent.onEvent(getActivity(), "keyboard_height_portrait_click");
                break;
            case "setting_landscape_height":
                type = 2;
                MobclickAgent.onEvent(getActivity(), "keyboard_height_landscape_click");
                break;
            case "setting_font_size":
                type=3;
                MobclickAgent.onEvent(getActivity(), "font_size_click");
                break;
        }
        intent.putExtra("setting_type", type);
        startActivity(intent);
        // Returning false reports the click as not handled, even though the activity was started.
        return false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }
}
