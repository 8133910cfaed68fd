/*
 * Hosts the height and font size settings screen and records an analytics event when created. It
 * forwards activity results to the fragment that registered itself through setFragment.
 */
package com.android.inputmethod.latin.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.fenvilin.keyboard.R;
import com.app.activity.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class SettingHeightFontSizeActivity extends BaseActivity {
    SettingHeightFontSizeFragment fragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_height_font_size);
        MobclickAgent.onEvent(this, "keyboard_height_and_font_size");
    }
    public void setFragment(SettingHeightFontSizeFragment fragment){
        this.fragment = fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before a fragment registers, or after onDestroy clears it, go only
        // to the superclass.
        if (fragment!=null)
            fragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        fragment = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled here: it finishes the activity and reports the item as
        // consumed.
        if (item.getItemId()!=android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }
}
