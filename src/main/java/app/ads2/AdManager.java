/*
 * Coordinates ad display across views. Static setup stores the ad sizes, creates the AdCache
 * singleton and starts the mobile ads SDK, while each instance owns one reusable AdRequest and a
 * map from host views to AdViewHolders. A caller gets the request from requestFor, sets options on
 * it and calls show, which comes back to bindAd. bindAd fetches the cached slot, copies the
 * options onto it, attaches the holder as its listener and queues the holder with
 * AdVisibilityPoller. Slot events reach the holder, which relays them through the notify methods.
 * init must run before an instance is built, because the constructor captures the cache.
 */
package app.ads2;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.google.android.gms.ads.MobileAds;

import ads.slots.AdMobBannerSlot;
import ads.slots.AdSlot;
import ads.slots.AdSlotListener;

import java.util.Map;

public class AdManager {
    private final AdRequest request;
    private final AdCache cache;
    public static Map<String, String> extras;
    public static Map<String, String> extraParams;

    private final Map<View, AdViewHolder> viewHolders;
    private AdViewListener listener;
    private static EventListener eventListener;

    private static boolean initialized;
    public static boolean sdkEnabled = true;
    public static String appId;
    public static boolean testMode;
    public static AdMobBannerSlot.AdSizeProvider bannerConfig;

    public static String contentRating;
    public static boolean loadFlag;

    public static int[] adSizes;
    public static Map<String, int[]> sizesByAdId;

    public interface EventListener {
        void onEventValue(Context context, String category, Map<String, String> json, int valueCents);
        void onEvent(Context context, String category, String label);
    }

    public static void init(Context context, int[] sizes) {
        setAdSizes(sizes);
        AdCache.init(context);
    }

    public static void setAdSizes(int[] sizes) {
        adSizes = sizes;
    }

    public static void initWithExtras(Context context, String appId, Map<String, String> extras) {
        AdManager.extras = extras;
        AdManager.initMobileAds(context, appId);
    }

    /**
     * Only the first call initializes the SDK, so testMode must be set before that call; later
     * calls return at once. In test mode a fixed built-in id replaces _appId.
     */
    private static void initMobileAds(final Context context, String _appId ) {
        if (initialized) {
            return ;
        }
        initialized = true;
        final String id = testMode ? "ca-app-pub-3940256099942544~3347511713" :
                _appId;
        MobileAds.initialize(context, id);
    }

    public AdManager() {
        viewHolders = new android.support.v4.util.ArrayMap<>();
        request = new AdRequest();
        // Lets show() on this request call back into bindAd on this manager.
        request.manager = this;
        cache = AdCache.getInstance();
    }


    public static void setSizesByAdId(Map<String, int[]> sizesByAdId) {
        AdManager.sizesByAdId = sizesByAdId;
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    public AdRequest requestFor(String adId) {
        // Each call resets and returns the same shared request object, so options from a previous
        // ad do not carry over. Calling off the main thread throws IllegalAccessError.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalAccessError("only use in UI thread!");
        }
        request.reset();
        request.setAdId(adId);
        return request;
    }

    /**
     * Option names change on the way to the slot: autoReload sets refresh-on-show, preloadOnly
     * sets reload-on-finish, refreshable sets cache-enabled, retainable sets fill-layout, priority
     * sets gravity and forceReload sets ignore-click.
     */
    void bindAd(View view, AdRequest request) {
        String adId = request.getAdId();
        int type = request.getType();
        long expiration = request.getExpireTime();
        boolean autoShow = request.isAutoShow();
        boolean preload = request.isAutoReload();
        boolean justCache = request.isPreloadOnly();
        boolean refreshable = request.isRefreshable();
        boolean fillLayout = request.isRetainable();
        int gravity = request.getPriority();
        boolean ignoreClick = request.isForceReload();


        AdViewHolder holder = viewHolders.get(view);
        // A holder is reused only when the view is already bound to the same ad id and type.
        // Otherwise the old holder leaves the poller and is recycled, and a new holder is built
        // for the view.
        if (holder == null || !TextUtils.equals(holder.getAdId(), adId) || holder.getType() != type) {
            if (holder != null) {
                AdVisibilityPoller.getInstance().dequeue(holder);
                holder.recycle();
            }
            holder = new AdViewHolder(this, view);
        }
        // copyFrom leaves autoShow and priority untouched, so the holder keeps its own values
        // (defaults true and 1). Because onResume passes the holder back in as the request,
        // rebinds use those values.
        holder.copyFrom(request);
        holder.ad = null;

        AdSlot ad = cache.getOrCreate(adId, type, request);
        ad.setExpireTime(expiration);
        ad.setRefreshOnShow(preload);
        ad.setReloadOnFinish(justCache);
        ad.setCacheEnabled(refreshable);
        ad.setFillLayout(fillLayout);
        ad.setGravity(gravity);
        ad.setIgnoreClick(ignoreClick);
        holder.ad = ad;

        if (ad.isLoading() || ad.isLoaded()) {
            // already loading or loaded: only attach the holder as listener
            ad.setListener(holder);
        } else {
            ad.load(holder);
        }

        if (autoShow) {
            ad.bindView(holder);
        }

        viewHolders.put(view, holder);
        // The poller marks the slot shown once it is loaded, finished and its view is on screen.
        AdVisibilityPoller.getInstance().enqueue(holder);
    }

