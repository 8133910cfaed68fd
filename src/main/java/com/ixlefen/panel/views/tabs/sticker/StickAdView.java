/*
 * Shows a card for one sticker set: a label and a preview image looked up by name from resources,
 * and a button that launches the intent from AppStoreHelper for the set's package and logs a click
 * event. With name "cat", the label comes from string sticker_ad_name_cat and the image from
 * drawable cat_emoji_preview; a lookup that returns 0 leaves that view unchanged. Only for name
 * "poop" is the preview run as a frame animation, started at bind time, stopped when the view
 * leaves the window and restarted when it comes back.
 */
package com.ixlefen.panel.views.tabs.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.AppStoreHelper;
import app.resources.PrefUtils;

import com.fenvilin.keyboard.R;
import com.umeng.analytics.MobclickAgent;

/**
 * The only constructor takes more than a Context, so the view cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class StickAdView extends FrameLayout {

    private Context mContext;

    private String mName;
    private String mPackageName;

    private TextView adFlagView;
    private ImageView previewImage;

    private AnimationDrawable animation = null;


    public StickAdView(Context context,String name,String packageName) {
        super(context);
        this.mContext = context;
        this.mName = name;
        this.mPackageName = packageName;
        initView();
    }

    private void initView() {
        Log.d("StickAdView", "initView: ");
        LayoutInflater.from(mContext).inflate(R.layout.view_stick_ad, this);
        adFlagView = (TextView) findViewById(R.id.ad_flag_tv);
        previewImage = (ImageView) findViewById(R.id.emoji_preview_iv);
        Button downloadBtn = (Button) findViewById(R.id.download_gif_btn);
        downloadBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                download(mContext,mPackageName);
            }
        });
        bindName(mName);
        bindPreview(mName);
    }

    private void bindName(String name) {
        String resName = "sticker_ad_name_" + name;
        int resId = PrefUtils.getIdentifier2(mContext, resName, "string");
        if (resId != 0) {
            adFlagView.setText(mContext.getString(resId));
        }
    }

    private void bindPreview(String name) {
        String resName = name + "_emoji_preview";
        int resId = PrefUtils.getIdentifier2(mContext, resName, "drawable");
        if (resId != 0) {
            previewImage.setImageResource(resId);
            if (TextUtils.equals("poop", name)) {
                // The cast requires the "poop" preview drawable to be an AnimationDrawable; no
                // other name gets an animation.
                animation = (AnimationDrawable) previewImage.getDrawable();
                animation.start();
            }
        }
    }

    public void download(Context context, String packageName) {
        Intent intent = AppStoreHelper.getStoreIntent(context, packageName);
        if (intent != null) {
            AppStoreHelper.launchIntent(context, intent);
        }
        // Logged even when no store intent was found.
        MobclickAgent.onEvent(context, "sticker_ad_download_click", mName);
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d("StickAdView", "onAttachedToWindow: "+mName);
        // Restarts the animation that onDetachedFromWindow stopped when the view is shown again.
        if (animation != null && !animation.isRunning()) {
            animation.start();
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d("StickAdView", "onDetachedFromWindow: ");
        if (animation != null) {
            animation.stop();
        }
        super.onDetachedFromWindow();
    }
}
