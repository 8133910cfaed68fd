/*
 * A search first recycles any earlier predictor, empties the list and stamps a new requestId, then
 * starts the new predictor. The predictor's callbacks are posted to a main-thread handler and
 * dropped when their requestId is no longer current, so late results from an old word never reach
 * the strip. One hide runnable serves the countdown, a tapped GIF and the end of an empty search.
 * recycle() must be the last call, since it stops everything pending and unregisters the broadcast
 * receiver.
 */
package com.android.inputmethod.latin.suggestions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.suggestions.gifpredict.GifPredictor;

import gif.GifItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * GIF suggestion strip: searches GIFs for the typed word (GifPredictor), shows them in a row once
 * the first stills are cached, sends a tapped one, and hides itself after the countdown, after a
 * send, or when a search ends with nothing to show.
 */
public class GifPredictView extends FrameLayout implements GifActionListener {
    /**
     * Local broadcast that hides the strip from elsewhere; the receiver is registered in the
     * constructor and unregistered in recycle().
     */
    public static final String ACTION_HIDE = "com.android.inputmethod.latin.suggestions.GifPredictView";

    private final LatinIME latinIme;
    private final List<GifItem> gifItems = new ArrayList<>();
    private final GifAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GifPredictor predictor;
    /**
     * Hash of the keyword being searched; results carrying any other id are ignored.
     */
    private int requestId;
    private GifItem pendingGif;

    /**
     * A single shared instance, so removeCallbacks cancels an earlier scheduled hide before a new
     * one is set.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    private final BroadcastReceiver hideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setVisibility(View.GONE);
        }
    };

    public GifPredictView(LatinIME latinIme) {
        super(latinIme);
        this.latinIme = latinIme;
        RecyclerView recyclerView = new RecyclerView(latinIme);
        recyclerView.setLayoutManager(new LinearLayoutManager(latinIme, LinearLayoutManager.HORIZONTAL, false));
        adapter = new GifAdapter(this, latinIme, gifItems);
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Starts hidden; only onGifsReady makes the strip visible.
        setVisibility(View.GONE);
        LocalBroadcastManager.getInstance(latinIme).registerReceiver(hideReceiver, new IntentFilter(ACTION_HIDE));
    }

    /** Starts a search for the typed word; the strip shows when GIFs are ready. */
    public void search(String keyword, Locale locale) {
        if (predictor != null) {
            predictor.recycle();
        }
        // Clearing before the new search keeps old GIFs off screen and lets onSearchEnd's empty
        // check apply to the new word.
        gifItems.clear();
        adapter.notifyDataSetChanged();
        predictor = new GifPredictor(this, latinIme, keyword);
        // Example: searching "cat" sets requestId to "cat".hashCode(), so a late onGifsReady from
        // an earlier "dog" search has a different id and is dropped.
        requestId = keyword.hashCode();
        predictor.startSearch(locale);
    }

    @Override
    public void setPendingGif(GifItem gifItem) {
        pendingGif = gifItem;
    }

    @Override
    public GifItem getPendingGif() {
        return pendingGif;
    }

    @Override
    public void onGifSelected(GifItem gifItem) {
        // Drops any pending delayed hide, then hides on the next loop pass.
        handler.removeCallbacks(hideRunnable);
        handler.post(hideRunnable);
    }

    @Override
    public void resetCountdown(int durationMs) {
        // Each call replaces the previous deadline: resetCountdown(3000), then
        // resetCountdown(2000) one second later, hides the strip three seconds after the first
        // call.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, durationMs);
    }

    @Override
    public void onGifsReady(final int requestId, final List<GifItem> items, boolean firstBatch) {
        // Callbacks may arrive off the main thread; posting keeps list and view changes on the UI
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (requestId != GifPredictView.this.requestId) {
                    return;
                }
                // Replaces the list rather than appending, so each batch shows exactly the items
                // it brings.
                gifItems.clear();
                gifItems.addAll(items);
                adapter.notifyDataSetChanged();
                setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onSearchEnd(final int requestId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Hides only when the ending search is the current one and it produced nothing to
                // show.
                if (requestId == GifPredictView.this.requestId && gifItems.isEmpty()) {
                    setVisibility(View.GONE);
                }
            }
        });
    }

    public void recycle() {
        if (predictor != null) {
            predictor.recycle();
            predictor = null;
        }
        // Removes pending hides and any result updates that were posted but have not run yet.
        handler.removeCallbacksAndMessages(null);
        adapter.recycle();
        LocalBroadcastManager.getInstance(latinIme).unregisterReceiver(hideReceiver);
    }
}
