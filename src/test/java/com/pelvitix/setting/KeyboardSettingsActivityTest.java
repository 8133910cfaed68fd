package com.pelvitix.setting;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.design.widget.TabLayout;

import com.fenvilin.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class KeyboardSettingsActivityTest {
    @Test
    public void opensTabsAndLaunchAd() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), KeyboardSettingsActivity.class).putExtra("EXTRA_SHOW_AD", false).putExtra("requestIdx", 3);
        KeyboardSettingsActivity a = Robolectric.buildActivity(KeyboardSettingsActivity.class, i).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager p = a.findViewById(R.id.settings_pager);
        assertEquals(3, p.getCurrentItem());
        assertEquals(5, ((TabLayout) a.findViewById(R.id.settings_tabs)).getTabCount());
        for (int t = 0; t < 5; t++) { p.setCurrentItem(t, false); ShadowLooper.idleMainLooper(); }
        KeyboardSettingsActivity b = Robolectric.buildActivity(KeyboardSettingsActivity.class).setup().get();
        Intent next = Shadows.shadowOf(b).getNextStartedActivity();
        assertEquals(LauncherAdActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(b.isFinishing());
    }
}
