package app.theme;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Version gate between the app and theme plugin packages. A plugin states in its manifest
 * meta-data the lowest app version it needs ("kb_min_main_version", a versionCode, and
 * "kb_min_main_version_name"); the app refuses plugins older than MIN_PLUGIN_VERSION.
 */
public class ThemeUpdateChecker {
    /** Lowest plugin versionCode this app can draw. */
    static final int MIN_PLUGIN_VERSION = 1;
    static final String META_MIN_MAIN_VERSION = "kb_min_main_version";
    static final String META_MIN_MAIN_VERSION_NAME = "kb_min_main_version_name";

    private static ThemeUpdateChecker sInstance;

    private final int mAppVersion;

    private ThemeUpdateChecker(Context context) {
        int version = 0;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        mAppVersion = version;
    }

    public static synchronized ThemeUpdateChecker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ThemeUpdateChecker(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /**
     * 0: usable; -1: the plugin must be updated (version = its installed version name);
     * -3: the app must be updated (version = the app version the plugin needs).
     * Null when the package is not installed; the app's own package is always usable.
     */
    public UpdateStatus check(Context context, String packageName) {
        if (packageName == null || packageName.equals(context.getPackageName())) {
            return new UpdateStatus(0, null);
        }
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        ApplicationInfo app = info.applicationInfo;
        Bundle meta = app == null ? null : app.metaData;
        if (meta != null && meta.getInt(META_MIN_MAIN_VERSION, 0) > mAppVersion) {
            return new UpdateStatus(-3, meta.getString(META_MIN_MAIN_VERSION_NAME));
        }
        if (info.versionCode < MIN_PLUGIN_VERSION) {
            return new UpdateStatus(-1, info.versionName);
        }
        return new UpdateStatus(0, info.versionName);
    }

    public static class UpdateStatus {
        public final int status;
        public final String version;

        public UpdateStatus(int status, String version) {
            this.status = status;
            this.version = version;
        }
    }
}
