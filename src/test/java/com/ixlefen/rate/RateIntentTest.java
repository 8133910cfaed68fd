/*
 * Checks that opening RateIntent with a JUMP_INTENT extra cancels the posted notification and
 * starts the wrapped store intent. A notification with id 1 is posted first, and a store activity
 * is registered so the market: view intent resolves in the test package manager. After create,
 * notification 1 must be gone and the next started activity must carry the store URI.
 */
package com.ixlefen.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RateIntentTest {

    @Test
    public void rateTapCancelsNotificationAndOpensStore() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is the notification the test expects RateIntent to cancel.
        nm.notify(1, new Notification());
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenvilin.keyboard"));
        // Registers a handler so the market URI resolves to an activity in the test package
        // manager.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, storeActivity());

        RateIntent activity = Robolectric.buildActivity(RateIntent.class,
                new Intent(app, RateIntent.class).putExtra("JUMP_INTENT", store)).create().get();

        assertNull(shadowOf(nm).getNotification(1));
        assertEquals(store.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    /**
     * Builds a minimal exported activity entry in the store package; only the package, class name
     * and exported flag are set.
     */
    private static android.content.pm.ResolveInfo storeActivity() {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.android.vending";
        info.activityInfo.name = "Store";
        info.activityInfo.exported = true;
        return info;
    }
}
