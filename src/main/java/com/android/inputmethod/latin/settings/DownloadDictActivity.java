/*
 * Opens an app store page for a package named in the launching intent. When no package is given,
 * it shows a toast and cancels the notification that launched it. It can also log an analytics
 * event named by the intent. It finishes inside onCreate on every path, so it never shows a screen
 * of its own.
 */
package com.android.inputmethod.latin.settings;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import app.resources.AppStoreHelper;

import com.fenvilin.keyboard.R;
import com.umeng.analytics.MobclickAgent;

public class DownloadDictActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            String downloadPackageName = intent.getStringExtra("packname");
            boolean needStatics = intent.getBooleanExtra("need_statistics", false);
            // The event is logged only when need_statistics is true, and its name comes from
            // event_name.
            if (needStatics) {
                String eventId = intent.getStringExtra("event_name");
                MobclickAgent.onEvent(this, eventId);
            }
            // The notification id defaults to 0 when the extra is absent.
            int notificationId = intent.getIntExtra("id", 0);

            if (TextUtils.isEmpty(downloadPackageName)) {
                Toast.makeText(getApplicationContext(), R.string.dictionary_notify, Toast.LENGTH_LONG).show();
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notificationId);
            } else {
                Intent marketIntent = AppStoreHelper.getMarketIntent(getApplicationContext(),
                        downloadPackageName);
                // Nothing is launched when no store intent could be built.
                if (marketIntent != null) {
                    AppStoreHelper.startActivitySafely(this, marketIntent);
                }
            }
        }
        // Reached on every path, including a null intent.
        finish();
    }
}
