/*
 * Loads emoji categories from string-array resources, resolves each emoji to a drawable icon, and
 * keeps a shared most-recently-used list that feeds a recents grid in category slot 0. applyStyle
 * picks a style by name, and createStyle builds it and publishes it as the static instance at
 * once. createStyle then loads the style on a background thread, falls back to the previous or
 * default style if loading fails, and broadcasts an intent when done. Loading runs initEmojis,
 * loadEmojis and loadCategories, then fills the code/text maps and runs updateRecents. Progress
 * rises towards 99 during loading and reaches 100 in onUpdated. Subclasses change the arrays, key
 * prefix, icon lookup and skin-tone support through overridable hooks, while recents state is
 * static and shared by all styles.
 */
package app.emoji.grid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;

import app.resources.ObjectFileStore;
import app.resources.PrefUtils;

import app.rate.Constants;

import app.theme.ThemeManager;

import app.lookup.FacebookEmojiProvider;
import app.lookup.MessengerEmojiProvider;
import app.lookup.WhatsAppEmojiProvider;

import emoji.model.Emoji;
import emoji.model.EmojiGroup;
import emoji.model.IconSlot;

import app.log.DebugLog;

import app.ads.AdRemovalManager;

import com.fenvilin.keyboard.R;
import com.app.application.MainApp;
import com.ixlefen.setting.SettingsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/** The EmojiStyle class and its subclasses are responsible for loading emoji
 *  data and resolving emoji to icons.
 */

public class EmojiStyle {
    /**
     * Current style. createStyle sets it to the new style before loading, then the background
     * thread sets it again to whichever style ended up usable.
     */
    static EmojiStyle instance = null;
    private static final Object INSTANCE_LOCK = new Object();

    /**
     * Fallback style used when no other style has emoji, when a package lookup fails and when a
     * new style fails to load; recycle never clears its data.
     */
    private static final EmojiStyle defaultStyle = new SystemEmojiRenderer();

    /**
     * Hex codes of the tone modifiers, index-aligned with SKIN_TONE_STRINGS. The tone matching in
     * loadCategories starts at index 1, so entry 0 is never tested.
     */
    public static final String[] SKIN_TONE_CODES = new String[]{ "",
            "1f3fb", "1f3fc", "1f3fd", "1f3fe", "1f3ff"};

    /**
     * String form of each SKIN_TONE_CODES entry at the same index.
     */
    public static final String[] SKIN_TONE_STRINGS = new String[]{ "",
            "\uD83C\uDFFB", "\uD83C\uDFFC", "\uD83C\uDFFD",
            "\uD83C\uDFFE", "\uD83C\uDFFF"};

    // List of recently used emojis
    static List<String> recentsList = null;

    /**
     * Rank of each recent text, highest for the most recent. It is rebuilt from recentsList and
     * also serves as the lock for both recents structures.
     */
    static final Map<String, Integer> recentsRank
        = new HashMap<String, Integer>();

    /**
     * Notified when a style has finished loading or has fallen back to another style.
     */
    public interface StyleListener {
        // allows the listener to switch to the system emoji style if the custom
        // emoji doesn't load
        public void onFallback(EmojiStyle next);
        /**
         * Called from createStyle's loader thread after this style has loaded; when loading fails,
         * that thread calls onFallback instead.
         */
        public void onEmojiReady();
    }

    /**
     * Style backed by five resource arrays counted up from emoji_android_1. getIconName,
     * getHeaderName and loadCategories all rely on those arrays having consecutive ids.
     */
    public static class AndroidStyle extends EmojiStyle {

        public AndroidStyle(){
        }

        @Override
        protected boolean shouldReload(Context context){
            // Always reloading skips the stored version check, so the categories are rebuilt from
            // resources on every load.
            return true;
        }

        @Override
        public int getFirstArrayId(){
            return R.array.emoji_android_1;
        }

        @Override
        public int getCategoryCount(){
            return 5;
        }

        @Override
        public boolean hasSkinTones() {
            return true;
        }

        @Override
        public boolean isIconSame(Context context) {
            // Before API 19 this style counts as the same as the default, without the pixel
            // comparison the base class does.
            return Build.VERSION.SDK_INT < 19;
        }

        @Override
        public String getKeyPrefix(){
            return "emoji_a_";
        }

        @Override
        int getRecentArrayId() {
            return R.array.emoji_recent_list_android;
        }

        @Override
        protected String getIconName(int idx) {
            // The offset from the first array picks the name, so the first array is case 0; any
            // other offset, including the recents slot, gets the recents icon.
            switch (idx - getFirstArrayId()) {
                case 0:  return "emoji_icon_smiley_people";
                case 1:  return "emoji_icon_animals_nature";
                case 2:  return "emoji_icon_objects";
                case 3:  return "emoji_icon_places";
                case 4:  return "emoji_icon_symbols";
                default: return "emoji_icon_recents";
            }
        }

        @Override
        protected String getHeaderName(int idx) {
            switch (idx - getFirstArrayId()) {
                case 0:  return "emoji_header_people";
                case 1:  return "emoji_header_nature";
                case 2:  return "emoji_header_objects";
                case 3:  return "emoji_header_travel_places";
                case 4:  return "emoji_header_symbols";
                default: return "emoji_header_recents";
            }
        }

