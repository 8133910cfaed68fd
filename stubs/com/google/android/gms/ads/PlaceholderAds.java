// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served:
// every request is answered on the main thread with a placeholder ad. Requests whose network
// extras carry npa=1 are recorded as non-personalised.
package com.google.android.gms.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;

public final class PlaceholderAds {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** The last request the stand-in answered. */
    public static AdRequest lastRequest;

    private PlaceholderAds() { }

    public static void answer(AdRequest request, Runnable loaded) {
        lastRequest = request;
        handler.post(loaded);
    }

    public static boolean isNonPersonalized(AdRequest request) {
        Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
        return extras != null && "1".equals(extras.getString("npa"));
    }
}
