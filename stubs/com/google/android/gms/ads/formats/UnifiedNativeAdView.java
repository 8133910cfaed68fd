// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private View imageView, headlineView, bodyView, callToActionView, iconView;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageView(View view) { imageView = view; }
    public void setHeadlineView(View view) { headlineView = view; }
    public void setBodyView(View view) { bodyView = view; }
    public void setCallToActionView(View view) { callToActionView = view; }
    public void setIconView(View view) { iconView = view; }

    /** Registers the asset views for clicks and records one impression, as the SDK does. */
    public void setNativeAd(final UnifiedNativeAd ad) {
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.performClick();
            }
        };
        for (View v : new View[]{imageView, headlineView, bodyView, callToActionView, iconView}) {
            if (v != null) {
                v.setOnClickListener(click);
            }
        }
        ad.recordImpression();
    }
}
