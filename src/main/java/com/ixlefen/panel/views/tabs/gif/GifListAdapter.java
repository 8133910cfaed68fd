/*
 * Feeds a list of GifItem items to a RecyclerView, choosing one of four holder kinds per position
 * and leaving the drawing to the holder. getItemViewType assigns the kind, createHolder builds the
 * matching holder, and bindItem passes that holder its item. The override of a routes through
 * recycleHolder, which calls holder.recycle after the superclass a. The item list is kept by
 * reference and also handed to GifItemHolder, so both see later changes to it.
 */
package com.ixlefen.panel.views.tabs.gif;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.fenvilin.keyboard.R;

import gif.GifItem;

import gif.viewholder.BaseGifHolder;
import gif.viewholder.GifItemHolder;
import gif.viewholder.LoadingHolder;
import gif.viewholder.PoweredByGiphyHolder;
import gif.viewholder.TopicGifHolder;

import java.util.List;

/**
 * GIF 列表 adapter
 */

public class GifListAdapter extends RecyclerView.Adapter {

    private GifTabView callback;

    private List<GifItem> items;
    private Context mContext;

    private AdapterView.OnItemClickListener onItemClickListener;

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((BaseGifHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseGifHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public GifListAdapter(GifTabView callback, List<GifItem> serials, Context context) {
        this.items = serials;
        this.mContext = context;
        this.callback = callback;
    }

    public BaseGifHolder createHolder(ViewGroup parent, int viewType) {

        // Only the four types produced by getItemViewType arrive here, so the final null branch is
        // never reached by this adapter's own types.
        if (viewType == 1) {
            return new PoweredByGiphyHolder(new ImageView(mContext), mContext);
        } else if (viewType == 4) {
            return new LoadingHolder(new ImageView(mContext), mContext);
        } else if (viewType == 2) {

            // GifItemHolder is the only holder that receives the callback and the item list, and
            // it gets the callback value current at its creation.
            return new GifItemHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.gif_list_item_1_hot, parent, false)
                    , mContext, onItemClickListener, callback, items);
        } else if (viewType == 3) {
            return new TopicGifHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.gif_list_item_1_topic, parent, false)
                    , mContext, onItemClickListener);
        } else {
            return null;
        }
    }

    public void bindItem(BaseGifHolder holder, final int position) {
        // The last position is bound with its item as well, even though its holder is the type 1
        // holder.
        holder.bind(position, items.get(position));
    }

    public void recycleHolder(BaseGifHolder holder) {
        super.onViewRecycled(holder);
        holder.recycle();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Clearing callback affects only holders created afterwards; existing GifItemHolders keep the
     * reference they were given.
     */
    public void recycle() {
        callback = null;
    }

    @Override
    public int getItemViewType(int position) {

        // 1: 最后一项, 4: 无 url, 2: 无 topic, 3: 有 topic
        if (position == items.size() - 1) {
            return 1;
        } else {
            GifItem item = items.get(position);
            String topic = item.getTopic();
            if (TextUtils.isEmpty(item.getUrl())) {
                return 4;
            }
            if (TextUtils.isEmpty(topic)) {
                return 2;
            } else {
                return 3;
            }
        }
    }
}
