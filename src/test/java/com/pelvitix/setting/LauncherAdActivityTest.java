/*
 * Follows the launch ad from KeyboardSettingsActivity into LauncherAdActivity and back again. The
 * first test builds LauncherAdActivity from the intent the settings screen started and advances
 * the main-looper clock 5.5 seconds, which reveals the Skip label. After a further 4.5 seconds the
 * ad has finished on its own and reopened settings with EXTRA_SHOW_AD false, so no second ad is
 * shown. The second test runs in landscape and checks the download button's width.
 */
package com.pelvitix.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.ads.AdRemovalManager;

import com.fenvilin.keyboard.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LauncherAdActivityTest {
    @Test
    public void skipCountsDownThenSettingsOpen() {
        // the settings screen opened from the launcher shows the launch ad first
        AdRemovalManager.INSTANCE.setLastCheckTime(0); // none shown in the last minute (an earlier test's)
        KeyboardSettingsActivity s = Robolectric.buildActivity(KeyboardSettingsActivity.class).setup().get();
        Intent ad = shadowOf(s).getNextStartedActivity();
        LauncherAdActivity a = Robolectric.buildActivity(LauncherAdActivity.class, ad).setup().get();
        ShadowLooper.idleMainLooper(5500, TimeUnit.MILLISECONDS);
        TextView skip = a.findViewById(R.id.skip_tv);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertTrue(skip.getText().toString().startsWith("Skip"));
        // Ten seconds have now passed in total, and skip was never clicked.
        ShadowLooper.idleMainLooper(4500, TimeUnit.MILLISECONDS);
        assertTrue(a.isFinishing());
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(KeyboardSettingsActivity.class.getName(), back.getComponent().getClassName());
        assertFalse(back.getBooleanExtra("EXTRA_SHOW_AD", true));
    }

    /** In landscape the download button still fits the screen's short side, less 96dp of margin. */
    @Test
    @Config(qualifiers = "land")
    public void downloadButtonFitsTheShortSideInLandscape() {
        LauncherAdActivity a = Robolectric.buildActivity(LauncherAdActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        android.util.DisplayMetrics dm = a.getResources().getDisplayMetrics();
        assertTrue(dm.widthPixels > dm.heightPixels);
        // The expected width is the height, which is the short side in landscape, less 96dp in
        // pixels; for example, a height of 480px at density 1.5 gives 480 - 144 = 336.
        assertEquals(dm.heightPixels - app.resources.PrefUtils.dpToPx(a, 96),
                a.findViewById(R.id.download_btn).getLayoutParams().width);
    }
}
