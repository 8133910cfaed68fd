/*
 * Robolectric tests of AdManager's slot loading. One test binds a native slot into a hand-built
 * view tree with the ids the binder looks up; the other places a banner into a container.
 * PlaceholderAds keeps the last ad request, so each test can check whether it asked for
 * non-personalised ads under the consent state held in PrivacyDialog.
 */
package app.ads2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import ads.slots.AdMobBannerSlot;
import ads.slots.AdSlot;
import com.auth.PrivacyDialog;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.PlaceholderAds;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void nativeSlotLoadsBindsAndReportsClickAndImpressionWithoutPersonalising() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // testMode is static and stays set after this test; tests that need the app's own units
        // turn it off themselves.
        AdManager.testMode = true;

        // The tree matches what the binder looks up: a loading view beside a UnifiedNativeAdView
        // that holds the headline, call-to-action and icon, all with ids from the ads library's R.
        FrameLayout container = new FrameLayout(activity);
        View loading = new View(activity);
        loading.setId(com.ads.R.id.view_loading);
        UnifiedNativeAdView frame = new UnifiedNativeAdView(activity);
        frame.setId(com.ads.R.id.frame_ad);
        TextView headline = new TextView(activity);
        headline.setId(com.ads.R.id.app_name_tv);
        TextView cta = new TextView(activity);
        cta.setId(com.ads.R.id.download_btn);
        ImageView icon = new ImageView(activity);
        icon.setId(com.ads.R.id.app_icon_iv);
        frame.addView(headline);
        frame.addView(cta);
        frame.addView(icon);
        container.addView(loading);
        container.addView(frame);
        activity.setContentView(container);

        final List<String> events = new ArrayList<>();
        AdManager manager = new AdManager();
        manager.setListener(new AdViewListener() {
            public void onAdLoaded(View view, AdSlot ad) { events.add("loaded"); }
            public void onAdFailed(View view, AdSlot ad, Object code, String message) { events.add("failed"); }
            public void onAdShown(View view, AdSlot ad) { events.add("shown"); }
            public void onAdClicked(View view, AdSlot ad) { events.add("clicked"); }
            public void onAdClosed(View view, AdSlot ad) { events.add("ready"); }
            public void onAdRefreshed(View view, AdSlot ad) { }
        });
        // SHOW_DIALOG means the user hasn't answered yet, which counts as no consent, so the
        // request has to be non-personalised.
        PrivacyDialog.consentState = PrivacyDialog.SHOW_DIALOG;
        manager.requestFor("EMOJI_SECOND_PAGE_INFOR_NATIVE").show(container);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PlaceholderAds.isNonPersonalized(PlaceholderAds.lastRequest)); // no consent given

        assertEquals("Placeholder ad", headline.getText().toString());
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
        // The slot is cached under its key at index 0 and has been marked shown once it is bound.
        AdSlot slot = AdCache.getInstance().get("EMOJI_SECOND_PAGE_INFOR_NATIVE", 0);
        assertTrue(slot.isShown());

        cta.performClick();
        // The exact order of listener calls: two loaded events, then shown, then onAdClosed
        // (recorded as ready), then clicked from the call-to-action tap.
        assertEquals("[loaded, loaded, shown, ready, clicked]", events.toString());
    }

    @Test
    @Config(qualifiers = "de-rDE") // where consent is asked for
    public void bannerWithoutConsentAsksForNonPersonalisedAds() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AdManager.init(activity.getApplicationContext(), new int[]{1});
        // The extraParams map gives LAUNCH_BANNER the unit unit-1, and bannerConfig makes every
        // banner AdSize.BANNER.
        AdManager.extraParams = Collections.singletonMap("LAUNCH_BANNER", "unit-1");
        AdManager.bannerConfig = new AdMobBannerSlot.AdSizeProvider() {
            public AdSize getAdSize(android.content.Context context, String adUnitId) { return AdSize.BANNER; }
        };
        PrivacyDialog.consentState = PrivacyDialog.SHOW_DIALOG;
        FrameLayout container = new FrameLayout(activity);
        FrameLayout nativeContainer = new FrameLayout(activity);
        // The banner goes into the child with id view_admob_ad inside frame_ad; a child count of
        // one after loading shows the banner view was added there.
        nativeContainer.setId(com.ads.R.id.view_admob_ad);
        FrameLayout frame = new FrameLayout(activity);
        frame.setId(com.ads.R.id.frame_ad);
        frame.addView(nativeContainer);
        container.addView(frame);
        activity.setContentView(container);

        new AdManager().requestFor("LAUNCH_BANNER").show(container);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PlaceholderAds.isNonPersonalized(PlaceholderAds.lastRequest));
        assertEquals(1, nativeContainer.getChildCount());

        // Consent given and stored, then the app starts again: the stored answer is used.
        PrivacyDialog.saveInt(activity, PrivacyDialog.consentKey, PrivacyDialog.ACCEPTED_PRIVATE_INFO);
        // consentState is reset to SHOW_DIALOG, so only the stored answer, reloaded by the
        // application's onCreate, can make the next request personalised.
        PrivacyDialog.consentState = PrivacyDialog.SHOW_DIALOG;
        activity.getApplication().onCreate();
        new AdManager().requestFor("LAUNCH_BANNER").show(container);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PlaceholderAds.isNonPersonalized(PlaceholderAds.lastRequest));
    }
}
