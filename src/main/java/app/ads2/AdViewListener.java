/*
 * Receives a bound view's ad events from AdManager, and each call gets the host view and its slot.
 */
package app.ads2;

import android.view.View;

import ads.slots.AdSlot;

public interface AdViewListener {
    void onAdLoaded(View view, AdSlot ad);
    void onAdFailed(View view, AdSlot ad, Object code, String message);
    void onAdShown(View view, AdSlot ad);
    void onAdClicked(View view, AdSlot ad);
    void onAdClosed(View view, AdSlot ad);
    void onAdRefreshed(View view, AdSlot basicAd);
}
