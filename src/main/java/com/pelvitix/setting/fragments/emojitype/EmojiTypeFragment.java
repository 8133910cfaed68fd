/*
 * Configures the shared PlusFragment list for emoji styles: it supplies the prefixes, array
 * resource, key, colors and package check that the base class uses, and onPreload adds the
 * built-in system style to installedItems. createViewHolder gives emoji entries an
 * EmojiStyleViewHolder with a system or normal layout and leaves view types 1 and 2 to the base
 * class. A broadcast receiver created in onCreate and unregistered in onDestroy refreshes the list
 * on the ACTION_QUICK_SETTING_EMOJI broadcast. Request code 25 from the success screen leads to a
 * delayed contacts permission request.
 */
package com.pelvitix.setting.fragments.emojitype;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.emoji.grid.InstalledEmojiPack;
import app.valvania.ThemeEnvironment;

import com.fenvilin.keyboard.R;
import com.ixlefen.setting.SettingsHelper;
import com.pelvitix.setting.PackageCallback;
import com.pelvitix.setting.ShowKbActivity;
import com.pelvitix.setting.fragments.template.ItemViewHolder;
import com.pelvitix.setting.fragments.template.PlusFragment;
import com.pelvitix.setting.fragments.template.PlusViewHolder;
import com.pelvitix.setting.fragments.template.PluginItem;
import com.umeng.analytics.MobclickAgent;

import analytics.EventTracker;

import java.util.List;

public class EmojiTypeFragment extends PlusFragment<PluginItem> {

    /**
     * Registers itself with the activity on construction, so it must be created while the fragment
     * is attached; onDestroy unregisters it.
     */
    public class QuickSettingEmojiReceiver extends BroadcastReceiver {
        public QuickSettingEmojiReceiver() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_QUICK_SETTING_EMOJI");

            getActivity().registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // adapter may still be null if the broadcast arrives before the list is set up.
            if (adapter != null) {
                adapter.refreshItems();
            }
        }
    }

    private QuickSettingEmojiReceiver quickSettingReceiver;

    @Override
    protected void onPreload() {
        Context context = getContext();
        if (context == null) return;
        PluginItem item = newItemInstance();
        // The -3 here is the same value createViewHolder tests to choose the system item layout.
        item.init(context, "emojitype_system_", -3);
        installedItems.add(item);
    }

    @Override
    protected String[] getSettingNames() {
        return null;
    }

    @Override
    protected Class<PluginItem> getItemClass() {
        return PluginItem.class;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            EventTracker.onEvent(getContext(), "app_store_emoji");
        }
    }

    @Override
    protected String getResourcePrefix() {
        return "emojitype_";
    }

    @Override
    protected String getSettingPrefix() {
        return InstalledEmojiPack.getDefaultPrefix();
    }

    @Override
    protected String getArrayResName() {
        return "buildin_emoji_types";
    }

    @Override
    protected boolean isValidPackage(String packageName) {
        return ThemeEnvironment.isEmojiPackage(packageName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        quickSettingReceiver = new QuickSettingEmojiReceiver();
    }

    @Override
    public PlusViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // View types 1 and 2 are left to PlusFragment; every other type becomes an
        // EmojiStyleViewHolder, with -3 getting the system layout.
        if (viewType == 1 || viewType == 2) {
            return super.createViewHolder(parent, viewType);
        } else {
            int layoutResId = (viewType == -3) ?
                    R.layout.settings_emojitype_system_item : R.layout.settings_emojitype_item;
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layoutResId, parent, false);
            return new EmojiStyleViewHolder(this, viewType, view);
        }
    }

    @Override
    public void onItemClick(int position, ItemViewHolder holder) {
        super.onItemClick(position, holder);
        // Ad entries get an extra analytics event on top of the base click handling.
        if (adapter.items.get(position).isAd()) {
            MobclickAgent.onEvent(getActivity(), "emoji_ad_item_click");
        }
    }

    @Override
    public Intent createSettingsIntent() {
        Context context = getContext();
        if (context == null) return null;
        // Opens the keyboard preview with EXTRA_PREVIEW_EMOJI set to 0; returns null while
        // detached.
        return new Intent(context, ShowKbActivity.class)
                .putExtra("EXTRA_PREVIEW_EMOJI", 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is cleared after unregistering so a second onDestroy does not unregister the
        // receiver twice.
        if (quickSettingReceiver != null) {
            getActivity().unregisterReceiver(quickSettingReceiver);
            quickSettingReceiver = null;
        }
    }

    @Override
    public String getName() {
        return "emojitype";
    }

    @Override
    protected String getKey() {
        return "KEY_EMOJISTYLE";
    }

    @Override
    public int getPrimaryColorRes() {
        return R.color.emojistyle_primary_color;
    }

    @Override
    public int getSecondaryColorRes() {
        return R.color.emojistyle_primary_color_dark;
    }

    @Override
    public int getTabIndex() {
        return 1;
    }

    @Override
    public String getDefaultValue() {
        FragmentActivity activity = getActivity();
        if (activity == null) return null;
        // The currently applied emoji style serves as the default value; null while detached.
        return SettingsHelper.getCurrentEmojiStyle(activity);
    }

    @Override
    protected int getMaxVisibleItems() {
        return 1;
    }

    @Override
    protected boolean shouldRequestRemote() {
        return true;
    }

    @Override
    protected int getAdItemPadding() {
        return getActivity().getResources().getDimensionPixelOffset(R.dimen.ad_item_16_padding);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 25 is the request code used by EmojiStyleViewHolder.startSuccessActivity; the permission
        // request runs 100 ms later through handler, whatever the result code.
        if (requestCode == 25) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestContactsPermission();
                }
            }, 100);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPackagesLoaded(List<PackageCallback.PackageEntry> data, boolean success) {
        super.onPackagesLoaded(data, success);
        if (isCurrentTab()) {
            // Only while this tab is current, counts up to 10 are sent as the number itself and
            // larger ones as "GT10", e.g. 7 sends "7" and 12 sends "GT10".
            if (installedCount <= 10) {
                MobclickAgent.onEvent(getActivity(), "plus_emojistyle_count", "" + installedCount);
            } else {
                MobclickAgent.onEvent(getActivity(), "plus_emojistyle_count", "GT10");
            }
        }
    }

}
