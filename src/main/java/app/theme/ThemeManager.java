/*
 * Resolves keyboard theme values (drawables, colors, color state lists, dimensions, fractions,
 * integers, booleans and strings) by name, from a cache, then from the style archive of a custom
 * theme record, then from the selected theme package's resources with the app's own resources as
 * fallback. Every resolved value is kept in one cache keyed by value type and name. applyTheme
 * picks the package context, clears the cache and runs buildDrawables, which fills in backgrounds,
 * key text colors and derived color state lists before listeners are notified; an encrypted
 * template background may arrive later through Glide and the ThemeCallback. No theme is held until
 * applyTheme, reloadTheme, reload or setCustomTheme runs, and recycle drops the contexts. Static
 * helpers blur, scale and decode bitmaps.
 */
package app.theme;

import com.bumptech.glide.Glide;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import app.resources.ColorUtil;
import app.resources.AppStoreHelper;
import app.resources.PrefUtils;

import app.valvania.ThemeEnvironment;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.app.application.MainApp;

import com.android.inputmethod.keyboard.KeyboardStates;

import com.fenvilin.keyboard.R;

import com.ixlefen.network.JsonMapper;

import com.ixlefen.setting.SettingsHelper;

import com.pelvitix.GlideCustom.PreviewImageModel;

import app.share.CustomThemeManager;
import com.pelvitix.setting.db.CustomTheme;
import com.pelvitix.setting.db.ThemeDatabase;
import com.pelvitix.setting.db.PhotoWallpaper;

import com.pelvitix.setting.fragments.template.TemplateInfo;

import anim.config.IconResolver;


import app.log.DebugLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * keyboard theme manager
 */
public class ThemeManager {
    /**
     * Names of the platform's built-in typefaces mapped to their Typeface constants; filled once
     * in the static block.
     */
    public static final Map<String, Typeface> TYPEFACES = new HashMap<>();
    /**
     * Font style names mapped to Typeface style codes; getFontStyleFor looks up the string a theme
     * resolves for a style attribute, and a name missing from this map makes its unboxing throw.
     */
    private static final HashMap<String, Integer> FONT_STYLE_CODES;
    /**
     * State sets passed to StateListDrawable.addState and to ColorStateList; an empty set such as
     * STATE_NONE matches every state, so it acts as the default entry when placed last.
     */
    public static final int[] STATE_ENABLED;
    public static final int[] STATE_ENABLED_CHECKABLE;
    public static final int[] STATE_ENABLED_CHECKED;
    public static final int[] STATE_ENABLED_PRESSED;
    public static final int[] STATE_ENABLED_PRESSED_CHECKABLE;
    public static final int[] STATE_ENABLED_PRESSED_CHECKED;
    public static final int[] STATE_SINGLE_ENABLED;
    public static final int[] STATE_SINGLE_PRESSED;
    protected static final int[] STATE_NONE;
    /**
     * Attribute name to KeyStyle alias pair, built from KEY_STYLE_TRIPLES; resolveResource
     * consults it only while themeType is 1.
     */
    private static final Map<String, KeyStyle> KEY_STYLES;
    /**
     * Flat groups of three: attribute name, name to look up, fallback name. The static loop reads
     * them three at a time, so the length must stay a multiple of three; for example "key_has_gap"
     * is looked up as "key_has_gap" with "compat_key_has_gap" as fallback.
     */
    private static final String[] KEY_STYLE_TRIPLES;
    /**
     * Icon names that loadThemeDrawable tints and whose tint applyTheme and applyCustomColor
     * reset; being a set, a name added twice is held once.
     */
    private static Set<String> ACTION_KEY_NAMES;
    /**
     * RenderScript instance created on the first blurBitmap call and reused afterwards; it is
     * typed as Object and checked with instanceof before use.
     */
    static Object renderScript;
    /**
     * Read from the theme's enable_action_key_bg boolean on each buildDrawables.
     */
    boolean actionKeyBg = false;
    private boolean animTheme;
    /**
     * 1 for theme names starting with "xxxx", else 0, which the theme's force_theme_type integer
     * may replace; 1 turns on the aliasing, tinting and selector paths in resolveResource,
     * loadThemeDrawable and buildDrawables.
     */
    int themeType = 1;
    /**
     * Parsed from the theme's keys_res_adapter raw JSON by reloadKeyModel; stays null when that
     * fails.
     */
    IconResolver keyModel;
    private ThemeCallback themeCallback;
    /**
     * From dim_keyboard_while_showing_popup, read on each buildDrawables.
     */
    private boolean dimKeyboard;
    /**
     * Set for type-1 themes that lack suggestion_btn but have list_selector_background_pressed;
     * resolveResource then builds the suggestion_btn drawable itself.
     */
    private boolean suggestionSelectorEnabled;
    // 当前主题名
    private String themeName;
    /**
     * Context the selected theme key is read from in reloadTheme and setCustomTheme.
     */
    Context resourceContext;
    /**
     * Context of the theme package, or mContext when the package is this app or could not be
     * opened; resource lookups try it before mContext.
     */
    Context themeContext;
    /**
     * Application context and resource fallback; recycle sets it and themeContext to null, which
     * isRecycled reports.
     */
    Context mContext;
    /**
     * Color loadThemeDrawable uses to tint fallback action icons of type-1 themes; set in
     * buildDrawables from key_text_color or function_keyTextColor.
     */
    int keyTextColor;
    /**
     * Current theme name split on ':'; part 0 is the package, and part 1 equal to "customtheme_"
     * selects the custom background path in buildDrawables.
     */
    String[] themeParts;
    /**
     * Properties read from styles.ini in the record's button archive; while non-null,
     * resolveStyleValue answers before theme resources and buildColorStates tests keys here
     * instead of resources.
     */
    private Properties styleProps;
    /**
     * Record being edited, set by setCustomTheme; reloadTheme and reload clear it, and
     * buildDrawables prefers it over stored records.
     */
    private CustomThemeBackground customTheme;
    private TemplateInfo templateInfo;
    /**
     * True while a photo wallpaper or DIY theme record drives the background; reset at the start
     * of each buildDrawables.
     */
    private boolean customBgActive = false;
    /**
     * Record whose background and text color are in use; buildDrawables starts it as customTheme
     * and may replace it with a stored record.
     */
    private CustomThemeBackground backgroundRecord = null;
    /**
     * Notified after applyTheme builds a theme, in the order they were added.
     */
    LinkedList<ThemeListener> listeners = new LinkedList<>();
    /**
     * From key_font_size_scale, read on each buildDrawables.
     */
    private float fontSizeScale = 1.0F;
    Typeface mTypeface = null;
    Typeface boldTypeface = null;
    int backgroundColor = 0;
    /**
     * Local path of the record's button archive, set by loadStyleProps and read by openStyleEntry.
     */
    private String stylesPath = null;
    /**
     * Text put before every resource name looked up in the theme; null means names are used as
     * they are.
     */
    String themePrefix = null;
    /**
     * Holds every resolved value, not only drawables: Drawable for type 1, Integer for type 3,
     * ColorStateList for type 10 and so on; applyTheme and recycle clear it.
     */
    private Map<ThemeKey, Object> drawableCache;
    /**
     * Raised by each buildDrawables; a Glide load started under an older value discards its
     * result.
     */
    private int bgLoadGeneration = 0;

