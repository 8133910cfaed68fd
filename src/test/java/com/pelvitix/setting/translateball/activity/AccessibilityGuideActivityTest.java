/*
 * Checks the accessibility guide's life cycle: Companion.start launches the guide from the
 * application context, the activity is then built from the intent that was recorded, and
 * isGuideVisible reports true while the guide is shown. A tap on the root of its content view
 * finishes the guide and clears that flag. The @Config swaps in a plain Application, so the app's
 * own application class is not created for this test.
 */
package com.pelvitix.setting.translateball.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccessibilityGuideActivityTest {

    @Test
    public void guideOpensFromTheBallAndClosesOnATap() {
        Application app = RuntimeEnvironment.getApplication();
        // Started from the application context, so the launch is recorded on the application's
        // shadow and not on any activity's.
        AccessibilityGuideActivity.Companion.start(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AccessibilityGuideActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<AccessibilityGuideActivity> controller =
                Robolectric.buildActivity(AccessibilityGuideActivity.class, started).setup();
        AccessibilityGuideActivity guide = controller.get();
        assertTrue(AccessibilityGuideActivity.Companion.isGuideVisible());

        ViewGroup content = guide.findViewById(android.R.id.content);
        // The first child of android.R.id.content is the root of the layout set by setContentView.
        content.getChildAt(0).performClick();

        assertTrue(guide.isFinishing());
        assertFalse(AccessibilityGuideActivity.Companion.isGuideVisible());
    }
}
