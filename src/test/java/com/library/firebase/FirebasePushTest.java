/*
 * Drives FirebaseMessagingServiceImpl through Robolectric with a messaging-event intent that
 * carries title, content and themeid extras. It then checks three effects of one theme push: a
 * notification posted under id 10, the theme id parsed from the string "42" into the number 42 on
 * the companion, and the static pushState's new-theme count raised to one.
 */
package com.library.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebasePushTest {

    @Test
    public void themePushNotifiesAndCountsNewTheme() {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("title", "New theme").putExtra("content", "Tap to see").putExtra("themeid", "42");
        FirebaseMessagingServiceImpl service = Robolectric.buildService(FirebaseMessagingServiceImpl.class, message)
                .create().startCommand(0, 1).get();

        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(10));
        assertEquals(42, FirebaseMessagingServiceImpl.Companion.getThemeId());
        assertEquals(1, FirebaseMessagingServiceImpl.pushState.getNewThemeCount());
    }
}