        @Override
        public Typeface getTypeface(Context context){
            return IndicatorHelper.loadEmojiTypeface(context);
        }

        @Override
        protected int getIconResId(Context sc, final String text, final String code){
            // A non-zero id lets every code pass the icon check in loadCategories, so no code is
            // dropped for lacking a drawable; 1 is stored as the icon id when useIcons is true.
            return 1;
        }
    }

    /**
     * Uses the base arrays and icon lookup but its own key prefix, so its saved version, cache and
     * recents are kept apart from the base style's. loadCategories still groups any tone variants
     * it finds, since it does not check hasSkinTones.
     */
    public static class BuiltinStyle extends EmojiStyle {
        @Override
        public String getKeyPrefix(){
            return "emoji_buildin_";
        }

        @Override
        public boolean hasSkinTones() {
            return false;
        }
    }

    /**
     * Reads the theme's key text color and passes its default color to onInit of the current
     * instance on a new thread. It returns quietly when the app context, theme or color is
     * missing, and the base onInit does nothing.
     */
    public static void refreshTones(Context context) {
        final Context appContext = context.getApplicationContext();
        if (appContext == null) {
            return;
        }

        final ThemeManager theme = Constants.themeManager;
        if (theme == null) {
            return;
        }

        final ColorStateList textColor = theme.getColorStateList("key_text_color");
        if (textColor == null) {
            return;
        }
        final int defaultColor = textColor.getDefaultColor();
        new Thread() {
            @Override
            public void run() {
                if (EmojiStyle.instance != null) {
                    EmojiStyle.instance.onInit(appContext, defaultColor);
                }
            }
        }.start();
    }

    /**
     * Keeps the current style when its name already matches, refreshing recents only if that style
     * has loaded; otherwise it creates the named style. A blank or unknown name is replaced by the
     * name saved in settings.
     */
    public static synchronized void applyStyle(final ThemeManager theme,
                                               String styleName) {
        final Context context = MainApp.getContext();

        if (TextUtils.isEmpty(styleName) ||
                !InstalledEmojiPack.isKnownPackage(styleName)) {
            styleName = SettingsHelper.getEmojiStyleKey(context);
        }

        // The previous style counts as the fallback only when it has emoji; otherwise the default
        // style does.
        EmojiStyle fallbackStyle = instance;
        if (fallbackStyle == null ||
                 fallbackStyle.getEmojiCount() <= 0) {
            fallbackStyle = defaultStyle;
        }

        if (fallbackStyle != null &&
                TextUtils.equals(fallbackStyle.getStyleName(), styleName)) {
            if (fallbackStyle.loaded) {
                fallbackStyle.updateRecents(context);
            }
        } else {
            createStyle(context, theme, styleName, fallbackStyle);
        }
    }

