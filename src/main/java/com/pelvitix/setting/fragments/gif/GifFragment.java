/*
 * Settings page for GIF sticker packs, built on PlusFragment, where several packs can be enabled
 * at once. A package qualifies when ThemeEnvironment reports it as a sticker package. Each pack's
 * state lives in the boolean pref "enable_gif_<package>", which defaults to true.
 * selectCurrentItem copies these prefs into item.select, and onItemClick toggles them and
 * broadcasts the change locally. At least one pack stays enabled: disabling the last one does
 * nothing, and with none enabled this app's own pack is shown selected.
 */
package com.pelvitix.setting.fragments.gif;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.valvania.ThemeEnvironment;
import app.resources.PrefUtils;

import com.fenvilin.keyboard.R;
import com.pelvitix.setting.ShowKbActivity;
import com.pelvitix.setting.fragments.template.PlusFragment;
import com.pelvitix.setting.fragments.template.PlusViewHolder;
import com.pelvitix.setting.fragments.template.PluginItem;
import com.pelvitix.setting.fragments.template.ItemViewHolder;

import java.util.List;

public class GifFragment extends PlusFragment<PluginItem> {

    @Override
    protected boolean isValidPackage(String pkg) {
        return ThemeEnvironment.isStickerPackage(pkg);
    }

    @Override
    protected Class<PluginItem> getItemClass() {
        return PluginItem.class;
    }

    @Override
    protected void loadInstalledItems() {
        super.loadInstalledItems();
    }

    @Override
    protected String getSettingPrefix() {
        return ThemeEnvironment.getDefault().getStickerPrefix();
    }

    @Override
    protected int getAdItemPadding() {
        return getActivity().getResources().getDimensionPixelOffset(R.dimen.ad_item_16_padding);
    }

    @Override
    public PlusViewHolder createViewHolder(ViewGroup parent, int position) {
        // 类型1和2交给父类处理
        if (position == 1 ||
                position == 2) {
            // View types 1 and 2 use the parent's holders; every other type gets a GifItemHolder,
            // which onItemClick checks for.
            return super.createViewHolder(parent, position);
        }
        return new GifItemHolder(this, position, LayoutInflater.from(parent.getContext()).
                inflate(R.layout.settings_sticker_item, parent, false));
    }

    @Override
    protected int selectCurrentItem(List<PluginItem> items) {
        // The parent's index is returned, but the select flags it set are overwritten below.
        int index = super.selectCurrentItem(items);
        PluginItem builtinPlugin = null;
        int selCount = 0;
        for (PluginItem item : items) {
            // The pack shipped in this app is the one whose package name matches the activity's.
            if (TextUtils.equals(item.packName, getActivity().getPackageName())) {
                builtinPlugin = item;
            }
            // A pack counts as enabled only when it is installed and its pref is true; a missing
            // pref counts as enabled.
            if (item.installed && PrefUtils.getBooleanPref(
                    "enable_gif_" + item.packName, true)) {
                item.select = true;
                selCount++;
            } else {
                item.select = false;
            }
        }
        // This fallback changes only the displayed selection; no pref is written.
        if (selCount == 0 && builtinPlugin != null) {
            builtinPlugin.select = true;
        }
        return index;
    }

    @Override
    public void onItemClick(int pos, ItemViewHolder holder) {
        List<PluginItem> items = adapter.items;
        if (pos >= items.size()) {
            return;
        }
        // Counts packs currently shown selected, which guards against disabling the last one.
        int selCount = 0;
        for (PluginItem item : items) {
            if (item.select) {
                selCount++;
            }
        }
        PluginItem item = items.get(pos);
        // Only installed packs in a GifItemHolder toggle; every other click goes straight to the
        // parent.
        if (holder instanceof GifItemHolder && item.installed) {
            boolean currentSelection = PrefUtils.getBooleanPref(
                    "enable_gif_" + item.packName, true);
            // Example: with one pack selected and enabled, clicking it returns here, and the
            // parent's click handling is skipped as well.
            if (currentSelection && selCount <= 1) {
                return;
            }
            // Receivers get the package and its new state in the extras, separately from the pref
            // written below.
            Intent intent = new Intent("keyboard.giflist.change");
            intent.putExtra("packageName", item.packName);
            intent.putExtra("select", !currentSelection);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

            PrefUtils.setBooleanPref("enable_gif_" + item.packName, !currentSelection);
        }
        super.onItemClick(pos, holder);
    }

    @Override
    public Intent createSettingsIntent() {
        // Returns null while the fragment is not attached.
        if (getContext() == null) {
            return null;
        }
        return new Intent(getContext(), ShowKbActivity.class).
                putExtra("EXTRA_PREVIEW_EMOJI", 3);
    }

    @Override
    protected int getMaxVisibleItems() {
        return 1;
    }

    @Override
    protected String[] getSettingNames() {
        return null;
    }

    @Override
    protected String getResourcePrefix() {
        return "sticker_";
    }

    @Override
    protected String getArrayResName() {
        return "buildin_gifs";
    }

    @Override
    public int getPrimaryColorRes() {
        return R.color.sticker_primary_color;
    }

    @Override
    public int getSecondaryColorRes() {
        return R.color.sticker_primary_color_dark;
    }

    @Override
    public int getTabIndex() {
        return 2;
    }

    @Override
    protected boolean shouldRequestRemote() {
        return true;
    }

    @Override
    protected boolean shouldSelectDefault() {
        return false;
    }

    @Override
    public String getDefaultValue() {
        return "";
    }

    @Override
    protected String getKey() {
        return "KEY_STICKER_GIF";
    }

    @Override
    public String getName() {
        return "gif";
    }
}
