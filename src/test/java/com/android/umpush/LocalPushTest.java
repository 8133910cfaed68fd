package com.android.umpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import app.resources.PrefUtils;
import com.app.application.MainApp;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {

    @Test
    public void alarmReschedulesAt18AndPostsATip() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent alarm = new Intent("com.android.umpush.action_local_data_push_alarm").setPackage(app.getPackageName());
        // On data-push days the tip names a pushable plugin of the day's list; the bundled lists
        // are empty, so each list is cached with one
        File lists = new File(app.getFilesDir(), "network_json");
        lists.mkdirs();
        for (String type : new String[]{"theme", "emojitype", "gif"}) {
            Files.write(new File(lists, type + ".json").toPath(),
                    "{\"ver\":1,\"list\":[{\"pn\":\"com.example.tip\",\"name\":\"Tip\",\"push\":true}]}".getBytes());
        }

        new CustomLocalPushReceiver().onReceive(app, alarm);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = null; // the tip's alarm (night mode may have its own)
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (alarm.getAction().equals(shadowOf(a.operation).getSavedIntent().getAction())) next = a;
        }
        assertNotNull(next);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(next.triggerAtTime);
        assertEquals(18, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertTrue(next.triggerAtTime > System.currentTimeMillis());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getNotification(9);
        assertNotNull(posted);
        assertNotNull(posted.contentIntent);
    }

    /** A third day in a row of keyboard use moves the next tip two days out instead of tomorrow. */
    @Test
    @Config(application = android.app.Application.class) // no start-up 18:00 alarm racing the receiver's
    public void threeActiveDaysInARowSpaceTheTipsOut() {
        Context app = RuntimeEnvironment.getApplication();
        MainApp.sContext = app;
        // PrefUtils keeps the first app's preferences in a static; each test has a new app
        ReflectionHelpers.setStaticField(PrefUtils.class, "preferences", null);
        PrefUtils.setIntPref("key_local_push_active_day_count", 2);
        PrefUtils.setLongPref("key_local_push_last_active_time", System.currentTimeMillis() - 86400000L);
        LocalPushManager.lastActiveCheckTime = 0;
        // input starting in the keyboard counts the day
        org.robolectric.Robolectric.buildService(com.android.inputmethod.latin.LatinIME.class).create().get()
                .onStartInputView(new android.view.inputmethod.EditorInfo(), false);
        assertEquals(3, PrefUtils.getIntPref("key_local_push_active_day_count", 0));

        new CustomLocalPushReceiver().onReceive(app,
                new Intent("com.android.umpush.action_local_data_push_alarm").setPackage(app.getPackageName()));

        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 18);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        assertEquals(at.getTimeInMillis() + 48 * 3600000L, shadowOf((AlarmManager) app.getSystemService(
                Context.ALARM_SERVICE)).getNextScheduledAlarm().triggerAtTime);
    }
}
