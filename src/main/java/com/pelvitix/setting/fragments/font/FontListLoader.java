/*
 * Builds the list of fonts the user can pick, on a background thread that the constructor starts.
 * A cached list from the last run is shown first. Then three built-in typefaces, the .ttf files in
 * /system/fonts and the .ttf assets under "fonts" in other installed packages are gathered, and
 * the fresh list is written back to the cache. Fonts are deduplicated by a normalised sort key
 * and, for files that share a file key, by CRC32. Each stage calls publishResults, which marks the
 * font matching the saved typeface, sorts the list and passes a filtered copy to the listener on
 * the loader thread.
 */
package com.pelvitix.setting.fragments.font;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import app.log.DebugLog;
import app.resources.AppStoreHelper;
import app.resources.ObjectFileStore;
import app.resources.PrefUtils;
import app.theme.ThemeManager;

import com.ixlefen.setting.SettingsHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Single-use: each instance runs one scan, and recycle() stops it.
 */
public class FontListLoader implements Runnable {
    private Context mContext;
    private boolean recycled = false;
    private boolean needsRefresh;
    /**
     * Sort keys of the fonts accepted by addFont; a second font with the same key is dropped.
     */
    private final Set<String> seenSortKeys = new android.support.v4.util.ArraySet<>();
    private final List<FontItem> fontList = new ArrayList<>();
    /**
     * Groups every file addFont has seen by file key, so CRCs are computed only when two files
     * share a key.
     */
    private final ArrayMap<Long, List<FontEntry>> checksumGroups = new ArrayMap<>();
    /**
     * Counts rejected fonts; it is used only in the warning logs.
     */
    private int duplicateCount = 0;

    public interface FontsLoadedListener {
        void onFontsLoaded(List<FontItem> result);
    }

    /**
     * Read once into a local in publishResults, so a recycle() during a callback cannot null it
     * mid-use.
     */
    private volatile FontsLoadedListener listener;

    /**
     * The thread starts here, so a callback can arrive before the caller has stored the returned
     * loader.
     */
    public FontListLoader(Context context, FontsLoadedListener l) {
        mContext = context.getApplicationContext();
        this.listener = l;
        new Thread(this).start();
    }

    @Override
    public void run() {
        // Copied to a local because recycle() nulls the field; the local keeps one context for the
        // whole run, and the null check covers recycle() before the thread began.
        Context context = mContext;
        if (context == null) {
            return;
        }

        System.currentTimeMillis();

        // The cache comes first so the listener gets something to show before the slower scans
        // run.
        loadCachedList(context);

        addBuiltinFonts(context);

        scanSystemFonts(context);

        scanInstalledPlugins(context);

        // After recycle() there is no final publish and no cache write, but the cleanup below
        // still runs.
        if (!recycled) {
            // Set only when a cached list was shown, which suppressed every intermediate publish;
            // this single publish replaces the cached list with the fresh one.
            if (needsRefresh) {
                needsRefresh = false;
                publishResults(context);
            }
            // Only freshly scanned items are written, because loadCachedList cleared the cached
            // ones.
            ObjectFileStore.writeCache("cache_font_list2", context, fontList);
        }

        // Drops the contexts held by FontEntry so plugin contexts are not kept after the scan.
        for (List<FontEntry> list : checksumGroups.values()) {
            for (FontEntry entry : list){
                entry.context = null;
            }
            list.clear();
        }
        checksumGroups.clear();
    }

    private void loadCachedList(final Context context) {
        try {
            //从缓存列表中加载
            List<FontItem> cache = (List<FontItem>) ObjectFileStore.readCache("cache_font_list2", context);
            // Any failure to read or cast the cache, including a null result, falls into the catch
            // and leaves fontList as it was.
            if (cache.size() > 0) {
                fontList.clear();
            }
            for (FontItem item : cache) {
                fontList.add(item);
            }
        } catch (final Exception e) {
            //没有缓存，无所谓
        }
        // The cached list is published while needsRefresh is still false. Setting the flag
        // afterwards blocks the per-stage publishes until run() clears it.
        if (fontList.size() > 0) {
            publishResults(context);
            fontList.clear();
            needsRefresh = true;  //要达到的效果：加载缓存更快，但仍需要刷新。
        }
    }

