/*
 * Checks the screen-capture consent path. start() registers a listener and launches
 * ScreenCaptureRequestActivity, and on setup that activity starts the consent screen for a result.
 * The test delivers RESULT_OK with an intent it made itself. The listener must receive that same
 * intent object, must not be told of a cancel, and the activity must finish.
 */
package com.pelvitix.setting.translateball.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScreenCaptureRequestActivityTest {

    @Test
    public void grantedConsentIsHandedToTheWaitingCapture() {
        Application app = RuntimeEnvironment.getApplication();
        // Single-element arrays let the anonymous listener write values that the test reads
        // afterwards.
        final Intent[] granted = new Intent[1];
        final boolean[] cancelled = new boolean[1];
        ScreenCaptureRequestActivity.Companion.start(app, new ScreenCaptureRequestActivity.ScreenCaptureListener() {
            @Override
            public void onCaptureResult(int resultCode, Intent data) {
                granted[0] = data;
            }

            @Override
            public void onCaptureCancelled() {
                cancelled[0] = true;
            }
        });
        Intent started = shadowOf(app).getNextStartedActivity();

        ScreenCaptureRequestActivity activity =
                Robolectric.buildActivity(ScreenCaptureRequestActivity.class, started).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The consent request the activity started for a result during setup.
        ShadowActivity.IntentForResult consentRequest = shadow.getNextStartedActivityForResult();
        Intent consent = new Intent("consent");
        // receiveResult matches the request by its intent and calls onActivityResult with that
        // request's code.
        shadow.receiveResult(consentRequest.intent, Activity.RESULT_OK, consent);

        // assertSame checks identity, so the data intent must be handed to the listener as it is.
        assertSame(consent, granted[0]);
        assertEquals(false, cancelled[0]);
        assertTrue(activity.isFinishing());
    }
}
