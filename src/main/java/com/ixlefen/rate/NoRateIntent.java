/*
 * Cancels notification 1, finishes at once and logs a "no" answer for the notification_rate
 * analytics event.
 */
package com.ixlefen.rate;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

public class NoRateIntent extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RateIntent.cancelNotification(this, 1);
		finish();
		MobclickAgent.onEvent(this, "notification_rate", "no");
	}
}
