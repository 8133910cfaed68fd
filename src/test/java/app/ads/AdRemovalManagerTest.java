/*
 * Robolectric tests of the ad-removal purchase path through PaidForTests. Its own method marks a
 * product as owned, and lastFlowSku reports the product of the last purchase flow started.
 * tearDown resets it so that one test's ownership doesn't leak into the next.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.android.billingclient.api.PaidForTests;
import com.pelvitix.setting.views.CloseAdActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AdRemovalManagerTest {

    @After
    public void tearDown() {
        PaidForTests.reset();
    }

    @Test
    public void purchaseFlowStartsButStandInStaysUnpaid() {
        Context app = RuntimeEnvironment.getApplication();
        AdRemovalManager.INSTANCE.initialize(app);
        ActivityController<CloseAdActivity> controller = Robolectric.buildActivity(CloseAdActivity.class).create().start();
        // Running the queued main-looper tasks lets the activity's purchase request and the
        // manager's callbacks finish before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // The flow is launched for remove_ads, but nothing was marked owned, so the app keeps its
        // ads and the screen finishes itself.
        assertEquals("remove_ads", PaidForTests.lastFlowSku());
        assertFalse(AdRemovalManager.instance.isAdFree());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    @Config(application = Application.class) // no start-up reload of the cached state racing the query
    public void paidInTestsRemovesAdsAndBroadcasts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final int[] received = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0]++;
            }
        }, new IntentFilter("ACTION_REMOVE_ADS"));
        // Ownership is set before initialize so that the manager's first query already finds
        // remove_ads owned.
        PaidForTests.own("remove_ads");

        AdRemovalManager.INSTANCE.initialize(app);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AdRemovalManager.instance.isAdFree());
        // Exactly one broadcast: the owned state is announced once, not repeated.
        assertEquals(1, received[0]);
    }
}
