/*
 * Binds one font tile: a selection mask and a selection badge whose background is tinted with the
 * fragment's primary colour, plus a preview image requested through the fragment's loader queue.
 * Header holders only forward taps to onSelected. A preview is reused when the view still shows a
 * drawable tagged with the item's settingName hash. Otherwise a SettingItem from attachLoader is
 * filled with a FontPreviewRequest and registered, and FontFragment.onImageReady later draws it.
 */
package com.pelvitix.setting.fragments.font;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.fenvilin.keyboard.R;
import com.pelvitix.setting.SettingItem;
import com.pelvitix.setting.fragments.template.ItemViewHolder;
import com.pelvitix.setting.fragments.template.PlusFragment;
import com.pelvitix.setting.fragments.template.PluginItem;

public class FontItemHolder extends ItemViewHolder {

    private View maskView;

    ImageView selectedIcon;

    View selectedGroup;
    View selectedBackground;

    public FontItemHolder(PlusFragment<?> fragment, int pluginType, View itemView) {
        super(fragment, pluginType, itemView);
        // Header rows look up none of the child views, so maskView and the selection views stay
        // null for them, and bind also returns early for headers before touching them.
        if (pluginType == PluginItem.TYPE_HEADER) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelected(position);
                }
            });
            return;
        }

        maskView = itemView.findViewById(R.id.preview_mask);
        selectedIcon = (ImageView) itemView.findViewById(R.id.state_selected);
        selectedGroup = itemView.findViewById(R.id.state_selected_group);
        selectedBackground = itemView.findViewById(R.id.state_selected_bg);
        selectedGroup.setVisibility(View.INVISIBLE);
        // MULTIPLY tints the background drawable by the fragment's primary colour.
        selectedBackground.getBackground().setColorFilter(this.fragment.getPrimaryColor(), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void bind(int position, PluginItem settingItem) {
        // position is stored before the early returns so header taps report the current row.
        this.position = position;
        if (settingItem.pluginType == PluginItem.TYPE_HEADER) {
            return;
        }
        if (!(settingItem instanceof FontItem)) {
            return;
        }
        FontItem pluginItem = (FontItem) settingItem;
        // The tag and drawable are read before the tag is cleared and super.bind runs, so the
        // check below sees what the view held from its previous bind.
        Object cachedTag = previewView.getTag();
        Drawable drawable = previewView.getDrawable();
        previewView.setTag(null);
        super.bind(position, settingItem);

        if (settingItem.select) {
            maskView.setVisibility(View.VISIBLE);
        } else {
            maskView.setVisibility(View.GONE);
        }
        if (settingItem.select) {
            selectedGroup.setVisibility(View.VISIBLE);
        } else {
            selectedGroup.setVisibility(View.INVISIBLE);
        }

        // A drawable tagged with this item's settingName hash is the finished preview for the same
        // item, so it is shown again without a new request.
        if (drawable != null && cachedTag instanceof Integer && (int) cachedTag == pluginItem.settingName.hashCode()) {
            previewView.setImageDrawable(drawable);
        } else {
            // Start loading icon
            SettingItem loader = fragment.attachLoader();
            // With no loader available, this bind requests no preview.
            if (loader == null) {
                return;
            }

            FontPreviewRequest typeLoader = new FontPreviewRequest();
            // A reused loader's FontPreviewRequest is overwritten in place rather than replaced.
            if (loader.tag instanceof FontPreviewRequest) {
                typeLoader = (FontPreviewRequest) loader.tag;
            } else {
                loader.tag = typeLoader;
            }
            typeLoader.typeface = pluginItem.mTypeface;
            typeLoader.fontPath = pluginItem.mFontPath;
            loader.icon = previewView;
            loader.context = pluginItem.pluginContext;
            loader.settingName = pluginItem.settingName;
            // FontFragment.onImageReady drops results whose view no longer carries this loader as
            // its tag.
            previewView.setTag(loader);

            fragment.registerLoader(loader);
        }
    }

    @Override
    public void onBindWithFragment(int position, PluginItem settingItem, PlusFragment<?> fragment) {
        super.onBindWithFragment(position, settingItem, fragment);
    }

}
