/*
 * Searches GIFs for one keyword, downloads their still images in two batches and reports progress
 * to a GifActionListener. startSearch parses a cached body for the search URL or starts a
 * background GifSearchRequest; a body reaching onResponse is parsed, keeping at most ten results
 * and starting cache tasks for the first half. Each finished task calls onGifLoaded, which starts
 * the second half and reports the list once most of the first half is cached, reports again once
 * most of the second half is cached, and ends early on any failed download.
 */
package com.android.inputmethod.latin.suggestions.gifpredict;

import android.text.TextUtils;

import app.daycache.DailyCacheLoader;
import app.ime.AppSingletons;
import app.log.DebugLog;

import gif.GifItem;
import gif.GifResponse;
import gif.GifResponse.GifData;
import gif.GifResponse.GifData.GifImages;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.suggestions.GifActionListener;
import com.ixlefen.network.JsonMapper;
import com.ixlefen.network.UrlConfig;
import com.umeng.analytics.MobclickAgent;

import json.JsonException;

import okhttp3.Call;

import app.resources.PrefUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class GifPredictor extends DailyCacheLoader implements GifLoadListener {


    /**
     * The body must be a String; the requestId argument is ignored, as parseResponse works with
     * the predictor's own id.
     */
    @Override
    public void onResponse(Object body, int requestId) {
        handleResponse((String) body, requestId);
    }

    /**
     * Orders results by the size getImageSize stored in mTmpSize, so buildGifList picks its ten
     * entries in that order.
     */
    private

    static final Comparator<GifData> SIZE_COMPARATOR = new Comparator<GifData>() {
        public int compare(GifData o1, GifData o2) {
            return PrefUtils.compareLongs(o1.mTmpSize, o2.mTmpSize);
        }
    };


    /**
     * Orders items by mTmpId, their index in the response, which undoes the size ordering after
     * selection.
     */
    private static final Comparator<GifItem> ID_COMPARATOR = new Comparator<GifItem>() {
        public int compare(GifItem o1, GifItem o2) {
            return PrefUtils.compareInts(o1.mTmpId, o2.mTmpId);
        }
    };

    /**
     * Upper bound on the items kept; a full list splits into two batches of five.
     */
    private static final

    int MAX_COUNT = 10;

    // search / download states
    private static final int NONE = -1;
    /**
     * NONE until startSearch runs, START while the response is awaited, LOAD_FIRST and LOAD_SECOND
     * while each batch downloads, FINISH once the search has ended or been recycled.
     */
    private static final int START = 0;
    private static final int LOAD_FIRST = 1;
    private static final int LOAD_SECOND = 2;
    private static final int FINISH = 3;

    // image renditions
    private static final int FIXED_WIDTH_SMALL = 0;
    private static final int FIXED_HEIGHT_SMALL = 1;
    private static final int FIXED_WIDTH = 2;
    private static final int FIXED_HEIGHT = 3;

    private final String keyword;

    /**
     * Read and written by startSearch, parseResponse, onGifLoaded and recycle; parseResponse only
     * acts in START and onGifLoaded stops in FINISH.
     */
    private int mState = NONE;

    private List<GifItem> gifList;

    private int responseCount;
    private int successCount;

    private int requestId = -1;
    private GifActionListener listener;
    private LatinIME latinIme;
    /**
     * Tasks started by this predictor, guarded by their own lock; entries are only removed by
     * recycle, which detaches their callbacks.
     */
    private final List<GifCacheTask> pendingTasks = new LinkedList<>();

    public GifPredictor(GifActionListener listener, LatinIME latinIme, String keyword) {
        this.listener = listener;
        this.latinIme = latinIme;

        this.keyword = keyword;

        // The id is the keyword's hash, so predictors for the same keyword share an id and every
        // callback carries it.
        requestId = this.keyword.hashCode();
    }

    /**
     * In NONE it begins the search, in LOAD_SECOND it re-sends the current list with the
     * first-batch flag, and in START, LOAD_FIRST or FINISH a repeated call does nothing.
     */
    public void startSearch(Locale locale) {

        final LatinIME context = this.latinIme;
        if (context == null) {
            return;
        }

        final GifActionListener listener = this.listener;
        if (listener == null) {
            return;
        }



        DebugLog.warn("状态:" + mState + ", mResponseCount=" + responseCount+ ", mSuccessCount=" + successCount);

        final int state = mState;
        switch (state) {
            case NONE:
                break;
            case LOAD_SECOND:
                listener.onGifsReady(requestId, gifList, true);
                return;
            default:
                return;
        }


            // Set before the cache lookup because parseResponse, also reached synchronously below,
            // ignores bodies unless the state is START.
            mState = START;

            final String url = UrlConfig.searchGifs(keyword);
            // The suggestion cache is keyed by the search URL; a non-empty entry is parsed at
            // once, with no network request and no analytics event.
            final String cached = AppSingletons.getSuggestionCache().getAsString(url);







                if (TextUtils.isEmpty(cached)) {
                    context.runInBackground(new GifActionListener.GifSearchRequest(url, this, requestId));

                    MobclickAgent.onEvent(context, "start_fast_gif_search", locale.toString() + "#" + keyword);
                } else {
                    parseResponse(cached);
                }


    }

    /**
     * The call and exception are ignored and may be null, as when parseResponse reports an
     * unusable body; the predictor's own id is reported.
     */
    @Override
    public void onFailure(Call call, Exception e, int requestId) {
        listener.onSearchEnd(this.requestId);
    }

    public void handleResponse(String body, int requestId) {
        parseResponse(body);

    }

    private void parseResponse(String body) {

        final int state = mState;
        // Drops bodies arriving in any other state, such as a second response or one after recycle
        // set FINISH.
        if (state != START) {
            return;
        }

        final LatinIME context = this.latinIme;
        if (context == null) {
            return;
        }

        GifResponse parsedResponse = null;
        try {
            parsedResponse = JsonMapper.getClient().fromJson(body, GifResponse.class);
        } catch (JsonException e) {
            e.printStackTrace();
        }

        if (parsedResponse == null || parsedResponse.getData() == null || parsedResponse.getData().size() == 0) {
            onFailure(null, null, requestId);
            return;
        }

        gifList = buildGifList(parsedResponse);


        List<GifItem> gifList = this.gifList;
        // Set before the first-batch tasks are queued, so early callbacks are counted.
        mState = LOAD_FIRST;
        synchronized (pendingTasks) {
            // The first batch is indexes 0 to size/2 - 1: 0 to 4 for ten items, 0 to 2 for seven,
            // leaving the larger half for the second batch.
            for (int i = 0; i < gifList.size() / 2; i++) {
                final GifItem gif = gifList.get(i);

                gif.setText(keyword);


                final GifCacheTask pendingTask = context

                            .startGifCacheTask(context, gif, requestId, this, keyword);


                if (pendingTask != null) {
                    pendingTasks.add(pendingTask);
                }
            }
        }

    }


    /**
     * Records each entry's size and response index, sorts by size, takes the first ten that yield
     * a FIXED_HEIGHT URL, then sorts those back into response order. If a sort throws
     * IllegalArgumentException the list is used in whatever order it was left.
     */
    private List<GifItem> buildGifList(GifResponse body) {
        List<GifItem> items = new ArrayList<>(MAX_COUNT /* approx. default size */);

        if (body == null) {
            return items;
        }

        final List<GifData> data = body.getData();

        int id = 0;
        for (GifData d : data) {
            d.mTmpSize = getImageSize(d);
            d.mTmpId = id++;
        }

        try {
            Collections.sort(data, SIZE_COMPARATOR);
        } catch (IllegalArgumentException e) {
            // ignore
        }

        // Entries without images or a URL are skipped and do not count toward the ten.
        for (int i = 0, dataCount = data.size(); i < dataCount && items.size() < MAX_COUNT; i++) {
            final GifData d = data.get(i);
            GifItem gifItem = buildGifItem(FIXED_HEIGHT, d);
            if (gifItem == null || TextUtils.isEmpty(gifItem.getUrl())) {
                continue;
            }
            gifItem.mTmpId = d.mTmpId;

            items.add(gifItem);
        }

        try {
            Collections.sort(items, ID_COMPARATOR);
        } catch (IllegalArgumentException e) {
            // ignore
        }

        return items;
    }


    /**
     * Parses the FIXED_HEIGHT size string; missing images or rendition, an empty string or any
     * non-digit character give 0, so "48213" gives 48213 and "48k" gives 0.
     */
    private long getImageSize(GifData d) {
        final GifImages images = d.getImages();
        if (images == null) {
            return 0;
        }

        final String size;
        // The switch is on the constant FIXED_HEIGHT, so only that case runs.
        switch (FIXED_HEIGHT) {
            case FIXED_WIDTH_SMALL:
                size = images.getFixed_width_small() != null ? images.getFixed_width_small().getSize() : "0";
                break;
            case FIXED_HEIGHT_SMALL:
                size = images.getFixed_height_small() != null ? images.getFixed_height_small().getSize() : "0";
                break;
            case FIXED_WIDTH:
                size = images.getFixed_width() != null ? images.getFixed_width().getSize() : "0";
                break;
            case FIXED_HEIGHT:
                size = images.getFixed_height() != null ? images.getFixed_height().getSize() : "0";
                break;
            default:
                size = images.getFixed_width_small() != null ? images.getFixed_width_small().getSize() : "0";
                break;
        }

        return !TextUtils.isEmpty(size) && TextUtils.isDigitsOnly(size) ? Long.valueOf(size) : 0;
    }


    /**
     * Copies URL, size and dimensions from the rendition chosen by type, while the still URL
     * always comes from fixed_width_small_still. A missing rendition leaves the URL empty, which
     * buildGifList then skips.
     */
    private static GifItem buildGifItem(int type, GifData d) {

        final GifImages images = d.getImages();
        if (images == null) {
            return null;
        }

        String url = "";
        String size = "";
        String url_still = "";

        String width = "";
        String height = "";

        DebugLog.verbose("type:" + type);

        switch (type) {
            case FIXED_WIDTH_SMALL:
                if (images.getFixed_width_small() != null) {
                    url = images.getFixed_width_small().getUrl();
                    size = images.getFixed_width_small().getSize();
                    width = images.getFixed_width_small().getWidth();
                    height = images.getFixed_width_small().getHeight();
                }
                break;
            case FIXED_HEIGHT_SMALL:
                if (images.getFixed_height_small() != null) {
                    url = images.getFixed_height_small().getUrl();
                    size = images.getFixed_height_small().getSize();
                    width = images.getFixed_height_small().getWidth();
                    height = images.getFixed_height_small().getHeight();
                }
                break;
            case FIXED_WIDTH:
                if (images.getFixed_width() != null) {
                    url = images.getFixed_width().getUrl();
                    size = images.getFixed_width().getSize();
                    width = images.getFixed_width().getWidth();
                    height = images.getFixed_width().getHeight();
                }
                break;
            case FIXED_HEIGHT:
                if (images.getFixed_height() != null) {
                    url = images.getFixed_height().getUrl();
                    size = images.getFixed_height().getSize();
                    width = images.getFixed_height().getWidth();
                    height = images.getFixed_height().getHeight();
                }
                break;
            default:
                if (images.getFixed_width_small() != null) {
                    url = images.getFixed_width_small().getUrl();
                    size = images.getFixed_width_small().getSize();
                    width = images.getFixed_width_small().getWidth();
                    height = images.getFixed_width_small().getHeight();
                }
                break;
        }

        if (images.getFixed_width_small_still() != null) {
            url_still = images.getFixed_width_small_still().getUrl();
        }



        if (TextUtils.isEmpty(size)) {
            size = "0";
        }
        final long s = TextUtils.isDigitsOnly(size) ? Long.valueOf(size) : 0;
        GifItem gifItem = new GifItem();
        gifItem.setUrl(url);
        gifItem.setSize(s);
        gifItem.setUrl_still(url_still);
        if (TextUtils.isEmpty(width)) {
            width = "0";
        }
        if (TextUtils.isEmpty(height)) {
            height = "0";
        }
        int w = 0;
        int h = 0;
        // If width fails to parse, height is never parsed and both stay 0; with width "200" and
        // height "x", w is 200 and h is 0.
        try {
            w = Integer.parseInt(width);
            h = Integer.parseInt(height);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        gifItem.setWidth(w);
        gifItem.setHeight(h);
        return gifItem;
    }

    /**
     * Called once per finished task, from whatever thread ran it, so the body is serialized on the
     * gifList lock. Success is judged by the still cache path GifCacheTask sets; any failure moves
     * to FINISH and calls onSearchEnd.
     */
    @Override
    public void onGifLoaded(int requestId, GifItem gifItem) {
        final LatinIME context = this.latinIme;
        if (context == null) {
            return;
        }

        final List<GifItem> gifList = this.gifList;
        if (gifList == null) {
            return;
        }

        synchronized (gifList) {
            responseCount++;


                if (mState == FINISH) {
                    return;
                }
                final GifActionListener listener = this.listener;
                if (listener == null) {
                    return;
                }
                final int size = gifList.size();

                boolean finish = false;
                boolean success;

                if (!TextUtils.isEmpty(gifItem.getStillCachePath())) {
                    successCount++;
                    success = true;
                } else {
                    DebugLog.warn("下载失败:" + gifItem.getUrl());
                    success = false;
                }

                // Evaluated on every callback, including in LOAD_SECOND, where it gates the
                // second-half check.
                final boolean first = checkCacheRatio(true);
                if (first) {
                    switch (mState) {
                        case LOAD_FIRST:
                            // Switched before the second batch starts so callbacks from those
                            // tasks take the LOAD_SECOND branch.
                            mState = LOAD_SECOND;

                            synchronized (pendingTasks) {
                                for (int i = size / 2; i < size; i++) {
                                    final GifItem gif = gifList.get(i);

                                    final GifCacheTask pendingTask = context

                                                .startGifCacheTask(this.latinIme, gif, requestId, this, keyword);


                                    if (pendingTask != null) {
                                        pendingTasks.add(pendingTask);
                                    }
                                }
                            }

                            // This code passes true for the first-batch report and false for the
                            // second.
                            listener.onGifsReady(requestId, gifList, true);
                            DebugLog.warn("完成下载前5张");

                            break;
                        case LOAD_SECOND:
                            final boolean second = checkCacheRatio(false);
                            if (second) {
                                listener.onGifsReady(requestId, gifList, false);
                                DebugLog.warn("完成下载后5张");
                                finish = true;
                            }
                            break;
                    }
                }

                // a failed download or a completed second batch ends the search
                if (finish || !success) {
                    // FINISH makes later callbacks return at the top, so this method calls
                    // onSearchEnd at most once.
                    mState = FINISH;
                    listener.onSearchEnd(requestId);
                }
        }
    }


    /**
     * Counts items in the first or second half that still lack a still cache path and accepts when
     * that count is at most min(MAX_COUNT, size)/4. With ten items the limit is 2, so three of the
     * five must be cached; with three items the single first-half item must be.
     */
    private boolean checkCacheRatio(boolean first) {
        final int size = gifList.size();

        int pendingCount = 0;
        int start = 0;
        int end = 0;

        if (first) {
            start = 0;
            end = size / 2;
        } else {
            start = size / 2;
            end = size;
        }
        for (int i = start; i < end; i++) {
            final GifItem gifItem = gifList.get(i);
            if (TextUtils.isEmpty(gifItem.getStillCachePath())) {
                pendingCount++;
            }
        }

        return pendingCount <= Math.min(MAX_COUNT, size) / 4;
    }

    /**
     * Sets FINISH so late responses and callbacks are ignored, and detaches started tasks'
     * callbacks; the tasks themselves keep running. A task that already read its callback may
     * still call onGifLoaded, which then returns at the FINISH check.
     */
    public void recycle() {
        mState = FINISH;

        synchronized (pendingTasks) {
            for (GifCacheTask task : pendingTasks) {
                task.setCallback(null);
            }
            pendingTasks.clear();
        }
    }
}
