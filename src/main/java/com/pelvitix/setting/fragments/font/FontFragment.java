/*
 * Runs the font tab: a header row that opens a dialog of stylized-alphabet choices, followed by
 * font items that FontListLoader delivers and that are posted to the adapter through handler.
 * onResume builds the preview string from the enabled input subtypes. onImageReady draws each
 * item's preview with that string into a bitmap, and caches it as a PNG under the files directory
 * when the font comes from a path. The cool-font dialog saves its choice in an int preference,
 * using a separate key while the current subtype locale is Chinese, and stores the row minus one
 * so that -1 means the plain sample.
 */
package com.pelvitix.setting.fragments.font;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.ImageView;

import app.rate.Constants;
import app.resources.PrefUtils;

import com.android.inputmethod.latin.utils.LocaleUtils;
import com.android.inputmethod.latin.utils.SubtypeUtils;
import app.ime.InputMethodUtils;
import com.fenvilin.keyboard.R;
import com.fenvilin.keyboard.TextAlignments;
import com.ixlefen.setting.SettingsHelper;
import com.pelvitix.setting.PackageCallback;
import com.pelvitix.setting.SettingItem;
import com.pelvitix.setting.fragments.template.ItemViewHolder;
import com.pelvitix.setting.fragments.template.PluginItem;
import com.pelvitix.setting.fragments.template.PlusFragment;
import com.pelvitix.setting.fragments.template.PlusViewHolder;
import com.umeng.analytics.MobclickAgent;
import analytics.EventTracker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class FontFragment extends PlusFragment<FontItem> implements FontListLoader.FontsLoadedListener {
    FontListLoader fontLoader;
    /**
     * Shared by every preview draw; drawPreview locks on it because it sets the typeface on each
     * call.
     */
    final TextPaint previewPaint = new TextPaint();
    /**
     * Rebuilt in onResume; its hashCode is also part of each preview cache file name.
     */
    String previewText = "";
    /**
     * Layout width of previews in pixels, half of PrefUtils.getShortSide(context); set in
     * onCreate.
     */
    int previewWidth = 0;
    /**
     * True when the current input subtype locale equals Locale.CHINA, and it picks the preference
     * key and list the cool-font dialog uses; left unchanged when no current subtype is reported.
     */
    boolean chineseInput = false;

    @Override
    protected Class<FontItem> getItemClass() {
        return FontItem.class;
    }

    @Override
    public String getName() {
        return "font";
    }

    @Override
    public String getDefaultValue() {
        return "";
    }

    @Override
    public int getPrimaryColorRes() {
        return R.color.font_primary_color;
    }

    @Override
    public int getSecondaryColorRes() {
        return R.color.font_primary_color_dark;
    }

    /**
     * Colour and anti-aliasing are set here, while the text size needs resources and waits for
     * onCreate.
     */
    public FontFragment() {
        this.pendingFlag = true;
        previewPaint.setAntiAlias(true);
        previewPaint.setColor(Color.BLACK);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            EventTracker.onEvent(getContext(), "app_store_font");
        }
    }

    @Override
    public int getTabIndex() {
        return 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // Without a context nothing is set up and fontLoader stays null, which onDestroy checks
        // for.
        if (context == null) {
            return;
        }
        previewPaint.setTextSize(getContext().getResources().getDimension(R.dimen.font_preview));
        previewWidth = PrefUtils.getShortSide(context) / 2;
        fontLoader = new FontListLoader(context, this);
    }

    @Override
    protected int getMaxVisibleItems() {
        return 1;
    }

    @Override
    protected String getKey() {
        return "KEY_TYPE_FACE";
    }

    @Override
    protected String getArrayResName() {
        return null;
    }

    @Override
    protected String getSettingPrefix() {
        return null;
    }

    @Override
    protected String[] getSettingNames() {
        return null;
    }

    @Override
    protected int getAdItemPadding() {
        return getActivity().getResources().getDimensionPixelOffset(R.dimen.ad_item_2_padding);
    }

    @Override
    public void onPackagesLoaded(List<PackageCallback.PackageEntry> packages, boolean hasNew) {
    }

    @Override
    public void onFontsLoaded(final List<FontItem> fonts) {
        // The adapter is updated from a Runnable posted to handler rather than on the calling
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateAdapter(fonts);
            }
        });
    }

    @Override
    public int getSpanSize() {
        return 1;
    }

    @Override
    public void onDestroy() {
        if (fontLoader != null) {
            fontLoader.recycle();
        }
        super.onDestroy();
    }

    @Override
    protected boolean isValidPackage(String packageName) {
        return true;
    }

    @Override
    protected boolean hasHeader() {
        return true;
    }

    @Override
    protected void loadInstalledItems() {
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodSubtype currentSubtype = imm.getCurrentInputMethodSubtype();
        if (currentSubtype != null) {
            Locale locale = LocaleUtils.constructLocaleFromString(currentSubtype.getLocale());
            chineseInput = locale.equals(Locale.CHINA);
        }
        InputMethodInfo imi = InputMethodUtils.findInputMethodInfo(context, context.getPackageName());
        if (null != imi) {
            previewText = "";
            List<InputMethodSubtype> subTypeList = imm.getEnabledInputMethodSubtypeList(imi, true);
            // i starts at -1 so the current subtype is taken first, then each enabled subtype of
            // this input method, skipping any that share the current subtype's locale so it is not
            // listed twice.
            for (int i = -1, remain = 2; i < subTypeList.size(); i++) {
                InputMethodSubtype subType = null;
                if (i >= 0) {
                    subType = subTypeList.get(i);
                    if (currentSubtype != null && TextUtils.equals(currentSubtype.getLocale(), subType.getLocale())) {
                        continue;
                    }
                } else {
                    subType = currentSubtype;
                }
                // English subtypes add no label, since "Keyboard" is appended after the loop.
                // remain starts at 2, so a third non-English label ends the loop: a current fr_FR
                // subtype with enabled de_DE and es_ES yields labels for fr_FR and de_DE, then
                // Keyboard.
                if (subType != null && !subType.getLocale().startsWith("en")) {
                    // 最多只展示3种语言
                    if (--remain < 0) {
                        break;
                    }
                    previewText += SubtypeUtils.getSubtypeLabel(subType) + "\n";
                }
            }

            // 添加英语的展示
            previewText += "Keyboard";
        } else {
            // When this package is not found as an input method, the keyboard name string is used
            // instead of subtype labels.
            previewText = context.getString(R.string.kb_name);
        }
        // The digits line ends the preview in both branches.
        previewText += "\n0123456789";
    }

    @Override
    protected int findPackageIndex(String packageName) {
        if (TextUtils.equals(packageName, getContext().getPackageName())) {
            return -1;
        }
        return 0;
    }

    @Override
    public LinkedList<FontItem> loadItemsFromPackage(Context context, Context pkgContext, int pluginType) {
        return null;
    }

    @Override
    public PlusViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // View types 1 and 2 keep the parent's holders; every other type gets a FontItemHolder,
        // with the header layout when hasHeader is true and the type is TYPE_HEADER.
        if (viewType == 1 || viewType == 2) {
            return super.createViewHolder(parent, viewType);
        }
        int resId = R.layout.settings_font_item;
        if (hasHeader() && viewType == PluginItem.TYPE_HEADER) {
            resId = R.layout.settings_font_header;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
        return new FontItemHolder(this, viewType, view);
    }

    @Override
    public void onImageReady(SettingItem settingItem) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        ImageView imageView = settingItem.icon;
        // The holder sets the view's tag to this SettingItem when it requests a preview; if the
        // view has since been rebound to another tag, the result is dropped.
        if (imageView.getTag() != settingItem) {
            return;
        }
        FontPreviewRequest loader = settingItem.tag instanceof FontPreviewRequest ? (FontPreviewRequest) settingItem.tag : null;
        if (loader == null) {
            return;
        }
        Context pkgContext = settingItem.context;
        String text = previewText;
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(loader.fontPath)) {
            // The cache name joins the preview text's hashCode and the asset fingerprint with a
            // dash, so a change to either the text or the font file leads to a new file rather
            // than an old image.
            long fingerprint = SettingsHelper.getAssetFingerprint(pkgContext, loader.fontPath);
            String cacheFolder = context.getFilesDir() + File.separator + "fonts_preview_cache" + File.separator;
            File folder = new File(cacheFolder);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            String cachePath = cacheFolder + text.hashCode() + "-" + fingerprint;
            File cache = new File(cachePath);
            // A missing cache file loads the typeface from the path, draws, and writes the PNG; an
            // existing file is decoded, and a decode failure or out-of-memory leaves bitmap null.
            if (!cache.exists()) {
                Typeface typeface = SettingsHelper.loadTypeface(pkgContext, loader.fontPath);
                bitmap = drawPreview(typeface, cachePath, text);
            } else {
                // get from cache
                try {
                    bitmap = BitmapFactory.decodeFile(cachePath);
                } catch (OutOfMemoryError | Exception e) {
                    bitmap = null;
                }
            }
        } else {
            // get from apk context
            bitmap = drawPreview(loader.typeface, null, text);
        }

        // The tag now holds the drawable, which wraps a null bitmap if drawing failed. Message 1
        // carries the view and the settingName hash that FontItemHolder.bind later compares with
        // the view's tag.
        imageView.setTag(new BitmapDrawable(context.getResources(), bitmap));

        Message msg = handler.obtainMessage(1);
        msg.obj = imageView;
        msg.arg1 = settingItem.settingName.hashCode();
        handler.sendMessage(msg);
    }

    /**
     * Lays out previewText centred within previewWidth, adding line spacing of 2.5% of the width
     * (13.5 px when the width is 540). It renders into an ARGB_8888 bitmap sized to the layout and
     * returns null on any failure, out-of-memory included.
     */
    Bitmap drawPreview(Typeface typeface, String cachePath, String text) {
        Bitmap bitmap = null;
        // The lock serializes use of the shared paint, so a concurrent call cannot swap the
        // typeface between setTypeface and drawing.
        synchronized (previewPaint) {
            previewPaint.setTypeface(typeface);
            StaticLayout staticLayout = new StaticLayout(previewText, previewPaint, previewWidth, TextAlignments.CENTER_ALIGNMENT, 1.0f, previewWidth * 0.025f, true);
            try {
                bitmap = Bitmap.createBitmap(staticLayout.getWidth(), staticLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                staticLayout.draw(canvas);
            } catch (OutOfMemoryError | Exception e) {
                bitmap = null;
            }
        }

        // The PNG is written only when a cache path is given and drawing succeeded. A failed write
        // removes the partial file, and the bitmap is still returned.
        if (!TextUtils.isEmpty(cachePath) && bitmap != null) {
            OutputStream outputStream = null;
            try {
                outputStream = new BufferedOutputStream(new FileOutputStream(cachePath), 512);
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                    // A false compress result is turned into an exception so it takes the same
                    // close-and-delete path as an I/O error.
                    throw new java.io.IOException("compress failed");
                }
                outputStream.flush();
                outputStream.close();
            } catch (Exception ex) {
                // ignore this
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception ignored) {
                    }
                }
                new File(cachePath).delete();
            }
        }
        return bitmap;
    }

    @Override
    public void onItemClick(int position, ItemViewHolder holder) {
        // Position 0 is the header row when hasHeader is true; it opens the cool-font dialog
        // instead of the normal item handling.
        if (position == 0 && hasHeader()) {
            MobclickAgent.onEvent(getActivity(), "cool_font_click");
            showCoolFontDialog();
        } else {
            super.onItemClick(position, holder);
            EventTracker.onEvent(getContext(), "app_store_font_click");
            requestContactsPermission();
        }
    }

    /**
     * Builds and shows the dialog first, then fills its RecyclerView; the adapter gets the dialog
     * so the listener can dismiss it after saving the choice.
     */
    private void showCoolFontDialog() {
        int selectIndex;
        if (chineseInput) {
            // Adding 1 to the stored value turns the default -1 into row 0, the plain sample.
            selectIndex = 1 + PrefUtils.getIntPref("KEY_COOL_FONT_SELECT_PINYIN", -1);
        } else {
            selectIndex = 1 + PrefUtils.getIntPref("KEY_COOL_FONT_SELECT", -1);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final String[] coolFontNames = buildCoolFontNames();
        // Chinese input lists Constants.extraAlphabets in stored order; otherwise the generated
        // samples are reordered so the current choice comes right after the plain one.
        final String[] fonts = chineseInput ? Constants.extraAlphabets : shiftFonts(selectIndex, coolFontNames);
        // After the shift, a current choice sits at row 1. With no choice (0), the plain row 0 is
        // checked. The unshifted Chinese list checks the choice's own row and needs no remapping.
        int inputSelectedIndex = chineseInput ? selectIndex : (selectIndex != 0 ? 1 : 0);
        // Used to undo the shift on selection; it is 0 for Chinese input, so the mapping leaves
        // positions unchanged there.
        final int initialIndex = chineseInput ? 0 : selectIndex;

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_coolfont, null);
        builder.setCancelable(true);
        builder.setView(dialogView);
        // The only button is labelled cancel and does nothing beyond the dialog's own dismissal.
        builder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog dialog = builder.show();

        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.coolfont_rv);
        CoolFontAdapter coolFontAdapter = new CoolFontAdapter(fonts, inputSelectedIndex, dialog);
        recyclerView.setAdapter(coolFontAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        coolFontAdapter.setOnFontSelectedListener(new CoolFontAdapter.OnFontSelectedListener() {
            @Override
            public void onFontSelected(int selectedIndex, AlertDialog dialog) {
                // map the displayed position back to the index in the unshifted list
                if (selectedIndex > 1 && selectedIndex <= initialIndex) {
                    // Names [plain, A, B, C, D] with C chosen (initialIndex 3) are shown as
                    // [plain, C, A, B, D]. Tapping row 2 (A) gives 1, row 3 (B) gives 2, row 1
                    // gives 3, and row 4 stays 4.
                    selectedIndex--;
                } else if (selectedIndex == 1 && initialIndex != 0) {
                    selectedIndex = initialIndex;
                }
                MobclickAgent.onEvent(getActivity(), "cool_font_change", coolFontNames[selectedIndex]);
                if (chineseInput) {
                    // Saved as row minus one, so choosing the plain row 0 stores -1.
                    PrefUtils.setIntPref("KEY_COOL_FONT_SELECT_PINYIN", selectedIndex - 1);
                } else {
                    PrefUtils.setIntPref("KEY_COOL_FONT_SELECT", selectedIndex - 1);
                }
                dialog.dismiss();
            }
        });
    }

    // moves the selected entry to position 1, keeping the rest in order
    public static String[] shiftFonts(int selectIndex, String[] coolFontNames) {
        // Rows 1 to selectIndex-1 move down one, the selected row goes to 1, and later rows stay
        // put; selectIndex 0 copies the array. selectIndex must be below the array length,
        // otherwise the last row is written one past the end.
        String fonts[] = new String[coolFontNames.length];
        for (int i = 0; i < coolFontNames.length; i++) {
            if (selectIndex == 0) {
                fonts[i] = coolFontNames[i];
            } else if (i < 1 || i >= selectIndex) {
                if (i == selectIndex) {
                    fonts[1] = coolFontNames[selectIndex];
                } else {
                    fonts[i] = coolFontNames[i];
                }
            } else {
                fonts[i + 1] = coolFontNames[i];
            }
        }
        return fonts;
    }

    /**
     * Row 0 is the plain sample "hello", and row i+1 spells it in Constants.fancyAlphabets[i], so
     * the result is one longer than that array.
     */
    public static String[] buildCoolFontNames() {
        String[] fontNames = new String[Constants.fancyAlphabets.length + 1];
        String sampleString = "hello";
        fontNames[0] = sampleString;
        for (int i = 0; i < Constants.fancyAlphabets.length; i++) {
            StringBuilder styledString = new StringBuilder();
            // Alphabets listed in Constants.codeSet are walked by code point, so letters stored as
            // surrogate pairs map correctly; one not holding exactly 26 code points yields an
            // empty sample.
            if (Constants.codeSet.contains(i)) {
                String currentEmoji = Constants.fancyAlphabets[i];
                if (currentEmoji.codePointCount(0, currentEmoji.length()) == 26) {
                    SparseArray<String> alphabetMap = new SparseArray<>();
                    // index counts up from 'a' while j advances by one code point, so key 'a'+n
                    // holds the n-th letter.
                    for (int j = 0, index = 'a'; j < currentEmoji.length(); index++) {
                        alphabetMap.append(index, String.valueOf(Character.toChars(currentEmoji.codePointAt(j))));
                        j = currentEmoji.offsetByCodePoints(j, 1);
                    }
                    for (int k = 0; k < sampleString.length(); k++) {
                        styledString.append(alphabetMap.get(sampleString.charAt(k)));
                    }
                }
            } else {
                // Other alphabets are read as fixed-width, with every letter using length/26
                // chars: with 52 chars, 'h' sits at offset 7*2 = 14 and reads chars 14 and 15.
                int charsPerLetter = Constants.fancyAlphabets[i].length() / 26;
                for (int k = 0; k < sampleString.length(); k++) {
                    int offset = (sampleString.charAt(k) - 'a') * charsPerLetter;
                    styledString.append(Constants.fancyAlphabets[i].substring(offset, offset + charsPerLetter));
                }
            }
            fontNames[i + 1] = styledString.toString();
        }
        return fontNames;
    }

    @Override
    public void scheduleReload() {
    }
}
