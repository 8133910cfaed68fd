/*
 * Handles the three local-push broadcasts. A dismissed push is only logged and counted as an
 * analytics event. A tapped push launches the package named in its pkgName extra. The alarm action
 * re-arms itself under request code 9 with the same intent and, unless the switcher preference is
 * off, asks LocalPushManager to post a push.
 */
package com.android.umpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.resources.AppStoreHelper;
import app.resources.PrefUtils;
import app.log.DebugLog;

import com.pelvitix.setting.nightmode.AlarmUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class CustomLocalPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "com.android.umpush.action_local_data_push_cancel":
                DebugLog.log("取消了，本地推送的内容");
                MobclickAgent.onEvent(context, "local_push_notification_ignore");
                break;
            case "com.android.umpush.action_local_data_push_click":
                DebugLog.log("点击了，本地推送的内容");
                String pkgName = intent.getStringExtra("pkgName");
                Intent it = AppStoreHelper.getLaunchIntent(context, pkgName);
                // When AppStoreHelper returns no launch intent, no click event is recorded and no
                // activity is started.
                if (null != it) {
                    MobclickAgent.onEvent(context, "local_push_notification_click");
                    context.startActivity(it);
                }
                break;
            case "com.android.umpush.action_local_data_push_alarm":
                // Reads the consecutive-day streak written by LocalPushManager.updateActiveDays; a
                // missing value counts as one day here, so only a streak of three or more moves
                // the next alarm two days out.
                int dayCount = PrefUtils.getIntPref("key_local_push_active_day_count", 1);
                if (dayCount >= 3){
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.HOUR_OF_DAY, 18);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                    // Adds 48 hours to today's 18:00, so a receive on day D fires again at 18:00
                    // on day D+2.
                    long inTwoDays = c.getTimeInMillis() + 1000 * 60 * 60 * 48;
                    AlarmUtils.scheduleExact(context, 9, intent, inTwoDays);
                }else {
                    // Shorter streaks hand AlarmUtils.scheduleAt hour 18 and minute 0 with the
                    // same request code and intent.
                    AlarmUtils.scheduleAt(context, 9, intent, 18, 0);
                }
                // The alarm has already been re-armed at this point, so turning the switcher off
                // suppresses only the notification, not the recurring alarm.
                if (PrefUtils.getBooleanPref("pref_local_push_switcher", true)){
                    MobclickAgent.onEvent(context, "local_push_notification_show");
                    LocalPushManager.showLocalPush(context);
                }else {
                    DebugLog.log("--------------本地推送已关闭----------------");
                }
                break;
        }
    }
}
