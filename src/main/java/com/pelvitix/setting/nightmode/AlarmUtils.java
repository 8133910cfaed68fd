/*
 * Schedules a broadcast that carries a night-mode message for the next time a stored clock time
 * comes round. scheduleNightMode reads the hour and minute prefs, scheduleAt turns them into
 * today's date at that time, nextTriggerTime moves a time that has passed one day ahead, and
 * scheduleExact registers the result with AlarmManager as an RTC_WAKEUP alarm.
 */
package com.pelvitix.setting.nightmode;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.resources.PrefUtils;

import java.util.Calendar;

public class AlarmUtils {

    /**
     * id 203 reads the on-time prefs (default 22:00) and any other id reads the off-time prefs
     * (default 07:00). The id is also the PendingIntent request code, so each id keeps one alarm.
     */
    public static void scheduleNightMode(Context context, int id, String msg) {
        Intent i = new Intent("com.setting.nightmode.ACTION_NIGHT_MODE").setPackage(context.getPackageName());
        // The alarm set below fires once; the one-day interval is carried only as an extra in the
        // intent.
        i.putExtra("intervalMillis", AlarmManager.INTERVAL_DAY);
        i.putExtra("msg", msg);
        i.putExtra("id", id);
        int hour, min;
        if (id == 203) {
            hour = PrefUtils.getIntPref("night_mode_on_hour", 22);
            min = PrefUtils.getIntPref("night_mode_on_minute", 0);
        } else {
            hour = PrefUtils.getIntPref("night_mode_off_hour", 7);
            min = PrefUtils.getIntPref("night_mode_off_minute", 0);
        }
        scheduleAt(context, id, i, hour, min);
    }

    public static void scheduleAt(Context context, int id, Intent intent, int hour, int min) {
        // Keeps today's date and the default time zone and overwrites only the time of day. For
        // example, at 23:00 with hour 22 and min 0 this gives 22:00 today, which nextTriggerTime
        // moves to 22:00 tomorrow.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long milliseconds = nextTriggerTime(cal.getTimeInMillis());
        scheduleExact(context, id, intent, milliseconds);
    }

    public static void scheduleExact(Context context, int id, Intent intent, long date) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // From KitKat on, set() may be deferred and batched with other alarms, so setExact is used
        // to keep the requested time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, date, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, date, pendingIntent);
        }
    }

    public static long nextTriggerTime(long milliseconds) {
        final long currentTime = System.currentTimeMillis();
        // A time equal to now also counts as passed. scheduleAt always passes a time on today's
        // date, so adding one day is enough to reach the future.
        if (milliseconds <= currentTime) {
            //获取"日"为最小单位的时间间隔
            milliseconds += AlarmManager.INTERVAL_DAY;
        }
        return milliseconds;
    }
}
