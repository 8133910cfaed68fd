/*
 * Drives one remote message from start to finish. A JSON payload goes to PushAgent.deliver, and
 * the intent it returns is handed to CustomUmengMessageService.onMessage, which must post a
 * notification for the target package. That notification's tap intent and dismiss intent are then
 * replayed through CustomUmengPushReceiver, and UTrack must have recorded the message once as
 * clicked and once as dismissed.
 */
package com.android.umpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RemotePushTest {

    @Test
    public void pushedMessageBecomesNotificationAndTapAndDismissAreTracked() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The custom payload is serialized to a string and nested inside body. Its time field
        // holds the current hour and minute in the default locale, and its title and content are
        // per-language objects with only an en entry.
        JSONObject custom = new JSONObject()
                .put("time", new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()))
                .put("type", 2).put("pn", "com.example.target").put("msg_id", "d1")
                .put("title", new JSONObject().put("en", "New app"))
                .put("content", new JSONObject().put("en", "Try it"));
        String body = new JSONObject().put("msg_id", "m1")
                .put("body", new JSONObject().put("custom", custom.toString())).toString();

        Intent delivered = PushAgent.getInstance(app).deliver(body);
        CustomUmengMessageService service = Robolectric.buildService(CustomUmengMessageService.class, delivered).create().get();
        service.onMessage(app, delivered);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the String hash of the target package name, so the lookup uses
        // that same hashCode.
        Notification posted = shadowOf(nm).getNotification("com.example.target".hashCode());
        assertNotNull(posted);

        new CustomUmengPushReceiver().onReceive(app, shadowOf(posted.contentIntent).getSavedIntent());
        new CustomUmengPushReceiver().onReceive(app, shadowOf(posted.deleteIntent).getSavedIntent());
        // Tracking records the outer msg_id m1, not the d1 inside the custom payload. A
        // one-element list prints as [m1].
        assertEquals("[m1]", UTrack.getInstance(app).clicked.toString());
        assertEquals("[m1]", UTrack.getInstance(app).dismissed.toString());
    }
}
