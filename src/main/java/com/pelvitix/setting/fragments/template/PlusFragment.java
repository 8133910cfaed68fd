/*
 * Drives one tab of the keyboard settings screen: a grid of plugin items built from this app and
 * from other installed packages, followed by recommended items, where the chosen item is saved as
 * a string preference under getKey(). onCreateView builds the banner and grid, and when the tab is
 * current, ensureLoaded fills recommendedItems from the presenter or from getSettingNames().
 * onTabSelected asks the settings activity for packages, and onPackagesLoaded merges their items,
 * marks the selection, sorts, and hands the list to updateAdapter. updateAdapter appends
 * recommended items not yet installed, and rebuildAdapterList regroups full-width rows and inserts
 * ad rows. Clicks flow through onItemClick, selectItem and applySelection, and all of them mutate
 * the shared adapter.items list.
 */
package com.pelvitix.setting.fragments.template;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenvilin.keyboard.R;
import com.pelvitix.setting.KeyboardSettingsActivity;
import com.pelvitix.setting.PackageCallback;
import com.pelvitix.setting.SettingItem;
import com.pelvitix.setting.ShowKbActivity;
import com.pelvitix.setting.permission.PermissionRequester;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import app.ads.AdRemovalManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import kotlin.Pair;
import kotlin.Unit;
import app.model.StringArrayHolder;
import kotlin.jvm.functions.Function0;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import app.log.DebugLog;
import app.ads2.AdManager;
import app.theme.ThemeManager;
import app.theme.ThemeUpdateChecker;
import app.resources.AppStoreHelper;
import utils.FragmentUtils;
import app.resources.PrefUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Generic over the item type so that subclasses pick their own PluginItem class through
 * getItemClass(), which newItemInstance instantiates reflectively. The abstract getters supply
 * colors, preference key, default value, resource names and tab index.
 */
