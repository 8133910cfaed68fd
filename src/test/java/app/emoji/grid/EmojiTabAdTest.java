/*
 * Drives the keyboard service under Robolectric to check the ad tile in the emoji panel. It clears
 * cached preferences, starts the ad manager with an extra id for the emoji second-page native
 * slot, selects the Android emoji style and waits for it, then shows the input view in an activity
 * and opens the face panel. Once the tile shows the placeholder ad, the test records the
 * remove_ads product as owned and initialises ad removal again, after which the tile must be
 * hidden. Teardown clears the owned products so the next test starts unpaid.
 */
package app.emoji.grid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.ads.AdRemovalManager;
import app.ads2.AdManager;
import app.resources.PrefUtils;

import com.android.billingclient.api.PaidForTests;
import com.android.inputmethod.keyboard.KeyboardSettings;
import com.android.inputmethod.latin.LatinIME;
import com.app.application.MainApp;
import com.fenvilin.keyboard.R;
import com.ixlefen.panel.views.tabs.FaceView;
import com.ixlefen.setting.SettingsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The emoji tab's ad tile, in the keyboard's emoji panel: shown while unpaid, hidden once ads are removed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmojiTabAdTest {

    @After
    public void tearDown() {
        // Owned products live in static lists, so without this reset a later test would run with
        // ads already removed.
        PaidForTests.reset();
    }

    @Test
    public void tileShowsAnAdUntilAdsAreRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainApp.sContext = app;
        // Nulls the static preferences field in PrefUtils, dropping whatever an earlier test left
        // there.
        ReflectionHelpers.setStaticField(PrefUtils.class, "preferences", null);
        // The flag is static, so it is set here rather than left at whatever an earlier test
        // chose.
        AdManager.testMode = false;
        AdManager.init(app, new int[]{3}); // as the app's start does
        AdManager.initWithExtras(app, "", java.util.Collections.singletonMap(
                "EMOJI_SECOND_PAGE_INFOR_NATIVE", "ca-app-pub-0000000000000000/0000000002"));
        // the Android font style draws every listed emoji (the system style finds no glyphs here)
        PrefUtils.setStringPref("KEY_EMOJISTYLE", SettingsHelper.qualifyStyleName(app, "emojitype_android_"));

        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        View inputView = ime.onCreateInputView();
        ime.onStartInputView(new EditorInfo(), false);
        // Polls at most 100 times at 50 ms, about 5 seconds, until the Android style is active and
        // ready; the loop ends either way, and a timeout surfaces only as a failed assertion
        // below.
        for (int i = 0; i < 100 && !(EmojiStyle.getInstance() instanceof EmojiStyle.AndroidStyle
                && EmojiStyle.getInstance().isReady()); i++) {
            Thread.sleep(50);
        }
        // Placing the input view in an activity's content gives it a window to lay out in.
        Robolectric.setupActivity(Activity.class).setContentView(inputView);
        FaceView face = new FaceView(ime, KeyboardSettings.getInstance(), ime.getThemeManager());
        face.onPanelOpen();
        // Runs the work queued on the main looper, so the tile is placed and filled before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The panel requests the tile's ad once it has placed the tile beside the second emoji
        // category.

        View tile = inputView.findViewById(R.id.inner_ad);
        assertEquals(View.VISIBLE, tile.getVisibility());
        assertEquals("Placeholder ad", ((TextView) tile.findViewById(R.id.app_name_tv)).getText().toString());

        PaidForTests.own("remove_ads");
        // Initialised again only after the purchase is recorded, so it can see the product; the
        // idle then runs the resulting view update.
        AdRemovalManager.INSTANCE.initialize(app);
        shadowOf(Looper.getMainLooper()).idle();
        // INVISIBLE rather than GONE, so the tile keeps its space in the layout.
        assertEquals(View.INVISIBLE, tile.getVisibility());
    }
}
