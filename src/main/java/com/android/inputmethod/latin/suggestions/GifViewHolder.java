/*
 * Shows one GIF item in a list cell and turns a tap into committing that GIF to the current
 * editor. Online items load through Glide with the still image as thumbnail. Once the full GIF is
 * ready, a background task downloads its file and stores the path on the item. A tap makes the
 * item the listener's pending GIF. A ready local sticker or cached file is committed at once;
 * otherwise a loading view shows, and the background task commits the file after its download if
 * the item is still pending. Summed frame delays of loaded GIFs reset the listener's countdown.
 */
package com.android.inputmethod.latin.suggestions;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.GifRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.rate.AppComponents;
import gif.GifItem;
import app.log.DebugLog;
import app.resources.AppStoreHelper;

import com.android.inputmethod.latin.LatinIME;
import com.fenvilin.keyboard.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.concurrent.ExecutionException;

class GifViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private ImageView gifImageView;
    private ImageView loadingView;
    private Context mContext;
    private GifActionListener listener;
    private GifItem gifItem;
    /**
     * Adapter position from the last bind; the adapter uses it to refresh this cell.
     */
    private int position;

    public GifItem getGifItem() {
        return gifItem;
    }

    int getBoundPosition() {
        return position;
    }

    GifViewHolder(GifActionListener listener, View itemView, Context context) {
        super(itemView);
        gifImageView = (ImageView) itemView.findViewById(R.id.gif_iv);
        loadingView = (ImageView) itemView.findViewById(R.id.loading_iv);
        gifImageView.setOnClickListener(this);
        gifImageView.setOnLongClickListener(this);
        this.mContext = context;
        this.listener = listener;
    }


    public void bind(int position, GifItem gifItem) {

        // Takes the context from the view, not mContext, and returns before storing anything if it
        // is null.
        Context currentContext = gifImageView.getContext();
        if (currentContext == null) {
            return;
        }
        this.position = position;
        this.gifItem = gifItem;
        final String url = gifItem.getUrl();

        loadingView.setVisibility(View.INVISIBLE);
        String localThumbnailUri = gifItem.getLocalThumbnailUri();
        final String localDrawableUri = gifItem.getLocalDrawableUri();
        // An item with a URL is online. If it also has a local drawable URI, both branches below
        // run.
        boolean onlineGif = !TextUtils.isEmpty(url);
        RequestListener<String, GlideDrawable> drawableCallback = null;
        if (onlineGif) {
            loadGif(gifItem, thumbnailLoadListener, null);
            ViewCompat.setBackground(gifImageView, null);
        }
        if (!TextUtils.isEmpty(localDrawableUri)) {
            gifImageView.setBackgroundResource(R.drawable.hot_git_bg);
            if (!onlineGif) {
                // This callback is attached only to purely local items; online items reset the
                // countdown from thumbnailLoadListener instead.
                drawableCallback = new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // 15000 ms is used when the resource is not a GifDrawable and has no frame
                        // delays to sum.
                        int totalDuration = 15000;
                        if (resource instanceof GifDrawable) {
                            GifDrawable drawable = (GifDrawable) resource;
                            totalDuration = getTotalDuration(drawable);
                        }
                        if (listener != null) {
                            listener.resetCountdown(totalDuration);
                        }
                        return false;
                    }
                };
            }
            // The local thumbnail shows first while the full local drawable loads. Neither request
            // is cached on disk.
            DrawableRequestBuilder<String> cacheRequestBuilder = Glide.with(currentContext)
                    .load(localThumbnailUri)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).dontTransform();
            Glide.with(currentContext)
                    .load(localDrawableUri)
                    .thumbnail(cacheRequestBuilder)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).dontTransform().listener(drawableCallback).into(gifImageView);
        } else {
            // Only logs; an online item is already loading from the branch above.
            DebugLog.warn("无缓存----->" + position);
        }
    }

    private void loadGif(GifItem gifItem, RequestListener<String, GifDrawable> loadListener, Priority priority) {
        final String urlStill = gifItem.getUrl_still();
        final String urlSmall = gifItem.getUrl_small();
        final String urlGif = gifItem.getUrl();
        GifRequestBuilder<String> thumbnailRequestBuilder = Glide.with(mContext).load(urlStill).asGif().dontTransform().diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(loadListener)
                .placeholder(R.drawable.loading_error);
        long size = gifItem.getSize();
        long size_small = gifItem.getSize_small();
        // Clearing the path means a tap before this download ends shows the loading view and
        // waits, instead of committing an older file.
        gifItem.setCachePath(null);
        String actualUrl = null;
        // Files over 5242880 bytes (5 × 1024 × 1024) load the small variant only when the current
        // editor is the one package checked here.
        if (size > 5242880 && TextUtils.equals(AppComponents.editorPackageName, "com.tencent.mm")) {
            //大于5M的动态图改为加载小图
            DebugLog.warn("微信中，大于5M的动态图改为加载小图--->" + urlSmall + " " + size + " " + size_small);
            actualUrl = urlSmall;
        } else {
            actualUrl = urlGif;
        }

        // The still-image request, carrying the caller's listener, is the thumbnail; the main
        // request reports to glideLoadListener. Both cache source data on disk.
        Glide.with(mContext).load(actualUrl).asGif().priority(priority).thumbnail(thumbnailRequestBuilder)
                .dontTransform().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.drawable.loading_error).listener(glideLoadListener).into(gifImageView);
    }

    //只用于在线gif加载
    private RequestListener<String, GifDrawable> glideLoadListener = new RequestListener<String, GifDrawable>() {
        // Listener for the main online GIF request. Returning false in both callbacks lets Glide
        // go on to show the placeholder or the loaded resource itself.
        @Override
        public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
            if (e == null) {
                return false;
            }
            DebugLog.warn("Glide加载GIF失败--->" + e.getMessage() + " " + model);
            loadingView.setVisibility(View.INVISIBLE);
            return false;
        }

        @Override
        public boolean onResourceReady(final GifDrawable resource, final String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            loadingView.setVisibility(View.INVISIBLE);
            // Captures the item now, because the cell may be bound to another item before the
            // background task runs.
            final GifItem readyGifItem = gifItem;

            Runnable saveGifToCacheRunnable = new Runnable() {
                // Each field is read once and checked; the task quits if the context, the item or
                // the listener is gone.
                @Override
                public void run() {
                    final Context backContext = mContext;
                    if (backContext == null) {
                        DebugLog.warnExecute();
                        return;
                    }
                    final GifItem backGifItem = readyGifItem;
                    if (backGifItem == null) {
                        DebugLog.warnExecute();
                        return;
                    }
                    GifActionListener listener1 = listener;
                    if (listener1 == null) {
                        DebugLog.warnExecute();
                        return;
                    }
                    //保存到磁盘
                    try {
                        // downloadOnly with Integer.MIN_VALUE, Glide's original-size value, and
                        // get() blocks until the file exists, which is why this runs in the
                        // background.
                        File gifFile = Glide.with(backContext)
                                .load(model)
                                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                        String path = gifFile.getPath();
                        backGifItem.setCachePath(path);
                        // Commits only if the user tapped this same item while it was downloading.
                        // Pending is cleared afterwards, so the commit happens once.
                        if (listener.getPendingGif() == backGifItem) {
                            listener1.onGifSelected(backGifItem);
                            com.ixlefen.panel.views.tabs.gif.NetworkUtils.commitFile(mContext, 2, path);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.android.inputmethod.latin.suggestions.GifPredictView"));
                            listener.setPendingGif(null);
                        }
                    } catch (InterruptedException | ExecutionException e) {
                        e.printStackTrace();
                        DebugLog.warn(e);
                    }
                }
            };

            // The save task is scheduled only when the context is the input method service;
            // elsewhere no cache path is ever set.
            if (mContext instanceof LatinIME) {
                ((LatinIME) mContext).runInBackground(saveGifToCacheRunnable);
            }
            return false;
        }
    };

    void recycle(RecyclerView.ViewHolder holder) {
        // Clears pending when it is this cell's item, so a download that ends later does not
        // commit a GIF whose cell is gone. Glide.clear then cancels the cell's loads.
        if (listener.getPendingGif() == gifItem) {
            listener.setPendingGif(null);
        }
        if (gifImageView != null) {
            Glide.clear(gifImageView);
        }
    }

    @Override
    public void onClick(View v) {
        DebugLog.warnExecute();
        if (gifItem == null) {
            DebugLog.warn("你点击我了。。。但是mGifBean为空，无法分享");
            return;
        }
        // Set first, so the background download can finish the commit when no file is ready yet.
        listener.setPendingGif(gifItem);
        int localDrawableId = gifItem.getLocalDrawableId();
        String cachePath = gifItem.getCachePath();
        String packageName = gifItem.getPackageName();
        String text = gifItem.getText();
        Context currentContext = mContext;
        boolean isIme = currentContext instanceof LatinIME;
        if (isIme) {
            ((LatinIME) currentContext).prepareTextEdit();
        }
        // Checked after prepareTextEdit. The instanceof test is false for null, so that call is
        // skipped too.
        if (currentContext == null) {
            return;
        }
        // Choice order: a local sticker id, then a downloaded file, otherwise the loading view
        // shows until the download task commits.
        if (localDrawableId != 0) {
            com.ixlefen.panel.views.tabs.sticker.GifShowView.commitSticker(currentContext, AppStoreHelper.getPackageContext(currentContext.getApplicationContext(), packageName), localDrawableId);
            LocalBroadcastManager.getInstance(currentContext).sendBroadcast(new Intent("com.android.inputmethod.latin.suggestions.GifPredictView"));
        } else if (!TextUtils.isEmpty(cachePath)) {
            // Analytics events are sent only on the cached-file branch.
            MobclickAgent.onEvent(currentContext, "package_name_in_fast_gif_share", AppComponents.editorPackageName);
            if (isIme) {
                MobclickAgent.onEvent(currentContext, "hotwordgif_click", ((LatinIME) currentContext).getCurrentInput().toString() + "#" + text);
            }
            com.ixlefen.panel.views.tabs.gif.NetworkUtils.commitFile(currentContext, 2, cachePath);
            LocalBroadcastManager.getInstance(currentContext).sendBroadcast(new Intent("com.android.inputmethod.latin.suggestions.GifPredictView"));
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (listener != null) {
            // Called on every branch that passes the null-context check, including the
            // still-loading one.
            listener.onGifSelected(gifItem);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        DebugLog.warn(gifItem.toString());
        // Returning true marks the long press as handled.
        return true;
    }

    private int getTotalDuration(GifDrawable resource) {
        GifDecoder gifDecoder = resource.getDecoder();
        // Example: 10 frames each delayed 100 ms give a total of 1000 ms.
        int frameCount = resource.getFrameCount();
        int duration = 0;
        for (int i = 0; i < frameCount; i++) {
            int frameDelay = gifDecoder.getDelay(i);
            duration += frameDelay;
        }
        return duration;
    }

    //用于缩略图GIF加载
    public RequestListener<String, GifDrawable> thumbnailLoadListener = new RequestListener<String, GifDrawable>() {

        // Listener for the still-image thumbnail request of online items.
        @Override
        public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
            DebugLog.warn(e + " " + model);
            return false;
        }

        @Override
        public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            int position = GifViewHolder.this.position;
            // Only the first cell, and only if it has no local drawable, resets the countdown to
            // this GIF's total duration.
            if (position == 0) {
                GifItem gifItemTemp = gifItem;
                if (TextUtils.isEmpty(gifItemTemp.getLocalDrawableUri())) {
                    DebugLog.warn("第一个item不为本地GIF，重置倒计时时间");
                    int totalDuration = getTotalDuration(resource);
                    DebugLog.warn("本次加载gif时长---》" + gifItemTemp.getText() + " " + totalDuration);
                    if (listener != null) {
                        listener.resetCountdown(totalDuration);
                    }
                }
            }
            return false;
        }
    };

}