public abstract class PlusFragment<ItemClass extends PluginItem> extends Fragment implements
        PackageCallback,
        RecommendContract.RecommendView {

    protected RecyclerView recyclerView;
    protected View rootView;
    private AdManager mediaLoader;
    private GridLayoutManager layoutManager;
    private RequestManager glideManager;
    private RecommendContract.Presenter presenter;

    private AdRemovedReceiver adReceiver;
    protected PlusAdapter<ItemClass> adapter;
    ImageView banner;
    private ItemClass adItem;
    private ItemClass secondAdItem;
    /**
     * -123 marks a color not yet resolved; getPrimaryColor and getSecondaryColor compare against
     * it to decide whether to look the color up.
     */
    int cachedPrimaryColor = -123/*magic number*/;
    int cachedSecondaryColor = -123/*magic number*/;
    /**
     * Set once ensureLoaded has run and cleared in onDestroyView, so a recreated view loads
     * recommended items again.
     */
    boolean contentLoaded = false;
    /**
     * Packages named here are skipped in onPackagesLoaded and are not counted in itemTotal.
     */
    protected Set<String> hiddenPackages = new HashSet<>();
    protected int itemTotal = 0;
    protected int scannedCount = 0;
    /**
     * Becomes true once packages have been requested or delivered. onTabSelected uses it to ask
     * the activity only once, and onLoaded uses it to decide whether installed items already exist
     * in the adapter.
     */
    boolean dataRequested = false;
    /**
     * Cleared by scheduleReload; while false, applySelection refreshes the whole list instead of
     * only the clicked row.
     */
    boolean animateChanges = true;
    /**
     * Items shipped inside this app itself, loaded with type 0; null until loadInstalledItems runs
     * and again after onDestroy.
     */
    protected LinkedList<ItemClass> installedItems = null;
    /**
     * Items displayed to users
     */
    LinkedList<ItemClass> recommendedItems = new LinkedList<>();
    /**
     * Passed unchanged to the activity's loadPackagesAndNotify when the tab is first selected.
     */
    protected boolean pendingFlag = false;
    /**
     * fragment is destroyed
     */
    private boolean destroyed = false;
    /**
     * Receives message 2 from scheduleReload, message 1 from onImageReady, and the runnable that
     * applies package results.
     */
    protected PlusHandler handler = new PlusHandler(this);
    /**
     * Keeps the empty view in step with the adapter. Any full change, insertion or removal
     * re-evaluates whether the list is empty.
     */
    RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };
    /**
     * Reset at the start of each onPackagesLoaded pass and incremented for each package whose
     * findPackageIndex is not -1.
     */
    protected int installedCount = 0;

    protected boolean hasHeader() {
        return getHeaderCount() != 0;
    }

    public final int getPrimaryColor() {
        // When there is no context yet, the sentinel is returned without being cached, so a later
        // call retries the lookup.
        if (cachedPrimaryColor == -123/*magic number*/) {
            Context context = getContext();
            if (context == null) {
                return cachedPrimaryColor;
            }
            cachedPrimaryColor = ContextCompat.getColor(context, getPrimaryColorRes());
        }
        return cachedPrimaryColor;
    }

    public final int getSecondaryColor() {
        if (cachedSecondaryColor == -123/*magic number*/) {
            Context context = getContext();
            if (context == null) {
                return cachedSecondaryColor;
            }
            cachedSecondaryColor = ContextCompat.getColor(context, getSecondaryColorRes());

        }
        return cachedSecondaryColor;
    }

    protected final boolean hasSecondAd() {
        return getSecondaryAdId() != null;
    }

    /**
     * View types 1 and 2 are the two ad rows (adItem and secondAdItem get these pluginType
     * values). Both inflate the same layout, and any other type yields null here.
     */
    public PlusViewHolder createViewHolder(final ViewGroup parent, final int viewType) {
        switch (viewType) {
            case 1:
            case 2:
                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.settings_ad_font_theme_item, parent, false);
                // getAdItemPadding lets each subclass adjust the ad row's spacing.
                return new AdViewHolder(this, viewType, view, getAdItemPadding());
            default:
                return null;
        }
    }

    protected abstract int getAdItemPadding();

    /** Banner art of each tab, by tab index (resource ids are not in tab order). */
    private static final int[] BANNERS = {R.drawable.ad_banner_theme, R.drawable.ad_banner_emoji,
            R.drawable.ad_banner_gif, R.drawable.ad_banner_font, R.drawable.ad_banner_keyboardbg};

    /** Called by a row when its selection animation has ended. */
    public void onSelectAnimationEnd() {
    }

    /**
     * Created lazily and released in onDestroyView, so a new instance appears after the view is
     * rebuilt.
     */
    public AdManager getMediaLoader() {
        if (mediaLoader == null) {
            mediaLoader = new AdManager();
        }
        return mediaLoader;
    }


    protected abstract String getArrayResName();

    //Lifecycle callbacks
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Glide is bound to this fragment; onCreateView and onDestroyView also call onStart and
        // onDestroy on it directly.
        glideManager = Glide.with(this);
    }

    public RequestManager getGlideManager() {
        return glideManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (glideManager != null) {
            glideManager.onStart();
        }
        // Starts the delayed reload timer as soon as the view is built and clears animateChanges
        // until that timer is handled.
        scheduleReload();

        // Each ad item is a blank item carrying only an ad id; its pluginType of 1 or 2 is what
        // createViewHolder, the span lookup and rebuildAdapterList key on.
        if (getPrimaryAdId() != null) {
            adItem = newItemInstance();
            adItem.setAdId(getPrimaryAdId());
            adItem.pluginType = 1;
        }
        if (hasSecondAd()) {
            secondAdItem = newItemInstance();
            secondAdItem.setAdId(getSecondaryAdId());
            secondAdItem.pluginType = 2;
        }
        // The receiver registers itself in its constructor, so it is created only once per
        // fragment and stays registered until onDestroy.
        if (adReceiver == null) {
            adReceiver = new AdRemovedReceiver(getActivity());
        }

        rootView = inflater.inflate(R.layout.settings_fragment_plus, container, false);

        banner = (ImageView) rootView.findViewById(R.id.banner);
        if (glideManager != null) {
            ConstraintLayout.LayoutParams bannerParams = (ConstraintLayout.LayoutParams) banner.getLayoutParams();
            // The banner is fixed at 104 dp, converted to pixels for the current display.
            bannerParams.height = (int) PrefUtils.dpToPxFloat(getActivity(), 104.0F);
            banner.setLayoutParams(bannerParams);

            banner.setBackgroundColor(getPrimaryColor());
            // BANNERS is indexed by getTabIndex(), so the tab index must lie within that array's
            // five entries. The primary color fills the space while the image loads, and the disk
            // cache is skipped.
            glideManager.load(Integer.valueOf(BANNERS[getTabIndex()]))
                    .placeholder(new ColorDrawable(getPrimaryColor()))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate()
                    .centerCrop()
                    .into(banner);

        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        mEmptyView = rootView.findViewById(R.id.list_empty_view);
        /**
         * Cancel Blinking
         */

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new PlusAdapter<>(this);
        adapter.registerAdapterDataObserver(adapterObserver);

        // Two columns. Rows returned as 2 by the span lookup take the full width, while others
        // take getSpanSize(), which is 2 unless a subclass returns 1.
        layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header sits only at position 0, so only that position is checked for one.
                if (hasHeader() && position == 0) {
                    return 2;
                }

                if (adapter.getItemViewType(position) == PluginItem.TYPE_KB3D) {
                    return 2;
                }


                if (adapter.getItemViewType(position) == 1) {
                    return 2;
                }

                if (adapter.getItemViewType(position) == 2) {
                    return 2;
                }
                // Example: a subclass returning 1 gets two regular items per row, while header,
                // TYPE_KB3D and ad rows still span both columns.
                return PlusFragment.this.getSpanSize();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                KeyboardSettingsActivity settingsActivity = getSettingsActivity();
                if (settingsActivity == null) {
                    return;
                }
                // Scrolling down (dy > 0) hides the activity footer and scrolling up shows it; dy
                // of 0 changes nothing.
                if (dy > 0) {
                    settingsActivity.hideFooter();
                } else if (dy < 0) {
                    settingsActivity.showFooter();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (getActivity() == null) {
                    return;
                }
                if (FragmentUtils.isUnavailable(PlusFragment.this)) {
                    return;
                }
                // Image requests pause while the list is dragged or settling and resume once it
                // comes to rest.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (glideManager != null) {
                            glideManager.resumeRequests();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        if (glideManager != null) {
                            glideManager.pauseRequests();
                        }

                }
            }
        });
        if (isCurrentTab())
            ensureLoaded();

        return rootView;
    }

    private View mEmptyView;
    /**
     * Shows the empty view only when the adapter has no items at all, which also counts any header
     * placeholder or ad row.
     */
    private void updateEmptyView() {
        if (mEmptyView != null && adapter != null) {
            int mode = adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE;
            mEmptyView.setVisibility(mode);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (banner != null)
            Glide.clear(banner);
        // Cleared so that ensureLoaded reloads recommended items when the view is recreated.
        contentLoaded = false;
        recyclerView.setAdapter(null);
        if (mediaLoader != null) {
            mediaLoader.recycle();
            mediaLoader = null;
        }
        if (adapter != null) {
            // Unregistering an observer that is not registered throws IllegalStateException in
            // RecyclerView, and that is swallowed here.
            try {
                adapter.unregisterAdapterDataObserver(adapterObserver);
            } catch (Exception ex) {
            }
            adapter.recycle();
            adapter = null;
        }

        if (glideManager != null)
            glideManager.onDestroy();
    }

    /**
     * Acts as a debounce: each call cancels any pending message 2 and posts a new one 3000 ms
     * ahead, so a burst of calls leaves only the last one pending.
     */
    public void scheduleReload() {
        //remove older
        handler.removeMessages(2);
        animateChanges = false;
        handler.sendMessageDelayed(handler.obtainMessage(2), 3000L);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mediaLoader != null) {
            mediaLoader.onResume();
        }
    }


    @Override
    public void onPackagesLoaded(final List<PackageEntry> packages, boolean headOnly) {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        if (!isCurrentTab()) {
            return;
        }
        installedCount = 0;
        dataRequested = true;
        // Starts at the full package count and is decremented for each hidden package. Example: 10
        // packages with 2 hidden leaves itemTotal at 8.
        itemTotal = packages.size();
        final List<ItemClass> merged = new LinkedList<>();
        loadInstalledItems();
        sortItems(installedItems);
        if (installedItems != null) {
            merged.addAll(installedItems);
        }
        for (PackageEntry entry : packages) {
            // onDestroy sets destroyed, which abandons the scan without touching the adapter.
            if (destroyed) {
                return;
            }
            if (hiddenPackages.contains(entry.packageName)) {
                itemTotal--;
                continue;
            }

            // The returned index is also the type passed to loadItemsFromPackage, which is 0 for
            // any accepted package in the base implementation.
            int pluginType = findPackageIndex(entry.packageName);
            scannedCount++;
            if (pluginType != -1) {
                installedCount++;
                addPackageItems(context, pluginType, entry.packageName, merged);
            }
        }
        // Selection flags are set before sorting because the comparator ranks selected items ahead
        // of unselected ones.
        selectCurrentItem(merged);
        sortItems(merged);
        // The adapter update is queued on handler instead of running inside this callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateAdapter(merged);
            }
        });

    }

    /**
     * Returns 0 when isValidPackage accepts the name and -1 otherwise, including for null.
     */
    protected int findPackageIndex(String entry) {
        int index = -1;
        if (entry != null && isValidPackage(entry)) {
            index = 0;
        }
        return index;
    }

    protected void sortAndShow(List<ItemClass> result, Context context) {
        sortItems(result);
        updateAdapter(result);
    }

    protected void loadInstalledItems() {
        // Reads this app's own resources, passing getContext() as both contexts, so each resulting
        // item gets firstInstallTime Long.MAX_VALUE.
        installedItems = loadItemsFromPackage(getContext(), getContext(), 0);
        onPreload();
        if (installedItems == null) {
            return;
        }
        if (installedItems.size() == 0) {
            return;
        }
        //find and mark
        boolean find = false;
        // Exactly one item gets isDef: the first whose settingName equals getDefaultValue(), or
        // else the first item in the list.
        for (ItemClass item : installedItems) {
            if (TextUtils.equals(item.settingName, getDefaultValue())) {
                item.isDef = true;
                find = true;
                break;
            }
        }
        if (!find) {
            //noinspection ConstantConditions
            installedItems.get(0).isDef = true;
        }
    }

    protected void onPreload() {

    }


    @Override
    public void setPresenter(RecommendContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The incoming list is cast to LinkedList, so at runtime it must be one. Installed items are
     * taken from the current adapter only if packages were already requested, and a null list
     * makes updateAdapter return without changes.
     */
    @Override
    public void onLoaded(List<PluginItem> recommendList) {
        recommendedItems = (LinkedList) recommendList;
        if (dataRequested) {
            updateAdapter(getInstalledAdapterItems());
        } else {
            updateAdapter(null);
        }
    }

    protected void loadDefaultItems() {
        // Builds one recommended item per setting name through createRecommendItem, replacing the
        // whole recommendedItems list. A null array leaves the previous list in place.
        String[] settingNames = getSettingNames();
        if (settingNames == null) {
            return;
        }
        recommendedItems = new LinkedList<>();

        for (String settingName : settingNames) {
            ItemClass item = createRecommendItem(settingName);
            recommendedItems.add(item);
        }
    }

    /**
     * Re-marks every item's select flag from the stored preference and returns the index of the
     * last item that was selected before the pass, or -1. onItemClick uses that index to redraw
     * the previously selected row.
     */
    protected int selectCurrentItem(List<ItemClass> items) {

        if (items == null) {
            return -1;
        }
        if (items.size() == 0) {
            return -1;
        }
        String currentSetting = getCurrentSettingName();

        PluginItem firstItem = items.get(0);
        boolean selected = false;
        int pos = -1;
        for (int i = 0; i < items.size(); i++) {
            PluginItem item = items.get(i);
            if (item.select) {
                pos = i;
            }
            // An item matches only when it is installed and its settingName equals the stored
            // value, so a recommended item that is not installed is never selected this way.
            if (item.installed && TextUtils.equals(item.settingName, currentSetting)) {
                item.select = true;
                selected = true;
            } else {
                // On the KEY_THEME tab, items of pluginType -4 are selected whenever the KEY_KB_BG
                // preference contains custom_theme_.
                if (item.pluginType == -4 && TextUtils.equals("KEY_THEME", getKey()) && PrefUtils.getStringPref("KEY_KB_BG", "").contains("custom_theme_")) {
                    item.select = true;
                    selected = true;
                } else {
                    item.select = false;
                }
            }
        }
        // Example: if no item matches the stored value, the first item is shown as selected while
        // the preference itself stays unchanged.
        if (!selected && shouldSelectDefault()) {
            firstItem.select = true;
        }
        return pos;
    }

    protected boolean shouldSelectDefault() {
        return true;
    }

    protected int getHeaderCount() {
        return 0;
    }

    /**
     * NOTE: items must sorted when this method is called
     */
    @SuppressWarnings("all")
    protected void updateAdapter(List<ItemClass> items) {
        if (items == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Collects recommended items whose package is absent from items; these are appended after
        // the installed entries. Example: items from packages p1 and p2 with recommendations p2
        // and p3 leaves only p3 to append.
        LinkedList<ItemClass> removed = null;
        if (recommendedItems != null) {
            removed = new LinkedList<>();
            for (ItemClass item : recommendedItems) {
                boolean exist = false;

                for (ItemClass x : items) {
                    if (x == null) {
                        continue;
                    }
                    if (TextUtils.equals(x.packName, item.packName)) {
                        exist = true;
                    }
                }
                // An ad recommendation whose package is already installed on the device is dropped
                // from the list even when no item in the list carries its package.
                if (item.isAd() && AppStoreHelper.isInstalled(activity, item.packName)) {
                    exist = true;
                }
                if (!exist) {
                    removed.add(item);
                }
            }
        }
        if (adapter == null || adapter.items == null) {
            return;
        }
        // The adapter list is rebuilt in a fixed order: an optional header placeholder, the given
        // items, then the leftover recommendations.
        adapter.items.clear();
        if (hasHeader()) {
            ItemClass headerItem = newItemInstance();
            headerItem.pluginType = PluginItem.TYPE_HEADER;
            adapter.items.add(headerItem);//placeholder
        }
        if (items != null) {
            adapter.items.addAll(items);
        }
        if (removed != null && removed.size() > 0) {
            adapter.items.addAll(removed);
        }
        rebuildAdapterList();

    }

    /**
     * Listens through LocalBroadcastManager for ACTION_REMOVE_ADS and rebuilds the list, which
     * strips ad rows and re-adds them only while AdRemovalManager does not report ad-free.
     */
    private class AdRemovedReceiver extends BroadcastReceiver {

        public AdRemovedReceiver(Context context) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION_REMOVE_ADS");
            LocalBroadcastManager.getInstance(context).registerReceiver(this, intentFilter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.verbose("onReceive");
            if (adapter == null || adapter.items == null) {
                return;
            }
            rebuildAdapterList();
        }
    }

    /**
     * Works on adapter.items in place and must not be called while adapter is null. Ad rows are
     * always removed first, so repeated calls never duplicate them.
     */
    private void rebuildAdapterList() {
        Iterator<ItemClass> iterator = adapter.items.iterator();
        //remove ad item
        while (iterator.hasNext()) {
            PluginItem pluginItem = iterator.next();
            if (pluginItem.pluginType == 2) {
                iterator.remove();
            } else if (pluginItem.pluginType == 1) {
                iterator.remove();
            }
        }

        //regroup type -5 items against regular items so the two-column grid stays aligned
        int max = 0;
        // Trace for the list K, A, B, where K is TYPE_KB3D: at i = 0 the offset is 0, which is
        // even, so A moves to index 0, giving A, K, B, with max set to 1. For A, K, B the offset
        // at K is 1, which is odd, so max becomes 1 and nothing moves.
        for (int i = 0; i < adapter.items.size(); i++) {
            if (adapter.items.get(i).pluginType == PluginItem.TYPE_KB3D) {
                int offset = i - max;
                if (offset % 2 == 0) {
                    for (int j = i; j < adapter.items.size(); j++) {
                        PluginItem pluginItem = adapter.items.get(j);
                        if (pluginItem.pluginType != PluginItem.TYPE_KB3D) {
                            adapter.items.remove(pluginItem);
                            adapter.items.add(i, (ItemClass) pluginItem);
                            max = i + 1;
                            i = max;
                            break;
                        }
                    }
                } else {
                    max = i;
                }
            }
        }

        //insert ad item
        if (!AdRemovalManager.INSTANCE.isAdFree()) {
            if (adItem != null) {
                // The primary ad goes at index getMaxVisibleItems() when the list is at least that
                // long, and otherwise at the end.
                if (adapter.items.size() >= getMaxVisibleItems()) {
                    if (TextUtils.equals(getName(), "theme")) {
                        // On the theme tab, columns are counted over the first
                        // getMaxVisibleItems() rows, with header and TYPE_KB3D rows counting 2.
                        // Example: a limit of 6 that includes one header gives 7, which is odd, so
                        // the ad goes one slot earlier, at index 5.
                        int col = 0;
                        for (int i = 0; i < getMaxVisibleItems(); i++) {
                            PluginItem item = adapter.items.get(i);
                            if (item.pluginType == PluginItem.TYPE_KB3D || item.pluginType == PluginItem.TYPE_HEADER) {
                                col += 2;
                            } else {
                                col++;
                            }
                        }

                        if (col % 2 == 0) {
                            adapter.items.add(getMaxVisibleItems(), adItem);
                        } else {
                            adapter.items.add(getMaxVisibleItems() - 1, adItem);
                        }

                    } else {
                        adapter.items.add(getMaxVisibleItems(), adItem);
                    }
                } else {
                    adapter.items.add(adItem);
                }
                // The secondary ad always goes at the end of the list.
                if (hasSecondAd() && secondAdItem != null) {
                    adapter.items.add(secondAdItem);
                }
            }
        }
        adapter.refreshItems();
    }

    /**
     * Order: by ascending pluginType when neither item is TYPE_KB3D, then default items first,
     * then selected items first, then the most recent firstInstallTime first.
     */
    private void sortItems(List<ItemClass> items) {
        if (items == null) {
            return;
        }
        try {
            Collections.sort(items, new Comparator<ItemClass>() {
                @Override
                public int compare(ItemClass o1, ItemClass o2) {
                    return compareItems(o1, o2);
                }

                public int compareItems(ItemClass lhs, ItemClass rhs) {

                    if (lhs.pluginType != PluginItem.TYPE_KB3D && rhs.pluginType != PluginItem.TYPE_KB3D) {
                        if (lhs.pluginType != rhs.pluginType) {
                            return lhs.pluginType - rhs.pluginType;
                        }
                    }
                    if (lhs.isDef != rhs.isDef) {
                        return lhs.isDef ? -1 : 1;
                    }
                    if (lhs.select != rhs.select) {
                        return lhs.select ? -1 : 1;
                    }
                    // firstInstallTime is compared as an object, so it must be non-null. This
                    // app's own items carry Long.MAX_VALUE and win this final tie-break.
                    return rhs.firstInstallTime.compareTo(lhs.firstInstallTime);
                }
            });
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException ex) {
        }
    }

    /**
     * Resource names are derived from the setting name. Example: with prefix "t_" and name "blue",
     * it looks up string t_blue_displayName and drawable t_blue_preview_image, while the key
     * becomes getSettingPrefix() followed by blue.
     */
    ItemClass createRecommendItem(String name) {
        ItemClass item = newItemInstance();
        String displayNameRes = getResourcePrefix() + name + "_" + "displayName";
        String icon = getResourcePrefix() + name + "_" + "preview_image";
        String resPrefix = getResourcePrefix() + name + "_";
        String key = getSettingPrefix() + name;
        String displayName;
        try {
            displayName = PrefUtils.getStringRes(getContext(), displayNameRes);
        } catch (IllegalAccessError missing) {
            displayName = null;
        }
        int iconId = PrefUtils.getIdentifier2(getContext(), icon, "drawable");
        item.initRecommend(getContext(), displayName, iconId, key, resPrefix);
        return item;
    }

    /**
     * Requires the item class to have an accessible no-argument constructor; if instantiation
     * fails, null is returned.
     */
    protected ItemClass newItemInstance() {
        Class<ItemClass> clazz = getItemClass();
        try {
            return clazz.newInstance();
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            return null;
        }
    }

    /**
     * Existing entries for the package are removed first, iterating backward so that each removal
     * leaves the indices still to be visited in place. The method returns true only if the package
     * yielded at least one item.
     */
    boolean addPackageItems(Context context, int type, String packageName, List<ItemClass> destination) {
        for (int i = destination.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(destination.get(i).packName, packageName)) {
                destination.remove(i);
            }
        }
        LinkedList<ItemClass> result = loadItemsFromPackage(context, AppStoreHelper.getPackageContext(context, packageName), type);
        if (result != null && result.size() > 0) {
            destination.addAll(result);
            return true;
        }
        return false;
    }

    /**
     * Yields an empty list when either context is missing or the package info cannot be read.
     */
    public LinkedList<ItemClass> loadItemsFromPackage(Context context, Context packageContext, int type) {
        LinkedList<ItemClass> output = new LinkedList<>();
        if (packageContext == null) {
            return output;
        }
        if (context == null) {
            return output;
        }
        PackageInfo packageInfo;
        try {
            PackageManager packageManager = packageContext.getPackageManager();
            String packageName = packageContext.getPackageName();
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return output;
        }

        if (packageInfo == null) {
            return output;
        }

        // The theme names come from the string array named by getArrayResName() inside that
        // package. If the array is absent, one item is still built from an empty name.
        int resId = packageContext.getResources().getIdentifier(getArrayResName(), "array", packageContext.getPackageName());
        String[] themes = resId == 0 ? new String[]{""} : packageContext.getResources().getStringArray(resId);

        String now = getCurrentSettingName();
        for (String theme : themes) {
            ItemClass item = newItemInstance();
            item.init(packageContext, theme, type);
            item.verRes = ThemeUpdateChecker.getInstance(context).check(packageContext, item.packName);
            // Items from other packages keep their real install time, while this app's own items
            // get Long.MAX_VALUE so that they sort first on ties.
            if (context != packageContext) {
                item.firstInstallTime = packageInfo.firstInstallTime;
            } else {
                item.firstInstallTime = Long.MAX_VALUE;
            }

            // If the currently chosen item's version check returns status -1, -2 or -3, the stored
            // setting falls back to getDefaultValue().
            boolean installed = TextUtils.equals(now, item.settingName);
            if (installed && item.verRes != null) {
                if (item.verRes.status == -1 || item.verRes.status == -3 || item.verRes.status == -2) {
                    resetCurrentSetting();
                }
            }
            output.add(item);
        }
        return output;
    }

    /**
     * Returns null when there is no context; otherwise the stored preference, with
     * getDefaultValue() as the fallback.
     */
    protected String getCurrentSettingName() {
        if (getContext() == null) {
            return null;
        }
        return PrefUtils.getStringPref(getKey(), getDefaultValue());
    }

    protected void resetCurrentSetting() {
        PrefUtils.setStringPref(getKey(), getDefaultValue());
    }

    /**
     * Positions past the end are ignored. selectItem is called with false, so applySelection
     * refreshes nothing itself, and this method redraws the previously selected row and rebinds
     * the clicked holder.
     */
    public void onItemClick(int position, ItemViewHolder holder) {
        List<ItemClass> items = adapter.items;
        if (position >= items.size()) {
            return;
        }
        final ItemClass item = items.get(position);
        selectItem(position, item, false);
        int pos = selectCurrentItem(adapter.items);
        if (pos != -1) {
            adapter.notifyItemChanged(pos);
        }
        holder.bind(position, item);
        holder.onBindWithFragment(position, item, this);
    }

    /**
     * Applies the selection only after canSelect passes, and returns whether it was applied.
     */
    protected boolean selectItem(int pos, ItemClass item, boolean defValue) {
        if (!canSelect(item)) {
            return false;
        }
        applySelection(pos, item, defValue);
        return true;
    }

    /**
     * Selection is refused without a context, for an item flagged with an error, or when the
     * item's own plugin version check fails.
     */
    protected boolean canSelect(ItemClass item) {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        boolean error = showErrorIfBroken(item);
        if (error) {
            return false;
        }
        if (!item.checkPluginVersion(context, this)) {
            return false;
        }
        return true;
    }

    /**
     * Returns true, which blocks selection, when there is no context or the item has an error. The
     * toast names the application label if it can be resolved and falls back to the package name.
     */
    protected boolean showErrorIfBroken(ItemClass item) {
        Context context = getContext();
        if (context == null) {
            return true;
        }
        if (item.error) {
            if (item.packName == null) {
                return true;
            }
            //has error
            CharSequence name = item.packName;
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(item.packName, 0);
                name = context.getPackageManager().getApplicationLabel(applicationInfo);
            } catch (Exception ex) {
                //ignored
            }
            Toast.makeText(context, "Plugin Format error plz check this Application: " + name, Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    /**
     * Stores the item's settingName under getKey() and restarts the reload timer. The analytics
     * event is named after the tab; for example, getName() returning theme logs theme_setting with
     * the chosen value.
     */
    protected void applySelection(int position, ItemClass item, boolean showAd) {
        scheduleReload();
        String value = item.settingName;
        PrefUtils.setStringPref(getKey(), value);
        if (showAd) {
            if (animateChanges) {
                adapter.refreshAt(position);
            } else {
                adapter.refreshItems();
            }
        }
        MobclickAgent.onEvent(getContext(), getName() + "_setting", value);
    }

    /**
     * Handles only package added and removed broadcasts; other actions return early.
     */
    public void onPackageChanged(Context context, Intent intent) {
        if (!intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) && !intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            return;
        }
        // The data string has the form package:name, so the scheme prefix is stripped to get the
        // bare package name.
        String packageName = intent.getDataString().substring("package:".length());
        // If the package belongs to an ad recommendation, the list is rebuilt from the installed
        // items and the method returns early.
        for (ItemClass item : recommendedItems) {
            if (item.isAd() && TextUtils.equals(packageName, item.packName)) {
                updateAdapter(getInstalledAdapterItems());
                return;
            }
        }
        int index = findPackageIndex(packageName);
        if (index == -1) {
            return;
        }

        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            // For an added package its items are loaded into the adapter list, and for a removed
            // package every entry carrying that package name is dropped, walking backward so that
            // removals keep the remaining indices valid.
            addPackageItems(context, index, packageName, adapter.items);
        } else {
            for (int i = adapter.items.size() - 1; i >= 0; i--) {
                ItemClass item = adapter.items.get(i);
                if (TextUtils.equals(packageName, item.packName)) {
                    adapter.items.remove(i);
                }
            }
        }

        sortAndShow(getInstalledAdapterItems(), getContext());
        adapter.refreshItems();
    }

    /**
     * Filters adapter.items down to the items flagged installed, which drops recommendations and
     * placeholders; without an adapter the result is empty.
     */
    private LinkedList<ItemClass> getInstalledAdapterItems() {
        LinkedList<ItemClass> installedItems = new LinkedList<>();
        if (adapter != null) {
            for (ItemClass item : adapter.items) {
                if (item.installed) {
                    installedItems.add(item);
                }
            }
        }
        return installedItems;
    }

    protected Intent createSettingsIntent() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        return new Intent(context, ShowKbActivity.class);
    }

    /**
     * Builds two callbacks for the contacts permission request. One posts the requested
     * permissions on the EventBus and then runs the other, and the other opens ShowKbActivity
     * tinted with the secondary color, so either path ends on that screen.
     */
    public void requestContactsPermission() {
        final String[] permissions = new String[]{Manifest.permission.READ_CONTACTS};
        final Function0 openContacts = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                Intent intent = createSettingsIntent();
                if (intent == null) {
                    return null;
                }
                intent.putExtra("EXTRA_STATEBAR_COLOR", getSecondaryColor());
                startActivity(intent);
                return null;
            }
        };
        Function0 onDenied = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                Log.d("", "eventbus sent");
                EventBus.getDefault().post(new StringArrayHolder(permissions));
                openContacts.invoke();
                return null;
            }
        };
        PermissionRequester.requestPermission(getActivity(),
                permissions,
                new Pair<Boolean, Integer>(false, R.string.require_contract_permission_reason),
                onDenied,
                openContacts
        );
        // The flag is set right after the request is issued, without waiting for either callback.
        ShowKbActivity.kbShown = true;
    }

    /**
     * Loads recommendations if needed, then asks the activity for packages only on the first
     * selection, with this fragment passed as the callback.
     */
    public void onTabSelected() {
        ensureLoaded();
        KeyboardSettingsActivity settingsActivity = getSettingsActivity();
        if (settingsActivity == null) {
            return;
        }
        if (!dataRequested) {
            dataRequested = true;
            settingsActivity.loadPackagesAndNotify(this, pendingFlag);
        }
    }

    /**
     * The presenter used here is the one stored in the field by setPresenter, since the newly
     * constructed RecommendPresenter is not kept in this method. Remote loading happens only when
     * shouldRequestRemote() returns true, which it does not by default.
     */
    private void ensureLoaded() {
        if (!contentLoaded) {
            new RecommendPresenter(this);

            if (shouldRequestRemote()) {
                presenter.loadPlugins(getName());
            } else {
                loadDefaultItems();
            }
            contentLoaded = true;
        }
    }

    protected boolean shouldRequestRemote() {
        return false;
    }

    protected KeyboardSettingsActivity getSettingsActivity() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        if (activity instanceof KeyboardSettingsActivity) {
            return (KeyboardSettingsActivity) activity;
        }
        return null;
    }

    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Decodes the drawable on the calling thread and then hands the icon to handler as message 1.
     */
    public void onImageReady(SettingItem settingItem) {
        if (getContext() == null) {
            return;
        }
        ImageView icon = settingItem.icon;
        final Object tag = icon.getTag();
        // The icon's tag must still be this item. A recycled view bound to another item is left
        // alone, and imageResId 0 is skipped.
        if (tag == settingItem) {
            int imageResId = settingItem.imageResId;
            if (imageResId != 0) {
                Resources resources = settingItem.context.getResources();
                if (resources == null) {
                    return;
                }
                // After decoding, the tag holds the decoded drawable instead of the item, so a
                // repeated callback for the same item no longer matches and is ignored.
                icon.setTag(ThemeManager.decodeDrawableForView(icon, resources, imageResId));
                // Message 1 carries the icon in obj and the imageResId in arg1.
                Message msg = handler.obtainMessage(1);
                msg.obj = icon;
                msg.arg1 = imageResId;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Takes the activity's next SettingItem and points it at this fragment; returns null outside
     * KeyboardSettingsActivity.
     */
    public SettingItem attachLoader() {
        KeyboardSettingsActivity settingsActivity = getSettingsActivity();
        if (settingsActivity == null) {
            return null;
        }
        SettingItem settingItem = settingsActivity.getSettingItem();
        if (settingItem != null) {
            settingItem.fragment = this;
        }
        return settingItem;
    }

    /**
     * Queues the task on the settings activity; returns false when the fragment is not hosted by
     * KeyboardSettingsActivity.
     */
    public boolean registerLoader(SettingItem task) {
        KeyboardSettingsActivity settingsActivity = getSettingsActivity();
        if (settingsActivity == null) {
            return false;
        }
        return settingsActivity.addSettingItem(task);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (glideManager != null) {
            glideManager = null;
        }
        if (adReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(adReceiver);
            adReceiver = null;
        }
        // Setting destroyed stops any onPackagesLoaded loop that is still iterating.
        destroyed = true;
        if (adapter != null) {
            adapter.recycle();
            adapter = null;
        }
        if (installedItems != null) {
            installedItems.clear();
            installedItems = null;
        }
        if (recommendedItems != null) {
            recommendedItems.clear();
            recommendedItems = null;
        }
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();

        }
    }

    /**
     * Every activity started from this fragment goes through startActivityForResult with request
     * code 0x1a, so results come back to this fragment.
     */
    @Override
    public void startActivity(Intent intent) {
        startActivityForResult(intent, 0x1a);
    }

    /**
     * Returns false whenever the host is not KeyboardSettingsActivity, and then onPackagesLoaded
     * ignores its input.
     */
    public boolean isCurrentTab() {
        KeyboardSettingsActivity activity = getSettingsActivity();
        if (activity != null) {
            return activity.getCurrentItem() == getTabIndex();
        }
        return false;

    }

    public abstract int getPrimaryColorRes();

    public abstract int getSecondaryColorRes();

    protected abstract Class<ItemClass> getItemClass();

    protected abstract String getSettingPrefix();

    protected abstract String[] getSettingNames();

    protected String getResourcePrefix() {
        return "";
    }

    public int getSpanSize() {
        return 2;
    }

    public abstract String getName();


    /**
     * Both ad ids default to null, and adItem and secondAdItem are created in onCreateView only
     * when the matching id is non-null.
     */
    public final String getPrimaryAdId() {
        return null;
    }

    public String getSecondaryAdId() {
        return null;
    }

    protected abstract int getMaxVisibleItems();

    protected abstract boolean isValidPackage(String packageName);

    public abstract String getDefaultValue();

    protected abstract String getKey();

    public abstract int getTabIndex();
}
