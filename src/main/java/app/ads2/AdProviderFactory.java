package app.ads2;

import android.content.Context;

import ads.slots.AdMobNativeSlot;
import ads.slots.AdSlot;

public class AdProviderFactory {

    /**
     * Only type 3 yields a slot; every other type returns null.
     */
    public AdSlot createAd(Context context, int type, String adId) {
        context.getApplicationContext();
        switch (type) {
            case 3:
                return new AdMobNativeSlot(context, adId);
        }
        return null;
    }
}
