package com.pelvitix.setting.diy.edit.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.fenvilin.keyboard.R;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class CustomBackgroundActivityTest {
    @Test
    public void pickedPictureIsCroppedThenEditedAndSaveAsksForScreenshot() throws Exception {
        CustomBackgroundActivity a = Robolectric.buildActivity(CustomBackgroundActivity.class).setup().get();
        File picked = new File(a.getCacheDir(), "picked.gif");
        Files.copy(new File("stubs/gifservice/catalogue/cat.gif").toPath(), picked.toPath());
        ShadowActivity sa = shadowOf(a);
        ReflectionHelpers.callInstanceMethod(a, "onActivityResult", ClassParameter.from(int.class, 2),
                ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, new Intent().setData(Uri.fromFile(picked))));
        Intent crop = sa.getNextStartedActivity();
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        sa.receiveResult(crop, Activity.RESULT_OK, new Intent());
        Intent edit = sa.getNextStartedActivity();
        assertEquals(CustomStyleActivity.class.getName(), edit.getComponent().getClassName());
        Uri original = edit.getParcelableExtra("original_image_uri");
        assertEquals(picked.length(), new File(original.getPath()).length());

        CustomStyleActivity s = Robolectric.buildActivity(CustomStyleActivity.class, edit).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(s).clickMenuItem(R.id.action_done));
        boolean asked = false;
        for (Intent b : shadowOf(s.getApplication()).getBroadcastIntents()) asked |= "com.setting.custom_theme_action".equals(b.getAction());
        assertTrue(asked);
    }
}