    private void scanInstalledPlugins(Context context) {
        // Every installed package is probed. Those with no context, those that are this app, and
        // those with no .ttf assets yield null and are skipped.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo pack : packages) {
            if (recycled) {
                return;
            }

            Context pluginContext = AppStoreHelper.getPluginContext(context, pack.packageName);
            List<FontItem> plugFonts = listPluginFonts(context, pluginContext);
            if (plugFonts != null) {
                for (FontItem item : plugFonts) {
                    // The plugin's context is handed to addFont, which uses it for the file-key
                    // and CRC reads of the asset path.
                    addFont(pluginContext, item);
                }
            }
        }
        publishResults(context);
    }

    private void scanSystemFonts(Context context) {
        File directory = new File("/system/fonts/");
        // A missing or unreadable directory adds nothing, but results are still published.
        if (directory.exists() && directory.canRead()) {
            String[] names = directory.list();
            if (names != null) {
                for (String name : names) {
                    if (recycled) {
                        return;
                    }

                    // Only lowercase ".ttf" names pass, so ".TTF" or ".otf" files are skipped.
                    if (null != name && name.endsWith(".ttf")) {
                        String absPath = "/system/fonts/" + name;
                        FontItem item = new FontItem();
                        item.pluginType = 3;
                        // Strips the 4-character suffix: "Roboto-Regular.ttf" gives
                        // "Roboto-Regular".
                        item.displayName = name.substring(0, name.length() - 4);
                        item.pluginContext = context;
                        item.packName = context.getPackageName();
                        //为了搜索和设置时与内置字体和外部资源字体统一，设置pluginPrefix
                        item.pluginPrefix = absPath;
                        item.mFontPath = absPath;
                        // The absolute path is the value markSelected compares with the
                        // KEY_TYPE_FACE preference.
                        item.settingName = absPath;
                        item.installed = true;
                        // Must run before addFont, which reads mSortKey.
                        computeSortKey(item);
                        addFont(context, item);
                    }
                }
            }
        }
        publishResults(context);
    }

    private void addBuiltinFonts(Context context) {
        // The empty name stands for the default typeface; it is also the preference's default
        // value, so DEFAULT is selected when nothing has been saved.
        String[] lst = new String[3];
        lst[0] = "";
        lst[1] = "DEFAULT_BOLD";
        lst[2] = "SERIF";
        for(String name : lst) {
            if (recycled) {
                return;
            }

            FontItem item = new FontItem();
            item.pluginType = 0;
            if (TextUtils.isEmpty(name)) {
                item.displayName = "DEFAULT";
                item.isDef = true;
            } else {
                item.displayName = name;
            }
            item.pluginContext = context;
            item.packName = context.getPackageName();
            item.pluginPrefix = name;
            item.mFontPath = null;
            item.settingName = name;
            item.installed = true;
            item.mTypeface = ThemeManager.TYPEFACES.get(name);
            // Built-ins bypass addFont, so they get no sort key and no duplicate check.
            fontList.add(item);
        }
        publishResults(context);
    }

    private void publishResults(Context context) {
        // While a cached list is on screen, partial fresh results are held back; run() lifts this
        // once all scans finish.
        if (needsRefresh) {
            //缓存和新数据不宜混合！！！
            return;
        }
        if (recycled) {
            return;
        }
        markSelected(context);
        sortFonts();
        final FontsLoadedListener currentListener = listener;
        if (currentListener != null) {
            // A new list holding the same item objects, so the pluginType reset below also changes
            // the items in fontList that later sorts read.
            List<FontItem> result = new ArrayList<>(this.fontList.size());
            for (FontItem item : fontList) {
                // Items with a null settingName are left out of the result.
                if (item.settingName!= null) {
                    item.pluginType = 0;
                    result.add(item);
                }
            }
            currentListener.onFontsLoaded(result);
        }
    }

    private void markSelected(Context context) {
        // Exactly the items whose settingName equals the saved value are selected; the empty
        // default selects the DEFAULT built-in.
        final String selected = PrefUtils.getStringPref("KEY_TYPE_FACE", "");
        for (FontItem item: fontList){
            item.select = TextUtils.equals(item.settingName, selected);
        }
    }

    private void sortFonts() {
        if (this.fontList == null) {
            return;
        }

        try {
            // Maps each sort key in FontNames.FONT_NAMES to its position, which sets the order of
            // listed fonts.
            final ArrayMap<String, Integer> orderMap = new ArrayMap<String, Integer>();
            int orderIndex = 0;
            for (String name : FontNames.FONT_NAMES) {
                orderMap.put(name, orderIndex++);
            }
            Collections.sort(this.fontList, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareFonts((FontItem) lhs, (FontItem) rhs);
                }

                public int compareFonts(FontItem f1, FontItem f2) {
                    int k1 = f1.pluginType;
                    int k2 = f2.pluginType;
                    Integer order1 = orderMap.get(f1.mSortKey);
                    if (order1 != null) {
                        k1 = 1;
                    }
                    Integer order2 = orderMap.get(f2.mSortKey);
                    if (order2 != null) {
                        k2 = 1;
                    }

                    // Ordering: default first, then selected, then the rank k (lower first), then
                    // list position, then display name, then newer install time.
                    if (f1.isDef != f2.isDef) {
                        return f1.isDef ? -1 : 1;
                    }
                    if (f1.select != f2.select) {
                        return f1.select ? -1 : 1;
                    }
                    // A font whose sort key is listed gets rank 1. Example: unlisted type 3
                    // against listed type 2 gives 3 - 1 = 2, so the listed font goes first.
                    if (k1 != k2) {
                        return k1 - k2;
                    }
                    if (k1 == 1 && order1 != null && order2 != null) {
                        return order1.compareTo(order2);
                    }
                    // Case-sensitive comparison, so "Zeta" sorts before "alpha".
                    if (!TextUtils.isEmpty(f1.displayName) && !TextUtils.isEmpty(f2.displayName)) {
                        return f1.displayName.compareTo(f2.displayName);
                    }
                    // A null install time is stored back as 0 so compareTo cannot fail; the newer
                    // time sorts first.
                    if (f2.firstInstallTime == null) {
                        f2.firstInstallTime = 0L;
                    }
                    if (f1.firstInstallTime == null) {
                        f1.firstInstallTime = 0L;
                    }
                    return f2.firstInstallTime.compareTo(f1.firstInstallTime);
                }
            });
        } catch (IllegalArgumentException e2) {
        }
    }

    /**
     * 用于搜索关键字时的检索，使用去掉路径和分隔符的小写文件名作为sortKey
     */
    private String computeSortKey(FontItem item) {
        String sortKey = item.settingName;
        // Without a '/', the suffix is kept and only the separators and case change.
        int index = sortKey.lastIndexOf('/');
        if (index > -1) {
            //忽略绝对路径的前缀，删除后缀".ttf"
            sortKey = sortKey.substring(index + 1, sortKey.length() - 4);
        }
        sortKey = sortKey.replace("_", "").replace("-", "").toLowerCase(Locale.ENGLISH);
        item.mSortKey = sortKey;
        return sortKey;
    }

    /**
     * 以下情况视为相同的字体而不再添加：
     * (1)sortKey相同；
     * (2)文件键相同且整个文件的crc校验码相同。
     */
    private void addFont(Context context, FontItem item) {
        final String sortKey = item.mSortKey;
        // Any font whose key contains "emoji" is never listed.
        if (sortKey.contains("emoji")) {
            return;
        }
        if (seenSortKeys.contains(sortKey)) {
            ++this.duplicateCount;
            DebugLog.warn("Find the same name font count:" + this.duplicateCount + ", item=" + item.settingName);
            return;
        }
        // Fonts with different file keys are kept without any CRC; only a shared key triggers the
        // checksum comparison.
        final long fileKey = ObjectFileStore.getFileKey(context, item.mFontPath);
        boolean duplicate = false;

        List<FontEntry> list = checksumGroups.get(fileKey);
        FontEntry entry = new FontEntry();
        entry.context = context;
        entry.filePath = item.mFontPath;
        if (list != null) {
            // The new file's CRC is computed now. Earlier entries with checksum 0 had theirs
            // deferred until a second file with their key appeared.
            entry.checksum = SettingsHelper.computeCrc32(context, item.mFontPath);

            for (FontEntry each: list) {
                if (each.checksum == 0) {
                    each.checksum = SettingsHelper.computeCrc32(each.context, each.filePath);
                }
                if (each.checksum == entry.checksum) {
                    duplicate = true;
                    break;
                }
            }
        } else {
            list = new LinkedList<>();
            checksumGroups.put(fileKey, list);
        }
        // The entry is recorded even when it is a duplicate, so later files are compared against
        // it too.
        list.add(entry);

        if (!duplicate) {
            seenSortKeys.add(sortKey);
            fontList.add(item);
        } else {
            ++duplicateCount;
            DebugLog.warn("Find the same crc font count:" + duplicateCount + ", item=" + item.settingName);
        }
    }

    private LinkedList<FontItem> listPluginFonts(Context context, Context pluginContext) {
        if (context == null){
            return null;
        }

        if (pluginContext == null){
            return null;
        }

        String pkgName = pluginContext.getPackageName();

        // This app's own package is skipped, since its fonts are added by addBuiltinFonts.
        if (TextUtils.equals(context.getPackageName(), pkgName)) {
            return null;
        }

        LinkedList<FontItem> result = null;
        try {
            // An IOException while listing leaves result null, which the caller treats as no
            // fonts.
            String[] names = pluginContext.getAssets().list("fonts");
            result = parseFontAssets(pluginContext, pkgName, names);
        } catch (IOException e) {
        }
        return result;
    }

    private LinkedList<FontItem> parseFontAssets(Context pluginContext, String pkgName, String[] fontNames) {
        LinkedList<FontItem> result = null;
        // Returns null, not an empty list, when no name ends in ".ttf".
        for (String assetFileName : fontNames) {
            if (assetFileName.endsWith(".ttf")) {
                if (result == null) {
                    result = new LinkedList<>();
                }
                FontItem item = new FontItem();
                item.pluginType = 2;
                item.displayName = assetFileName.substring(0, assetFileName.length() - 4);
                item.pluginContext = pluginContext;
                item.packName = pkgName;
                // The asset-relative path is used both as the prefix and as the path for file-key
                // and CRC reads.
                item.pluginPrefix = "fonts/" + assetFileName;
                item.mFontPath = item.pluginPrefix;
                item.installed = true;
                item.setSettingName();
                // Runs after setSettingName because computeSortKey reads settingName.
                computeSortKey(item);
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Can be called from another thread. The scan notices the flag between items and stops, and
     * publishResults returns early; the step already running finishes.
     */
    public void recycle() {
        mContext = null;
        listener = null;
        recycled = true;
    }

    /**
     * One file seen under a file key. A checksum of 0 means the CRC has not been computed yet.
     */
    private class FontEntry {
        Context context;
        String filePath;
        long checksum;
    }
}
