/*
 * Base lifecycle for one ad unit. load() resets state, arms a timeout on the main handler and
 * notifies the listener; subclasses then start the network request and end in onLoadSuccess or
 * onLoadError. Both of those mark the slot loaded, cancel the timeout and report to the listener.
 * The loaded flag means the attempt is over and finished means it succeeded, so isReadyToShow is
 * true only after a failure, when showDefaultAd fills the holder with fallback content. bindView
 * resets a holder before a subclass fills it, and loadImage marks icon or cover ready as Glide
 * finishes. isExpired and reloadIfStale decide when to load again, from lastLoadTime,
 * expireMillis, a forced flag and the shown state, while onLoaded, which the shown subclasses call
 * on an ad click, records readiness.
 */
package ads.slots;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.ads.R;

import java.util.Map;

import app.ads2.AdManager;
import app.ads2.AdViewHolder;
import app.resources.AppStoreHelper;

/**
 * 一个广告单元的抽象概念
 */

public abstract class AdSlot {

    /**
     * Created when the class is initialised and bound to that thread's looper; timeout tasks run
     * there. They are posted by load and removed by recycle and the onLoad callbacks.
     */
    private static final Handler mainHandler = new Handler();

    /**
     * Fixed to the unit key and used in error event values and toString.
     */
    private final String statsKey;

    protected Context mContext;
    protected final String adUnitId;
    /**
     * Looked up from getUnitIdMap with adUnitId in the constructor. When it is null or empty,
     * hasAdUnitId is false and MultiAdSlot skips the slot.
     */
    protected String resolvedUnitId;
    protected AdSlotListener listener;

    /**
     * Half an hour, 1,800,000 ms, unless setExpireTime changes it.
     */
    private long expireMillis = ONE_HOUR / 2;
    protected boolean cacheEnabled = true;
    /**
     * When set, icon and cover readiness wait for the Glide callbacks in loadImage; otherwise
     * subclasses set the flags directly.
     */
    protected boolean fillLayout = true;

    /**
     * Long.MAX_VALUE marks that no attempt has finished. isExpired then never expires the slot by
     * age, because currentTime minus MAX_VALUE is negative.
     */
    protected long lastLoadTime = Long.MAX_VALUE;

    private long loadStartTime;

    protected boolean loading;
    /**
     * True once an attempt has ended, by success or by failure; finished tells which.
     */
    private boolean loaded;
    /**
     * Set by onLoaded. reloadIfStale treats a requested slot as due for a reload.
     */
    protected boolean requested;
    protected boolean shown;
    protected boolean finished;

    protected boolean refreshOnShow;
    protected boolean ignoreClick = false;

    // corner: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left
    protected int gravity = 1;

    /**
     * Makes the first onLoaded call start a new load with the same listener.
     */
    private boolean reloadOnFinish;

    private Runnable timeoutTask;

    public AdSlot(Context context, String adUnitId) {
        mContext = context;
        this.adUnitId = adUnitId;
        // getUnitIdMap is virtual and runs before subclass fields are initialised, so overrides
        // may only read static state.
        Map<String, String> adMap = getUnitIdMap();
        resolvedUnitId = adMap != null ? adMap.get(adUnitId) : null;
        statsKey = adUnitId;
        // Also called from the constructor. A getTimeoutMillis of zero or less leaves timeoutTask
        // null, and load then posts no timeout.
        initTimeout();
    }

    protected abstract String getName();

    protected abstract Map<String, String> getUnitIdMap();

    protected long getTimeoutMillis() {
        // Eight seconds from load() until the timeout task reports failure.
        return 8 * 1000;
    }

    protected long getRefreshIntervalMillis() {
        // Negative means no interval: a shown slot with refreshOnShow counts as expired at once.
        return -1;
    }

    public AdSlotListener getListener() {
        return listener;
    }

    public void setListener(AdSlotListener listener) {
        this.listener = listener;
    }

    public void setRefreshOnShow(boolean refresh) {
        this.refreshOnShow = refresh;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
        // Setting loaded ends loading. Clearing it leaves loading unchanged, which is how
        // MultiAdSlot keeps waiting while children are still pending.
        if (loaded) {
            loading = false;
        }
    }

