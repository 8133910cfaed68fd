/*
 * RecyclerView adapter over a public item list, where each item's pluginType is its view type.
 * Holder creation and selection go to the owning fragment, and binding and attach events pass on
 * to PlusViewHolder.
 */
package com.pelvitix.setting.fragments.template;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class PlusAdapter<ItemClass extends PluginItem> extends RecyclerView.Adapter {

    PlusFragment fragment;
    /**
     * Callers fill this directly, and each change needs refreshItems or a notify call before the
     * view re-reads it.
     */
    public final List<ItemClass> items = new ArrayList<ItemClass>();

    public PlusAdapter(PlusFragment<?> fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Every holder must be a PlusViewHolder, which createHolder returns; any other holder type
        // fails this cast.
        onHolderAttached((PlusViewHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PlusViewHolder) holder, position);
    }

    public void bindItem(PlusViewHolder holder, int position) {
        holder.bind(position, items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public PlusViewHolder createHolder(ViewGroup parent, int viewType) {
        return fragment.createViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).pluginType;
    }

    public void refreshItems() {
        fragment.selectCurrentItem(items);
        notifyDataSetChanged();
    }

    public void onHolderAttached(PlusViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.onViewAttached();
    }

    public void refreshAt(int position) {
        // A result other than -1 marks a second row to redraw along with position.
        int lastSelected = fragment.selectCurrentItem(items);
        if (lastSelected != -1) {
            notifyItemChanged(lastSelected);
        }
        notifyItemChanged(position);
    }

    public void recycle() {
        // Call this last: createHolder, refreshItems and refreshAt all reach the fragment that is
        // cleared here.
        fragment = null;
        items.clear();
    }
}
