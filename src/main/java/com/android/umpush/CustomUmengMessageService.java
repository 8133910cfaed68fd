/*
 * Handles each incoming push payload: it parses the body into a message, maps the message's custom
 * JSON into a PushDataBean, and then either cancels an earlier push or shows or schedules a
 * notification. Type 0 cancels the alarm and notification tied to the dispatch id. Any other type
 * reads an "HH:mm" time of day: within an hour of now, the notification is shown at once through
 * CustomUmengPushReceiver.showNotification. Otherwise an exact alarm is set, and the receiver
 * turns its broadcast into the same notification later. Any exception, from parsing or elsewhere,
 * ends handling of that push.
 */
package com.android.umpush;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixlefen.network.JsonMapper;
import com.pelvitix.setting.nightmode.AlarmUtils;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class CustomUmengMessageService extends UmengMessageService {
    /**
     * One hour in milliseconds; a push whose target time lies within this distance of now is shown
     * at once instead of scheduled.
     */
    private static long hourMillis = 3600000;

    @Override
    public void onMessage(final Context context, final Intent intent) {
        try {
            String message = intent.getStringExtra("body");
            // The raw body string is kept alongside the parsed message because it is forwarded in
            // intents and its hash keys the notification's PendingIntents.
            UMessage uMessage = new UMessage(new JSONObject(message));

            String custom = uMessage.custom;
            String msgId = uMessage.msg_id;
            // The custom field carries the app's own fields: display time, type, dispatch id,
            // package name, version code, cancel type and localized texts.
            PushDataBean pushDataBean = JsonMapper.getInstance().fromJson(custom, PushDataBean.class);
            String timePoint = pushDataBean.getTime();
            int pushLevel = pushDataBean.getType();
            String dispatchMsgId = pushDataBean.getMsg_id();
            if (pushLevel == 0) {
                // 取消通知
                if (!TextUtils.isEmpty(dispatchMsgId)) {
                    Intent notificationIntent = new Intent("com.android.umpush.alarm_notification").setPackage(context.getPackageName());
                    // Built from the same action, package and request code (the dispatch id's
                    // hash) that the scheduling branch hands to AlarmUtils for this id, so the
                    // cancel targets that alarm.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, dispatchMsgId.hashCode(), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(pendingIntent);
                    // The id comes from the bean's cancel type: 8 for type 1, the package name's
                    // hash for type 2, and 0 otherwise, which means there is no notification to
                    // remove.
                    int cancelNotificationId = CustomUmengPushReceiver.notificationIdOf(pushDataBean);
                    if (cancelNotificationId != 0) {
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(cancelNotificationId);
                    }
                }
            } else {
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                // Only hour and minute are parsed; a missing or malformed time throws, and the
                // catch below drops the push.
                Date showTime = timeFormat.parse(timePoint);
                Calendar showTimeCalendar = Calendar.getInstance();
                showTimeCalendar.setTime(showTime);
                Calendar finalNotifyTime = Calendar.getInstance();
                // Copies the parsed hour and minute onto today's date with seconds and
                // milliseconds zeroed, so "21:30" becomes today at 21:30:00.000.
                finalNotifyTime.set(Calendar.HOUR_OF_DAY, showTimeCalendar.get(Calendar.HOUR_OF_DAY));
                finalNotifyTime.set(Calendar.MINUTE, showTimeCalendar.get(Calendar.MINUTE));
                finalNotifyTime.set(Calendar.SECOND, 0);
                finalNotifyTime.set(Calendar.MILLISECOND, 0);
                // The alarm time goes through AlarmUtils.nextTriggerTime, while the distance check
                // below still uses the unadjusted time on today's date.
                long finalNotifyTimeMills = AlarmUtils.nextTriggerTime(finalNotifyTime.getTimeInMillis());
                // The distance is absolute, so a time up to an hour in the past also shows now. At
                // 14:30, "13:45" gives 45 minutes and "15:10" gives 40, both shown at once;
                // "20:00" gives 5.5 hours and is scheduled.
                long absInterval = Math.abs(Calendar.getInstance().getTimeInMillis() - finalNotifyTime.getTimeInMillis());
                if (absInterval < hourMillis) {
                    // 立刻通知
                    CustomUmengPushReceiver.showNotification(context, message, pushDataBean);
                } else {
                    // 定时通知
                    Intent notificationIntent = new Intent("com.android.umpush.alarm_notification").setPackage(context.getPackageName());
                    // Body and bean travel with the alarm so the receiver can rebuild the
                    // notification without parsing the custom JSON again.
                    notificationIntent.putExtra("body", message);
                    notificationIntent.putExtra("push_data_bean", pushDataBean);
                    // The alarm takes the dispatch id that a type-0 push cancels by. Without either
                    // id this throws, and the catch below swallows it like any other bad payload.
                    String alarmId = TextUtils.isEmpty(dispatchMsgId) ? msgId : dispatchMsgId;
                    AlarmUtils.scheduleExact(context, alarmId.hashCode(), notificationIntent, finalNotifyTimeMills);
                }
            }
        } catch (Exception e) {
            new StringBuilder("友盟，下发的推送数据异常----》").append(e.getMessage());
        }
    }

}