    public String getAdId() {
        return adUnitId;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setIgnoreClick(boolean ignoreClick) {
        this.ignoreClick = ignoreClick;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public boolean hasAdUnitId() {
        return !TextUtils.isEmpty(resolvedUnitId);
    }

    public void load(AdSlotListener listener) {
        // recycle() nulls mContext and listener and cancels the timeout. So the context is saved
        // around it, and the new listener is assigned only afterwards. Because recycle() is
        // virtual, it also releases any subclass resources left from the previous load.
        forceExpired = false;
        Context ctx = mContext;
        recycle();
        mContext = ctx;
        this.listener = listener;
        loading = true;
        loadStartTime = System.currentTimeMillis();
        requested = false;
        loaded = false;
        finished = false;
        // Reset to the sentinel so isExpired does not age the slot while this load runs.
        lastLoadTime = Long.MAX_VALUE;

        if (getTimeoutMillis() > 0 && timeoutTask != null) {
            // Posted again on each load. recycle above removed any earlier post, so at most one is
            // pending per slot.
            mainHandler.postDelayed(timeoutTask, getTimeoutMillis());
        }

        if (this.listener != null) {
            this.listener.onLoadStart(AdSlot.this);
        }
    }

    private void initTimeout() {
        if(getTimeoutMillis() > 0) {
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    // Reports only if no callback has ended the attempt yet. -1234 is a code
                    // onLoadError keeps out of the stats events.
                    if (!loaded) {
                        onLoadError(-1234, "");
                    }
                }
            };
        }
    }

    public void recycle() {
        shown = false;
        listener = null;
        mContext = null;

        if (timeoutTask != null) {
            mainHandler.removeCallbacks(timeoutTask);
        }
    }

    public boolean reloadIfStale() {
        // A slot is reloaded when it was clicked, when its last attempt failed, or when it has
        // expired. listener is read before load() runs recycle, so the same listener is kept.
        boolean startLoad = requested || isReadyToShow() || isExpired(System.currentTimeMillis());

        if (startLoad) {
            load(listener);
            return true;
        }
        return false;
    }

    /**
     * 绑定广告的布局
     */
    public void bindView(AdViewHolder holder) {
        // 缺省先当成icon和cover都加载好了~
        holder.iconReady = holder.appIconView == null;
        holder.coverReady = holder.advertisingImageView == null;

        if (holder.advertisingImageView != null) {
            holder.advertisingImageView.clearColorFilter();
            Glide.clear(holder.advertisingImageView);
            holder.advertisingImageView.setOnClickListener(null);
            holder.advertisingImageView.setClickable(false);
        }
        // The ad frame is hidden and the loading views are shown until a subclass or showDefaultAd
        // fills the holder.
        holder.adFrame.setVisibility(View.INVISIBLE);
        if (holder.loadingView != null) {
            holder.loadingView.setVisibility(View.VISIBLE);
        }
        if (holder.progressView != null) {
            holder.progressView.setVisibility(View.VISIBLE);
        }
        if (holder.appNameView != null) {
            holder.appNameView.setVisibility(View.VISIBLE);
        }

        // clear click listener
        ViewGroup clickView = (ViewGroup) holder.getClickContainer();
        // getClickContainer's result is cast to ViewGroup above, so it must be a ViewGroup or
        // null.
        if (clickView != null) {
            clickView.setOnClickListener(null);
            clickView.setOnTouchListener(null);
        }

        if (holder.appIconView != null) {
            holder.appIconView.setOnClickListener(null);
            holder.appIconView.setClickable(false);
            Glide.clear(holder.appIconView);
        }

        if (holder.iconContainer != null) {
            holder.iconContainer.setVisibility(View.GONE);
        }

        if (holder.iconContainer != null && holder.iconContainer.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.iconContainer.getLayoutParams();
            // Maps the corner codes to gravity; for example, 3 gives LEFT|BOTTOM, and 1 or any
            // unknown value gives RIGHT|TOP.
            switch (gravity) {
                case 0:
                    lp.gravity = Gravity.LEFT | Gravity.TOP;
                    break;
                case 2:
                    lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    break;
                case 3:
                    lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                    break;
                default:
                    lp.gravity = Gravity.RIGHT | Gravity.TOP;
                    break;
            }
            // The layout params were changed in place, so a layout pass is requested for them to
            // take effect.
            holder.view.requestLayout();
        }

        holder.resetState();

        if(holder.adSignView != null) {
            holder.adSignView.setVisibility(View.GONE);
        }
    }

