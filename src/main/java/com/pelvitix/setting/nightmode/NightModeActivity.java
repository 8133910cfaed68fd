/*
 * Shows a NightModeFragment filling the content area, adding it only on a fresh start, because a
 * recreated activity gets the earlier fragment back from its fragment manager.
 */
package com.pelvitix.setting.nightmode;

import android.os.Bundle;

import com.app.activity.base.BaseActivity;

/** Hosts the night-mode settings. */
public class NightModeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new NightModeFragment())
                    .commit();
        }
    }
}
