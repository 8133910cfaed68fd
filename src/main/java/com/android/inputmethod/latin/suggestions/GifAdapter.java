/*
 * Shows GIF items in a RecyclerView, creating a GIF cell or an ad cell from each item's type.
 * Bound GIF cells are kept in activeHolders. A local broadcast receiver, registered at
 * construction, refreshes any cell whose item's still-image cache path matches a path announced as
 * fetched. recycle() unregisters that receiver and drops the context and the holder list, so it
 * must be called once the adapter is no longer used.
 */
package com.android.inputmethod.latin.suggestions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gif.GifItem;

import com.fenvilin.keyboard.R;

import java.util.LinkedList;
import java.util.List;

class GifAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<GifItem> gifItems;
    private GifActionListener listener;
    private GifCacheReceiver cacheReceiver;

    GifAdapter(GifActionListener listener, Context context, List<GifItem> gifItems) {
        mContext = context;
        this.gifItems = gifItems;
        this.listener = listener;
        cacheReceiver = new GifCacheReceiver(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than GIF_ITEM gets an ad cell.
        if (viewType == ViewType.GIF_ITEM) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_single_imageview, parent, false);
            return new GifViewHolder(listener, view, mContext);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_hot_git_ad, parent, false);
            return new AdViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With no listener nothing is bound, so cells keep whatever they showed before.
        if (listener == null) {
            return;
        }
        // Any type other than AD is treated as a GIF cell and cast to GifViewHolder.
        if (getItemViewType(position) != ViewType.AD) {
            GifViewHolder gifViewHolder = (GifViewHolder) holder;
            gifViewHolder.bind(position, gifItems.get(position));
            // A holder bound again for another position is added only once.
            if (!activeHolders.contains(gifViewHolder)) {
                activeHolders.add(gifViewHolder);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return gifItems.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return gifItems.size();
    }

    static final class ViewType {
        private static final int GIF_ITEM = 0;
        private static final int AD = 1;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // A recycled GIF cell stops its image loads and leaves activeHolders, so later broadcasts
        // no longer refresh it.
        if (holder instanceof GifViewHolder) {
            GifViewHolder gifViewHolder = (GifViewHolder) holder;
            gifViewHolder.recycle(gifViewHolder);
            activeHolders.remove(gifViewHolder);
        } else if (holder instanceof AdViewHolder) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            adViewHolder.bind();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Holders currently bound to a GIF item; the receiver walks this list to find cells to
     * refresh.
     */
    private List<GifViewHolder> activeHolders = new LinkedList<>();

    public void recycle() {
        if (mContext != null) {
            if (cacheReceiver != null) {
                // Unregisters from the same LocalBroadcastManager the receiver used in its
                // constructor, then nulls the receiver so a second recycle() skips this.
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(cacheReceiver);
                cacheReceiver = null;
            }
            mContext = null;
        }
        activeHolders.clear();
    }

    class AdViewHolder extends RecyclerView.ViewHolder {

        public AdViewHolder(View itemView) {
            super(itemView);
        }

        public void bind() {
        }
    }

    private class GifCacheReceiver extends BroadcastReceiver {

        public GifCacheReceiver(Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("GIF_CACHE_FETCH_SUCCESS");
            // The receiver registers itself as it is built, so creating the adapter starts
            // listening at once.
            LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // String.valueOf turns a null action into "null", so the switch never receives null.
            String action = String.valueOf(intent.getAction());
            switch (action) {
                case "GIF_CACHE_FETCH_SUCCESS":
                    String cachePath = intent.getStringExtra("GIF_CACHE_PATH");
                    for (final GifViewHolder gifViewHolder : activeHolders) {
                        GifItem gifItem = gifViewHolder.getGifItem();
                        if (gifItem == null) {
                            continue;
                        }
                        if (TextUtils.equals(gifItem.getStillCachePath(), cachePath)) {
                            // Uses the position saved at the holder's last bind.
                            notifyItemChanged(gifViewHolder.getBoundPosition());
                        }
                    }
                    break;
            }
        }
    }
}
