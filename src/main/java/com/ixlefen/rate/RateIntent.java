/*
 * Handles the accepting tap on a rating notification by cancelling notification 1, finishing, then
 * launching the Intent passed in the JUMP_INTENT extra and logging "yes". The decline activity
 * reuses cancelNotification.
 */
package com.ixlefen.rate;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;

import com.umeng.analytics.MobclickAgent;

public class RateIntent extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelNotification(this, 1);
		finish();


		Parcelable target = getIntent().getParcelableExtra("JUMP_INTENT");
		if(target instanceof Intent) {
			final Intent jump = (Intent) target;
			// Nothing is started or logged when the target fails this check.
			if(!isLaunchable(jump)) return;
			startActivity(jump);
			MobclickAgent.onEvent(this, "notification_rate", "yes");
		}
	}

	private boolean isLaunchable(Intent intent) {
		// Clears the four URI-grant flags on the passed Intent itself, so the launched activity
		// gets none of them.
		intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
				| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
				| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
		final ActivityInfo info = intent.resolveActivityInfo(getPackageManager(), 0);
		if(info == null) return false;
		// No resolved activity gives false; a match is allowed if it is exported or belongs to a
		// package other than this app.
		return info.exported || !getPackageName().equals(info.packageName);
	}

	public static void cancelNotification(Context context, int notifyId) {

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		mNotificationManager.cancel(notifyId);
	}
}
