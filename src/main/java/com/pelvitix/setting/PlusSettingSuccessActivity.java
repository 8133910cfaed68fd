/*
 * Confirmation screen that shows one of two success icons, requests a native ad into its root
 * layout each time it resumes, and returns the setting name to the caller when closed. The ad slot
 * key comes from the launching intent, and the manager created in onCreate is recycled in
 * onDestroy.
 */
package com.pelvitix.setting;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.ads2.AdManager;
import app.log.DebugLog;

import com.fenvilin.keyboard.R;
import com.app.activity.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class PlusSettingSuccessActivity extends BaseActivity {

    private View adContainer;
    private AdManager adManager;
    private String adKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plus_setting_success);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
        }
        MobclickAgent.onEvent(this, "theme_setting_success_activity");

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.view_loading);
        // Tints the spinner white; SRC_IN keeps the drawable's shape and replaces its colour.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);

        adKey = getIntent().getStringExtra("ad_key_request_type_from");
        // A missing or empty extra falls back to the same full-screen native slot the launcher ad
        // screen uses.
        if (TextUtils.isEmpty(adKey)) {
            adKey = "STORE_SECOND_OPEN_FS_NATIVE";
        }

        ImageView settingSuccessITV = (ImageView) findViewById(R.id.plus_setting_success_iv);
        // A missing extra defaults to 1; any value other than 1 or 2 keeps the image set in the
        // layout.
        int plusType = getIntent().getIntExtra("plus_type", 1);
        switch (plusType) {
            case 1:
                settingSuccessITV.setImageResource(R.drawable.theme_setting_success_icon);
                break;
            case 2:
                settingSuccessITV.setImageResource(R.drawable.emoji_setting_success_icon);
                break;
        }
        initAdViews();
    }

    private void initAdViews() {
        adContainer = findViewById(R.id.parent_ll);

        adManager = new AdManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adManager != null && adContainer != null) {
            // Runs on every resume with force reload set, so each return to the screen issues a
            // new request.
            adManager.requestFor(adKey).setPreloadOnly(true)
                    .setForceReload(true).show(adContainer);
        }
    }

    @Override
    public void finish() {
        // Every close, including the home button, returns RESULT_OK with the setting name copied
        // from the launch intent, or null if it was absent.
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_SETTING_NAME", getIntent().getStringExtra("EXTRA_SETTING_NAME"));
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.verbose("onDestroy");

        if (adManager != null) {
            adManager.recycle();
            adManager = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
