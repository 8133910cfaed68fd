/*
 * Drives RateUsActivity's star rating through its confirm dialog. rate() builds the activity, lets
 * ten seconds of main-looper time pass, clicks the star at the given child index, presses the
 * dialog's positive button and idles again. A plugin rating (rate_type 2, with a PlusInfo for an
 * installed package) at child 1 opens a mail composer and stores rating 2 with rate state 2. An
 * app rating at child 4 opens a store page for the app's package, and the third test checks the
 * version text.
 */
package com.pelvitix.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;

import com.app.application.MainApp;
import com.fenvilin.keyboard.R;
import com.pelvitix.setting.db.DaoSession;
import com.pelvitix.setting.db.PlusInfo;
import com.pelvitix.setting.db.ThemeDatabase;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RateUsActivityTest {
    /**
     * Returns the activity so each test can read what it started; the star index is a child
     * position in rate_ll.
     */
    private RateUsActivity rate(Intent i, int star) {
        RateUsActivity a = Robolectric.buildActivity(RateUsActivity.class, i).setup().get();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS); // the intro animation ends
        ((ViewGroup) a.findViewById(R.id.rate_ll)).getChildAt(star).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.positive_btn).performClick();
        // Idling after the positive button lets the resulting activity start and the database
        // write finish before the checks.
        ShadowLooper.idleMainLooper();
        return a;
    }

    @Test
    public void lowPluginRatingGoesToFeedbackAndIsSaved() {
        MainApp.sContext = RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo pkg = new android.content.pm.PackageInfo();
        pkg.packageName = "com.example.skin.blue";
        pkg.applicationInfo = new android.content.pm.ApplicationInfo();
        pkg.applicationInfo.packageName = pkg.packageName;
        // The plugin's package is installed in the shadow package manager before the activity
        // looks it up.
        shadowOf(MainApp.sContext.getPackageManager()).installPackage(pkg);
        PlusInfo info = new PlusInfo(7L, "Blue", 0, 0, false, "com.example.skin.blue", 0);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RateUsActivity.class)
                .putExtra("rate_type", 2).putExtra("id", 7L).putExtra("plus_info", info);
        // Child index 1 is expected to store a rating of 2, so a child's index is one less than
        // its star count.
        RateUsActivity a = rate(i, 1);
        assertEquals(Intent.ACTION_SENDTO, shadowOf(a).getNextStartedActivity().getAction());
        // The private session field is read by reflection so the PlusInfo row can be loaded
        // directly by its id 7.
        DaoSession session = ReflectionHelpers.getField(ThemeDatabase.getInstance(), "session");
        PlusInfo saved = session.getPlusInfoDao().load(7L);
        assertEquals(2f, saved.getRating(), 0f);
        assertEquals(2, saved.getRateState());
    }

    @Test
    public void highAppRatingGoesToStore() {
        RateUsActivity a = rate(new Intent(RuntimeEnvironment.getApplication(), RateUsActivity.class), 4);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the end of the data string is checked, so any store URL that ends in the package
        // name passes.
        assertTrue(store.getDataString().endsWith(a.getPackageName()));
    }

    @Test
    public void appRateScreenShowsTheAppVersion() {
        RateUsActivity a = Robolectric.buildActivity(RateUsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RateUsActivity.class)).setup().get();
        // The version text is read straight after setup, with no star clicked.
        assertEquals("v1.4.0", ((android.widget.TextView) a.findViewById(R.id.description_tv)).getText().toString());
    }
}
