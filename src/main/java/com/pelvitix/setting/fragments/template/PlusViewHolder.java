/*
 * Base holder that keeps the owning fragment. PlusAdapter calls bind and onViewAttached, which do
 * nothing here and serve as hooks for subclasses.
 */
package com.pelvitix.setting.fragments.template;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PlusViewHolder extends RecyclerView.ViewHolder {
    protected PlusFragment<?> fragment;

    public PlusViewHolder(
            PlusFragment<?> fragment, int pluginType, View itemView) {
        super(itemView);
        this.fragment = fragment;
    }

    public void bind(int position, PluginItem item) {
    }

    public void onViewAttached() {
    }
}
