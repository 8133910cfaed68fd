package com.pelvitix.setting.nightmode;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.fenvilin.keyboard.R;

import java.util.Calendar;

import app.resources.PrefUtils;

/**
 * The night-mode settings: the switch, the tint strength, where it applies, and the on and off
 * times (203 = on, 204 = off), which the alarms follow while custom time is on.
 */
public class NightModeFragment extends PreferenceFragmentCompat
        implements Preference.OnPreferenceChangeListener, TimePickerFragment.TimeSetListener {

    private static final String KEY_SWITCH_TIME = "night_mode_switch_time";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.night_mode);
        findPreference("night_mode_key_switcher").setOnPreferenceChangeListener(this);
        findPreference("night_mode_key_custom_time").setOnPreferenceChangeListener(this);
        findPreference("night_mode_key_time").setOnPreferenceClickListener(preference -> {
            TimePickerFragment.newInstance(timeBean(203), timeBean(204), this)
                    .show(getFragmentManager(), "night_mode_time");
            return true;
        });
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if ("night_mode_key_switcher".equals(preference.getKey())) {
            // A switch by hand overrides the schedule for the rest of the day.
            PrefUtils.setLongPref(KEY_SWITCH_TIME, System.currentTimeMillis());
        } else {
            PrefUtils.setBooleanPref("night_mode_key_custom_time", (Boolean) newValue);
            refreshAlarms(getContext());
        }
        return true;
    }

    @Override
    public void onTimeSet(TimePickerFragment.TimeBean onTime, TimePickerFragment.TimeBean offTime) {
        PrefUtils.setIntPref("night_mode_on_hour", onTime.getHourOfDay());
        PrefUtils.setIntPref("night_mode_on_minute", onTime.getMinute());
        PrefUtils.setIntPref("night_mode_off_hour", offTime.getHourOfDay());
        PrefUtils.setIntPref("night_mode_off_minute", offTime.getMinute());
        clearSwitchTime(getContext());
        refreshAlarms(getContext());
        NightModeManager.INSTANCE.updateNightMode();
    }

    private static TimePickerFragment.TimeBean timeBean(int id) {
        int[] parts = getTimeParts(null, id);
        return new TimePickerFragment.TimeBean(id, parts[0], parts[1]);
    }

    /** Sets the on and off alarms while custom time is on, and cancels them once it is off. */
    public static void refreshAlarms(Context context) {
        if (PrefUtils.getBooleanPref("night_mode_key_custom_time", false)) {
            AlarmUtils.scheduleNightMode(context, 203, "on");
            AlarmUtils.scheduleNightMode(context, 204, "off");
        } else {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            for (int id : new int[]{203, 204}) {
                alarmManager.cancel(PendingIntent.getBroadcast(context, id, new Intent("com.setting.nightmode.ACTION_NIGHT_MODE")
                        .setPackage(context.getPackageName()), 0));
            }
        }
    }

    /** {hour, minute} of the on time (203, default 22:00) or the off time (default 07:00). */
    public static int[] getTimeParts(Context context, int id) {
        if (id == 203) {
            return new int[]{PrefUtils.getIntPref("night_mode_on_hour", 22), PrefUtils.getIntPref("night_mode_on_minute", 0)};
        }
        return new int[]{PrefUtils.getIntPref("night_mode_off_hour", 7), PrefUtils.getIntPref("night_mode_off_minute", 0)};
    }

    public static long getSwitchTime(Context context) {
        return PrefUtils.getLongPref(KEY_SWITCH_TIME, 0);
    }

    public static void clearSwitchTime(Context context) {
        PrefUtils.removePref(KEY_SWITCH_TIME);
    }

    /**
     * Whether the time (now, for -1) lies in [start, end) of the day; a range that passes
     * midnight, such as 22:00–07:00, wraps.
     */
    public static boolean isInNightRange(long time, int startHour, int startMinute, int endHour, int endMinute) {
        Calendar calendar = Calendar.getInstance();
        if (time >= 0) {
            calendar.setTimeInMillis(time);
        }
        int minute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        int start = startHour * 60 + startMinute;
        int end = endHour * 60 + endMinute;
        if (start <= end) {
            return minute >= start && minute < end;
        }
        return minute >= start || minute < end;
    }

    /** The tint over the screen: the base colour with an alpha from the effect degree (0–100). */
    public static int computeEffectColor(Context context, int baseColor) {
        int degree = PrefUtils.getIntPref("night_mode_key_effect_degree", 50);
        return Color.argb(degree * 200 / 100, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
    }

    /** Gets the on and off alarms: applies the schedule and sets the alarm for the next day. */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NightModeManager.INSTANCE.updateNightMode();
            AlarmUtils.scheduleNightMode(context, intent.getIntExtra("id", 203), intent.getStringExtra("msg"));
        }
    }
}