    static {
        TYPEFACES.put("DEFAULT", Typeface.DEFAULT);
        TYPEFACES.put("DEFAULT_BOLD", Typeface.DEFAULT_BOLD);
        TYPEFACES.put("MONOSPACE", Typeface.MONOSPACE);
        TYPEFACES.put("SANS_SERIF", Typeface.SANS_SERIF);
        TYPEFACES.put("SERIF", Typeface.SERIF);
        FONT_STYLE_CODES = new HashMap<>();
        FONT_STYLE_CODES.put("normal", Typeface.NORMAL);
        FONT_STYLE_CODES.put("bold", Typeface.BOLD);
        FONT_STYLE_CODES.put("italic", Typeface.ITALIC);
        FONT_STYLE_CODES.put("boldItalic", Typeface.BOLD_ITALIC);
        KEY_STYLES = new HashMap<>();
        KEY_STYLE_TRIPLES = new String[]{"key_has_gap", "key_has_gap", "compat_key_has_gap", "key_preview_offset", "key_preview_offset", "compat_key_preview_offset", "key_vertical_padding", "key_vertical_padding", "compat_key_vertical_padding", "key_horizontal_padding", "key_horizontal_padding", "compat_key_horizontal_padding", "key_font_size_scale", "key_font_size_scale", "compat_key_font_size_scale"};
        ACTION_KEY_NAMES = new HashSet<>();
        {
            // Each pass consumes one triple, so i advances by three.
            int i = 0;
            while (i < KEY_STYLE_TRIPLES.length) {
                KeyStyle style = new KeyStyle();
                style.primaryKey = KEY_STYLE_TRIPLES[i + 1];
                style.compatKey = KEY_STYLE_TRIPLES[i + 2];
                KEY_STYLES.put(KEY_STYLE_TRIPLES[i], style);
                i += 3;
            }
        }
        ACTION_KEY_NAMES.add("sym_kb_shift");
        ACTION_KEY_NAMES.add("sym_kb_delete");
        ACTION_KEY_NAMES.add("sym_kb_settings");
        ACTION_KEY_NAMES.add("sym_kb_space");
        ACTION_KEY_NAMES.add("sym_kb_return");
        ACTION_KEY_NAMES.add("sym_kb_search");
        ACTION_KEY_NAMES.add("sym_kb_tab");
        ACTION_KEY_NAMES.add("sym_kb_mic");
        ACTION_KEY_NAMES.add("sym_kb_shift_locked");
        ACTION_KEY_NAMES.add("sym_kb_mic_off");
        ACTION_KEY_NAMES.add("sym_kb_tab");
        ACTION_KEY_NAMES.add("sym_kb_language_switch");
        ACTION_KEY_NAMES.add("sym_kb_zwnj");
        ACTION_KEY_NAMES.add("sym_kb_zwj");
        ACTION_KEY_NAMES.add("sym_kb_smiley");
        ACTION_KEY_NAMES.add("ic_arrow_back");
        ACTION_KEY_NAMES.add("ic_cancel");
        STATE_ENABLED_CHECKED = new int[]{android.R.attr.state_enabled, android.R.attr.state_checkable, android.R.attr.state_checked};
        STATE_ENABLED_PRESSED_CHECKED = new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed, android.R.attr.state_checkable, android.R.attr.state_checked};
        STATE_ENABLED_CHECKABLE = new int[]{android.R.attr.state_enabled, android.R.attr.state_checkable};
        STATE_ENABLED_PRESSED_CHECKABLE = new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed, android.R.attr.state_checkable};
        STATE_ENABLED = new int[]{android.R.attr.state_enabled};
        STATE_NONE = new int[0];
        STATE_ENABLED_PRESSED = new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed};
        STATE_SINGLE_ENABLED = new int[]{android.R.attr.state_enabled, android.R.attr.state_single};
        STATE_SINGLE_PRESSED = new int[]{android.R.attr.state_single, android.R.attr.state_pressed};
        renderScript = null;
    }

    public IconResolver getKeyModel() {
        return keyModel;
    }

    public boolean isDimKeyboard() {
        return dimKeyboard;
    }

    public void setThemeCallback(ThemeCallback themeCallback) {
        this.themeCallback = themeCallback;
    }

    /**
     * Only stores the contexts and creates an empty cache; lookups need a theme applied first,
     * since themeContext is null until then.
     */
    public ThemeManager(Context applicationContext, Context resourceContext) {
        this.resourceContext = resourceContext;
        init(applicationContext);
        drawableCache = new HashMap<>();
    }

    public CustomThemeBackground getBackgroundRecord() {
        return backgroundRecord;
    }

    /**
     * True for the 0 and 1 types getThemeType reports, false for -1.
     */
    public static boolean hasTheme(String themeName) {
        return getThemeType(themeName) != -1;
    }

    /**
     * A local theme is 0 even when its name starts with "xxxx"; outside the legacy environment
     * every other name is -1, and inside it only the "xxxx" prefix gives 1.
     */
    public static int getThemeType(String themeName) {
        if (ThemeEnvironment.isLocalTheme(themeName)) {
            return 0;
        }
        if (!ThemeEnvironment.getDefault().isLegacy()) {
            return -1;
        }
        if (themeName.startsWith("xxxx")) {
            return 1;
        }
        return -1;
    }

    /**
     * True after recycle, which nulls both contexts.
     */
    public boolean isRecycled() {
        return mContext == null || themeContext == null;
    }

    /**
     * Reads the stored key through the application context, not through this instance.
     */
    public static final String getCurrentThemeName() {
        return SettingsHelper.getThemeKey(MainApp.getContext());
    }

    public Typeface getBoldTypeface() {
        return boldTypeface;
    }

    public float getFontSizeScale() {
        return fontSizeScale;
    }

    /**
     * The context argument is not read; the whole theme is reloaded from settings.
     */
    public void onConfigChanged(Context context) {
        reloadTheme();
    }

    /**
     * Drops any record being edited and re-reads the typeface and the selected theme key before
     * applying it with callbacks.
     */
    public void reloadTheme() {
        customTheme = null;
        loadTypefaces();
        applyTheme(themeName = SettingsHelper.getThemeKey(resourceContext), true);
    }

    public Context getThemeContext() {
        return themeContext;
    }

    public void init(Context context) {
        mContext = context;
    }

    public boolean hasContext() {
        return mContext != null;
    }

    /**
     * Returns part 1 of the colon-split name unless the name has no colon or its second part is
     * exactly "default". Examples: "pkg" and "pkg:default" give null, "pkg:blue_" gives "blue_",
     * and "pkg:a:b" gives "a". The context argument is not read.
     */
    static String getThemeSuffix(Context context, String themePackage) {
        String[] parts = themePackage.split(":");
        if (parts.length != 1 && (parts.length != 2 || !parts[1].equals("default"))) {
            return parts[1];
        }
        return null;
    }

    /**
     * Plain concatenation, so the prefix carries its own separator: "blue_" with "key_text_color"
     * gives "blue_key_text_color".
     */
    static String withPrefix(String prefix, String name) {
        if (prefix == null) {
            return name;
        }
        return prefix + name;
    }

    /**
     * The bold face is derived from the user's typeface, or is the platform bold default when none
     * is set.
     */
    public void loadTypefaces() {
        mTypeface = SettingsHelper.getTypeface(mContext);
        if (mTypeface != null) {
            boldTypeface = Typeface.create(mTypeface, Typeface.BOLD);
        } else {
            boldTypeface = Typeface.DEFAULT_BOLD;
        }
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    /**
     * True when the theme package is this app itself or applyTheme fell back to it.
     */
    public boolean isSameContext() {
        return mContext == themeContext;
    }

    /**
     * Returns true when the theme's package context was created and false when it fell back to the
     * app's own resources and default suffix. Listeners run on both paths, but doCallbacks gates
     * them only on the fallback path. Each call throws away all cached values, so Drawable objects
     * handed out earlier are no longer the ones the cache returns.
     */
    public boolean applyTheme(String themeName, boolean doCallbacks) {
        themeParts = themeName.split(":");
        String packageName = themeParts[0];
        // A theme the update check rejects is replaced by the app's own package, and the
        // replacement is stored as KEY_THEME so later reloads keep it.
        if (!checkThemeUpdate(packageName)) {
            themeName = mContext.getPackageName();
            this.themeName = themeName;
            themeParts = new String[]{themeName};
            PrefUtils.setStringPref("KEY_THEME", themeName);
            packageName = themeName;
        }
        // Removes the tint loadThemeDrawable put on cached action icons before the cache is
        // dropped, so holders of those drawable objects stop showing the old theme's key text
        // color.
        for (Map.Entry<ThemeKey, Object> entry : drawableCache.entrySet()) {
            ThemeKey key = entry.getKey();
            Object value = entry.getValue();
            if (key.type == 1 && ACTION_KEY_NAMES.contains(key.keyName)) {
                if (value == null) {
                    continue;
                } else {
                    ((Drawable) value).clearColorFilter();
                }
            }
        }
        // A background load still running for the previous theme is ignored when it completes,
        // so it does not write into the new theme's cache.
        drawableCache.clear();
        // The previous record's archive values must not answer lookups for the new theme;
        // buildDrawables reloads them only for a record with button resources.
        styleProps = null;
        if (themeName.startsWith("xxxx")) {
            themeType = 1;
        } else {
            themeType = 0;
        }
        // Taken from the full name, so "pkg:blue_" looks up "blue_"-prefixed names in pkg.
        themePrefix = getThemeSuffix(mContext, themeName);
        try {
            Context packageContext;
            if (packageName.equals(mContext.getPackageName())) {
                packageContext = mContext;
            } else {
                // A missing package throws NameNotFoundException, which falls back to the app's own
                // context and the default prefix.
                packageContext = mContext.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            }
            themeContext = packageContext;
            // Runs after themeContext is set because the lookup reads from it; a name without the
            // "xxxx" prefix can switch itself to type 1 this way.
            if (themeType == 0) {
                themeType = getIntFor("force_theme_type", "def_force_theme_type");
            }
            // Must follow the themeContext, themeType and themePrefix assignments, since every
            // lookup it makes depends on them.
            buildDrawables();
            for (ThemeListener listener : listeners) {
                listener.onThemeApplied(this);
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // With the package missing, resources come only from the app, and names are prefixed
            // with the environment's default suffix.
            themeContext = mContext;
            themeType = 0;
            themePrefix = ThemeEnvironment.getDefault().getSuffix();
            buildDrawables();
            if (doCallbacks) {
                for (ThemeListener listener2 : listeners) {
                    listener2.onThemeApplied(this);
                }
            }
            return false;
        }
    }

    /**
     * Returns true when no status is reported or the status is 0; status -3 and -1 show a long
     * toast naming the required version and return false, and any other status returns false
     * without a message.
     */
    boolean checkThemeUpdate(String themePkg) {
        ThemeUpdateChecker.UpdateStatus status = ThemeUpdateChecker.getInstance(mContext).check(mContext, themePkg);
        if (status == null) {
            return true;
        }
        switch (status.status) {
            case -3:
                Toast.makeText(mContext, mContext.getString(R.string.notify_update_main, new Object[]{mContext.getString(R.string.kb_name), status.version}), Toast.LENGTH_LONG).show();
                return false;
            case -1:
                Toast.makeText(mContext, mContext.getString(R.string.mustUpdateMessage, new Object[]{status.version}), Toast.LENGTH_LONG).show();
                return false;
            case 0:
                return true;
            default:
                return false;
        }
    }

    public boolean isActionKeyBg() {
        return actionKeyBg;
    }

    public boolean isAnimTheme() {
        return animTheme;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Rebuilds the per-theme values after applyTheme cleared the cache. Background and key text
     * colors come first, chosen by theme type or a "customtheme_" name; then the encrypted
     * template background load starts, the flags and font scale are read, derived colors are built
     * from the key text color now cached, btn_kb_key is completed with normal and pressed entries,
     * and the key model and global key gap flag are reloaded. What it caches answers lookups ahead
     * of resources until the next applyTheme.
     */
    private void buildDrawables() {
        Drawable kb_bg;
        // Must be raised before any Glide load below captures it.
        bgLoadGeneration++;
        templateInfo = PrefUtils.loadKbSetting(themeContext);
        customBgActive = false;
        // Starts from the record being edited; the custom path may replace it with a stored one.
        backgroundRecord = customTheme;
        backgroundColor = 0;
        // A break to this label ends the background setup early and goes on with the template
        // step, so no kb_bg entry is cached by that path.
        loadBackground:
        if (themeType == 1) {
            ColorStateList keyTextColorList;
            // When the theme supplies a key_text_color color resource, its list is used as it is;
            // otherwise a two-entry list is built from keyTextColor and function_keyTextColor.
            PrefUtils.ResourceRef keyTextColorInfo = PrefUtils.resolveRef(themeContext, mContext, withPrefix(themePrefix, "key_text_color"), "key_text_color", "color");
            if (keyTextColorInfo.isResolved) {
                keyTextColorList = ContextCompat.getColorStateList(keyTextColorInfo.context, keyTextColorInfo.resId);
                // Opaque white is used when the list has no entry for the single-enabled state.
                this.keyTextColor = keyTextColorList.getColorForState(STATE_SINGLE_ENABLED, Color.WHITE);
            } else {
                // "keyTextColor"
                int textColor = this.keyTextColor = getColorFor(withPrefix(themePrefix, "keyTextColor"), "key_text_color");
                // "function_keyTextColor" 符号键字体颜色
                int functionTextColorResId = PrefUtils.getIdentifier2(themeContext, withPrefix(themePrefix, "function_keyTextColor"), "color");
                if (functionTextColorResId > 0) {
                    this.keyTextColor = ContextCompat.getColor(themeContext, functionTextColorResId);
                }
                // First match wins: a function key (single and enabled) shows the function color,
                // or the plain text color when the theme has none, and other enabled keys show the
                // plain color. Example: keyTextColor #FFFFFF with function_keyTextColor #FFCC00
                // gives function keys #FFCC00 and letter keys #FFFFFF.
                int[][] stateList = new int[][]{STATE_SINGLE_ENABLED, STATE_ENABLED};
                keyTextColorList = new ColorStateList(stateList, new int[]{this.keyTextColor, textColor});
            }
            // Cached under the plain name, which buildColorStates then reads instead of looking it
            // up again.
            drawableCache.put(new ThemeKey(10, "key_text_color"), keyTextColorList);
            PrefUtils.ResourceRef kbKeyInfo = PrefUtils.resolveRef(themeContext, mContext, withPrefix(themePrefix, "emoji_btn_kb_key"), "emoji_btn_kb_key", "drawable");
            if (kbKeyInfo.isResolved) {
                kb_bg = ContextCompat.getDrawable(kbKeyInfo.context, kbKeyInfo.resId);
            } else {
                // 功能键资源
                int functionResId = PrefUtils.getIdentifier2(themeContext, "btn_keyboard_key_func_normal", "drawable");
                // 功能键点击效果
                int functionPressResId = PrefUtils.getIdentifier2(themeContext, "btn_keyboard_key_func_pressed", "drawable");
                if (functionResId == 0 || functionPressResId == 0) {
                    kb_bg = ContextCompat.getDrawable(kbKeyInfo.context, kbKeyInfo.resId);
                } else {
                    StateListDrawable drawable = new StateListDrawable();
                    // normal key bg
                    Drawable normalDraw = PrefUtils.getDrawable(mContext, "emoji_item_press");
                    // function theme resource
                    Drawable themeFunctionDraw = ContextCompat.getDrawable(themeContext, functionResId);
                    // function theme click resource
                    Drawable themePressFunctionDraw = ContextCompat.getDrawable(themeContext, functionPressResId);
                    // A StateListDrawable shows the first entry whose state set is contained in
                    // the view's states, so these lines must keep their order, with the
                    // single-state entries ahead of the checkable and plain enabled ones.
                    drawable.addState(STATE_SINGLE_ENABLED, themeFunctionDraw);
                    drawable.addState(new int[]{android.R.attr.state_single, android.R.attr.state_pressed}, themePressFunctionDraw);
                    drawable.addState(STATE_ENABLED_PRESSED_CHECKED, themeFunctionDraw);
                    drawable.addState(STATE_ENABLED_PRESSED_CHECKABLE, normalDraw);
                    drawable.addState(STATE_ENABLED_CHECKED, themePressFunctionDraw);
                    drawable.addState(STATE_ENABLED_CHECKABLE, normalDraw);
                    drawable.addState(STATE_ENABLED, normalDraw);
                    drawable.addState(STATE_ENABLED_PRESSED, normalDraw);
                    kb_bg = drawable;
                }
            }
            // Cached so getDrawable("emoji_btn_kb_key") returns this built list rather than a
            // resource lookup.
            drawableCache.put(new ThemeKey(1, "emoji_btn_kb_key"), kb_bg);
            suggestionSelectorEnabled = false;
            // Only when the theme lacks its own suggestion_btn but has the pressed selector image.
            if (PrefUtils.getIdentifier2(themeContext, "suggestion_btn", "drawable") == 0
                    && PrefUtils.getIdentifier2(themeContext, "list_selector_background_pressed", "drawable") != 0) {
                suggestionSelectorEnabled = true;
            }
        } else if (themeParts != null && themeParts.length >= 2 && TextUtils.equals(themeParts[1], "customtheme_")) {
            // KEY_KB_BG is expected as "package:name", where name contains "photo_wallpaper_",
            // "custom_theme_" or a resource prefix; any other shape skips the custom background.
            String kbBg = PrefUtils.getStringPref("KEY_KB_BG", "");
            if (!TextUtils.isEmpty(kbBg) && kbBg.contains(":")) {
                String[] res = kbBg.split(":");
                if (res.length == 2 && !TextUtils.isEmpty(res[0]) && !TextUtils.isEmpty(res[1])) {
                    Context bgContext = mContext;
                    // The assignment inside the condition replaces bgContext with the other
                    // package's context; a null result skips the whole block.
                    if (TextUtils.equals(res[0], mContext.getPackageName()) || (bgContext = AppStoreHelper.getPackageContext(bgContext, res[0])) != null) {
                        if (res[1].contains("photo_wallpaper_")) {
                            List<PhotoWallpaper> wallpaperList = ThemeDatabase.getInstance().getPhotoWallpapers();
                            // With no stored wallpapers, the background setting is cleared and
                            // KEY_THEME set to the background package, and the rest of this build
                            // continues on the current theme.
                            if (wallpaperList.size() == 0) {
                                PrefUtils.setStringPref("KEY_KB_BG", "");
                                PrefUtils.setStringPref("KEY_THEME", bgContext.getPackageName());
                                break loadBackground;
                            }
                            customBgActive = true;
                            // The wallpaper being edited (setCustomTheme), else the most recently
                            // stored wallpaper, the last in the list, is used.
                            backgroundRecord = customTheme != null ? customTheme : wallpaperList.get(wallpaperList.size() - 1);
                        } else if (res[1].contains("custom_theme_")) {
                            // The selected DIY theme is looked up by the id stored in
                            // KEY_CUSTOM_THEME_SELECT_ID, 0 when none is stored.
                            List<CustomTheme> themeList = ThemeDatabase.getInstance().queryThemesById(PrefUtils.getLongPref("KEY_CUSTOM_THEME_SELECT_ID", 0L));
                            if (themeList.size() == 0) {
                                PrefUtils.setStringPref("KEY_KB_BG", "");
                                PrefUtils.setStringPref("KEY_THEME", bgContext.getPackageName());
                                break loadBackground;
                            }
                            customBgActive = true;
                            // A DIY theme being edited (setCustomTheme) is shown in its place.
                            backgroundRecord = customTheme != null ? customTheme : themeList.get(0);
                        }
                        // A plain resource prefix: the background is the drawable named prefix
                        // plus "preview_image" in the background package; a missing one ends the
                        // setup without a background entry.
                        if (!customBgActive) {
                            customBgActive = false;
                            int resKbBgId = PrefUtils.getIdentifier2(bgContext, res[1] + "preview_image", "drawable");
                            if (resKbBgId == 0) {
                                break loadBackground;
                            }
                            kb_bg = ContextCompat.getDrawable(bgContext, resKbBgId);
                            // Only a plain color drawable has a single color to report through
                            // getBackgroundColor.
                            if (kb_bg instanceof ColorDrawable) {
                                backgroundColor = ((ColorDrawable) kb_bg).getColor();
                            }
                        } else {
                            // The record's button archive is opened only when it names one; its
                            // styles.ini then answers later lookups.
                            if (backgroundRecord.getButtonResUrl() != null) {
                                loadStyleProps();
                            }
                            // A color background wins, then a decodable image file, and otherwise
                            // the app's primary color is used, so kb_bg always gets a drawable on
                            // this path.
                            if (backgroundRecord.isBgFromColor()) {
                                kb_bg = new ColorDrawable(backgroundRecord.getBackgroundColor());
                                backgroundColor = backgroundRecord.getBackgroundColor();
                            } else if (backgroundRecord.getKeyboardBgUrl() != null && new File(backgroundRecord.getKeyboardBgUrl()).exists()) {
                                Bitmap bgBitmap = decodeBitmapFile(backgroundRecord.getKeyboardBgUrl());
                                if (bgBitmap != null) {
                                    kb_bg = new BitmapDrawable(bgContext.getResources(), bgBitmap);
                                } else {
                                    kb_bg = null;
                                }
                            } else {
                                kb_bg = null;
                            }
                            if (kb_bg == null) {
                                kb_bg = new ColorDrawable(ContextCompat.getColor(mContext, R.color.primary_color));
                                backgroundColor = ContextCompat.getColor(mContext, R.color.primary_color);
                            }
                        }
                        drawableCache.put(new ThemeKey(1, "kb_bg"), kb_bg);
                        // A nonzero record text color replaces the key text colors and rebuilds
                        // derived colors now; buildColorStates runs again near the end of this
                        // method.
                        if (backgroundRecord != null) {
                            applyCustomColor(backgroundRecord.getTextColor());
                        }
                        int suggestStripResId = PrefUtils.getIdentifier2(bgContext, kbBg + "kb_suggest_strip", "color");
                        // Layer 0 is the strip color from the background package when found, else
                        // the app default; layer 1, the overlay drawable, is drawn on top of it.
                        Drawable[] tscLayers = new Drawable[2];
                        if (suggestStripResId == 0) {
                            tscLayers[0] = new ColorDrawable(ContextCompat.getColor(mContext, R.color.customtheme_def_suggest_strip));
                        } else {
                            tscLayers[0] = new ColorDrawable(ContextCompat.getColor(bgContext, suggestStripResId));
                        }
                        tscLayers[1] = ContextCompat.getDrawable(mContext, R.drawable.customtheme_kb_suggest_strip);
                        LayerDrawable tscDrawable = new LayerDrawable(tscLayers);
                        drawableCache.put(new ThemeKey(1, "kb_suggest_strip"), tscDrawable);
                    }
                }
            }
        }
        // Template settings marked encrypted name their background image in getImageName; it is
        // loaded asynchronously and replaces the cached kb_bg when it arrives.
        if (templateInfo != null && templateInfo.isEncryptKb()) {
            String bgName = (String) templateInfo.getImageName().get("kb_bg");
            if (bgName != null) {
                PreviewImageModel model = new PreviewImageModel(bgName, themeContext);
                // Captured so the callback can tell whether another buildDrawables ran meanwhile.
                final int loadGeneration = bgLoadGeneration;
                try {
                    Glide.with(mContext).from(PreviewImageModel.class).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT).load(model).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                        }

                        @Override
                        public void onResourceReady(Bitmap backgroundBitmap, GlideAnimation<? super Bitmap> bitmapImageTransition) {
                            // A mismatch means applyTheme rebuilt the cache after this load
                            // started; the request is released without touching the cache.
                            if (loadGeneration != bgLoadGeneration) {
                                Glide.clear(this);
                                return;
                            }
                            // The bitmap is copied before Glide.clear releases the request, so the
                            // cached drawable keeps pixels Glide no longer manages.
                            Drawable kb_bgDrawable = new BitmapDrawable(mContext.getResources(), backgroundBitmap.copy(backgroundBitmap.getConfig(), true));
                            drawableCache.put(new ThemeKey(1, "kb_bg"), kb_bgDrawable);
                            // applyTheme has returned by now, so only this callback tells the
                            // owner that kb_bg changed.
                            if (themeCallback != null) {
                                themeCallback.onThemeReady(ThemeManager.this);
                            }
                            Glide.clear(this);
                        }

                        @Override
                        public void onLoadFailed(Exception exception, Drawable errorDrawable) {
                            super.onLoadFailed(exception, errorDrawable);
                        }
                    });
                } catch (Exception e) {
                    DebugLog.warn(e.toString());
                    e.printStackTrace();
                }
            }
        }
        // These reads go through resolveResource and land in the cache, so they reflect the new
        // theme only because the cache was cleared first.
        animTheme = getBooleanFor("is_anim_theme", "def_is_anim_theme");
        fontSizeScale = getScaledFloat("key_font_size_scale");
        actionKeyBg = getBooleanFor("enable_action_key_bg", "def_enable_action_key_bg");
        dimKeyboard = getBooleanFor("dim_keyboard_while_showing_popup", "def_dim_keyboard_while_showing_popup");
        // Must follow the background step, which may have cached the key_text_color the derived
        // colors start from.
        buildColorStates();
        Drawable keyBg = getDrawable("btn_kb_key");
        // resolveResource never caches a StateListDrawable, so this one is completed and stored
        // explicitly; later getDrawable("btn_kb_key") calls return this same instance.
        if (keyBg instanceof StateListDrawable) {
            StateListDrawable newSld = (StateListDrawable) keyBg;
            // When the plain normal state shows the same image as enabled, or nothing, the enabled
            // image is appended as an explicit STATE_NORMAL entry; appended entries win only when
            // no earlier entry matches. The pressed state is handled the same way below.
            newSld.setState(KeyboardStates.STATE_ENABLED);
            kb_bg = newSld.getCurrent();
            newSld.setState(KeyboardStates.STATE_NORMAL);
            if (kb_bg == newSld.getCurrent() || newSld.getCurrent() == null) {
                newSld.addState(KeyboardStates.STATE_NORMAL, kb_bg);
            }
            newSld.setState(KeyboardStates.STATE_ENABLED_PRESSED);
            kb_bg = newSld.getCurrent();
            newSld.setState(KeyboardStates.STATE_PRESSED);
            if (kb_bg == newSld.getCurrent() || newSld.getCurrent() == null) {
                newSld.addState(KeyboardStates.STATE_PRESSED, kb_bg);
            }
            drawableCache.put(new ThemeKey(1, "btn_kb_key"), newSld);
        }
        // Follows the context change, so the key model comes from the new package.
        reloadKeyModel();
        // Static, so this theme's key gap setting applies to every reader of KeyboardStates.
        KeyboardStates.hasKeyGap = getBooleanFor("key_has_gap", "def_key_has_gap");
    }

    /**
     * True once a record's button archive was opened, even when it held no styles.ini.
     */
    public boolean hasStyleProps() {
        return styleProps != null;
    }

    /**
     * The archive is obtained through CustomThemeManager and its local path kept for
     * openStyleEntry. A missing styles.ini leaves an empty Properties, which still counts as
     * loaded; any exception is ignored, leaving styleProps null only when it happens before the
     * Properties object exists.
     */
    private void loadStyleProps() {
        try {
            stylesPath = CustomThemeManager.ensureButtonResource(mContext, backgroundRecord.getButtonResUrl()).getPath();
            styleProps = new Properties();
            InputStream propsIn = openStyleEntry("styles.ini");
            if (propsIn != null) {
                styleProps.load(propsIn);
                propsIn.close();
            }
        } catch (Exception e) {
        }
    }

    // returns the first file entry of the style archive whose name starts with the given prefix
    private InputStream openStyleEntry(String name) {
        // Entries are matched by name prefix in archive order, so "key_normal." matches
        // "key_normal.png". The caller must close the returned stream, which also closes the
        // ZipFile behind it; null comes back when nothing matches or the file cannot be read.
        InputStream inPut = null;
        ZipInputStream zi = null;
        ZipFile zipFileToOpen = null;
        try {
            inPut = new BufferedInputStream(new FileInputStream(stylesPath));
            // The stream is read from this ZipFile, which stays open until the returned stream
            // is closed, so it stays readable after the scan streams are closed.
            zipFileToOpen = new ZipFile(stylesPath);
            zi = new ZipInputStream(inPut);
            while (true) {
                ZipEntry ze = zi.getNextEntry();
                if (ze == null) {
                    zi.closeEntry();
                    break;
                }
                if (!ze.isDirectory()) {
                    String entryName = ze.getName();
                    if (entryName != null && entryName.startsWith(name)) {
                        final ZipFile entryZip = zipFileToOpen;
                        InputStream entryIn = new FilterInputStream(entryZip.getInputStream(ze)) {
                            @Override
                            public void close() throws IOException {
                                // Closing the entry stream closes its ZipFile even when closing
                                // the entry throws.
                                try {
                                    super.close();
                                } finally {
                                    entryZip.close();
                                }
                            }
                        };
                        // Cleared so the finally block leaves the ZipFile open for the returned
                        // stream.
                        zipFileToOpen = null;
                        return entryIn;
                    }
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The scan streams are closed on every path; only the ZipFile of a returned entry
            // stays open.
            if (inPut != null) {
                try {
                    inPut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zi != null) {
                try {
                    zi.closeEntry();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zipFileToOpen != null) {
                try {
                    zipFileToOpen.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Answers a lookup from the record's styles.ini and archive images; null means no answer, and
     * resolveResource then falls back to theme resources. Malformed color or number text throws
     * out of this method.
     */
    private Object resolveStyleValue(int type, String key) {
        if (styleProps == null) {
            return null;
        }
        String propStr = styleProps.getProperty(key);
        switch (type) {
            case 1:
                switch (key) {
                    // Builds the key background from archive images in first-match order: the
                    // space_key_pressed and space_key_normal images, then the func_key images for
                    // single and func states, then key_pressed and key_normal. An image missing
                    // from the archive just drops its entries, letting those states fall to later
                    // ones.
                    case "btn_kb_key": {
                        StateListDrawable kld = new StateListDrawable();
                        Drawable spaceKeyPressed = loadStyleDrawable("space_key_pressed");
                        if (spaceKeyPressed != null) {
                            kld.addState(KeyboardStates.STATE_PRESSED, spaceKeyPressed);
                        }
                        Drawable spaceKeyNormal = loadStyleDrawable("space_key_normal");
                        if (spaceKeyNormal != null) {
                            kld.addState(KeyboardStates.STATE_NORMAL, spaceKeyNormal);
                        }
                        Drawable sprFunc = loadStyleDrawable("func_key_pressed");
                        Drawable normalFunc = loadStyleDrawable("func_key_normal");
                        if (sprFunc != null) {
                            kld.addState(KeyboardStates.STATE_SINGLE_PRESSED, sprFunc);
                        }
                        if (normalFunc != null) {
                            kld.addState(KeyboardStates.STATE_SINGLE_ENABLED, normalFunc);
                        }
                        if (sprFunc != null) {
                            kld.addState(KeyboardStates.STATE_FUNC_PRESSED, sprFunc);
                            kld.addState(KeyboardStates.STATE_FUNC_ALT, sprFunc);
                        }
                        if (normalFunc != null) {
                            kld.addState(KeyboardStates.STATE_FUNC_NORMAL, normalFunc);
                            kld.addState(KeyboardStates.STATE_FUNC_NORMAL_ALT, normalFunc);
                        }
                        Drawable sprPressed = loadStyleDrawable("key_pressed");
                        if (sprPressed != null) {
                            kld.addState(KeyboardStates.STATE_ENABLED_PRESSED, sprPressed);
                        }
                        Drawable sprNormal = loadStyleDrawable("key_normal");
                        if (sprNormal != null) {
                            kld.addState(KeyboardStates.STATE_ENABLED, sprNormal);
                        }
                        return kld;
                    }
                    case "popup_btn_kb_key": {
                        StateListDrawable tld = new StateListDrawable();
                        Drawable popupKeyPressed = loadStyleDrawable("popup_key_pressed");
                        Drawable popupKeyNormal = loadStyleDrawable("popup_key_normal");
                        // Both popup images are required; with either missing, the popup key falls
                        // back to theme resources.
                        if (popupKeyPressed == null || popupKeyNormal == null) {
                            return null;
                        }
                        if (popupKeyPressed != null) {
                            tld.addState(KeyboardStates.STATE_ENABLED_PRESSED, popupKeyPressed);
                        }
                        if (popupKeyNormal != null) {
                            tld.addState(KeyboardStates.STATE_ENABLED, popupKeyNormal);
                        }
                        return tld;
                    }
                    case "sym_kb_shift_locked": {
                        StateListDrawable sld = new StateListDrawable();
                        Drawable shiftLock = loadStyleDrawable("shift_lock");
                        if (shiftLock != null) {
                            sld.addState(KeyboardStates.STATE_FUNC_NORMAL, shiftLock);
                        }
                        Drawable shiftAuto = loadStyleDrawable("shift_auto");
                        if (shiftAuto != null) {
                            // The empty state set matches any state, so shift_auto shows whenever
                            // STATE_FUNC_NORMAL does not match.
                            sld.addState(new int[0], shiftAuto);
                        }
                        return sld;
                    }
                    default: {
                        // The divider may be mapped through a property like other images; any
                        // other name, and an unmapped divider, is read from the archive entry
                        // named after the key itself, such as "kb_bg." for kb_bg.
                        if (TextUtils.equals(key, "kb_suggest_strip_divider")) {
                            Drawable divider = loadStyleDrawable(key);
                            if (divider != null) {
                                return divider;
                            }
                        }
                        InputStream in = openResourceStream(key);
                        if (in != null) {
                            return decodeDrawable(in);
                        }
                        return null;
                    }
                }
            case 3:
                if (propStr != null) {
                    return Color.parseColor(propStr);
                }
                // Falls through to the null return below when the property is absent.
                break;
            case 4:
                if (propStr != null) {
                    // The property holds dp; the value is returned in pixels for mContext's
                    // display.
                    return PrefUtils.dpToPxFloat(mContext, Float.valueOf(propStr).floatValue());
                }
                return null;
            case 5:
                // A "%p" suffix marks a percentage: "85%p" gives 85 × 0.01 = 0.85, while "0.85" is
                // returned as 0.85.
                if (propStr != null) {
                    String str = propStr.trim();
                    int index = str.indexOf("%p");
                    float scale = 1.0f;
                    if (index > 0) {
                        str = str.substring(0, index);
                        scale = 0.01f;
                    }
                    return Float.valueOf(str) * scale;
                }
                break;
            case 9:
                if (propStr != null) {
                    // Boolean.valueOf gives true only for "true" in any letter case, false for
                    // every other text.
                    return Boolean.valueOf(propStr);
                }
                break;
            case 10: {
                // Only key_text_color is built from the archive; other color state lists come from
                // theme resources.
                if (!key.equals("key_text_color")) {
                    break;
                }
                String funcPressedProp = styleProps.getProperty("key_text_color_func_pressed");
                // Each of the four colors is opaque white when its property is absent.
                int funcPressedColor = funcPressedProp != null ? Color.parseColor(funcPressedProp) : Color.WHITE;
                String funcProp = styleProps.getProperty("key_text_color_func");
                int funcColor = funcProp != null ? Color.parseColor(funcProp) : Color.WHITE;
                String pressedProp = styleProps.getProperty("key_text_color_pressed");
                int pressedColor = pressedProp != null ? Color.parseColor(pressedProp) : Color.WHITE;
                String normalProp = styleProps.getProperty("key_text_color_normal");
                int normalColor = normalProp != null ? Color.parseColor(normalProp) : Color.WHITE;
                // The single-state function colors are listed before the enabled ones, so keys in
                // the single state never take the regular colors.
                return new ColorStateList(new int[][]{KeyboardStates.STATE_SINGLE_PRESSED, KeyboardStates.STATE_SINGLE_ENABLED, KeyboardStates.STATE_ENABLED_PRESSED, KeyboardStates.STATE_ENABLED}, new int[]{funcPressedColor, funcColor, pressedColor, normalColor});
            }
            default:
                break;
        }
        return null;
    }

    /**
     * The dot keeps "key_normal" from matching "key_normal_alt.png" while still matching
     * "key_normal.png" or any other extension.
     */
    private InputStream openResourceStream(String resourceName) {
        return openStyleEntry(resourceName + ".");
    }

    /**
     * The property value is either a "#" color, parsed into a ColorDrawable, or the base name of
     * an archive image; a missing property or entry gives null.
     */
    private Drawable loadStyleDrawable(String key) {
        String resName = this.styleProps.getProperty(key);
        if (resName == null) {
            return null;
        }
        if (resName.startsWith("#")) {
            return new ColorDrawable(Color.parseColor(resName));
        }
        InputStream is = openResourceStream(resName);
        if (is == null) {
            return null;
        }
        return decodeDrawable(is);
    }

    /**
     * Decodes an archive image and closes the stream whether or not decoding succeeded. The bitmap
     * is tagged as extra-high density, so the drawables below size it relative to mContext's
     * display. An image with a nine-patch chunk becomes a NinePatchDrawable with padding read from
     * that chunk, and a chunk that fails to parse gives null.
     */
    private Drawable decodeDrawable(InputStream is) {
        Drawable loadDrawable;
        if (is == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDensity = DisplayMetrics.DENSITY_XHIGH;
        Bitmap finalbitmap = BitmapFactory.decodeStream(is, null, opts);
        try {
            is.close();
        } catch (Exception e) {
        }
        if (finalbitmap == null) {
            return null;
        }
        if (NinePatch.isNinePatchChunk(finalbitmap.getNinePatchChunk())) {
            NinePatchChunk chunk = NinePatchChunk.parse(finalbitmap.getNinePatchChunk());
            if (chunk != null) {
                loadDrawable = new NinePatchDrawable(mContext.getResources(), finalbitmap, finalbitmap.getNinePatchChunk(), chunk.padding, null);
            } else {
                loadDrawable = null;
            }
        } else {
            loadDrawable = new BitmapDrawable(mContext.getResources(), finalbitmap);
        }
        return loadDrawable;
    }

    /**
     * Recycles the previous model before parsing the new one; any exception leaves keyModel null.
     */
    private void reloadKeyModel() {
        if (keyModel != null) {
            keyModel.recycle();
            keyModel = null;
        }
        try {
            String content = AppStoreHelper.readStream(themeContext.getResources().openRawResource(PrefUtils.getIdentifier2(this.themeContext, "keys_res_adapter", "raw")));
            this.keyModel = JsonMapper.getInstance().fromJson(content, IconResolver.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Derives color state lists for emoji buttons, tabs, candidates and quick settings from the
     * key text color and the candidate colors. The first five are cached only when the theme does
     * not define them, as resources or, with an archive loaded, as styles.ini keys; the candidate
     * and clipboard lists are always replaced. It reads through the cache, so a key_text_color put
     * there by buildDrawables or applyCustomColor takes effect.
     */
    private void buildColorStates() {
        boolean overrideEmojiBtnBg;
        boolean overrideQuickSelectorTextColor;
        boolean overrideRecentTipsColor;
        boolean overrideCircleBg;
        boolean overrideQuickBgTint;
        int quickBgColor;
        int recommandTextNorColor;
        ColorStateList tColor = getColorStateListFor("key_text_color", "def_key_text_color");
        int normalTextColor = tColor.getDefaultColor();
        int pressTextColor = tColor.getColorForState(STATE_SINGLE_PRESSED, normalTextColor);
        // With no distinct pressed color, one is made: black text is lightened by 0.6 and any
        // other color darkened by 0.4, so pressed keys still differ from normal ones.
        if (pressTextColor == normalTextColor) {
            if (pressTextColor == Color.BLACK) {
                pressTextColor = ColorUtil.lighten(pressTextColor, 0.6f);
            } else {
                pressTextColor = ColorUtil.darken(pressTextColor, 0.4f);
            }
        }
        if (styleProps == null) {
            overrideEmojiBtnBg = PrefUtils.resolveRef(themeContext, mContext, withPrefix(themePrefix, "emoji_btn"), "emoji_btn", "color").isResolved;
            overrideQuickSelectorTextColor = PrefUtils.resolveRef(themeContext, mContext, withPrefix(themePrefix, "emoji_tab"), "emoji_tab", "color").isResolved;
            overrideRecentTipsColor = PrefUtils.resolveRef(themeContext, mContext, withPrefix(themePrefix, "recent_input_tips_color"), "recent_input_tips_color", "color").isResolved;
            overrideCircleBg = PrefUtils.resolveRef(themeContext, mContext, withPrefix(themePrefix, "emoji_circle_bg"), "emoji_circle_bg", "color").isResolved;
            overrideQuickBgTint = PrefUtils.resolveRef(themeContext, mContext, withPrefix(themePrefix, "bg_quick_setting_item_tint"), "bg_quick_setting_item_tint", "color").isResolved;
        } else {
            overrideEmojiBtnBg = styleProps.containsKey("emoji_btn");
            overrideQuickSelectorTextColor = styleProps.containsKey("emoji_tab");
            overrideRecentTipsColor = styleProps.containsKey("recent_input_tips_color");
            overrideCircleBg = styleProps.containsKey("emoji_circle_bg");
            overrideQuickBgTint = styleProps.containsKey("bg_quick_setting_item_tint");
        }
        if (!overrideEmojiBtnBg) {
            ColorStateList emojiBtnColor = new ColorStateList(new int[][]{PrefUtils.STATE_PRESSED, PrefUtils.STATE_NONE}, new int[]{pressTextColor, normalTextColor});
            this.drawableCache.put(new ThemeKey(10, "emoji_btn"), emojiBtnColor);
        }
        if (!overrideQuickSelectorTextColor) {
            ColorStateList emojiTabCLS = new ColorStateList(new int[][]{PrefUtils.STATE_FOCUSED, PrefUtils.STATE_PRESSED, PrefUtils.STATE_NONE}, new int[]{normalTextColor, pressTextColor, pressTextColor});
            this.drawableCache.put(new ThemeKey(10, "emoji_tab"), emojiTabCLS);
        }
        // && binds before ||: a custom background without an archive always gets the derived tips
        // color, and otherwise it is used only when the theme has none.
        if (this.customBgActive && this.styleProps == null || !overrideRecentTipsColor) {
            this.drawableCache.put(new ThemeKey(3, "recent_input_tips_color"), Integer.valueOf(pressTextColor));
        }
        if (!overrideCircleBg) {
            // Alpha 187 of 255 gives a see-through version of the pressed color.
            this.drawableCache.put(new ThemeKey(3, "emoji_circle_bg"), Integer.valueOf(ColorUtils.setAlphaComponent(pressTextColor, 187)));
        }
        // Selected shows the pressed color, activated the enabled color at alpha 51, and every
        // other state the enabled color; white is used when the list has no enabled entry.
        ColorStateList candidateBorderColor = new ColorStateList(new int[][]{PrefUtils.STATE_SELECTED, PrefUtils.STATE_ACTIVE, PrefUtils.STATE_NONE}, new int[]{pressTextColor, ColorUtils.setAlphaComponent(tColor.getColorForState(STATE_ENABLED, Color.WHITE), 51), tColor.getColorForState(STATE_ENABLED, Color.WHITE)});
        this.drawableCache.put(new ThemeKey(10, "translateTextColor"), candidateBorderColor);
        int baseColor;
        if (!overrideQuickBgTint) {
            // Text brighter than 127 gets one fixed base color and darker text the other; the
            // focused entry keeps that color at 60% of its alpha, and the plain state is the
            // pressed color at alpha 51.
            baseColor = ColorUtil.getBrightness(normalTextColor);
            int tintColor = ColorUtils.setAlphaComponent(pressTextColor, 51);
            if (baseColor > 127) {
                baseColor = -1962934273;
            } else {
                baseColor = -1979711488;
            }
            ColorStateList quickSettingTintColor = new ColorStateList(new int[][]{PrefUtils.STATE_SELECTED, PrefUtils.STATE_FOCUSED, PrefUtils.STATE_NONE}, new int[]{baseColor, ColorUtils.setAlphaComponent(baseColor, (int) (((float) Color.alpha(baseColor)) * 0.6f)), tintColor});
            this.drawableCache.put(new ThemeKey(10, "bg_quick_setting_item_tint"), quickSettingTintColor);
        }
        quickBgColor = getColor("candidate_recommended");
        ColorStateList quickTextlorStateList = new ColorStateList(new int[][]{PrefUtils.STATE_CHECKED, PrefUtils.STATE_FOCUSED, PrefUtils.STATE_NONE}, new int[]{quickBgColor, quickBgColor, normalTextColor});
        this.drawableCache.put(new ThemeKey(10, "qucik_select_text_color"), quickTextlorStateList);
        baseColor = getColor("candidate_recommended");
        recommandTextNorColor = getColor("candidate_normal");
        // When the normal and recommended candidate colors match, the normal one is shifted,
        // darker for bright colors and lighter for dark ones, so the selected and focused states
        // differ from the plain one.
        if (recommandTextNorColor == baseColor) {
            if (ColorUtil.getBrightness(recommandTextNorColor) > 127) {
                recommandTextNorColor = ColorUtil.darken(recommandTextNorColor, 0.4f);
            } else {
                recommandTextNorColor = ColorUtil.lighten(recommandTextNorColor, 0.6f);
            }
        }
        ColorStateList quickSettingTextlorStateList = new ColorStateList(new int[][]{PrefUtils.STATE_SELECTED, PrefUtils.STATE_FOCUSED, PrefUtils.STATE_ACTIVE, PrefUtils.STATE_NONE}, new int[]{recommandTextNorColor, recommandTextNorColor, ColorUtils.setAlphaComponent(baseColor, 126), baseColor});
        this.drawableCache.put(new ThemeKey(10, "quick_setting_btn_color"), quickSettingTextlorStateList);
        quickSettingTextlorStateList = new ColorStateList(new int[][]{PrefUtils.STATE_NONE}, new int[]{baseColor});
        this.drawableCache.put(new ThemeKey(10, "quick_setting_clipboard_all_select_color"), quickSettingTextlorStateList);
        quickSettingTextlorStateList = new ColorStateList(new int[][]{PrefUtils.STATE_FOCUSED, PrefUtils.STATE_NONE}, new int[]{normalTextColor, ColorUtils.setAlphaComponent(normalTextColor, 66)});
        this.drawableCache.put(new ThemeKey(10, "quick_setting_clipboard_pin_color"), quickSettingTextlorStateList);
    }

    /**
     * Built on first use and cached until the next applyTheme. Without a theme resource, the app's
     * default selection drawable is mutated, keeping the filter off other users of that resource,
     * and multiplied by candidate_recommended at alpha 51.
     */
    public Drawable getClipboardBackground() {
        ThemeKey key = new ThemeKey(1, "bg_quick_clipboard_bg");
        Object obj = this.drawableCache.get(key);
        if (obj != null) {
            return (Drawable) obj;
        }
        int selectColor;
        Drawable selectDrawable;
        PrefUtils.ResourceRef selectTextInfo = PrefUtils.resolveRef(this.themeContext, this.mContext, withPrefix(this.themePrefix, "bg_quick_clipboard_bg"), "bg_quick_clipboard_bg", "drawable");
        if (selectTextInfo.isResolved) {
            selectDrawable = ContextCompat.getDrawable(selectTextInfo.getContext(), selectTextInfo.getResId());
        } else {
            selectColor = getColor("candidate_recommended");
            selectDrawable = ContextCompat.getDrawable(this.mContext, R.drawable.def_bg_select_text_view).mutate();
            selectDrawable.setColorFilter(new PorterDuffColorFilter(ColorUtils.setAlphaComponent(selectColor, 51), PorterDuff.Mode.MULTIPLY));
        }
        this.drawableCache.put(key, selectDrawable);
        return selectDrawable;
    }

    /**
     * A nonzero color replaces the key, hint and preview text colors and evicts cached action
     * icons so they are loaded and tinted again; zero keeps the theme's colors. Derived colors are
     * rebuilt in both cases from whatever key_text_color the cache now holds.
     */
    public void applyCustomColor(int textColor) {
        if (textColor != 0) {
            this.drawableCache.put(new ThemeKey(10, "key_text_color"), ColorStateList.valueOf(textColor));
            this.drawableCache.put(new ThemeKey(3, "key_hint_letter_color"), Integer.valueOf(textColor));
            this.drawableCache.put(new ThemeKey(3, "key_hint_label_color"), Integer.valueOf(textColor));
            this.drawableCache.put(new ThemeKey(3, "key_preview_text_color"), Integer.valueOf(textColor));
            for (String name : ACTION_KEY_NAMES) {
                this.drawableCache.remove(new ThemeKey(1, name));
            }
        }
        buildColorStates();
    }

    /**
     * Recorded only when the cached background is a plain color; image backgrounds leave the value
     * unchanged.
     */
    public void setBackgroundColor(int color) {
        if (this.drawableCache.get(new ThemeKey(1, "kb_bg")) instanceof ColorDrawable) {
            this.backgroundColor = color;
        }
    }

    /**
     * Reapplies the stored theme name without reading settings again, after dropping the callback
     * and any edited record.
     */
    public void reload() {
        this.themeCallback = null;
        this.customTheme = null;
        applyTheme(this.themeName, true);
    }

    /**
     * A null record is ignored and the current theme stays as it is. Otherwise the record (a DIY
     * theme or a wallpaper being edited) is shown in the theme now selected in the settings.
     */
    public void setCustomTheme(CustomThemeBackground record) {
        if (record != null) {
            this.customTheme = record;
            loadTypefaces();
            applyTheme(this.themeName = SettingsHelper.getThemeKey(resourceContext), true);
        }
    }

    public void addListener(ThemeListener listener) {
        this.listeners.add(listener);
    }

    public void unregisterAll() {
        this.listeners.clear();
    }

    /**
     * The same name serves as lookup and fallback name.
     */
    private Object getValue(int type, String key) {
        return resolveResourceByKey(type, key, false);
    }

    /**
     * The single lookup path behind every getter. Type-1 themes first get the special
     * suggestion_btn selector and KEY_STYLES aliasing; then the cache is read unless forceReload,
     * then the style archive, then the typed lookup of the prefixed name with fallbackName. Type
     * codes: 1 Drawable, 2 String, 3 Integer color, 4 Float dimension, 5 Float fraction, 6
     * Integer, 9 Boolean, 10 ColorStateList; an unknown code returns null.
     */
    private Object resolveResource(int type, String attrName, String resName, boolean forceReload) {
        String key = attrName;
        String fallbackName = resName;
        if (this.themeType == 1) {
            if (type == 1 && this.suggestionSelectorEnabled && "suggestion_btn".equals(attrName)) {
                Drawable selectorBg;
                int resId = PrefUtils.getIdentifier2(this.themeContext, "list_selector_background_pressed", "drawable");
                if (resId > 0) {
                    selectorBg = ContextCompat.getDrawable(this.themeContext, resId);
                } else {
                    selectorBg = new ColorDrawable(-1996488705);
                }
                // Pressed shows the selector image or a fixed color and every other state is
                // transparent; the list is built anew on each call and never cached.
                StateListDrawable sld = new StateListDrawable();
                sld.addState(new int[]{android.R.attr.state_pressed}, selectorBg);
                sld.addState(new int[0], new ColorDrawable(0));
                return sld;
            }
            // For example key_font_size_scale is looked up as key_font_size_scale with
            // compat_key_font_size_scale as fallback name.
            KeyStyle keyStyle = KEY_STYLES.get(attrName);
            if (keyStyle != null) {
                key = keyStyle.primaryKey;
                fallbackName = keyStyle.compatKey;
            }
        }
        // The cache key uses the name after aliasing.
        ThemeKey cacheKey = new ThemeKey(type, key);
        Object value = null;
        if (!forceReload) {
            value = this.drawableCache.get(cacheKey);
        }
        if (value == null) {
            value = resolveStyleValue(type, key);
            boolean stateList = value instanceof StateListDrawable;
            if (value == null) {
                switch (type) {
                    case 1:
                        value = loadThemeDrawable(this.themeContext, this.mContext, withPrefix(this.themePrefix, key), fallbackName, key);
                        // Recomputed because the archive gave no answer and the value now comes
                        // from the theme drawable lookup.
                        stateList = value instanceof StateListDrawable;
                        break;
                    case 2:
                        value = PrefUtils.getStringValue(this.themeContext, this.mContext, withPrefix(this.themePrefix, key), fallbackName);
                        break;
                    case 3:
                        value = PrefUtils.getColor(this.themeContext, this.mContext, withPrefix(this.themePrefix, key), fallbackName);
                        break;
                    case 4:
                        value = PrefUtils.getDimensionValue(this.themeContext, this.mContext, withPrefix(this.themePrefix, key), fallbackName);
                        break;
                    case 5:
                        value = PrefUtils.getFractionValue(this.themeContext, this.mContext, withPrefix(this.themePrefix, key), fallbackName);
                        break;
                    case 6:
                        value = PrefUtils.getIntegerValue(this.themeContext, this.mContext, withPrefix(this.themePrefix, key), fallbackName);
                        break;
                    case 9:
                        value = PrefUtils.getBooleanValue(this.themeContext, this.mContext, withPrefix(this.themePrefix, key), fallbackName);
                        break;
                    case 10:
                        value = PrefUtils.getColorStateList(this.themeContext, this.mContext, withPrefix(this.themePrefix, key), fallbackName);
                        break;
                    default:
                        return null;
                }
            }
            // StateListDrawables stay out of the cache, so each call returns its own instance and
            // views do not share one current state; forced reads are not stored either, keeping
            // the cached value. A null result is stored but reads back as a miss, so the lookup
            // repeats.
            if (!(stateList || forceReload)) {
                this.drawableCache.put(cacheKey, value);
            }
        }
        return value;
    }

    public ColorStateList getColorStateList(String name) {
        return (ColorStateList) getValue(10, name);
    }

    /**
     * A missing or non-Integer value is caught and gives opaque white.
     */
    public int getColor(String name) {
        try {
            return ((Integer) getValue(3, name)).intValue();
        } catch (Exception e) {
            e.printStackTrace();
            return Color.WHITE;
        }
    }

    /**
     * An unresolved value makes the unboxing throw; the other unboxing getters below behave the
     * same way.
     */
    public int getIntFor(String primaryName, String compatName) {
        return ((Integer) resolveResource(6, primaryName, compatName, false)).intValue();
    }

    public boolean getBoolean(String name) {
        return ((Boolean) getValue(9, name)).booleanValue();
    }

    public boolean getBooleanFor(String primaryName, String compatName) {
        return ((Boolean) resolveResource(9, primaryName, compatName, false)).booleanValue();
    }

    /**
     * Always reads the string afresh through forceReload; a style name outside FONT_STYLE_CODES
     * throws on unboxing. The result is the Typeface style code, so "bold" gives Typeface.BOLD.
     */
    public int getFontStyleFor(String primaryName, String compatName) {
        int codeInt = FONT_STYLE_CODES.get((String) resolveResource(2, primaryName, compatName, true)).intValue();
        if (codeInt == 0) {
            return 0;
        }
        return codeInt;
    }

    public float getDimensionFloat(String name) {
        return ((Float) getValue(4, name)).floatValue();
    }

    public float getDimensionFor(String primaryName, String compatName) {
        return ((Float) resolveResource(4, primaryName, compatName, false)).floatValue();
    }

    public float getScaledFloat(String name) {
        return ((Float) getValue(5, name)).floatValue();
    }

    public float getScaledFor(String primaryName, String compatName) {
        return ((Float) resolveResource(5, primaryName, compatName, false)).floatValue();
    }

    public Drawable getDrawable(String name) {
        return (Drawable) resolveResourceByKey(1, name, false);
    }

    /**
     * With force set, the cache is bypassed and the result is not stored.
     */
    public Drawable getDrawableCaching(String name, boolean force) {
        return (Drawable) resolveResourceByKey(1, name, force);
    }

    public Drawable getDrawableFor(String primaryName, String compatName) {
        return (Drawable) resolveResource(1, primaryName, compatName, false);
    }

    public Drawable getDrawableMaybeCached(String primaryName, String compatName, boolean forceReload) {
        return (Drawable) resolveResource(1, primaryName, compatName, forceReload);
    }

    public int getColorFor(String primaryName, String compatName) {
        return ((Integer) resolveResource(3, primaryName, compatName, false)).intValue();
    }

    public int getColorMaybeCached(String primaryName, String compatName, boolean forceReload) {
        return ((Integer) resolveResource(3, primaryName, compatName, forceReload)).intValue();
    }

    /**
     * Reads a color (type 3); the default applies only when the lookup gives null.
     */
    public int getIntOrDefault(String name, int defaultValue) {
        Object value = getValue(3, name);
        if (value == null) {
            return defaultValue;
        }
        return ((Integer) value).intValue();
    }

    public ColorStateList getColorStateListFor(String primaryName, String compatName) {
        return (ColorStateList) resolveResource(10, primaryName, compatName, false);
    }

    /**
     * Loads the drawable found for key or, failing that, resName. Action icons that came from the
     * app's own resources are mutated, keeping the filter off other drawables of the same
     * resource, and multiplied by keyTextColor on type-1 themes or by the record's nonzero text
     * color otherwise. A resource that cannot be found gives null.
     */
    Drawable loadThemeDrawable(Context context, Context fallback, String key, String resName, String attrName) {
        PrefUtils.ResourceRef info = PrefUtils.resolveRef(context, fallback, key, resName, "drawable");
        try {
            Drawable drawable = ContextCompat.getDrawable(info.context, info.resId);
            if (this.themeType == 1) {
                if (info.context == mContext && ACTION_KEY_NAMES.contains(attrName)) {
                    drawable = drawable.mutate();
                    drawable.setColorFilter(keyTextColor, PorterDuff.Mode.MULTIPLY);
                }
            } else if (this.backgroundRecord != null && info.context == this.mContext && ACTION_KEY_NAMES.contains(attrName) && this.backgroundRecord.getTextColor() != 0) {
                drawable = drawable.mutate();
                drawable.setColorFilter(this.backgroundRecord.getTextColor(), PorterDuff.Mode.MULTIPLY);
            }
            return drawable;
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private Object resolveResourceByKey(int type, String key, boolean forceReload) {
        return resolveResource(type, key, key, forceReload);
    }

    /**
     * Listeners, contexts, cache, key model and callback are dropped, after which isRecycled
     * reports true and lookups have no context to read from.
     */
    public void recycle() {
        unregisterAll();
        mContext = null;
        themeContext = null;
        drawableCache.clear();
        if (keyModel != null) {
            keyModel.recycle();
            keyModel = null;
        }
        themeCallback = null;
    }

    /**
     * Matches by identity; the loop stops right after removing, since iterating on over the
     * changed list would throw ConcurrentModificationException.
     */
    public void removeListener(ThemeListener listener) {
        for (ThemeListener registered : this.listeners) {
            if (registered == listener) {
                this.listeners.remove(listener);
                break;
            }
        }
    }

    /**
     * Called only when a Glide background load completes after applyTheme returned.
     */
    public interface ThemeCallback {
        void onThemeReady(ThemeManager themeManager);
    }

    /**
     * Called after applyTheme builds a theme; the returned boolean is not read by this class.
     */
    public interface ThemeListener {
        boolean onThemeApplied(ThemeManager mTheme);
    }

    /**
     * Returns the source unchanged below API 17 or when KEY_BLUR_CRASH is set. The flag is set
     * before the RenderScript work and cleared after it, so a process that dies mid-blur leaves it
     * set and later calls skip blurring. Otherwise the result is a new bitmap blurred with radius
     * 2.
     */
    @TargetApi(17)
    public static Bitmap blurBitmap(Context context, Bitmap srcBitmap) {
        if (Build.VERSION.SDK_INT < 17) {
            return srcBitmap;
        }
        if (PrefUtils.getBooleanPref("KEY_BLUR_CRASH", Boolean.valueOf(false))) {
            return srcBitmap;
        }
        PrefUtils.setBooleanPref("KEY_BLUR_CRASH", true);
        Bitmap destinationBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), srcBitmap.getConfig());
        RenderScript rs;
        if (renderScript instanceof RenderScript) {
            rs = (RenderScript) renderScript;
        } else {
            rs = RenderScript.create(context);
            renderScript = rs;
        }
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, srcBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, destinationBitmap);
        theIntrinsic.setRadius(2.0f);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(destinationBitmap);
        theIntrinsic.destroy();
        tmpIn.destroy();
        tmpOut.destroy();
        PrefUtils.setBooleanPref("KEY_BLUR_CRASH", false);
        return destinationBitmap;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        // Images no larger than ceil(1/scale) on either side are returned as they are; with scale
        // 0.25 that limit is 4, and a 100×60 image becomes 25×15. Sizes round down, and a zero
        // side also returns the original.
        if (((double) bitmap.getWidth()) <= Math.ceil((double) (1.0f / scale))) {
            return bitmap;
        }
        if (((double) bitmap.getHeight()) <= Math.ceil((double) (1.0f / scale))) {
            return bitmap;
        }
        int width = (int) Math.floor(bitmap.getWidth() * scale);
        int height = (int) Math.floor(bitmap.getHeight() * scale);
        if (width == 0 || height == 0) {
            return bitmap;
        }
        Bitmap destImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(destImage);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        return destImage;
    }

    /**
     * The first pass reads only the bounds; the second decodes with the sample size they give.
     */
    public static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Doubles the factor while both half-sizes divided by it still reach the request. Example:
     * 4000 wide by 3000 high with 500×500 gives halves 1500 and 2000; at 1 and 2 they pass (750
     * and 1000), at 4 they are 375 and 500, so the loop stops at 4. An image larger on one side
     * only, such as 600×400 for 500×500, never enters the loop and gets 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
            if (inSampleSize == 1) {
                inSampleSize = 2;
            }
        }
        return inSampleSize;
    }

    /**
     * A view not yet laid out, with zero width or height, skips the sampled decode and uses the
     * low-memory decode, then the plain resource drawable; any exception gives null.
     */
    public static Drawable decodeDrawableForView(ImageView view, Resources res, int resId) {
        try {
            Bitmap bm;
            int reqWidth = view.getWidth();
            int reqHeight = view.getHeight();
            if (reqWidth == 0 || reqHeight == 0) {
                bm = null;
            } else {
                bm = decodeSampledBitmap(res, resId, reqWidth, reqHeight);
            }
            Drawable bitmapDrawable;
            if (bm != null) {
                bitmapDrawable = new BitmapDrawable(res, bm);
            } else {
                bm = decodeBitmapLowMemory(res, resId);
                if (bm == null) {
                    return ResourcesCompat.getDrawable(res, resId, null);
                }
                bitmapDrawable = new BitmapDrawable(res, bm);
            }
            return bitmapDrawable;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * RGB_565 uses two bytes per pixel and has no alpha; a failed open or decode gives null, and
     * the stream is closed either way.
     */
    public static Bitmap decodeBitmapLowMemory(Resources res, int resId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        InputStream rawIn = null;
        try {
            rawIn = res.openRawResource(resId);
            return BitmapFactory.decodeStream(rawIn, null, opts);
        } catch (Exception e) {
            return null;
        } finally {
            if (rawIn != null) {
                try {
                    rawIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Tags the bitmap as extra-high density in full ARGB_8888; a decode exception or running out
     * of memory gives null instead of throwing.
     */
    public static Bitmap decodeBitmapFile(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDensity = DisplayMetrics.DENSITY_XHIGH;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        try {
            return BitmapFactory.decodeFile(path, opts);
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e2) {
            return null;
        }
    }

    /**
     * Matches "kb3d" anywhere in the name, not only as a prefix.
     */
    public static boolean isKb3dTheme(String packageName) {
        return packageName.contains("kb3d");
    }

    /**
     * Lookup and fallback names a type-1 theme uses for one attribute.
     */
    static class KeyStyle {
        String primaryKey;
        String compatKey;
    }

    /**
     * Cache key pairing a value type with a resource name; equal keys need the same type and name,
     * so one name can hold a color and a color state list at the same time.
     */
    class ThemeKey {
        String keyName;
        int type;

        public ThemeKey(int type, String keyName) {
            this.type = type;
            this.keyName = keyName;
        }

        /**
         * Multiplying by type plus one keeps a type of 0 from zeroing the hash; type 1 doubles the
         * name's hash and type 10 multiplies it by 11.
         */
        @Override
        public int hashCode() {
            return (this.type + 1) * this.keyName.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            ThemeKey other = (ThemeKey) o;
            return other.keyName.equals(this.keyName) && other.type == this.type;
        }
    }
}
