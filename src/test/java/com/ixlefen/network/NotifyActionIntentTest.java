/*
 * Posts notification 7, then only creates NotifyActionIntent with EXTRA_ID 7 and EXTRA_TYPE 1.
 * That creation alone must cancel the notification and finish the activity.
 */
package com.ixlefen.network;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotifyActionIntentTest {

    @Test
    public void tapCancelsItsNotificationAndCloses() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(7, new Notification());

        // Only create() runs, so both the cancel and the finish have to happen in onCreate.
        NotifyActionIntent activity = Robolectric.buildActivity(NotifyActionIntent.class,
                new Intent(app, NotifyActionIntent.class).putExtra("EXTRA_ID", 7).putExtra("EXTRA_TYPE", 1)).create().get();

        assertNull(shadowOf(nm).getNotification(7));
        assertTrue(activity.isFinishing());
    }
}
