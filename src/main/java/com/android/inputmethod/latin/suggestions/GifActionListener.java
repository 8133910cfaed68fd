package com.android.inputmethod.latin.suggestions;

import com.zhy.http.okhttp.OkHttpUtils;

import gif.GifItem;
import httpcallback.BaseRequestHandler;

import java.util.List;

/**
 * What the GIF suggestion strip hears from its predictor (GifPredictor) and its items
 * (GifViewHolder).
 */
public interface GifActionListener {

    /** The GIF tapped before its file was downloaded; it is sent once the download ends. */
    void setPendingGif(GifItem gifItem);

    GifItem getPendingGif();

    void onGifSelected(GifItem gifItem);

    /** Keeps the strip up for this many milliseconds more (the length of the first GIF). */
    void resetCountdown(int durationMs);

    /** firstBatch: the stills of the first half are cached; false: all of them are. */
    void onGifsReady(int requestId, List<GifItem> gifItems, boolean firstBatch);

    void onSearchEnd(int requestId);

    /** One search request; LatinIME runs it off the main thread. */
    class GifSearchRequest implements Runnable {
        private final String url;
        private final BaseRequestHandler handler;
        private final int requestId;

        public GifSearchRequest(String url, BaseRequestHandler handler, int requestId) {
            this.url = url;
            this.handler = handler;
            this.requestId = requestId;
        }

        @Override
        public void run() {
            OkHttpUtils.get().url(url).id(requestId).build().execute(handler);
        }
    }
}
