/*
 * Emoji style backed by another installed package: icons and the wrapped context are resolved
 * through that package's context. The package's lastUpdateTime, stored in a preference keyed by
 * the package name, decides when the style must reload. Construction throws NameNotFoundException
 * when the context or the package info can't be obtained.
 */
package app.emoji.grid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.valvania.ThemeEnvironment;
import app.resources.AppStoreHelper;
import app.resources.PrefUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Class that represents an installed Emoji pack on the device
 */
public class InstalledEmojiPack extends EmojiStyle {

    /**
     * Fixed set of three package names checked by isKnownPackage.
     */
    static final Set<String> KNOWN_PACKAGES = new HashSet<String>();
    static final Object sLock = new Object();

    static {
        KNOWN_PACKAGES.add("com.facebook.orca");
        KNOWN_PACKAGES.add("com.facebook.katana");
        KNOWN_PACKAGES.add("com.whatsapp");
    }

    protected Context packageContext;
    private String appLabel = "";
    private final long lastUpdateTime;
    String prefKeyPrefix;

    public InstalledEmojiPack(Context context, String packageName) throws PackageManager.NameNotFoundException {
        packageContext = AppStoreHelper.getPackageContext(context, packageName);

        if (packageContext == null) {
            throw new PackageManager.NameNotFoundException();
        }

        try {
            final PackageManager pm = packageContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageContext.getPackageName(), 0);
            appLabel = (String) pm.getApplicationLabel(pi.applicationInfo);
            lastUpdateTime = pi.lastUpdateTime;

        } catch (Exception e) {
            throw new PackageManager.NameNotFoundException(packageContext.getPackageName() + " not found");
        }

        // Prefix for this pack's preference keys; shouldReload and onUpdated append a fixed suffix
        // to it.
        prefKeyPrefix = "emoji_" + packageName;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public static boolean isKnownPackage(String packageName) {
        return KNOWN_PACKAGES.contains(packageName);
    }

    /**
     * Emoji prefix of SCHEMES[0], the default naming scheme.
     */
    public static final String getDefaultPrefix() {
        return ThemeEnvironment.getDefault().getEmojiPrefix();
    }

    @Override
    protected void recycle() {
        super.recycle();
        packageContext = null;
    }

    @Override
    public String getKeyPrefix() {
        return this.prefKeyPrefix;
    }

    /**
     * Ignores the argument; returns null after recycle, which makes the adapter skip resource
     * icons.
     */
    @Override
    public Context wrapContext(Context context) {
        return packageContext;
    }

    @Override
    protected int getIconResId(Context context, final String prefix, final String key) {
        return super.getIconResId(packageContext, prefix, key);
    }

    /**
     * Reloads when the stored time differs from the package's. Before the first onUpdated the
     * stored value is 0, so the first check reloads unless the package time is also 0.
     */
    @Override
    protected boolean shouldReload(Context context) {

        if (context == null) return false;

        if (super.shouldReload(context)) return true;

        // Force reload when the package has been updated.
        return PrefUtils.getLongPref(prefKeyPrefix + "KEY_LAST_EMOJISTYPE_UPATE_TIME", 0L)
                != lastUpdateTime;
    }

    /**
     * Records the package time so shouldReload stays false until the package is updated again.
     */
    @Override
    protected void onUpdated(Context context) {
        super.onUpdated(context);
        PrefUtils.setLongPref(prefKeyPrefix + "KEY_LAST_EMOJISTYPE_UPATE_TIME", lastUpdateTime);
    }

    @Override
    protected boolean useCache() {
        return true;
    }
}
