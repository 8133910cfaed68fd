/*
 * Logs one Umeng MobclickAgent analytics event, named for ad-notification cancellation, each time
 * this receiver gets any broadcast.
 */
package com.android.inputmethod.latin.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;

public class AdNotificationCancelReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context,Intent intent) {
        MobclickAgent.onEvent(context, "ad_notification_cancel_times");
    }
}
