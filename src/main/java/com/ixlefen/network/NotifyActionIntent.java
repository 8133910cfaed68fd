/*
 * Acts as a short-lived target for notification clicks. It dismisses the notification named by
 * EXTRA_ID and, when EXTRA_TYPE and EXTRA_ACTION ask for it, opens an app store page for
 * EXTRA_INFO and records an analytics event. It then finishes at once. The lifecycle callbacks
 * report resume and pause to the analytics agent.
 */
package com.ixlefen.network;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.resources.AppStoreHelper;

import com.umeng.analytics.MobclickAgent;

/**
 * 通知点击Activity
 */
public class NotifyActionIntent extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationManager notifyMgr = ((NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE));
        // A missing EXTRA_ID cancels the notification with id 0.
        notifyMgr.cancel(getIntent().getIntExtra("EXTRA_ID", 0));


        // Both default to -1, which matches no case, so an intent without them only cancels the
        // notification and finishes.
        int type = getIntent().getIntExtra("EXTRA_TYPE", -1);
        int action = getIntent().getIntExtra("EXTRA_ACTION", -1);

        switch (type) {
            // Type 1 opens the store through AppStoreHelper.launch and logs yes; any action other
            // than 2 logs no, while action 2 with no store or no intent logs nothing.
            case 1:
                if (action == 2) {
                    if (AppStoreHelper.isAppStoreAvailable(this)) {
                        Intent intent = AppStoreHelper.buildIntent(getApplicationContext(),
                                getIntent().getStringExtra("EXTRA_INFO"));
                        if (intent != null) {
                            MobclickAgent.onEvent(this, "click_notification_update", "yes");
                            AppStoreHelper.launch(this, intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }
                } else {
                    MobclickAgent.onEvent(this, "click_notification_update", "no");
                }
                break;
            // Types 2 and 3 start the store intent directly and log only after it starts; type 3
            // takes its event name from EXTRA_UM_EVENT and skips logging when that is empty.
            case 2:
                if (action == 2) {
                    if (AppStoreHelper.isAppStoreAvailable(this)) {
                        Intent intent = AppStoreHelper.buildIntent(getApplicationContext(),
                                getIntent().getStringExtra("EXTRA_INFO"));
                        if (intent != null) {
                            startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            MobclickAgent.onEvent(getApplicationContext(), "click_notification_update_bar");
                        }
                    }
                }
                break;
            case 3:
                if (action == 2) {
                    if (AppStoreHelper.isAppStoreAvailable(this)) {
                        Intent intent = AppStoreHelper.buildIntent(getApplicationContext(),
                                getIntent().getStringExtra("EXTRA_INFO"));
                        if (intent != null) {
                            startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            String um = getIntent().getStringExtra("EXTRA_UM_EVENT");
                            if (!TextUtils.isEmpty(um)) {
                                MobclickAgent.onEvent(getApplicationContext(), um);
                            }
                        }
                    }
                }
                break;
        }
        // finish runs on every path, so the activity never stays on screen after handling the
        // click.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
