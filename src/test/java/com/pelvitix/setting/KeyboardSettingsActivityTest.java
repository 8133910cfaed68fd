/*
 * Checks KeyboardSettingsActivity's tabs and its rule for the launch ad. The method run before and
 * after each test resets the recorded purchases, the static removeAdsPurchased flag and the ad
 * manager's last check time, so each test starts unpaid with no recent ad. One test opens with
 * EXTRA_SHOW_AD false and requestIdx 3, walks all five tabs, and then shows that a plain launch
 * starts LauncherAdActivity and finishes. The other marks remove_ads as owned and expects no ad
 * and no finish.
 */
package com.pelvitix.setting;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.design.widget.TabLayout;

import app.ads.AdRemovalManager;

import com.android.billingclient.api.PaidForTests;
import com.app.application.MainApp;
import com.fenvilin.keyboard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class KeyboardSettingsActivityTest {
    @Before
    @After
    public void unpaidNoRecentAd() { // the ad state outlives a test
        PaidForTests.reset();
        ReflectionHelpers.setStaticField(AdRemovalManager.class, "removeAdsPurchased", false);
        // A last check time of 0 leaves a plain launch free to show the ad.
        AdRemovalManager.INSTANCE.setLastCheckTime(0);
    }

    @Test
    public void opensTabsAndLaunchAd() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), KeyboardSettingsActivity.class).putExtra("EXTRA_SHOW_AD", false).putExtra("requestIdx", 3);
        KeyboardSettingsActivity a = Robolectric.buildActivity(KeyboardSettingsActivity.class, i).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager p = a.findViewById(R.id.settings_pager);
        assertEquals(3, p.getCurrentItem());
        assertEquals(5, ((TabLayout) a.findViewById(R.id.settings_tabs)).getTabCount());
        // Each tab is selected without animation, and the looper is idled so that each page's
        // pending work runs.
        for (int t = 0; t < 5; t++) { p.setCurrentItem(t, false); ShadowLooper.idleMainLooper(); }
        // Built without an intent, this activity has no EXTRA_SHOW_AD false, so it starts the
        // launch ad and finishes.
        KeyboardSettingsActivity b = Robolectric.buildActivity(KeyboardSettingsActivity.class).setup().get();
        Intent next = Shadows.shadowOf(b).getNextStartedActivity();
        assertEquals(LauncherAdActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(b.isFinishing());
    }

    @Test
    @Config(application = Application.class) // no start-up reload of the cached state racing the query
    public void paidUserGetsNoLaunchAd() throws Exception {
        MainApp.sContext = RuntimeEnvironment.getApplication();
        PaidForTests.own("remove_ads");
        // initialize sees the owned purchase, and idling the looper lets that result arrive before
        // the activity checks it.
        AdRemovalManager.INSTANCE.initialize(MainApp.sContext);
        ShadowLooper.idleMainLooper();
        KeyboardSettingsActivity a = Robolectric.buildActivity(KeyboardSettingsActivity.class).setup().get();
        assertNull(Shadows.shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }
}
