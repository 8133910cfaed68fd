/*
 * Builds a one-page ViewPager lazily in initView, and getView returns null until then. Its single
 * page is one GifShowView instance that the adapter adds and removes. Taps go straight to
 * GifShowView.commitSticker. A release (position -1) or hide() takes down any preview. recycle
 * drops the page, the pager and the host, so a later initView builds them again. updateTheme
 * stores the theme even before the page exists, so the page is created with the latest one.
 */
package com.ixlefen.panel.views.tabs.sticker;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import app.theme.ThemeManager;

import com.ixlefen.panel.views.tabs.FaceView;
import com.ixlefen.panel.views.tabs.TabHost;

/**
 * Sticker tab (page 3 of the face panel): a pager with the sticker grid (GifShowView) of the
 * sticker pack, whose drawables sticker_N / stickerface_N are in the app's own resources. A tap
 * sends the sticker; holding a finger shows the animated preview (GifShowView).
 */
public class StickView implements FaceView.TabPage {

    private Context mContext;
    private TabHost tabHost;
    private ThemeManager theme;
    private ViewPager viewPager;
    private GifShowView stickerPage;

    public StickView(Context context, TabHost tabHost, ThemeManager theme) {
        this.mContext = context;
        this.tabHost = tabHost;
        this.theme = theme;
    }

    @Override
    public void initView() {
        // A second call keeps the existing pager and page, so the views are built once per life
        // until recycle clears viewPager.
        if (viewPager != null) {
            return;
        }
        viewPager = new ViewPager(mContext);
        // The same instance is reused across instantiateItem calls, so destroyItem must remove it
        // first; adding a view that still has a parent throws IllegalStateException.
        stickerPage = new GifShowView(mContext, this, mContext, theme);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The key returned by instantiateItem is the page view itself, so identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(stickerPage);
                return stickerPage;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    /** A tap on a sticker sends it. */
    public void onStickerClick(int gifResId) {
        GifShowView.commitSticker(mContext, mContext, gifResId);
    }

    /** Position -1 means no sticker is held any more, so a preview still up is hidden. */
    public void onItemPressed(int position, int type) {
        if (position == -1 && stickerPage != null) {
            // Any other position, held or not, leaves the preview as it is.
            stickerPage.hidePreview();
        }
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
        if (stickerPage != null) {
            stickerPage.hidePreview();
        }
    }

    @Override
    public void recycle() {
        if (stickerPage != null) {
            stickerPage.recycle();
            // Clearing viewPager reopens the guard in initView, so a recycled tab can be
            // initialised again.
            stickerPage = null;
        }
        viewPager = null;
        tabHost = null;
    }

    @Override
    public View getView() {
        return viewPager;
    }

    @Override
    public void setSource(int source) {
    }

    @Override
    public void onPackageChanged(Context context, Intent intent) {
    }

    @Override
    public int getProgress() {
        // Progress equals getMax, so the tab always reports itself as fully loaded.
        return 1;
    }

    @Override
    public int getMax() {
        return 1;
    }

    @Override
    public void onActivated() {
    }

    @Override
    public void onLoadComplete() {
    }

    @Override
    public void filter(String keyword) {
    }

    @Override
    public void updateTheme(ThemeManager theme, boolean isOverride) {
        // Stored even with no page yet, because initView hands this field to the new GifShowView.
        this.theme = theme;
        if (stickerPage != null) {
            stickerPage.setTheme(theme, false);
        }
    }

    @Override
    public String getName() {
        return "sticker";
    }
}
