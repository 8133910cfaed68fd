package com.pelvitix.setting.fragments.template;

import android.view.View;

/**
 * Row of a store tab that shows a native ad (view types 1 and 2) in settings_ad_font_theme_item,
 * through the fragment's AdManager and the item's ad id.
 */
public class AdViewHolder extends PlusViewHolder {

    /** padding: the tab's item padding in px, so the ad lines up with the other rows. */
    public AdViewHolder(PlusFragment<?> fragment, int viewType, View itemView, int padding) {
        super(fragment, viewType, itemView);
        itemView.setPadding(padding, padding, padding, padding);
    }

    @Override
    public void bind(int position, PluginItem item) {
        fragment.getMediaLoader().requestFor(item.getAdId()).show(itemView);
    }
}
