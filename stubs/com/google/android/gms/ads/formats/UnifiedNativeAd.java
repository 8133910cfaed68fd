// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served.
// The placeholder ad has text assets only; a click on a registered asset view reaches the
// loader's AdListener.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

import java.util.Collections;
import java.util.List;

public class UnifiedNativeAd {
    private AdListener listener;

    public static UnifiedNativeAd placeholder(AdListener listener) {
        UnifiedNativeAd ad = new UnifiedNativeAd();
        ad.listener = listener;
        return ad;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public String getHeadline() {
        return "Placeholder ad";
    }

    public String getBody() {
        return "Ad served by the stand-in";
    }

    public String getCallToAction() {
        return "Open";
    }

    public NativeAd.Image getIcon() {
        return null;
    }

    public List<NativeAd.Image> getImages() {
        return Collections.emptyList();
    }

    public NativeAd.AdChoicesInfo getAdChoicesInfo() {
        return null;
    }

    void recordImpression() {
        if (listener != null) {
            listener.onAdImpression();
        }
    }

    void performClick() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    public void destroy() {
        listener = null;
    }
}
