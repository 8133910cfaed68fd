/*
 * Shows an AdMob NativeExpressAdView as a banner-style slot. load() lets the base class recycle
 * the previous view, then builds a new view sized through AdManager.bannerConfig. It attaches
 * callbacks that end in onLoadSuccess, onLoadError or onLoaded, and requests an ad, asking for
 * non-personalised ads when privacy consent is missing. bindView moves the loaded view into the
 * holder's AdMob container, or shows the default ad when there is no view.
 */
package ads.slots;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.auth.PrivacyDialog;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.Map;

import app.ads2.AdManager;
import app.ads2.AdViewHolder;

public class AdMobBannerSlot extends AdSlot {

    private NativeExpressAdView nativeAdView;

    /**
     * Indexed by the SDK error code passed to onAdFailedToLoad, so the names must stay in this
     * order for codes 0 to 3.
     */
    static final String[] errorNames = new String[]{
            "ERROR_CODE_INTERNAL_ERROR",
            "ERROR_CODE_INVALID_REQUEST",
            "ERROR_CODE_NETWORK_ERROR",
            "ERROR_CODE_NO_FILL"};

    @Override
    public void load(AdSlotListener listener) {
        // The base load calls recycle() through the override below, which destroys the view from
        // any earlier load before a new one is made.
        super.load(listener);

        nativeAdView = new NativeExpressAdView(mContext);
        AdSize adSize = createAdSize();
        nativeAdView.setAdSize(adSize);
        nativeAdView.setAdUnitId(resolvedUnitId);
        nativeAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                onLoadSuccess();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                String errorName = errorCodeName(i);
                onLoadError(i, errorName);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // A click, not a load, reaches onLoaded, which tells the listener the first time
                // and may start a reload.
                onLoaded();
            }
        });
        AdRequest.Builder builder = new AdRequest.Builder();

        if (!PrivacyDialog.isAccepted()) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        nativeAdView.loadAd(builder.build());
    }

    /**
     * Maps an error code to its name: 2 gives ERROR_CODE_NETWORK_ERROR, while 4 or -1 fall outside
     * the table and give UNKNOW. The native slot reuses this mapping.
     */
    static String errorCodeName(int i) {
        String errorName = "UNKNOW";
        if (i >= 0 && i < errorNames.length) {
            errorName = errorNames[i];
        }
        return errorName;
    }

    /**
     * A size lookup that takes a context and a unit key, the same arguments createAdSize passes to
     * AdManager.bannerConfig.getAdSize.
     */
    public static interface AdSizeProvider {

        AdSize getAdSize(Context context, String adUnitId);

    }

    private AdSize createAdSize() {
        // AdManager.bannerConfig must be set before the first load, otherwise this throws.
        return AdManager.bannerConfig.getAdSize(mContext, adUnitId);
    }

    @Override
    public void recycle() {
        super.recycle();
        if (nativeAdView != null) {
            nativeAdView.destroy();
            nativeAdView = null;
        }
    }

    @Override
    protected Map<String, String> getUnitIdMap() {
        // Read by the base constructor to turn adUnitId into resolvedUnitId.
        return AdManager.extraParams;
    }

    @Override
    public void bindView(AdViewHolder holder) {
        super.bindView(holder);

        if (nativeAdView != null) {
            // The express view renders its own content, so icon and cover count as ready at once.
            holder.iconReady = true;
            holder.coverReady = true;

            if (holder.fbBatmobiAdView != null) {
                holder.fbBatmobiAdView.setVisibility(View.INVISIBLE);
            }

            if (holder.admobAdContainer != null) {
                holder.admobAdContainer.setVisibility(View.VISIBLE);
            }

            if (holder.adChoicesContainer != null) {
                holder.adChoicesContainer.setVisibility(View.INVISIBLE);
            }

            if (holder.admobAdContainer != null) {
                if (holder.admobAdContainer.getChildCount() > 0) {
                    holder.admobAdContainer.removeAllViews();
                }
                // Android throws if a view that already has a parent is added again, so the view
                // is first detached from any holder it was bound to before.
                if (nativeAdView.getParent() != null) {
                    ((ViewGroup) nativeAdView.getParent()).removeView(nativeAdView);
                }

                holder.admobAdContainer.addView(nativeAdView);

            }
            holder.checkAllLoaded();
        } else {
            showDefaultAd(holder);
        }
    }

    @Override
    public void bindCover(AdViewHolder holder) {
        // None
    }

    @Override
    protected String getName() {
        return "admob";
    }

    @Override
    protected long getRefreshIntervalMillis() {
        // One minute. isExpired uses this only while refreshOnShow is set and the slot is shown.
        return 60 * 1000l;
    }

    public AdMobBannerSlot(Context context, String adUnitId) {
        super(context, adUnitId);
    }
}
