/*
 * Holds the options for one ad placement as a chainable builder. AdManager hands out a shared
 * instance, and AdViewHolder extends this class to keep a per-view copy. show passes the request
 * to the AdManager stored in manager, which stays null for any request AdManager did not build.
 */
package app.ads2;

import android.view.View;

public class AdRequest {
    private int type;
    private long expireTime;
    private String adId;
    /**
     * Field defaults differ from reset(): a fresh instance has expireTime 0 and autoReload false,
     * while reset sets them to 1800000 and true.
     */
    private boolean autoShow = true;
    private boolean autoReload;
    private boolean preloadOnly;
    private boolean refreshable = true;
    private boolean retainable = true;
    private int priority = 1;
    private boolean forceReload;

    public boolean isRetainable() {
        return retainable;
    }

    public int getPriority() {
        return priority;
    }

    public AdRequest setRetainable(boolean fillLayout) {
        this.retainable = fillLayout;
        return this;
    }


    public AdRequest setPreloadOnly(boolean preloadOnly) {
        this.preloadOnly = preloadOnly;
        return this;
    }

    public AdRequest setRefreshable(boolean cacheEnabled) {
        this.refreshable = cacheEnabled;
        return this;
    }

    public AdRequest setForceReload(boolean ignoreClick) {
        this.forceReload = ignoreClick;
        return this;
    }

    public boolean isRefreshable() {
        return refreshable;
    }

    public boolean isPreloadOnly() {
        return preloadOnly;
    }

    /**
     * Set by AdManager's constructor and cleared by AdManager.recycle.
     */
    AdManager manager;

    public AdRequest() { }

    public AdRequest setAdId(String adId) {
        this.adId = adId;
        return this;
    }

    public AdRequest setExpireTime(long expireMills) {
        this.expireTime = expireMills;
        return this;
    }

    public AdRequest setAutoReload(boolean preload) {
        this.autoReload = preload;
        return this;
    }

    public int getType() {
        return type;
    }

    public String getAdId() {
        return adId;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public boolean isAutoShow() {
        return autoShow;
    }

    public boolean isAutoReload() {
        return autoReload;
    }

    public void reset() {
        this.adId = null;
        this.type = 0;
        // This is 30 minutes in milliseconds. type has no setter here, so after a reset it stays
        // 0.
        this.expireTime = 1800000L;
        this.autoShow = true;
        this.preloadOnly = false;
        this.autoReload = true;
        this.refreshable = true;
        this.retainable = true;
        this.priority = 1;
        this.forceReload = false;
    }

    /**
     * autoShow and priority are not copied, and copying a request onto itself returns at once.
     */
    public void copyFrom(AdRequest r) {
        if (r == this)
            return;

        this.adId = r.adId;
        this.type = r.type;
        this.expireTime = r.expireTime;
        this.autoReload = r.autoReload;
        this.preloadOnly = r.preloadOnly;
        this.refreshable = r.refreshable;
        this.retainable = r.retainable;
        this.forceReload = r.forceReload;
    }

    public void show(View view) {
        manager.bindAd(view, this);
    }

    public boolean isForceReload() {
        return forceReload;
    }
}
