package app.valvania;

import android.text.TextUtils;

/**
 * Package naming scheme used to recognize plugin packages (skins, emoji styles and stickers).
 */
public abstract class ThemeEnvironment {

    /**
     * Filled by the static block at the end of the class. Index 0 is the default scheme returned
     * by getDefault.
     */
    public static final ThemeEnvironment[] SCHEMES = new ThemeEnvironment[3];

    /** The app's own package, which carries the built-in themes. */
    static final String APP_PACKAGE = "com.fenvilin.keyboard";

    public static ThemeEnvironment getDefault() {
        return SCHEMES[0];
    }

    /**
     * Checks if {@code id} starts with the skin prefix of any known scheme.
     */
    public static boolean isSkinPackage(String id) {
        // A null or empty id never matches any scheme.
        if (TextUtils.isEmpty(id)) return false;
        int count = 0;
        int index = 0;
        // Visits every scheme once, starting at index 0. The first matching prefix wins.
        while (count < SCHEMES.length) {
            if (id.startsWith(SCHEMES[index].getSkinPrefix())) return true;
            count++;
            index = (index + 1) % SCHEMES.length;
        }
        return false;
    }

    /**
     * Checks if {@code id} starts with the emoji prefix of any known scheme.
     */
    public static boolean isEmojiPackage(String id) {
        if (TextUtils.isEmpty(id)) return false;
        int count = 0;
        int index = 0;
        while (count < SCHEMES.length) {
            if (id.startsWith(SCHEMES[index].getEmojiPrefix())) return true;
            count++;
            index = (index + 1) % SCHEMES.length;
        }
        return false;
    }

    /**
     * Checks if {@code id} starts with the sticker prefix of any known scheme.
     */
    public static boolean isStickerPackage(String id) {
        if (TextUtils.isEmpty(id)) return false;
        int count = 0;
        int index = 0;
        while (count < SCHEMES.length) {
            if (id.startsWith(SCHEMES[index].getStickerPrefix())) return true;
            count++;
            index = (index + 1) % SCHEMES.length;
        }
        return false;
    }

    /**
     * Checks if the theme "package[:prefix]" is drawn from the app itself or from an installed
     * skin package of a known scheme.
     */
    public static boolean isLocalTheme(String themeName) {
        if (TextUtils.isEmpty(themeName)) return false;
        String packageName = themeName.split(":")[0];
        return APP_PACKAGE.equals(packageName) || isSkinPackage(packageName);
    }

    /**
     * Returns the package type by comparing {@code id} with the specified prefixes.
     * @return 0 for skins, 1 for emoji styles, 2 for stickers, -1 otherwise
     */
    public static int getPackageType(String id) {
        // Types are tested in this order, so an id matching prefixes of more than one type is
        // reported as the first of them.
        if (isSkinPackage(id)) return 0;
        if (isEmojiPackage(id)) return 1;
        if (isStickerPackage(id)) return 2;
        return -1;
    }

    public boolean isLegacy() {
        return false;
    }

    /**
     * @return package prefix used by emoji image packs
     */
    public abstract String getEmojiPrefix();

    /**
     * @return package prefix used by sticker packs
     */
    public abstract String getStickerPrefix();

    /**
     * @return package prefix used by skin/theme packs
     */
    public abstract String getSkinPrefix();

    /**
     * @return resource name prefix
     */
    public String getResourcePrefix() {
        // Shared by every shown scheme, since none of them override it.
        return "emojitype_system_";
    }

    public String getBasePackage() {
        return "com.fenvilin.keyboard.plugin";
    }

    public String getSuffix() {
        return "";
    }

    static {
        // Order matters: getDefault and InstalledEmojiPack.getDefaultPrefix both read slot 0.
        SCHEMES[0] = new DefaultPackageScheme();
        SCHEMES[1] = new AlternatePackageScheme();
        SCHEMES[2] = new  PluginPackageScheme();
    }
}
