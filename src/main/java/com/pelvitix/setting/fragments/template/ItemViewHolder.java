package com.pelvitix.setting.fragments.template;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.Request;
import com.fenvilin.keyboard.R;
import com.pelvitix.setting.SettingItem;

/**
 * Row of a store tab: the item's preview image, its name and a state mark (shown for items not
 * installed). A tap selects the row through the fragment. Preview images of
 * installed packages are decoded off the list through the settings screen's loader; recommended
 * items load their image URL with the fragment's image manager.
 */
public class ItemViewHolder extends PlusViewHolder {

    protected ImageView previewView;
    protected TextView titleView;
    protected View stateView;
    protected int position;

    public ItemViewHolder(PlusFragment<?> fragment, int viewType, View itemView) {
        super(fragment, viewType, itemView);
        previewView = (ImageView) itemView.findViewById(R.id.preview_image);
        titleView = (TextView) itemView.findViewById(R.id.preview_title);
        stateView = itemView.findViewById(R.id.state_view);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelected(position);
            }
        });
    }

    @Override
    public void bind(int position, PluginItem item) {
        this.position = position;
        if (titleView != null) {
            titleView.setText(item.displayName);
        }
        if (stateView != null) {
            stateView.setVisibility(item.installed ? View.INVISIBLE : View.VISIBLE);
        }
        if (previewView == null) {
            return;
        }
        if (previewView.getTag() instanceof Request) {
            // a recommended item's image was loading here: stop it before reusing the tag
            Glide.clear(previewView);
        }
        if (item.previewImgId != 0 && item.pluginContext != null) {
            if (previewView.getTag() instanceof Integer && (Integer) previewView.getTag() == item.previewImgId) {
                return;
            }
            previewView.setImageDrawable(null);
            SettingItem loader = fragment.attachLoader();
            if (loader == null) {
                return;
            }
            loader.icon = previewView;
            loader.context = item.pluginContext;
            loader.imageResId = item.previewImgId;
            loader.settingName = item.settingName;
            previewView.setTag(loader);
            fragment.registerLoader(loader);
        } else if (!TextUtils.isEmpty(item.netWorkImageUrl)) {
            previewView.setTag(null);
            RequestManager images = fragment.getGlideManager();
            if (images != null) {
                images.load(item.netWorkImageUrl).into(previewView);
            }
        } else {
            previewView.setTag(null);
            previewView.setImageDrawable(null);
        }
    }

    /** Called after a tap selected the row; subclasses animate the selection. */
    public void onBindWithFragment(int position, PluginItem item, PlusFragment<?> fragment) {
    }

    protected void onSelected(int position) {
        if (fragment != null) {
            fragment.onItemClick(position, this);
        }
    }
}
