/*
 * Downloads a GIF item's still image through Glide's disk cache, blocking the running thread for
 * at most 20 seconds. On success the cached file path is stored on the item and announced by a
 * local broadcast carrying that path. Once the attempt ends, successful or not, the task removes
 * itself from LatinIME when the context is one and reports the item to its callback. Callers tell
 * success from failure by whether the item now has a still cache path.
 */
package com.android.inputmethod.latin.suggestions.gifpredict;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import app.log.DebugLog;

import gif.GifItem;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class GifCacheTask implements Runnable {

    private boolean finished;
    private int requestId;

    private Context mContext;
    private GifItem gifItem;
    private GifLoadListener callback;

    private final String keyword;

    public GifCacheTask(Context context, GifItem gifItem, int requestId, GifLoadListener callback, String keyword) {
        this.mContext = context;
        this.gifItem = gifItem;
        this.requestId = requestId;
        this.callback = callback;
        this.keyword = keyword;
    }

    public String getUrl() {
        return gifItem.getUrl_still();
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();

        final Context context = this.mContext;

        // With no context nothing happens: no download, no broadcast and no callback.
        if (context == null) {
            return;
        }

        String url = gifItem.getUrl_still();
        long size = gifItem.getSize();

        File target = null;
        FutureTarget<File> future = null;
        try {
            future = Glide.with(context)

                    .load(url)

                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            // Blocks this thread up to 20 seconds; on timeout the request is cancelled below so it
            // stops running, and target stays null.
            target = future.get(20L, TimeUnit.SECONDS);
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
            if (future != null) {
                future.cancel(true);
            }
            e.printStackTrace();
            DebugLog.warn(keyword + " " + (size / 1024f) + "k " + url + " " + e);
        }

        if (target != null) {
            String path = target.getPath();
            if (!TextUtils.isEmpty(path)) {

                DebugLog.warn("获取到缓存----》" + gifItem.mTmpId + ", " + keyword + " " + size + " " + url);

                gifItem.setStillCachePath(path);
                gifItem.setLocalDrawableId(0);

                final Intent intent = new Intent("GIF_CACHE_FETCH_SUCCESS");
                intent.putExtra("GIF_CACHE_PATH", path);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }

        DebugLog.warn("下载耗时：" + ((System.currentTimeMillis() - start) / 1000f));

        finished = true;

        if (context instanceof LatinIME) {
            ((LatinIME) context).removeGifCacheTask(this);
        }

        // Read once into a local because setCallback(null) may clear the field from another
        // thread; the callback fires for failed downloads too.
        final GifLoadListener callback = this.callback;
        if (callback != null) {
            callback.onGifLoaded(requestId, gifItem);
        }
    }

    /**
     * GifPredictor.recycle passes null here so a finishing task no longer reports back.
     */
    public void setCallback(GifLoadListener callback) {
        this.callback = callback;
    }
}