    /**
     * Returns null without changing anything when the theme has no context. A qualified name
     * selects a built-in style, three fixed package names select dedicated providers, and any
     * other name is treated as an installed emoji pack.
     */
    private static synchronized EmojiStyle createStyle(final Context context,
                    final ThemeManager theme, final String styleName,
                    final EmojiStyle passedFallback) {
        if (theme == null || !theme.hasContext()) {
            return null;
        }

        final ColorStateList textColor = theme.getColorStateList("key_text_color");
        // -1 is passed on as the color when the theme defines no key text color.
        final int defaultColor = textColor != null ?  textColor.getDefaultColor() : -1;
        // Read now so the default style can take the saved setting's name if the new style fails
        // and there is no other fallback.
        final String currentStyle = SettingsHelper.getCurrentEmojiStyle(context);
        EmojiStyle style = null;
        final EmojiStyle fbEmojiStyle = passedFallback;

        if (SettingsHelper.isQualifiedStyleName(context, styleName)) {
            final String builtinName =
                    SettingsHelper.stripPackagePrefix(styleName);

            // Stripped names are compared exactly; any other qualified name gets the shared
            // default style.
            if ("emojitype_android_".equals(builtinName)) {
                style = new AndroidStyle();
            } else if ("emojitype_n_".equals(builtinName)) {
                style = new BuiltinStyle();
            } else {
                style = defaultStyle;
            }
        } else {
            boolean error = false;
            if (!TextUtils.isEmpty(styleName)) {
                try {
                    switch (styleName) {
                        case "com.facebook.orca":
                            style = new MessengerEmojiProvider(context);
                            break;
                        case "com.facebook.katana":
                            style = new FacebookEmojiProvider(context);
                            break;
                        case "com.whatsapp":
                            style = new WhatsAppEmojiProvider(context);
                            break;
                        default: {
                            Object packLock = InstalledEmojiPack.sLock;
                            style = new InstalledEmojiPack(context, styleName);
                            break;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    error = true;
                }
            }

            // A NameNotFoundException from a provider constructor means the package is absent, so
            // the default style is used instead.
            if (error) {
                style = defaultStyle;
            }
        }

        // The new style becomes the instance before it has loaded, so callers may see it with
        // isReady false until the loader thread finishes.
        style.styleName = styleName;
        EmojiStyle.instance = style;

        final EmojiStyle fbStyle = fbEmojiStyle;
        final EmojiStyle newStyle = style;

        new Thread() {
            @Override
            public void run() {
                EmojiStyle styleToSend;
                // initEmojis returns false when recycle cut the load short or the load produced no
                // emoji.
                if (!newStyle.initEmojis(context, defaultColor)) {
                    DebugLog.warn("init " + styleName +
                            " error change to sys emojistyle");
                    // The listener is read before recycle because recycle sets it to null.
                    StyleListener listener = newStyle.listener;

                    newStyle.recycle();
                    // With no usable previous style, the default style is sent and given the
                    // current setting's name.
                    if (fbStyle == null || fbStyle == defaultStyle) {
                        defaultStyle.styleName = currentStyle;
                        styleToSend = defaultStyle;
                    }
                    else{
                        styleToSend = fbStyle;
                    }

                    if (listener != null) {
                        listener.onFallback(styleToSend);
                    }
                } else {
                    // The previous style is released only after the new one has loaded, so it
                    // stays usable meanwhile; the condition stops the new style from recycling
                    // itself.
                    if (fbStyle != null && fbStyle != newStyle) fbStyle.recycle();
                    styleToSend = newStyle;
                    StyleListener listener = newStyle.listener;
                    if (listener != null) {
                        listener.onEmojiReady();
                    }
                }

                // The default style is always loaded too, since it is the fallback and
                // isEmojiLoaded reads its map; initEmojis returns at once when it has already
                // loaded.
                defaultStyle.initEmojis(context, defaultColor);
                // instance ends as the same style that was sent to the listener.
                instance = styleToSend;
                // Views that draw emoji of the style (the IM bubble panel) redraw on this.
                context.sendBroadcast(new Intent("com.lantavel.emoji_change_action"));
            }
        }.start();
        return style;
    }

    public String getStyleName(){
        return styleName;
    }

    public EmojiStyle(){
    }

    /**
     * The loaded check outside the lock is a fast path. Inside the lock, loadEmojis returns early
     * once categories exist, so a second caller waiting on the lock does not load twice.
     */
    protected boolean initEmojis(Context context, int defaultColor) {
        if (loaded) {
            return true;
        }

        synchronized (mLock) {
            loaded = loadEmojis(context, defaultColor);
            return loaded;
        }
    }

    protected void onInit(Context context, int defaultColor){

    }

    /**
     * A style reloads when its getVersion differs from the version onUpdated saved under its key
     * prefix. With no saved value the stored version reads as 0, so the base version 1 reloads the
     * first time.
     */
    protected boolean shouldReload(Context context){
        return getVersion() != PrefUtils.getIntPref(
                getKeyPrefix() + "KEY_LAST_EMOJISTYLE_VERSION", 0);
    }

    /**
     * True only after onUpdated or recycle set progress to exactly maxProgress, because loading
     * itself stops at progressScale.
     */
    public boolean isReady() {
        return progress == maxProgress;
    }

    /**
     * Compares the center pixel of the default style's icon file with this style's icon resource
     * for the emoji with code 263a. A missing slot, path or icon id, a failed decode or an
     * exception all give false.
     */
    public boolean isIconSame(Context context){
        if (defaultStyle == null) return false;
        Bitmap def;
        Bitmap thiz;
        Emoji placeE = new Emoji("\u263a", "263a");
        IconSlot mainIconSlotDef = defaultStyle.getIconSlot(context, placeE);
        IconSlot mainIconSlot = getIconSlot(context, placeE);

        if (mainIconSlotDef == null || mainIconSlot == null) return false;
        if (!TextUtils.isEmpty(mainIconSlotDef.iconPath) &&
                mainIconSlot.tmp_icon_id != 0) {
            try {
                def = BitmapFactory.decodeFile(mainIconSlotDef.iconPath);
                thiz = BitmapFactory.decodeResource(context.getResources(),
                        mainIconSlot.tmp_icon_id);
                if (def != null && thiz != null) {
                    return def.getPixel(def.getWidth()/2, def.getHeight()/2) ==
                            thiz.getPixel(thiz.getWidth()/2, thiz.getHeight()/2);
                }
            } catch(Exception e){
                return false;
            }
        }

        return false;
    }

    public float getScale(){
        return 1f;
    }

    public Context wrapContext(Context res) {
        return res;
    }

    public Typeface getTypeface(Context context){
        return null;
    }

    /**
     * Index 0 holds the recents group once updateRecents has run; loaded categories start at index
     * 1.
     */
    public ArrayList<EmojiGroup> getCategories() {
        return categories;
    }

    /**
     * loadCategories reads getCategoryCount arrays, with ids counting up from this one.
     */
    public int getFirstArrayId(){
        return R.array.emoji_full_1_smiley_people;
    }

    public int getCategoryCount(){
        return 8;
    }

    public boolean hasSkinTones() {
        return false;
    }

    /**
     * When false, loadCategories stores 0 as every icon id, so getIconSlot resolves icons later on
     * demand.
     */
    public boolean useIcons() {
        return true;
    }

    public String getKeyPrefix(){
        return "def_";
    }

    /**
     * Prefix that lookup puts before the code when it forms drawable names.
     */
    public String getUniPrefix() {
        return "uni_";
    }

    int getRecentArrayId() {
        return R.array.emoji_recent_list;
    }

    /**
     * When true, loadEmojis reads and writes the full category list through ObjectFileStore under
     * getFullListKey.
     */
    protected boolean useCache() {
        return false;
    }

    public int getMaxProgress() {
        return 100;
    }

    /**
     * Keys built from getKeyPrefix keep each style's saved objects and preferences apart; for
     * example, the base style gets def_recently.
     */
    public final String getRecentKey(){
        return getKeyPrefix() + "recently";
    }

    public final String getFullListKey(){
        return getKeyPrefix() + "full_list";
    }

    public final String getCurrentCategoryKey(){
        return getKeyPrefix() + "current_category";
    }

    /**
     * With the base prefix and id 3 this gives def_current_page_in_3.
     */
    public final String getCurrentPageKey(int id){
        return getKeyPrefix() + "current_page_in_" + id;
    }

    /**
     * shouldReload compares this with the saved version, so raising it forces a reload.
     */
    protected int getVersion(){
        return 1;
    }

    /**
     * Base emoji plus all their tone variants, counted in loadEmojis; applyStyle treats zero as an
     * unusable fallback.
     */
    int emojiCount = 0;
    /**
     * -1 never matches a real orientation, so the first updateRecents always builds the recents
     * group.
     */
    private int lastOrientation = -1;
    EmojiGroup recentCategory = null;

    /**
     * Resolves the icon id on first use and caches it on the Emoji. The returned slot is this
     * style's single reusableResult, so a caller must read it before the next call on the same
     * style.
     */
    public IconSlot getIconSlot(Context context, Emoji e) {
        if (e.tmp_icon_id == 0) {
            e.tmp_icon_id = getIconResId(context, e.text, e.code);
        }

        reusableResult.reset();
        reusableResult.tmp_icon_id = e.tmp_icon_id;
        return reusableResult;
    }

    protected final IconSlot reusableResult = new IconSlot();

    /**
     * Null until loadEmojis fills it. Slot 0 is reserved for the recents group, and recycle
     * empties the list.
     */
    protected ArrayList<EmojiGroup> categories;
    protected final int maxProgress = 100;
    /**
     * Loading runs progress up to 99, one short of maxProgress, so isReady stays false until
     * onUpdated sets it to 100.
     */
    protected int progressScale = maxProgress - 1;
    protected float progress = 0;
    protected StyleListener listener;
    /**
     * Guards the load in initEmojis and the clearing in recycle.
     */
    protected final Object mLock = new Object();
    String styleName = null;

    /**
     * Set from the result of loadEmojis; applyStyle refreshes recents only when this is true.
     */
    boolean loaded = false;
    /**
     * Set by recycle. loadCategories checks it before each element and stops early.
     */
    protected boolean recycled = false;

    /**
     * Maps emoji text to hex code, tone variants included. Every access synchronizes on the map
     * itself, because the loader thread writes it while other threads read it.
     */
    final Map<String, String> textToCode = new HashMap<String, String>();
    protected boolean fromCache = false;

    /**
     * Maps hex code to text; updateRecents uses it to replace recents cells whose code this style
     * lacks.
     */
    final Map<String, String> codeToText = new HashMap<String, String>();

    /**
     * Rebuilds recents only when the orientation has changed or no group exists yet, since the
     * grid size comes from emoji_row_max_count. It needs categories to exist, because the result
     * goes into slot 0.
     */
    private void updateRecents(Context context){
        int currentOrientation =
                context.getResources().getConfiguration().orientation;

        if (currentOrientation == lastOrientation && recentCategory != null)
            return;

        lastOrientation = currentOrientation;
        // Also ensures recentsList has been loaded from storage, so it is not null below.
        Map<String, Integer> rrank = getRecentsRank(context);
        List<String> rlist = recentsList;
        int max_row = context.getResources().getInteger(
                R.integer.emoji_row_max_count);

        synchronized (rrank) {
            // Seven columns per row; for example, 4 rows give 28 cells.
            int maxC = 7 * max_row;
            recentCategory = (EmojiGroup) ObjectFileStore.readObject(getRecentKey(), context);
            // With nothing saved, the grid is seeded from the recent resource array, which must
            // hold at least maxC entries.
            if (recentCategory == null || recentCategory.list == null){
                String[] emojis =
                        context.getResources().getStringArray(getRecentArrayId());

                ArrayList<Emoji> list = new ArrayList<>();
                for (int i = 0; i< maxC; i ++){
                    String code = emojis[i];
                    list.add(new Emoji(hexToString(code), code));
                }

                recentCategory = new EmojiGroup(list);
            }

            ArrayList<Emoji> recents = new ArrayList<Emoji>();
            Set<String> found = new HashSet<String>();
            // Keeps only texts this style knows, in most-recent-first order, each text at most
            // once.
            for (String text : rlist) {
                String code;
                synchronized (textToCode) {
                    code = textToCode.get(text);
                    if (code == null) {
                        continue;
                    }
                    if (found.contains(text)) {
                        continue;
                    }

                    recents.add(new Emoji(text, code));
                    found.add(text);
                }
            }

            // Found texts are removed from their old cells and put in front, so they move instead
            // of appearing twice.
            for (int i = recentCategory.list.size() - 1; i >= 0; i--) {
                if (found.contains(recentCategory.list.get(i).text)) {
                    recentCategory.list.remove(i);
                }
            }
            recentCategory.list.addAll(0, recents);

            // Copying the sublist gives an independent list of exactly maxC cells.
            if (recentCategory.list.size() > maxC) {
                recentCategory.list = new ArrayList<>(recentCategory.list.subList(0, maxC));
            }

            // Clear stored icon ids so getIconSlot looks them up again for this style.
            for (Emoji emoji : recentCategory.list) {
                emoji.tmp_icon_id = 0;
            }
            recentCategory.tabIconName = "emoji_icon_recents";
            recentCategory.headerName = "emoji_header_recents";

            for (int i = 0; i < recentCategory.list.size(); i++){
                Emoji t = recentCategory.list.get(i);
                String tc = t.code;
                // A cell whose code this style lacks takes the text and code of a random emoji
                // from a loaded category; if no emoji can be picked, the cell stays as it is.
                if (!codeToText.containsKey(tc)){
                    Emoji next = getRandomEmoji();
                    if (next != null) {
                        t.code = next.code;
                        t.text = next.text;
                    }
                }
            }

            // A short grid is topped up with random emoji. Each null pick skips a cell, so the
            // grid can end up below maxC.
            for (int x = recentCategory.list.size(); x < maxC; x++) {
                Emoji next = getRandomEmoji();
                if (next != null) {
                    recentCategory.list.add(next);
                }
            }

        }

        // Slot 0 was reserved as null by loadEmojis and now gets the recents group.
        categories.set(0, recentCategory);
    }

    /**
     * Picks a category from index 1 up, skipping the recents slot, then a random element in it;
     * for example, with 9 groups nextInt(8)+1 gives 1 to 8. Returns null with no categories, with
     * only slot 0, or when the picked category is empty. Otherwise it returns the element held by
     * the list itself, not a new Emoji.
     */
    private Emoji getRandomEmoji(){
        ArrayList<EmojiGroup> categories = this.categories;
        if (categories == null) {
            return null;
        }

        final int total = categories.size();
        final int low = 1;
        if (total <= low) {
            return null;
        }

        Random r = new Random();
        int category = r.nextInt(total - 1) + low;

        if (categories.get(category).list.size() <= 0) {
            return null;
        }
        int pos = r.nextInt(categories.get(category).list.size());
        return categories.get(category).list.get(pos);
    }

    /**
     * Marks loading complete and saves the version, so the base shouldReload returns false next
     * time.
     */
    protected void onUpdated(Context context) {
        progress = maxProgress;
        PrefUtils.setIntPref(getKeyPrefix() + "KEY_LAST_EMOJISTYLE_VERSION", getVersion());
    }

    /**
     * Pads every category with blank cells so it fills whole rows; unless ads are
     * removed, the first category also gets two blank cells at the start of its
     * first two rows.
     */
    public final void align(int columns) {
        ArrayList<EmojiGroup> categories = this.categories;
        if (categories == null) {
            return;
        }
        Emoji blank = new Emoji("", null);
        // Index 0 is the recents group and is never padded.
        for (int i = 1; i < categories.size(); i++) {
            List<Emoji> list = categories.get(i).list;
            // Blanks equal to the new blank are removed first, so padding starts from the list's
            // real size.
            while (list.remove(blank)) {}
            boolean adRemoved = AdRemovalManager.INSTANCE.isAdFree();
            int j = 0;
            // The four blanks take positions 0, 1, columns and columns+1, the first two cells of
            // the first two rows. For example, with 8 columns and 21 emoji the list grows to 25,
            // then 7 more blanks bring it to 32.
            if (!adRemoved && i == 1) {
                List<Emoji> firstList = categories.get(1).list;
                if (firstList != null && firstList.size() >= columns * 2) {
                    firstList.add(0, blank);
                    firstList.add(1, blank);
                    firstList.add(columns, blank);
                    firstList.add(columns + 1, blank);
                }
            }
            int padding = list.size() % columns;
            if (padding != 0) {
                padding = columns - padding;
            }
            for (; j < padding; j++) {
                list.add(blank);
            }
        }
    }

    public int getEmojiCount() {
        return emojiCount;
    }

    public int getProgressValue() {
        return (int) progress;
    }

    protected String getIconName(int idx) {
        return getIconNameForArray(idx);
    }

    protected String getHeaderName(int idx) {
        return getHeaderNameForArray(idx);
    }

    private void loadCategories(Context context, int first,
                                 int count, String toneSuffix) {
        // Each array gets an integer share of progressScale, for example 99 / 8 = 12, so progress
        // ends a little below 99; each element adds that share divided by the array's length.
        int each = progressScale / count;
        EmojiGroup lastEmoji = null;

        for (int i = 0; i < count; i++) {
            int id = i + first;

            // Array ids are taken as consecutive from first.
            String[] emohax = context.getResources().getStringArray(id);
            ArrayList<Emoji> Clist = new ArrayList<Emoji>(emohax.length);
            Emoji lastParent = null;
            int toneCount = 0;
            for (int j = 0; j < emohax.length; j++){
                if (recycled) {
                    return;
                }
                float added = (1f / (emohax.length * 1f)) * (each * 1f);
                progress += added;
                final String code = emohax[j];
                final String text = hexToString(code);
                final int icon = getIconResId(context, text, code);
                // Codes without a drawable are skipped entirely.
                if (icon == 0){
                    continue;
                }

                String matchingTone = null;
                // A tone variant must follow its base emoji. Its code starts with the base's first
                // element code, and a tone code begins one character after that, past the
                // separator. For example, with a first element code of 1f44d, the tone is looked
                // for from index 6.
                if (lastParent != null) {
                    String cp1 = lastParent.getFirstElementCode();
                    if (code.length() > 4) {
                        if (code.startsWith(cp1)) {
                            for (int x = 1; x < SKIN_TONE_CODES.length; x++) {
                                String test = SKIN_TONE_CODES[x];
                                if (code.startsWith(test,
                                        cp1.length() + 1)) {
                                    matchingTone = test;
                                    // toneCount counts bases that have tones, once each, because
                                    // it is raised only for a base's first variant.
                                    if (!lastParent.hasSkin()){
                                        toneCount++;
                                    }
                                    Emoji emoji = new Emoji(text, code);
                                    if (useIcons()) {
                                        emoji.tmp_icon_id = icon;
                                    } else {
                                        emoji.tmp_icon_id = 0;
                                    }
                                    emoji.code = code;
                                    lastParent.addSkin(emoji);
                                    // The variant matching the saved tone suffix becomes the
                                    // base's current tone.
                                    if (TextUtils.equals(toneSuffix, test)){
                                        lastParent.curTone = emoji;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

                // Anything not matched as a tone variant becomes a new base emoji and the parent
                // for the variants that follow.
                if (matchingTone == null) {
                    Emoji emoji = new Emoji(text, code);
                    // firstZwjJoin is the index of the first 200d in the code, or of fe0f if that
                    // comes earlier. With no 200d it stays -1, since no index is below -1.
                    int zi = code.indexOf("200d");
                    emoji.firstZwjJoin = zi;
                    zi = code.indexOf("fe0f");
                    if (zi > 0 && zi < emoji.firstZwjJoin) {
                        emoji.firstZwjJoin = zi;
                    }
                    Clist.add(emoji);
                    if (useIcons()) {
                        emoji.tmp_icon_id = icon;
                    } else {
                        emoji.tmp_icon_id = 0;
                    }
                    lastParent = emoji;
                }
            }

            if (Clist.size() > 0) {
                // An array with fewer than 40 emoji is merged into the group made for the previous
                // array and supplies its second header. lastEmoji is then cleared, so at most two
                // arrays share a group.
                if (lastEmoji != null && Clist.size() < 40){
                    lastEmoji.list.addAll(Clist);
                    lastEmoji.headerSecondName = getHeaderName(id);
                    lastEmoji.toneCount += toneCount;
                    lastEmoji = null;
                } else {
                    // A null slot is appended and then set, which places the group at the next
                    // index after the recents slot.
                    categories.add(null);
                    int cid = categories.size() - 1;
                    lastEmoji = new EmojiGroup(Clist);
                    lastEmoji.toneCount = toneCount;
                    lastEmoji.tabIconName = getIconName(id);
                    lastEmoji.headerName = getHeaderName(id);
                    categories.set(cid, lastEmoji);
                }
            }
        }
    }

    protected String lookup(String code) {
        return getUniPrefix() + code;
    }

    protected int getIconResId(Context context, String text, String code) {
        if (code == null) return 0;
        // Commas become underscores, so 263a,fe0f looks up the drawable uni_263a_fe0f; 0 means no
        // icon.
        String iconName = lookup(code.replace(',', '_'));
        if (TextUtils.isEmpty(iconName)) {
            return 0;
        }
        return PrefUtils.getIdentifier2(context, iconName, "drawable");
    }

    /**
     * Returns true only when at least one emoji was counted. A cached list with one entry or fewer
     * is treated as missing and rebuilt from resources. After building or reading the categories,
     * it refills both code maps, refreshes recents and marks loading done.
     */
    protected final boolean loadEmojis(Context context, int defaultColor) {

        // Saved tone suffix, which loadCategories uses to pick each base's current tone.
        String toneSuffix = PrefUtils.
                getStringPref("KEY_EMOJI_TONE_SUFFIX", "");

        // A second call returns the earlier result without loading again.
        if (categories != null){
            return emojiCount > 0;
        }

        if (!shouldReload(context)){
            if (useCache()) {
                Object result = ObjectFileStore.
                        readObject(getFullListKey(), context);
                if (result != null && (result instanceof ArrayList)){
                    categories = (ArrayList<EmojiGroup>) result;
                }
                if (categories != null && categories.size() <= 1) {
                    fromCache = true;
                    categories = null;
                }
            }
        } else {
            fromCache = true;
        }

        if (categories == null) {
            fromCache = true;
            categories = new ArrayList<>();
            // Slot 0 is reserved for the recents group that updateRecents sets.
            categories.add(null);

            loadCategories(context, getFirstArrayId(), getCategoryCount(),
                    toneSuffix);
            // A recycle during loading stops here, before the partial list is cached.
            if (recycled) {
                return false;
            }

            if (useCache()) {
                ObjectFileStore.writeObject(getFullListKey(), context, categories);
            }
        }

        progress = progressScale;
        // The maps and the count are rebuilt from the categories, whether they were loaded or read
        // from cache.
        codeToText.clear();
        emojiCount = 0;

        // Starts at 1 to skip the recents slot.
        for (int i = 1; i < categories.size(); i++){
            EmojiGroup list = categories.get(i);
            if (list.list == null) continue;

            for (int j = 0; j < list.list.size(); j++){
                emojiCount++;
                Emoji emoji = list.list.get(j);

                if (emoji == null) continue;
                codeToText.put(emoji.code, emoji.text);
                synchronized (textToCode) {
                    textToCode.put(emoji.text, emoji.code);
                }
                if (emoji.hasSkin()){
                    for (int s = 0; s < emoji.tone_list.size(); s++){
                        emojiCount++;
                        Emoji subEmoji = emoji.tone_list.get(s);

                        if (subEmoji == null) continue;
                        codeToText.put(subEmoji.code, subEmoji.text);
                        synchronized (textToCode) {
                            textToCode.put(subEmoji.text, subEmoji.code);
                        }
                    }
                }
            }
        }

        // An empty style returns false without touching recents or progress, which makes
        // createStyle fall back.
        if (emojiCount <= 0) {
            return false;
        }
        updateRecents(context);
        onUpdated(context);
        return true;
    }

    /**
     * May return a style that is still loading; check isReady.
     */
    public static EmojiStyle getInstance() {
        return instance;
    }

    /**
     * The default style keeps its data and only drops its listener, since it remains the fallback.
     * Any other style is marked recycled, which stops loadCategories, has its categories and
     * codeToText cleared, and gets maxProgress so isReady returns true.
     */
    protected void recycle() {
        if (defaultStyle == this) {
            synchronized (mLock) {
                this.listener = null;
            }
            return;
        }

        recycled = true;
        progress = maxProgress;
        synchronized (mLock) {
            if (categories != null){
                categories.clear();
            }
            this.listener = null;
        }
        codeToText.clear();
    }

    /**
     * A listener set here is called from createStyle's loader thread and is dropped by recycle.
     */
    public void setListener(StyleListener listener) {
        this.listener = listener;
    }

    /** Code of the emoji drawn by text in this style, or null when text is not one of its emoji. */
    public String findEmojiKey(String text) {
        synchronized (textToCode) {
            return textToCode.get(text);
        }
    }

    /**
     * Checks the default style only: until it is ready every text counts as loaded, and after that
     * only texts in its map do.
     */
    public static boolean isEmojiLoaded(String text){
        EmojiStyle fallbackStyle = defaultStyle;
        if (fallbackStyle == null){
            return true;
        }

        if (!fallbackStyle.isReady()) {
            return true;
        }
        synchronized (fallbackStyle.textToCode) {
            return fallbackStyle.textToCode.containsKey(text);
        }
    }

    /**
     * Builds the string from whole code points, so supplementary ones become surrogate pairs.
     */
    public static String codePointsToString(int... codepoints) {
        return new String(codepoints, 0, codepoints.length);
    }

    /**
     * Parses comma-separated hex code points into a string; for example, 263a gives one code point
     * and 263a,fe0f gives two. Non-hex input throws NumberFormatException.
     */
    public static String hexToString(String txt) {
        final int comma = txt.indexOf(',');
        final StringBuilder b = new StringBuilder();
        if (-1 == comma) {
            b.appendCodePoint(Integer.parseInt(txt, 16));
        } else {
            int offset = 0;
            int offset2 = 0;
            // offset2 becomes -1 at the last element, which is then read to the end of the string,
            // and the loop ends.
            while (offset2 != -1) {
                offset2 = txt.indexOf(',', offset);
                b.appendCodePoint(Integer.parseInt(txt.substring(offset,
                        offset2 == -1 ? txt.length() : offset2), 16));
                offset = offset2 + 1;
            }
        }
        return b.toString();
    }

    /**
     * A null context returns the map as it is. Otherwise the first call reads recentsList from
     * storage, or starts an empty one, and builds the ranks; once ranks exist they are returned
     * without another read.
     */
    public static Map<String, Integer> getRecentsRank(Context context) {
        if (context == null) return recentsRank;
        synchronized (recentsRank) {
            if (recentsRank.size() > 0) {
                return recentsRank;
            }

            if (recentsList == null){
                recentsList = (List<String>) ObjectFileStore.
                        readObject("emoji_recents", context);
            }

            if (recentsList == null) {
                recentsList = new LinkedList<String>();
                return recentsRank;
            } else {
                rebuildRecents();
            }
        }
        return recentsRank;
    }

    /**
     * Ranks run from the list size for the first entry down to 1 for the last; for example, three
     * entries get 3, 2 and 1. Null entries get no rank, and both callers hold the recentsRank
     * lock.
     */
    static void rebuildRecents(){
        if (recentsList == null) return;

        recentsRank.clear();
        int sz = recentsList.size();
        for (int i = 0; i < recentsList.size(); i++){
            String emo = recentsList.get(i);
            if (emo != null) {
                recentsRank.put(emo, sz - i);
            }
        }
    }

    /**
     * Moves text to the front of this style's recents grid and of the shared list. A missing code
     * is looked up from the text; when neither is known, only the shared list changes.
     */
    public void recordUsage(Context context, String text, String code){
        if (context == null) return;
        if (text == null) return;
        if (code == null) {
            synchronized (textToCode) {
                code = textToCode.get(text);
            }
        }

        EmojiGroup recentCategory = this.recentCategory;
        if (recentCategory != null && code != null) {
            synchronized (recentsRank) {
                Emoji emoji = null;
                for (int i = 0; i < recentCategory.list.size(); i++) {
                    if (TextUtils.equals(recentCategory.list.get(i).text, text)) {
                        emoji = recentCategory.list.remove(i);
                        break;
                    }
                }
                // If the emoji is not in the grid, the last cell is replaced by it.
                if (emoji == null) {
                    recentCategory.list.remove(recentCategory.list.size() - 1);
                    emoji = new Emoji(text, code);
                }
                emoji.text = text;
                emoji.code = code;
                // The icon id is cleared so getIconSlot resolves it for the current style.
                emoji.tmp_icon_id = 0;

                recentCategory.list.add(0, emoji);
            }
        }
        addRecent(context, text);
    }

    /**
     * Keeps the list most-recent-first with no duplicates, so an existing entry moves to the
     * front. At 60 or more entries the list is cut to its first 60, and then the ranks are
     * rebuilt.
     */
    public static void addRecent(Context context, String text) {
        getRecentsRank(context);
        synchronized (recentsRank) {
            int idx = recentsList.indexOf(text);
            if (idx != -1) {
                recentsList.remove(idx);
            }
            recentsList.add(0, text);
            final int clip = 60;
            if (recentsList.size() >= clip) {
                recentsList = new LinkedList<>(recentsList.subList(0, clip));
            }
            rebuildRecents();
        }
    }

    /**
     * Saves this style's recents grid under its own key and the shared list under a fixed key.
     */
    public void saveRecents(Context context) {
        ObjectFileStore.writeObject(getRecentKey(), context, recentCategory);
        saveRecentList(context);
    }

    public static void saveRecentList(Context context) {
        synchronized (recentsRank) {
            ObjectFileStore.writeObject("emoji_recents", context, recentsList);
        }
    }

    /**
     * Maps a base array id to its tab icon name; any other id, including the recents slot, gets
     * the recents icon.
     */
    protected static String getIconNameForArray(int array) {
        if (array == R.array.emoji_full_1_smiley_people) {
            return "emoji_icon_smiley_people";
        } else if (array == R.array.emoji_full_2_animals_nature) {
            return "emoji_icon_animals_nature";
        } else if (array == R.array.emoji_full_3_food_drink) {
            return "emoji_icon_food_drink";
        } else if (array == R.array.emoji_full_4_activity) {
            return "emoji_icon_activity";
        } else if (array == R.array.emoji_full_5_place) {
            return "emoji_icon_places";
        } else if (array == R.array.emoji_full_6_objects) {
            return "emoji_icon_objects";
        } else if (array == R.array.emoji_full_7_symbols) {
            return "emoji_icon_symbols";
        } else if (array == R.array.emoji_full_8_flags) {
            return "emoji_icon_flags";
        }

        return "emoji_icon_recents";
    }

    /**
     * Header-name counterpart of getIconNameForArray, with the same recents fallback.
     */
    protected static String getHeaderNameForArray(int array) {
        if (array == R.array.emoji_full_1_smiley_people) {
            return "emoji_header_people";
        } else if (array == R.array.emoji_full_2_animals_nature) {
            return "emoji_header_nature";
        } else if (array == R.array.emoji_full_3_food_drink) {
            return "emoji_header_food_drink";
        } else if (array == R.array.emoji_full_4_activity) {
            return "emoji_header_activity";
        } else if (array == R.array.emoji_full_5_place) {
            return "emoji_header_travel_places";
        } else if (array == R.array.emoji_full_6_objects) {
            return "emoji_header_objects";
        } else if (array == R.array.emoji_full_7_symbols) {
            return "emoji_header_symbols";
        } else if (array == R.array.emoji_full_8_flags) {
            return "emoji_header_flags";
        }

        return "emoji_header_recents";
    }




}
