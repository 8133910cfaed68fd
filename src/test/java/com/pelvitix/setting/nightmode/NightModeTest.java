package com.pelvitix.setting.nightmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.resources.PrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NightModeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetTheNightModePrefs() {
        // PrefUtils keeps the preferences it first met in a static; later tests' apps would start
        // with this test's night-mode times
        ReflectionHelpers.setStaticField(PrefUtils.class, "preferences", null);
    }

    @Test
    public void switchedOnTheTintCoversEveryNewScreen() {
        PrefUtils.setIntPref("night_mode_key_effect_degree", 50);
        PrefUtils.setBooleanPref("night_mode_key_switcher", true);
        NightModeActivity activity = Robolectric.buildActivity(NightModeActivity.class).setup().get();
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        boolean tinted = false;
        for (View view : windows.getViews()) {
            tinted |= view.getBackground() != null
                    && ((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor()
                    == NightModeFragment.computeEffectColor(app, 0);
        }
        assertTrue(tinted);
    }

    @Test
    public void scheduledOnAndOffTimesSetTheirAlarms() {
        PrefUtils.setBooleanPref("night_mode_key_custom_time", true);
        NightModeFragment.refreshAlarms(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Set<Integer> ids = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if ("com.setting.nightmode.ACTION_NIGHT_MODE".equals(intent.getAction())) {
                ids.add(intent.getIntExtra("id", 0));
                assertEquals(app.getPackageName(), intent.getPackage());
            }
        }
        assertTrue(ids.contains(203) && ids.contains(204));

        // 22:00 to 07:00 wraps midnight: 23:30 is inside, noon is not.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.HOUR_OF_DAY, 23);
        c.set(java.util.Calendar.MINUTE, 30);
        assertTrue(NightModeFragment.isInNightRange(c.getTimeInMillis(), 22, 0, 7, 0));
        c.set(java.util.Calendar.HOUR_OF_DAY, 12);
        assertFalse(NightModeFragment.isInNightRange(c.getTimeInMillis(), 22, 0, 7, 0));
    }
}
