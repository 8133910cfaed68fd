/*
 * Opens the app's screens that host ad slots (the launch ad, the success screen and the theme
 * preview) through Robolectric and checks the slot content each one shows. The headline is read
 * from the app_name_tv view inside each slot's container.
 */
package app.ads2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenvilin.keyboard.R;
import com.pelvitix.setting.LauncherAdActivity;
import com.pelvitix.setting.PlusSettingSuccessActivity;
import com.pelvitix.setting.PreviewSkinActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The ad slots of the launch ad, the theme preview and the success screen, as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class AdSlotScreensTest {

    @Before
    public void appUnits() {
        // AdManagerTest sets this static to true; clearing it before each test keeps that setting
        // from carrying over.
        AdManager.testMode = false; // the slots load the units the app's start gives them
    }

    private static String headline(Activity screen, int container) {
        return ((TextView) screen.findViewById(container).findViewById(R.id.app_name_tv)).getText().toString();
    }

    @Test
    public void launchAdIsRevealedAfterTheLogoWithASkipCountdown() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), LauncherAdActivity.class)
                .putExtra("EXTRA_BACK_2_KeyboardSettingsActivity", true);
        LauncherAdActivity launch = Robolectric.buildActivity(LauncherAdActivity.class, open).setup().get();
        // Advancing the main looper by five seconds lets the logo phase run out, so the ad
        // container is revealed and the skip countdown shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(View.VISIBLE, launch.findViewById(R.id.view_adh).getVisibility());
        assertEquals("Placeholder ad", headline(launch, R.id.view_adh));
        assertEquals(View.VISIBLE, launch.findViewById(R.id.skip_tv).getVisibility());
    }

    @Test
    public void successScreenShowsTheSlotItWasOpenedFor() {
        // The extra names the slot key the success screen loads; the same key is then found shown
        // in AdCache at index 0.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PlusSettingSuccessActivity.class)
                .putExtra("ad_key_request_type_from", "SWITCH_EMOJISTYLE_FS_NATIVE");
        PlusSettingSuccessActivity success = Robolectric.buildActivity(PlusSettingSuccessActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Placeholder ad", headline(success, R.id.parent_ll));
        assertEquals(View.GONE, success.findViewById(R.id.view_loading).getVisibility());
        assertTrue(AdCache.getInstance().get("SWITCH_EMOJISTYLE_FS_NATIVE", 0).isShown());
    }

    @Test
    public void previewPreloadsTheActivateAd() {
        // Setup alone is enough: the preview screen loads ACTIVATE_THEME_FS_NATIVE ahead of its
        // use, so the test checks only that it is loaded, not shown.
        Robolectric.buildActivity(PreviewSkinActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdCache.getInstance().get("ACTIVATE_THEME_FS_NATIVE", 0).isLoaded());
    }
}
