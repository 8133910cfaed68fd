/*
 * Binds one host view to an ad slot. It looks up the ad's child views by id, listens to the slot,
 * relays the slot's events to the owning AdManager, and switches between a loading view and the ad
 * frame. As a subclass of AdRequest it also carries the options that bindAd copied in, which
 * onResume reuses. The frame appears only after iconReady and coverReady are both set and
 * checkAllLoaded runs; recycle then unhooks the holder from the manager and clears pending image
 * loads.
 */
package app.ads2;

import ads.slots.AdSlot;
import ads.slots.AdSlotListener;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ads.R;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class AdViewHolder extends AdRequest implements AdSlotListener {
    public AdSlot ad;
    public boolean viewReady, adLoaded;
    private AdManager manager2;

    public UnifiedNativeAdView unifiedAdView;

    /**
     * A looked-up child view is null when the layout lacks its id, and every use of these views in
     * this class checks for null.
     */
    public View view, loadingView, adFrame;
    public View adSignView;
    public ImageView appIconView, advertisingImageView;
    public TextView appNameView, descriptionView;
    public TextView adFlagView, downloadButton;
    public RatingBar ratingBar;

    public View admobDownloadIcon;
    public ViewGroup admobAdContainer, adChoicesContainer;

    public View fbBatmobiAdView;
    public FrameLayout inmobiContainer;

    public View progressView, iconContainer;
    public boolean iconReady, coverReady;

    public View getClickContainer() {
        return fbBatmobiAdView;
    }

    /** A new bind starts hidden until its images are ready. */
    public void resetState() {
        adLoaded = false;
        viewReady = false;
    }

    /** Reveals the ad frame once the icon and the cover are both ready. */
    public void checkAllLoaded() {
        if (iconReady && coverReady) {
            adLoaded = true;
            viewReady = true;
            refreshVisibility();
        }
    }

    public void showContent() {
        checkAllLoaded();
    }

    /**
     * Treats the last child of the unified view as the ad-choices view and toggles it only when
     * there are at least two children.
     */
    public void hideAdChoicesView() {
        if (unifiedAdView != null) {
            int count = unifiedAdView.getChildCount();
            if (count > 1) {
                View view = unifiedAdView.getChildAt(count-1);
                view.setVisibility(View.GONE);
            }
        }
    }

    public void showAdChoicesView() {
        if (unifiedAdView != null) {
            int count = unifiedAdView.getChildCount();
            if (count > 1) {
                View view = unifiedAdView.getChildAt(count-1);
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public AdViewHolder(AdManager manager, View view) {
        this.manager2 = manager;
        this.view = view;
        bindViews();
    }

    /**
     * The holder starts in the loading state, with the loading view visible and the frame
     * invisible but still laid out.
     */
    private void bindViews() {
        loadingView = findViewById(R.id.view_loading);

        adFrame = findViewById(R.id.frame_ad);
        fbBatmobiAdView = findViewById(R.id.view_fb_batmobi_ad);
        admobAdContainer = (ViewGroup) findViewById(R.id.view_admob_ad);
        adSignView = findViewById(R.id.iv_ad_sign);

        appIconView = (ImageView) findViewById(R.id.app_icon_iv);
        advertisingImageView = (ImageView) findViewById(R.id.advertising_iv);
        appNameView = (TextView) findViewById(R.id.app_name_tv);
        adFlagView = (TextView) findViewById(R.id.ad_flag_tv);
        descriptionView = (TextView) findViewById(R.id.app_description_tv);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar);
        downloadButton = (TextView) findViewById(R.id.download_btn);
        admobDownloadIcon = findViewById(R.id.admob_download_icon);

        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (adFrame != null) {
            adFrame.setVisibility(View.INVISIBLE);
        }
        adChoicesContainer = (ViewGroup) findViewById(R.id.ad_choices_container);

        // The frame itself may be the unified native view; otherwise a separate child with its own
        // id is used.
        if (adFrame instanceof UnifiedNativeAdView) {
            unifiedAdView = (UnifiedNativeAdView) adFrame;
        } else {
            unifiedAdView = (UnifiedNativeAdView) findViewById(R.id.admob_unified_adview);
        }
        inmobiContainer = (FrameLayout) findViewById(R.id.inmobi_content_view);

    }

    public View getAdFrame() {
        return adFrame;
    }

    public View findViewById(int viewId) {
        return this.view.findViewById(viewId);
    }

    /**
     * Slot callbacks are relayed under other names: load start as loaded, load success as shown,
     * ready (the ad was clicked) as clicked, hidden-changed as refreshed. The reveal in
     * refreshVisibility reports closed, which listeners read as "ready to show".
     */
    @Override
    public void onLoadStart(AdSlot ad) {
        if (manager2 != null) {
            manager2.notifyAdLoaded(view, ad);
        }
        // Unless both ready flags are set, this call puts the view back into the loading state.
        refreshVisibility();
    }

    @Override
    public void onLoadSuccess(AdSlot ad) {
        // Binds when the view is on screen or when the view itself is not VISIBLE. A VISIBLE view
        // that is hidden by an ancestor or detached is not bound here.
        if (view.isShown() || view.getVisibility() != View.VISIBLE) {
            // bind immediately!
            ad.bindView(this);
            if (manager2 != null) {
                manager2.notifyAdShown(view, ad);
            }
        }
    }

    @Override
    public void onLoadFailed(AdSlot ad, Object code, String message) {
        // The slot is bound even on failure, before listeners hear of it.
        ad.bindView(this);
        if (manager2 != null) {
            manager2.notifyAdFailed(view, ad, code, message);
        }
    }

    @Override
    public void onReady(AdSlot ad) {
        if (manager2 != null) {
            manager2.notifyAdClicked(view, ad);
        }
    }

    @Override
    public void onHiddenChanged(AdSlot ad) {
        if (manager2 != null) {
            manager2.notifyAdRefreshed(view, ad);
        }
    }

    public void refreshVisibility() {
        // The flags are cleared after the reveal, so a second call with no new checkAllLoaded
        // shows the loading view again.
        if (adLoaded && viewReady) {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            if (adFrame != null) {
                adFrame.setVisibility(View.VISIBLE);
            }
            adLoaded = false;
            viewReady = false;
            if (manager2 != null) {
                manager2.notifyAdClosed(view, ad);
            }
        } else {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
            if (adFrame != null) {
                adFrame.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Clearing manager2 stops later slot callbacks from reaching the manager, and Glide.clear
     * cancels pending image loads into the two image views.
     */
    public void recycle() {
        if (ad != null) {
            ad.bindCover(this);
        }
        manager2 = null;
        if (appIconView != null) {
            Glide.clear(appIconView);
        }
        if (advertisingImageView != null) {
            Glide.clear(advertisingImageView);
        }
    }
}
