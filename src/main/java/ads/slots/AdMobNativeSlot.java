/*
 * Loads and binds an AdMob unified native ad. load() builds an AdLoader: on success it stores the
 * ad and calls onLoadSuccess; on failure it reports through onLoadError with the banner slot's
 * error names; a click calls onLoaded. bindView fills the holder's text, cover and icon views from
 * the stored ad, registers them with the holder's UnifiedNativeAdView and hands the ad over last.
 * An impressions counter, reset on each load, forces expiry once the same ad has been bound more
 * than 100 times.
 */
package ads.slots;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.auth.PrivacyDialog;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.List;
import java.util.Map;

import app.ads2.AdManager;
import app.ads2.AdViewHolder;

public class AdMobNativeSlot extends AdSlot {

    private UnifiedNativeAd nativeAd;
    private int impressions;

    public AdMobNativeSlot(Context context, String adUnitId) {
        super(context, adUnitId);
        // Runs after the base constructor has resolved the key, so in test mode this fixed unit id
        // replaces the lookup result.
        if (AdManager.testMode) {
            resolvedUnitId = "ca-app-pub-3940256099942544/2247696110";
        }
    }

    @Override
    protected Map<String, String> getUnitIdMap() {
        return AdManager.extras;
    }

    @Override
    public void load(AdSlotListener listener) {
        super.load(listener);
        impressions = 0;
        final AdLoader.Builder builder = new AdLoader.Builder(mContext, resolvedUnitId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // The base timeout or an earlier error has already ended this attempt and marked
                // it loaded, so a late ad is destroyed and does not replace that outcome.
                if (isLoaded()) {
                    unifiedNativeAd.destroy();
                    return;
                }

                nativeAd = unifiedNativeAd;
                onLoadSuccess();
            }
        });
        // setReturnUrlsForImageAssets(true) makes the SDK hand back image URIs rather than
        // drawables, which bindView then loads with Glide. The slot's corner code, 0 to 3, sets
        // the AdChoices placement.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                String errorName = AdMobBannerSlot.errorCodeName(i);
                onLoadError(i, errorName);
            }

            @Override
            public void onAdClicked() {
                // A click on the ad reaches onLoaded, which tells the listener once and may start
                // a reload.
                onLoaded();
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder()
                .setReturnUrlsForImageAssets(true)
                .setAdChoicesPlacement(gravity)
                .build())
                .build();

        Bundle extras = new Bundle();

        // The content-rating cap goes into the same extras bundle and is added only when
        // AdManager.contentRating is non-null.
        if(AdManager.contentRating != null) {
            extras.putString("max_ad_content_rating", AdManager.contentRating);
        }
        // Without privacy consent, non-personalised ads, as the banner slot asks.
        if (!PrivacyDialog.isAccepted()) {
            extras.putString("npa", "1");
        }

        adLoader.loadAd(new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build());
    }

    @Override
    public void recycle() {
        super.recycle();
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public void bindView(AdViewHolder holder) {
        super.bindView(holder);
        // holder.view must be non-null here; unlike showDefaultAd, this method does not check it.
        Context context = holder.view.getContext();
        if (context == null) {
            return;
        }

        // The reverse of the banner slot: the holder's other ad view is shown and the AdMob banner
        // container is hidden.
        if (holder.fbBatmobiAdView != null) {
            holder.fbBatmobiAdView.setVisibility(View.VISIBLE);
        }

        if (holder.admobAdContainer != null) {
            holder.admobAdContainer.setVisibility(View.GONE);
        }

        // Set default
        if (holder.appIconView != null) {
            // Cleared first so an icon from a previous binding does not stay on screen.
            holder.appIconView.setImageDrawable(null);
        }

        boolean hasAd = false;
        String coverUrl = null;

        if (nativeAd != null) {
            hasAd = true;
            // The cover URL and the AdChoices sign are used only when the holder has a
            // UnifiedNativeAdView to register against. The cover is the first image's URI.
            if (holder.unifiedAdView != null) {
                List<NativeAd.Image> imageList = nativeAd.getImages();
                if (imageList != null && imageList.size() > 0) {
                    coverUrl = imageList.get(0).getUri().toString();
                }

                if (holder.advertisingImageView != null) {
                    holder.unifiedAdView.setImageView(holder.advertisingImageView);
                }
                if (nativeAd.getAdChoicesInfo() != null) {
                    if (holder.adSignView != null) {
                        holder.adSignView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // showDefaultAd
            showDefaultAd(holder);
        }


        if (hasAd) {
            boolean reuseCover = false;
            // Loaded as the cover (icon false). With fillLayout set, the Glide callback marks
            // coverReady.
            if (coverUrl != null && holder.advertisingImageView != null) {
                loadImage(context, coverUrl, holder, false);
            }

            holder.showContent();

            if (holder.appNameView != null) {
                bindHeadline(holder, holder.appNameView);
                holder.appNameView.setText(getHeadline());
            }
            if (holder.descriptionView != null) {
                bindBody(holder, holder.descriptionView);
                holder.descriptionView.setText(getBody());
            }
            if (holder.downloadButton != null) {
                bindCallToAction(holder, holder.downloadButton);
                holder.downloadButton.setText(getCallToAction());
            }

            // If the ad has an icon, its URL is loaded into the icon view, which is registered as
            // the icon. If it has none, the cover URL goes there instead. When the layout also
            // lacks a cover view, the icon view is then registered as the ad's image view, not its
            // icon view. For example, an ad with one image and no icon, in a layout with no cover
            // view, shows that image in the icon view.
            if (holder.appIconView != null) {
                NativeAd.Image icon = getIcon();
                String iconUrl = icon != null ? icon.getUri().toString() : null;
                if (nativeAd != null && iconUrl == null) {
                    if (holder.advertisingImageView == null && holder.unifiedAdView != null) {
                        reuseCover = true;
                        holder.unifiedAdView.setImageView(holder.appIconView);
                    }
                } else {
                    coverUrl = iconUrl;
                }
                if (!reuseCover) {
                    bindIcon(holder, holder.appIconView);
                }

                loadImage(context, coverUrl, holder, true);
            }

            // setNativeAd comes after every setXxxView call so the SDK sees all the registered
            // asset views. Each such bind counts one impression.
            if (nativeAd != null && holder.unifiedAdView != null) {
                impressions += 1;
                holder.unifiedAdView.setNativeAd(nativeAd);
            }

            // Without fillLayout, readiness does not wait for Glide, so both flags are set here.
            // With it, the loadImage callbacks set them.
            if (!fillLayout) {
                holder.iconReady = true;
                holder.coverReady = true;
                holder.checkAllLoaded();
            }
        }

        // The 101st bind of the same ad sets forceExpired, so isExpired reports true and
        // reloadIfStale loads a fresh ad. load() clears both the flag and the count.
        if (impressions > 100) { // 100 impression
            forceExpired = true;
        }
    }

    /**
     * These getters return null when no ad is loaded.
     */
    public CharSequence getHeadline() {
        return nativeAd != null ? nativeAd.getHeadline() : null;
    }

    public CharSequence getBody() {
        return nativeAd != null ? nativeAd.getBody() : null;
    }

    public NativeAd.Image getIcon() {
        return nativeAd != null ? nativeAd.getIcon() : null;
    }

    public CharSequence getCallToAction() {
        return nativeAd != null ? nativeAd.getCallToAction() : null;
    }

    /**
     * The bind helpers register a view only when an ad is loaded and the holder has a
     * UnifiedNativeAdView; otherwise they do nothing.
     */
    public void bindHeadline(AdViewHolder holder, View headline) {
        if (nativeAd != null && holder.unifiedAdView != null) {
            holder.unifiedAdView.setHeadlineView(headline);
        }
    }

    public void bindBody(AdViewHolder holder, View body) {
        if (nativeAd != null && holder.unifiedAdView != null) {
            holder.unifiedAdView.setBodyView(body);
        }
    }

    public void bindCallToAction(AdViewHolder holder, View callToAction) {
        if (nativeAd != null && holder.unifiedAdView != null) {
            holder.unifiedAdView.setCallToActionView(callToAction);
        }
    }

    public void bindIcon(AdViewHolder holder, View icon) {
        if (nativeAd != null && holder.unifiedAdView != null) {
            holder.unifiedAdView.setIconView(icon);
        }
    }

    @Override
    public void bindCover(AdViewHolder holder) {
        // None
    }

    @Override
    protected String getName() {
        return "admob_native_advanced";
    }

    @Override
    protected long getRefreshIntervalMillis() {
        return 60 * 1000l;
    }
}
