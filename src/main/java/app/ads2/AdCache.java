/*
 * Keeps one process-wide cache of ad slots keyed by ad id and type. The cache is created by init
 * and read through getInstance, which returns null until init runs. getOrCreate builds a slot on
 * first use and reuses it afterwards, applying the request's settings and a staleness check on
 * every call. Slots leave the cache in three cases: trimExpired drops expired slots with no
 * listener, remove drops a slot only when it is ready to show, and the memory hooks drop every
 * slot with no listener.
 */
package app.ads2;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.support.v4.util.ArrayMap;

import java.util.Iterator;
import java.util.Map;

import ads.slots.AdSlot;
import ads.slots.MultiAdSlot;

public class AdCache {
    private final ArrayMap<Long, AdSlot> adCache = new ArrayMap<>();
    private final Context mContext;

    private static AdCache instance;

    public static void init(Context context) {
        instance = new AdCache(context);
    }

    public static AdCache getInstance() {
        return instance;
    }

    private AdCache(Context context) {
        mContext = context;
    }

    /**
     * Every new entry is a MultiAdSlot whatever the type, since type only separates keys.
     * reloadIfStale runs on every call, including cache hits.
     */
    public AdSlot getOrCreate(String adId, int type, AdRequest request) {
        long key = keyOf(adId, type);
        AdSlot ad;
        if (!adCache.containsKey(key)) {
            ad = new MultiAdSlot(mContext, adId);
            adCache.put(key, ad);
        } else {
            ad = adCache.get(key);
        }

        if (request != null) {
            ad.setGravity(request.getPriority());
            ad.setIgnoreClick(request.isForceReload());
        }
        ad.reloadIfStale();
        return ad;
    }

    public AdSlot get(String adId, int type) {
        long key = keyOf(adId, type);
        return adCache.get(key);
    }

    /**
     * The hash code goes in the high 32 bits and the type in the low bits, so hash 5 with type 3
     * gives (5 << 32) | 3 = 21474836483.
     */
    private long keyOf(String adId, int type) {
        return (((long)adId.hashCode()) << 32) | ((long)type);
    }

    public void trimExpired() {
        Iterator<Map.Entry<Long, AdSlot>> iterator = adCache.entrySet().iterator();
        long current = System.currentTimeMillis();
        while (iterator.hasNext()) {
            Map.Entry<Long, AdSlot> entry = iterator.next();
            AdSlot ad = entry.getValue();
            // A slot that still has a listener attached stays cached even when it has expired.
            if (ad.isExpired(current) && ad.getListener() == null) {
                ad.recycle();
                iterator.remove();
            }
        }
    }

    public void remove(String adId, int type) {
        long key = keyOf(adId, type);
        AdSlot ad = adCache.get(key);
        // A slot that is not ready to show stays cached and is not recycled.
        if (ad != null && ad.isReadyToShow()) {
            adCache.remove(key);
            ad.recycle();
        }
    }

    public void onLowMemory() {
        Iterator<Map.Entry<Long, AdSlot>> iterator = adCache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, AdSlot> entry = iterator.next();
            AdSlot ad = entry.getValue();
            if (ad.getListener() == null) {
                ad.recycle();
                iterator.remove();
            }
        }
    }

    public void onTrimMemory(int level) {
        // Only this exact level triggers a purge; every other level is ignored.
        if (level == ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            onLowMemory();
        }
    }
}
