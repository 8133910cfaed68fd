package app.ads2;

import android.content.Context;

import ads.slots.AdMobBannerSlot;
import ads.slots.AdMobNativeSlot;
import ads.slots.AdSlot;

public class AdProviderFactory {

    /**
     * Type 1 yields a banner slot and type 3 a native one; every other type returns null.
     */
    public AdSlot createAd(Context context, int type, String adId) {
        context.getApplicationContext();
        switch (type) {
            case 1:
                return new AdMobBannerSlot(context, adId);
            case 3:
                return new AdMobNativeSlot(context, adId);
        }
        return null;
    }
}