    public void unbind(View view) {
        AdViewHolder holder = viewHolders.remove(view);
        recycleHolder(holder);
    }

    public boolean isBound(View view) {
        return viewHolders.containsKey(view);
    }

    private void recycleHolder(AdViewHolder holder) {
        if (holder != null) {
            // make sure the AdSlot removes irrelevant listener and does not notify the recycled view holder.
            AdSlot oldAd = cache.get(holder.getAdId(), holder.getType());
            if (oldAd != null && oldAd.getListener() == holder) {
                oldAd.setListener(null);
            }

            // dequeue gives the holder one last visibility check before it leaves the poller.
            AdVisibilityPoller.getInstance().dequeue(holder);
            holder.recycle();
            // The cache keeps the slot unless the slot is ready to show.
            cache.remove(holder.getAdId(), holder.getType());
        }
    }

    public void onResume() {
        // Expired slots with no listener are dropped first; then every bound view is rebound with
        // its own holder as the request, which can create or reload slots.
        cache.trimExpired();

        for (Map.Entry<View, AdViewHolder> entry : viewHolders.entrySet()) {
            AdViewHolder holder = entry.getValue();
            // just rebind
            bindAd(holder.view, holder);
        }
    }

    public static void preload(String adId, AdRequest request) {
        preload(adId, request, null);
    }

    /**
     * Preloads under type 0, so only a bind with type 0 for the same id reuses this slot. For an
     * already loaded slot, a listener gets success when the slot is finished and otherwise a
     * failure with code -123456. The method does nothing until init has created the cache.
     */
    public static void preload(String adId, AdRequest request, AdSlotListener listener) {
        AdCache cache = AdCache.getInstance();
        if (cache != null) {
            AdSlot ad = cache.getOrCreate(adId, 0, request);
            if (!ad.isLoaded()) {
                ad.load(listener);
            } else if (listener != null) {
                if (ad.isFinished()) {
                    listener.onLoadSuccess(ad);
                } else {
                    listener.onLoadFailed(ad, -123456, "PRELOAD ERROR");
                }
            }
        }
    }

    /**
     * Recycles every holder, forgets the listener and detaches the shared request, so show() on
     * that request must not be called afterwards. Expired slots are trimmed last.
     */
    public void recycle() {
        for (Map.Entry<View, AdViewHolder> entry : viewHolders.entrySet()) {
            recycleHolder(entry.getValue());
        }
        viewHolders.clear();
        this.listener = null;
        request.manager = null;
        if (cache != null) {
            cache.trimExpired();
        }
    }

    /**
     * Each notify method calls the instance listener first and then the static global one,
     * skipping whichever is null.
     */
    public void notifyAdLoaded(View view, AdSlot ad) {
        if (listener != null) {
            listener.onAdLoaded(view, ad);
        }
        if (globalListener != null) {
            globalListener.onAdLoaded(view, ad);
        }
    }

    public void notifyAdShown(View view, AdSlot ad) {
        if (listener != null) {
            listener.onAdShown(view, ad);
        }
        if (globalListener != null) {
            globalListener.onAdShown(view, ad);
        }
    }

    public void notifyAdFailed(View view, AdSlot ad, Object code, String message) {
        if (listener != null) {
            listener.onAdFailed(view, ad, code, message);
        }
        if (globalListener != null) {
            globalListener.onAdFailed(view, ad, code, message);
        }
    }

    public void notifyAdClosed(View view, AdSlot ad) {
        if (listener != null) {
            listener.onAdClosed(view, ad);
        }
        if (globalListener != null) {
            globalListener.onAdClosed(view, ad);
        }
    }

    public void notifyAdClicked(View view, AdSlot ad) {
        if (listener != null) {
            listener.onAdClicked(view, ad);
        }
        if (globalListener != null) {
            globalListener.onAdClicked(view, ad);
        }
    }

    private static AdViewListener globalListener;

    /**
     * These static memory hooks forward to the cache and do nothing before init.
     */
    public static void onLowMemory() {
        AdCache cache = AdCache.getInstance();
        if (cache != null) {
            cache.onLowMemory();
        }
    }

    public static void onTrimMemory(int level) {
        AdCache cache = AdCache.getInstance();
        if (cache != null) {
            cache.onTrimMemory(level);
        }
    }

    public static void setEventListener(EventListener eventListener) {
        AdManager.eventListener = eventListener;
    }

    /**
     * Refresh events go only to the global listener.
     */
    public void notifyAdRefreshed(View view, AdSlot ad) {
        if (globalListener != null) {
            globalListener.onAdRefreshed(view, ad);
        }
    }


    /**
     * Events are forwarded to the listener set by setEventListener; with no listener set, they are
     * dropped.
     */
    public static void onEventValue(Context context, String category, Map<String, String> json, int valueCents) {
        if (eventListener != null) {
            eventListener.onEventValue(context, category, json, valueCents);
        }
    }

    public static void onEvent(Context context, String category, String action) {
        if (eventListener != null) {
            eventListener.onEvent(context, category, action);
        }
    }
}
