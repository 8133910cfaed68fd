// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() { }
    public void onAdFailedToLoad(int errorCode) { }
    public void onAdClicked() { }
    public void onAdImpression() { }
    public void onAdOpened() { }
    public void onAdClosed() { }
    public void onAdLeftApplication() { }
}
