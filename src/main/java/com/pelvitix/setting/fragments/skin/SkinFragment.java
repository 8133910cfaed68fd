/*
 * Puts the list that PlusFragment manages into one vertical scroll view, together with a child
 * DiyFragment. The base class loads and selects the items using the settings this class returns:
 * the key, array resource, package filter, remote request and visible count. This class supplies
 * the theme row layout, builds the preview intent on a tap, and selects the matching row when the
 * preview returns.
 */
package com.pelvitix.setting.fragments.skin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.fenvilin.keyboard.R;
import com.pelvitix.setting.PreviewSkinActivity;
import com.pelvitix.setting.diy.home.fragment.DiyFragment;
import com.pelvitix.setting.fragments.template.ItemViewHolder;
import com.pelvitix.setting.fragments.template.PluginItem;
import com.pelvitix.setting.fragments.template.PlusFragment;
import com.pelvitix.setting.fragments.template.PlusViewHolder;

import java.util.List;

import app.valvania.ThemeEnvironment;

/**
 * The skin tab (tab 0): the keyboard themes of this app and of installed skin packages, plus
 * the recommended ones, above the DIY themes (DiyFragment, a child). A tap opens the skin
 * preview; activating it there selects the theme (KEY_THEME), or installs it when missing.
 */
public class SkinFragment extends PlusFragment<PluginItem> {

    /**
     * Checked in onActivityResult, so results from other activities started by this fragment are
     * ignored.
     */
    private static final int REQUEST_PREVIEW = 0x1b;

    private NestedScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is built first, which sets recyclerView before the lines below use it; it
        // is then moved into the scroll view's container.
        View list = super.onCreateView(inflater, container, savedInstanceState);
        scrollView = (NestedScrollView) inflater.inflate(R.layout.settings_fragment_skin, container, false);
        ((ViewGroup) scrollView.findViewById(R.id.skin_list_container)).addView(list);
        // Turned off so the outer scroll view does all scrolling and the list never scrolls on its
        // own.
        recyclerView.setNestedScrollingEnabled(false);
        // in the scroll view the list takes the height of its rows (a 0dp match-constraint is 0 there)
        recyclerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Checked by container id so that, when the view is re-created, the DiyFragment restored
        // by the child manager is reused rather than joined by a second one.
        if (getChildFragmentManager().findFragmentById(R.id.skin_diy_container) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.skin_diy_container, new DiyFragment()).commit();
        }
        return scrollView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so scrollToBottom and any runnable it already posted do nothing once the view is
        // gone.
        scrollView = null;
    }

    /** Shows the end of the tab, where newly arrived DIY themes are. */
    public void scrollToBottom() {
        if (scrollView != null) {
            // Posted so the scroll runs after pending layout, once the bottom rows have their
            // heights; the runnable checks the field again because the view may be destroyed
            // first.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    if (scrollView != null) {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }
            });
        }
    }

    @Override
    public PlusViewHolder createViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1 || viewType == 2) {
            return super.createViewHolder(parent, viewType);
        }
        return new ItemViewHolder(this, viewType, LayoutInflater.from(parent.getContext())
                .inflate(R.layout.settings_theme_item, parent, false));
    }

    @Override
    public void onItemClick(int position, ItemViewHolder holder) {
        List<PluginItem> items = adapter.items;
        // A position past the end of the item list has no PluginItem, so the tap is ignored.
        if (position >= items.size()) {
            return;
        }
        PluginItem item = items.get(position);
        Intent intent = new Intent(getContext(), PreviewSkinActivity.class)
                .putExtra("EXTRA_SETTING_NAME", item.settingName)
                .putExtra("EXTRA_INSTALLED", item.installed);
        Drawable picture = ((ImageView) holder.itemView.findViewById(R.id.preview_image)).getDrawable();
        // A packaged preview image wins, and only its package and resource id are passed; an item
        // with previewImgId 0 falls through to the check on the row's loaded picture.
        if (item.pluginContext != null && item.previewImgId != 0) {
            intent.putExtra("EXTRA_IMAGE_PACKAGE_NAME", item.pluginContext.getPackageName())
                    .putExtra("EXTRA_IMAGE_ID", item.previewImgId);
        } else if (picture instanceof GlideBitmapDrawable) {
            // a recommended skin: the preview shows the picture its row loaded
            PreviewSkinActivity.setPreviewBitmap(((GlideBitmapDrawable) picture).getBitmap());
            intent.putExtra("EXTRA_IMAGE_PACKAGE_NAME", getContext().getPackageName()).putExtra("extra_image", true);
        }
        if (item.pluginContext != null && item.previewVideoId != 0) {
            intent.putExtra("EXTRA_VIDEOURI", Uri.parse("android.resource://"
                    + item.pluginContext.getPackageName() + "/" + item.previewVideoId));
        } else if (!TextUtils.isEmpty(item.getMp4Url())) {
            intent.putExtra("EXTRA_VIDEOURI", Uri.parse(item.getMp4Url()));
        }
        startActivityForResult(intent, REQUEST_PREVIEW);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A different request, a cancel, a missing result intent or a destroyed adapter leaves the
        // selection unchanged.
        if (requestCode != REQUEST_PREVIEW || resultCode != Activity.RESULT_OK || data == null || adapter == null) {
            return;
        }
        String settingName = data.getStringExtra("EXTRA_SETTING_NAME");
        // Selects the first item whose setting name equals the returned one. TextUtils.equals
        // treats two nulls as equal, so a result without a name matches the first item whose name
        // is null.
        for (int i = 0; i < adapter.items.size(); i++) {
            PluginItem item = adapter.items.get(i);
            if (TextUtils.equals(settingName, item.settingName)) {
                selectItem(i, item, true);
                return;
            }
        }
    }

    @Override
    protected boolean isValidPackage(String packageName) {
        return ThemeEnvironment.isSkinPackage(packageName);
    }

    @Override
    protected Class<PluginItem> getItemClass() {
        return PluginItem.class;
    }

    @Override
    protected String getSettingPrefix() {
        return "";
    }

    @Override
    protected String[] getSettingNames() {
        return null;
    }

    @Override
    protected String getArrayResName() {
        return "buildin_themes";
    }

    @Override
    protected int getAdItemPadding() {
        return getActivity().getResources().getDimensionPixelOffset(R.dimen.ad_item_16_padding);
    }

    @Override
    public int getPrimaryColorRes() {
        return R.color.theme_primary_color;
    }

    @Override
    public int getSecondaryColorRes() {
        return R.color.theme_primary_color_dark;
    }

    @Override
    public int getSpanSize() {
        return 1;
    }

    @Override
    protected boolean shouldRequestRemote() {
        return true;
    }

    @Override
    protected int getMaxVisibleItems() {
        return 4;
    }

    @Override
    public String getDefaultValue() {
        // Null while the fragment is detached; otherwise the app package and the default theme's
        // suffix joined as package:suffix.
        if (getContext() == null) {
            return null;
        }
        return getContext().getPackageName() + ":" + ThemeEnvironment.getDefault().getSuffix();
    }

    @Override
    protected String getKey() {
        return "KEY_THEME";
    }

    @Override
    public int getTabIndex() {
        return 0;
    }

    @Override
    public String getName() {
        return "theme";
    }
}