    protected void loadImage(Context context, String url, final AdViewHolder holder, final boolean icon) {
        // icon picks the target view and decides which readiness flag the callbacks set.
        ImageView target = icon ? holder.appIconView : holder.advertisingImageView;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context instanceof Activity) {
            Activity activity = (Activity) context;
            // Skips the request when the Activity is destroyed. isDestroyed exists only from API
            // 17.
            if (activity.isDestroyed() || activity.isDestroyed()) {
                return;
            }
        }
        Glide.with(context)
                .load(url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .placeholder(R.drawable.ad_cover_place_holder_bg)
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        // A failed image also counts as ready, so checkAllLoaded is not held back
                        // by it. Returning false leaves the error handling to Glide.
                        if (fillLayout) {
                            if (icon) {
                                holder.iconReady = true;
                            } else {
                                holder.coverReady = true;
                            }
                            holder.checkAllLoaded();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (fillLayout) {
                            if (icon) {
                                holder.iconReady = true;
                            } else {
                                holder.coverReady = true;
                            }
                            holder.checkAllLoaded();
                        }
                        // Returning false leaves Glide to put the bitmap into the target.
                        return false;
                    }
                })
                .into(target);
    }

    protected void onLoadSuccess() {
        // Time elapsed since load(), cast to int, reported as <name>_finish_loadtime, for example
        // admob_finish_loadtime.
        int costMillis = (int) (System.currentTimeMillis() - loadStartTime);
        AdManager.onEventValue(mContext, getName() + "_finish_loadtime", null, costMillis);
        lastLoadTime = System.currentTimeMillis();
        setLoaded(true);
        // loaded and finished both true mark a successful attempt, so isReadyToShow is false.
        finished = true;
        if (timeoutTask != null) {
            mainHandler.removeCallbacks(timeoutTask);
        }
        if (listener != null) {
            listener.onLoadSuccess(AdSlot.this);
        }
    }

    protected void onLoadError(int errorCode, String errorMessage) {
        // -1234 comes from the timeout task. It and -12345 skip the stats events but still end the
        // attempt below.
        if (errorCode != -1234 && errorCode != -12345) {
            int costMillis = (int) (System.currentTimeMillis() - loadStartTime);
            AdManager.onEventValue(mContext, getName() + "_error_loadtime", null, costMillis);

            String errorCodeMessage = String.valueOf(errorCode);
            if(!TextUtils.isEmpty(errorMessage)){
                errorCodeMessage = errorCodeMessage + "-" + errorMessage;
            }
            String eventName = getName() + "_error";
            // For example, code 3 from the banner slot with key K gives event admob_error and
            // value K#3-ERROR_CODE_NO_FILL.
            String eventValue = statsKey + "#" + errorCodeMessage;
            AdManager.onEvent(mContext, eventName, eventValue);
            Log.e(AdSlot.class.getSimpleName(), eventName + ":"+ eventValue);
        }

        lastLoadTime = System.currentTimeMillis();
        setLoaded(true);
        // loaded true with finished false is the failed state that isReadyToShow reports.
        finished = false;
        if (timeoutTask != null) {
            mainHandler.removeCallbacks(timeoutTask);
        }
        if (listener != null) {
            listener.onLoadFailed(AdSlot.this, errorCode, errorMessage);
        }
    }

    protected void onLoaded() {
        // Clears the shared AdManager.loadFlag on every call.
        AdManager.loadFlag = false;
        // Only the first call after a load notifies onReady and, with reloadOnFinish, starts a new
        // load right away. Later calls just keep requested set.
        if (!requested) {
            requested = true;
            if (listener != null) {
                listener.onReady(AdSlot.this);
            }
            if (reloadOnFinish) {
                load(listener);
            }
        } else {
            requested = true;
        }
    }

    boolean forceExpired = false;

    public boolean isExpired(long currentTime) {
        if (forceExpired) {
            return true;
        }
        // A clock that has moved back before the last load time counts as expired; the sentinel is
        // excluded from this check.
        if (currentTime < lastLoadTime && lastLoadTime != Long.MAX_VALUE) {
            return true;
        }
        // For example, after a last load at time t with the default expiry, the slot is expired
        // once the current time passes t + 1,800,000 ms.
        if (currentTime - lastLoadTime > expireMillis) {
            return true;
        }
        if (refreshOnShow && shown) {
            // With refreshOnShow set and the slot shown, a negative interval expires at once.
            // Otherwise the slot expires after the interval, for example 60,000 ms for the AdMob
            // slots.
            return getRefreshIntervalMillis() < 0 || currentTime - lastLoadTime > getRefreshIntervalMillis();
        }
        return false;
    }

    public boolean isReadyToShow() {
        // True only after a failed attempt, which is when the default ad is shown.
        return loaded && !finished;
    }

    protected void showDefaultAd(AdViewHolder holder) {
        // Does nothing once the slot is recycled (no mContext), when there is no view or view
        // context, or when the view's Activity is destroyed.
        if (mContext == null) {
            return;
        }
        if (holder.view == null) {
            return;
        }
        Context viewContext = holder.view.getContext();
        if (viewContext == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && viewContext instanceof Activity && ((Activity) viewContext).isDestroyed()) {
            return;
        }

        if (holder.loadingView != null) {
            holder.loadingView.setVisibility(View.GONE);
        }

        if (holder.adFrame != null) {
            holder.adFrame.setVisibility(View.VISIBLE);
        }

        if (holder.fbBatmobiAdView != null) {
            holder.fbBatmobiAdView.setVisibility(View.VISIBLE);
        }

        if (holder.admobAdContainer != null) {
            holder.admobAdContainer.setVisibility(View.GONE);
        }

        if(holder.adChoicesContainer != null){
            holder.adChoicesContainer.setVisibility(View.INVISIBLE);
        }

        if (holder.appNameView != null) {
            holder.appNameView.setText(R.string.ad_recommend_default_app_name);
        }

        if (holder.descriptionView != null) {
            holder.descriptionView.setText(R.string.ad_recommend_default_app_description);
        }

        if (holder.downloadButton != null) {
            holder.downloadButton.setText(R.string.ad_download_btn_txt);
            holder.downloadButton.setOnClickListener(null);
        }

        if (holder.advertisingImageView != null) {
            holder.advertisingImageView.setVisibility(View.VISIBLE);
            Glide.with(viewContext)
                    .load(Integer.valueOf(R.drawable.ad_def_prompt_cover))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate()
                    .into(holder.advertisingImageView);
        }

        if (holder.appIconView != null) {
            Glide.with(viewContext)
                    .load(Integer.valueOf(R.drawable.ad_def_prompt_icon))
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(holder.appIconView);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContext is read at click time, so a click after recycle does nothing. The
                // target package comes from a string resource, and a failing launch is ignored.
                Context ctx = mContext;
                if (ctx == null) {
                    return;
                }
                Intent intent = AppStoreHelper.getLaunchIntent(ctx, ctx.getString(R.string.ad_recommend_default_app_pk));
                if (intent != null) {
                    try {
                        ctx.startActivity(intent);
                    } catch (Exception ignore) {

                    }
                }
            }
        };

        if (holder.fbBatmobiAdView != null) {
            holder.fbBatmobiAdView.setOnClickListener(clickListener);
        }

        if (holder.downloadButton != null) {
            holder.downloadButton.setOnClickListener(clickListener);
        }

        if (holder.inmobiContainer != null) {
            holder.inmobiContainer.removeAllViews();
            holder.inmobiContainer.setVisibility(View.GONE);
        }

    }

    public void setExpireTime(long millis) {
        expireMillis = millis;
    }

    @Override
    public String toString() {
        return statsKey != null ? statsKey : super.toString();
    }

    public void setReloadOnFinish(boolean reloadOnFinish) {
        this.reloadOnFinish = reloadOnFinish;
    }

    public abstract void bindCover(AdViewHolder holder);

    private static final long ONE_MIN = 60 * 1000l;
    private static final long ONE_HOUR = 60 * ONE_MIN;

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        boolean oldValue = this.shown;

        // The listener is notified only when the shown state actually changes.
        if (oldValue != shown && listener != null) {
            listener.onHiddenChanged(this);
        }

        this.shown = shown;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    /**
     * Affects only later bindings. MultiAdSlot overrides it to pass the value on to its children.
     */
    public void setFillLayout(boolean fillLayout) {
        this.fillLayout = fillLayout;
    }
}
