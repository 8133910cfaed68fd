/*
 * ItemViewHolder subclass that GifFragment creates for sticker rows; it adds no behaviour, but
 * GifFragment.onItemClick checks for this type before toggling a pack.
 */
package com.pelvitix.setting.fragments.gif;

import android.view.View;

import com.pelvitix.setting.fragments.template.ItemViewHolder;
import com.pelvitix.setting.fragments.template.PlusFragment;
import com.pelvitix.setting.fragments.template.PluginItem;

public class GifItemHolder extends ItemViewHolder {
    public GifItemHolder(PlusFragment<?> fragment, int viewType, View view) {
        super(fragment, viewType, view);
    }

    @Override
    public void bind(int position, PluginItem item) {
        super.bind(position, item);
    }
}
