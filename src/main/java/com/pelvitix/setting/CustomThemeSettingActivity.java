/*
 * Edits a custom keyboard theme across four tab pages (background, key, font, swipe), with the
 * live keyboard below as a preview. On create it loads values from the stored theme being edited,
 * or from defaults. It then inserts a draft CustomTheme row and points the KEY_THEME,
 * KEY_TYPE_FACE and KEY_KB_BG prefs at the draft, first saving the previous pref values. The page
 * fragments call the public setters, which update a field and the draft record and broadcast the
 * record, marking hasChanges. The screenshot broadcast writes the final record and finishes the
 * activity. saveTheme puts the old prefs back and deletes the draft.
 */
package com.pelvitix.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import app.emoji.grid.EmojiStyle;
import app.log.DebugLog;
import app.resources.PrefUtils;

import com.android.inputmethod.keyboard.FontTextView;
import com.android.inputmethod.latin.LatinIME;
import com.fenvilin.keyboard.R;
import com.app.activity.base.BaseActivity;
import com.pelvitix.setting.db.ThemeDatabase;
import com.pelvitix.setting.db.CustomTheme;
import com.pelvitix.setting.fragments.customtheme.BackgroundFragment;
import com.pelvitix.setting.fragments.customtheme.FontFragment;
import com.pelvitix.setting.fragments.customtheme.KeyFragment;
import com.pelvitix.setting.fragments.customtheme.SwipeFragment;
import com.pelvitix.setting.views.EatBackKeyEditText;

import java.util.List;

/**
 * Activity that holds the theme values being edited and the draft record that mirrors them.
 */
@Deprecated
public class CustomThemeSettingActivity extends BaseActivity {

    /**
     * Pref values read in setupViews before they are replaced with the draft's values; saveTheme
     * writes these three back.
     */
    private String keyboardBg;
    private String themePackage;
    private String typeFaceName;

    /**
     * Draft row inserted by createThemeRecord; every setter changes it and broadcasts it, and
     * createOrUpdateTheme replaces it with the final record.
     */
    public CustomTheme themeRecord;

    /**
     * Paths come from intent extras; a null bgPath is what makes isDefaultBg true.
     */
    private String bgPath;
    private String bgOriginPath;
    /**
     * Built as package name plus ":custom_theme_" plus the current millis; setBgColor rebuilds it
     * on each colour change.
     */
    private String kbBgName;
    private String screenShotPath;
    private String fontName;

    public boolean isDefaultBg;
    public boolean isEdit;
    /**
     * Row id of the theme being edited; 0 when the intent has no "theme_id" extra.
     */
    public Long themeId;
    /**
     * Selection pref value from before this activity replaced it; saveTheme restores it.
     */
    public Long selectId;

    /**
     * These are stored in CustomTheme under other property names: keyOpacity in keyColor, keyColor
     * in functionKeyColor, fontColor in keyPressedColor, swipeWidth in keyRadius, swipeColor in
     * textColor, swipeOpacity in keyAlpha. loadThemeSettings reads them back the same way, so both
     * sides must change together.
     */
    private int bgColor;
    private int keyOpacity;
    private int keyColor;
    private int fontColor;
    private int swipeWidth;
    private int swipeColor;
    private int swipeOpacity;
    private int keyStyle;

    private int keyShape;

    /**
     * Set when the pager builds page 1; setKeyOpacity calls it when opacity reaches 0.
     */
    private KeyFragment keyFragment;
    private ScreenShotReceiver screenShotReceiver;
    private AlertDialog exitDialog;
    private ActionBar actionBar;
    /**
     * Set by every broadcastThemeAction call; handleExit uses it to decide between leaving at once
     * and asking.
     */
    private boolean hasChanges = false;
    /**
     * When false, the pager drops its last page, Swipe.
     */
    private boolean gestureInput = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custom_theme_setting);
        isEdit = getIntent().getBooleanExtra("is_edit", false);
        themeId = getIntent().getLongExtra("theme_id", 0L);

        // Order matters: the fields must be loaded before setupViews builds the draft record from
        // them, and the toolbar must exist before the page listener sets titles.
        loadThemeSettings();
        setupToolbar();
        setupViews();
    }

    private void setupViews() {
        // The receiver registers itself in its constructor; onDestroy unregisters it.
        screenShotReceiver = new ScreenShotReceiver(this);
        gestureInput = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("gesture_input", true);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Keeps all four pages attached, so a page's views are not torn down when the user swipes
        // away from it.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new ThemePagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (actionBar != null) {
                    // The tabs show only icon glyphs, so the toolbar title carries the page name
                    // from tabTitles.
                    actionBar.setTitle(tabTitles[position]);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        bgPath = getIntent().getStringExtra("keyboard_bg_path");
        bgOriginPath = getIntent().getStringExtra("keyboard_bg_origin_path");

        isDefaultBg = bgPath == null;
        // Must run after setupWithViewPager, because the tab views only exist once the pager is
        // attached.
        applyTabTypeface(tabLayout);
        // Read before createThemeRecord overwrites this pref with the draft's id.
        selectId = PrefUtils.getLongPref("KEY_CUSTOM_THEME_SELECT_ID", 0L);
        kbBgName = getPackageName() + ":custom_theme_" + System.currentTimeMillis();
        createThemeRecord();
        PrefUtils.setLongPref("KEY_CUSTOM_THEME_SELECT_ID", themeRecord.getId());
        // Capture the current prefs before lines below point them at the draft; saveTheme uses
        // these to restore.
        themePackage = PrefUtils.getStringPref("KEY_THEME", "");
        keyboardBg = PrefUtils.getStringPref("KEY_KB_BG", "");
        typeFaceName = PrefUtils.getStringPref("KEY_TYPE_FACE", "");
        // Pointing the prefs at the draft makes the keyboard preview render the theme being
        // edited.
        PrefUtils.setStringPref("KEY_THEME", getPackageName() + ":customtheme_");
        PrefUtils.setStringPref("KEY_TYPE_FACE", fontName);
        PrefUtils.setStringPref("KEY_KB_BG", kbBgName);
    }

    /**
     * Prepares the preview field each time the activity resumes so the keyboard shows and edits
     * are visible on it.
     */
    private void setupSoftInput(EatBackKeyEditText showKeyboardEditText) {
        showKeyboardEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consuming Enter keeps the preview text from gaining new lines.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        showKeyboardEditText.setText(R.string.custom_font_tips);
        showKeyboardEditText.setFocusable(true);
        showKeyboardEditText.setFocusableInTouchMode(true);
        showKeyboardEditText.requestFocus();
        showKeyboardEditText.setActivity(this);
        // A back-key finish request goes through handleExit, so it gets the same save prompt as
        // the close button.
        showKeyboardEditText.setOnFinishActivityListener(new EatBackKeyEditText.OnFinishActivityListener() {
            @Override
            public void onFinishRequested() {
                handleExit();
            }
        });
        InputMethodManager imm = (InputMethodManager) showKeyboardEditText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(showKeyboardEditText, 0);
    }


    /**
     * In edit mode with an existing row, copies that row's values into the fields; in every other
     * case, including an edit whose id matches no row, it uses fixed defaults.
     */
    private void loadThemeSettings() {
        if (isEdit && ThemeDatabase.getInstance().queryThemesById(themeId).size() > 0) {
            CustomTheme editThemeRecord = ThemeDatabase.getInstance().queryThemesById(themeId).get(0);
            bgColor = editThemeRecord.getBackgroundColor();
            keyOpacity = editThemeRecord.getKeyColor();
            keyColor = editThemeRecord.getFunctionKeyColor();
            fontColor = editThemeRecord.getKeyPressedColor();
            swipeWidth = editThemeRecord.getKeyRadius();
            swipeColor = editThemeRecord.getTextColor();
            swipeOpacity = editThemeRecord.getKeyAlpha();
            keyStyle = editThemeRecord.getKeyStyle();
            keyShape = editThemeRecord.getShape();
            // A stored theme without a font name falls back to the current typeface pref.
            if (TextUtils.isEmpty(editThemeRecord.getFontSettingName())) {
                fontName = PrefUtils.getStringPref("KEY_TYPE_FACE", "");
            } else {
                fontName = editThemeRecord.getFontSettingName();
            }
        } else {
            // Defaults for a new theme; the font still follows the current typeface pref.
            bgColor = -16737559;
            keyOpacity = 38;
            keyColor = -1;
            fontColor = -1;
            swipeWidth = 10;
            swipeColor = -1;
            swipeOpacity = 255;
            keyStyle = 0;
            keyShape = 0;
            fontName = PrefUtils.getStringPref("KEY_TYPE_FACE", "");
        }
    }


    @Override
    protected void onResume() {
        setupSoftInput((EatBackKeyEditText)findViewById(R.id.show_keyboard_et));
        // Preview mode is 4 while this screen is in front; onPause sets it back to -1.
        LatinIME.setPreviewMode(4);
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        LatinIME.setPreviewMode(-1);
        EmojiStyle.refreshTones(this);
    }

    /**
     * Uses a close icon as the up indicator, and starts the title at tabTitles[0] to match the
     * first page.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(tabTitles[0]);
            actionBar.setElevation(0.0f);
        }
    }

    /**
     * Walks the tab strip (the TabLayout's first child) and every tab view's children, giving each
     * TextView the icon typeface so the tabIcons glyph strings render as icons. The casts assume
     * each tab is a ViewGroup.
     */
    private void applyTabTypeface(TabLayout tabLayout) {
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int cc = vg.getChildCount();
        for (int i = 0; i < cc; i++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(i);
            int tabc = vgTab.getChildCount();
            for (int j = 0; j < tabc; j++) {
                View tabViewChild = vgTab.getChildAt(j);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(FontTextView.getIconTypeface(this));
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu == null) {
            return false;
        }
        getMenuInflater().inflate(R.menu.menu_kbadjust_toolbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home goes through handleExit. Done only sends the custom theme broadcast and falls through
     * to super; the activity finishes only when ScreenShotReceiver gets its broadcast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            handleExit();
            return true;
        } else if (itemId == R.id.action_done) {
            Intent intent = new Intent();
            intent.setAction("com.setting.custom_theme_action");
            sendBroadcast(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaves at once only when editing a theme with the default background and nothing was
     * changed; saveTheme then restores the prefs and removes the draft. Every other case shows the
     * save dialog.
     */
    private void handleExit() {
        if (isEdit && isDefaultBg) {
            if (!hasChanges) {
                saveTheme();
                finish();
            } else {
                // One dialog is created lazily and reused; it is not shown again while it is
                // already visible.
                if (exitDialog == null) {
                    exitDialog = createSaveDialog();
                    exitDialog.show();
                } else if (!exitDialog.isShowing()) {
                    exitDialog.show();
                }
            }
        } else {
            if (exitDialog == null) {
                exitDialog = createSaveDialog();
                exitDialog.show();
            } else if (!exitDialog.isShowing()) {
                exitDialog.show();
            }
        }
    }


    /**
     * Restores the state captured in setupViews: selection id, background, theme and typeface
     * prefs. It then deletes the draft row and the file at bgPath.
     */
    private void saveTheme() {
        // When both earlier values were empty, the theme pref falls back to the package name
        // rather than staying empty.
        if (TextUtils.isEmpty(keyboardBg) && TextUtils.isEmpty(themePackage)) {
            themePackage = getPackageName();
        }
        PrefUtils.setLongPref("KEY_CUSTOM_THEME_SELECT_ID", selectId);
        PrefUtils.setStringPref("KEY_KB_BG", keyboardBg);
        PrefUtils.setStringPref("KEY_THEME", themePackage);
        PrefUtils.setStringPref("KEY_TYPE_FACE", typeFaceName);
        if (themeRecord != null) {
            ThemeDatabase.getInstance().deleteTheme(themeRecord.getId());
        }
        FileUtils.deleteFile(bgPath);
    }

    /**
     * Yes sends the same broadcast as Done, so saving finishes through ScreenShotReceiver. No
     * discards the draft and finishes.
     */
    private AlertDialog createSaveDialog() {
        DebugLog.verbose("showDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.save_theme_before_exit));
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction("com.setting.custom_theme_action");
                sendBroadcast(intent);
            }
        });

        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveTheme();
                        // Only a new theme's original image is deleted; when editing, it stays on
                        // disk.
                        if (!isEdit) {
                            FileUtils.deleteFile(bgOriginPath);
                        }
                        finish();
                    }
                }
        );
        return builder.create();
    }



    /**
     * Each colour change rebuilds kbBgName from the current millis and stores it as the record's
     * setting name. createOrUpdateTheme later writes that same name to KEY_KB_BG.
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        themeRecord.setBackgroundColor(this.bgColor);
        kbBgName = getPackageName() + ":custom_theme_" + System.currentTimeMillis();
        themeRecord.setSettingName(kbBgName);
        broadcastThemeAction("ACTION_CUSTOM_THEME_KB_BG", themeRecord);

    }

    public int getBgColor() {
        return bgColor;
    }

    /**
     * 0 for the default background, 1 for a custom image.
     */
    public int getBackgroundType() {
        return isDefaultBg ? 0 : 1;
    }

    /**
     * At 0 the key page is told to restrictMovement before the value is stored. Unlike the colour
     * setters, this one broadcasts even when the value is unchanged.
     */
    public void setKeyOpacity(int keyOpacity) {
        if (keyOpacity == 0 && keyFragment != null) {
            keyFragment.restrictMovement();
        }
        this.keyOpacity = keyOpacity;
        themeRecord.setKeyColor(this.keyOpacity);
        broadcastThemeAction("ACTION_CUSTOM_THEME_KEY_OPACITY", themeRecord);

    }

    /**
     * Broadcasts only on a real change, so setting the same colour again leaves hasChanges
     * untouched.
     */
    public void setFontColor(int fontColor) {
        if (this.fontColor != fontColor) {
            this.fontColor = fontColor;
            themeRecord.setKeyPressedColor(fontColor);
            broadcastThemeAction("ACTION_CUSTOM_THEME_FONT_COLOR", themeRecord);
        }
    }

    public void setKeyColor(int keyColor) {
        if (this.keyColor != keyColor) {
            this.keyColor = keyColor;
            themeRecord.setFunctionKeyColor(this.keyColor);
            broadcastThemeAction("ACTION_CUSTOM_THEME_KEY_COLOR", themeRecord);
        }
    }

    public void setSwipeColor(int swipeColor) {
        if (this.swipeColor != swipeColor) {
            this.swipeColor = swipeColor;
            themeRecord.setTextColor(swipeColor);
            broadcastThemeAction("ACTION_CUSTOM_THEME_SWIPE_COLOR", themeRecord);
        }
    }

    public void setSwipeWidth(int swipeWidth) {
        this.swipeWidth = swipeWidth;
        themeRecord.setKeyRadius(this.swipeWidth);
        broadcastThemeAction("ACTION_CUSTOM_THEME_SWIPE_SIZE", themeRecord);

    }

    /**
     * Sends the same action as setSwipeWidth, ACTION_CUSTOM_THEME_SWIPE_SIZE.
     */
    public void setSwipeOpacity(int swipeOpacity) {
        this.swipeOpacity = swipeOpacity;
        themeRecord.setKeyAlpha(this.swipeOpacity);
        broadcastThemeAction("ACTION_CUSTOM_THEME_SWIPE_SIZE", themeRecord);

    }

    public void setKeyStyle(int keyStyle) {
        this.keyStyle = keyStyle;
        themeRecord.setKeyStyle(this.keyStyle);
        broadcastThemeAction("ACTION_CUSTOM_THEME_KEY_STYLE", themeRecord);
    }

    public void setShape(int keyShape) {
        this.keyShape = keyShape;
        themeRecord.setShape(this.keyShape);
        broadcastThemeAction("ACTION_CUSTOM_THEME_KEY_SHAPE", themeRecord);
    }

    public int getKeyOpacity() {
        return keyOpacity;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so clearing an already empty name sends nothing.
     */
    public void setFontName(String fontName) {
        if (!TextUtils.equals(this.fontName, fontName)) {
            this.fontName = fontName;
            themeRecord.setFontSettingName(this.fontName);
            broadcastThemeAction("ACTION_CUSTOM_THEME_FONT", themeRecord);
        }
    }

    /**
     * Builds a fresh record with a null id from the current fields. In edit mode it deletes the
     * old row's screenshot and background files and updates the row under themeId; otherwise it
     * inserts. It then points the selection and background prefs at the result.
     */
    private void createOrUpdateTheme() {
        themeRecord = new CustomTheme(null, this.bgColor, this.keyOpacity
                , this.fontColor, this.keyColor, this.swipeColor, this.swipeOpacity,
                this.swipeWidth, this.keyStyle, this.keyShape, isDefaultBg, this.bgPath,
                this.bgOriginPath, this.screenShotPath, this.kbBgName, this.fontName,
                null, null, 0, null, null, null
                , false, false);
        if (isEdit) {
            List<CustomTheme> themeList = ThemeDatabase.getInstance().queryThemesById(themeId);
            if (themeList.size() > 0) {
                CustomTheme editThemeRecord = themeList.get(0);
                if (editThemeRecord != null) {
                    FileUtils.deleteFile(editThemeRecord.getScreenShotPath());
                    FileUtils.deleteFile(editThemeRecord.getBackgroundPath());
                }
            }
            // Reusing themeId makes the update replace the stored theme instead of adding a second
            // one.
            themeRecord.setId(themeId);
            ThemeDatabase.getInstance().updateTheme(themeId, themeRecord);
        } else {
            ThemeDatabase.getInstance().insertTheme(themeRecord);
        }
        PrefUtils.setLongPref("KEY_CUSTOM_THEME_SELECT_ID", themeRecord.getId());
        PrefUtils.setStringPref("KEY_KB_BG", kbBgName);
    }

    /**
     * Inserts the draft as soon as the screen opens, so the selection pref can name it while
     * editing.
     */
    private void createThemeRecord() {
        themeRecord = new CustomTheme(null, this.bgColor, this.keyOpacity
                , this.fontColor, this.keyColor, this.swipeColor, this.swipeOpacity,
                this.swipeWidth, this.keyStyle, this.keyShape, isDefaultBg, this.bgPath,
                this.bgOriginPath, this.screenShotPath, this.kbBgName, this.fontName,
                null, null, 0, null, null, null
                , false, false);
        ThemeDatabase.getInstance().insertTheme(themeRecord);
        PrefUtils.setLongPref("KEY_CUSTOM_THEME_SELECT_ID", themeRecord.getId());
    }

    /**
     * Every setter funnels through here: it marks hasChanges and sends the whole record as a
     * Parcelable extra under KEY_CUSTOM_THEME, which requires CustomTheme to be Parcelable.
     */
    private void broadcastThemeAction(String action, CustomTheme themeRecord) {
        hasChanges = true;
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("KEY_CUSTOM_THEME", (Parcelable) themeRecord);
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in ScreenShotReceiver's constructor.
        super.onDestroy();
        if (screenShotReceiver != null) {
            unregisterReceiver(screenShotReceiver);
        }
    }

    /**
     * Registers itself with the given context for the screenshot action as soon as it is
     * constructed.
     */
    public class ScreenShotReceiver extends BroadcastReceiver {

        public ScreenShotReceiver(Context context) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.lantavel_screenshot_action");
            context.registerReceiver(this, intentFilter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The path must be stored before createOrUpdateTheme, which copies it into the new
            // record. The draft row is deleted first so only the final record remains.
            screenShotPath = intent.getStringExtra("path");
            ThemeDatabase.getInstance().deleteTheme(themeRecord.getId());
            createOrUpdateTheme();
            CustomThemeSettingActivity.this.setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Builds each page's fragment from the current field values.
     */
    private class ThemePagerAdapter extends FragmentPagerAdapter {

        ThemePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return BackgroundFragment.newInstance(bgPath == null, 2, keyOpacity, bgColor);
                case 1:
                    // Keeps a reference so setKeyOpacity can reach the key page.
                    keyFragment = KeyFragment.newInstance(keyStyle, keyShape, keyColor);
                    return keyFragment;
                case 2:
                    return FontFragment.newInstance(fontColor);
                case 3:
                    return SwipeFragment.newInstance(swipeWidth, swipeOpacity, swipeColor);
                default:
                    // Any unexpected position gets a background page.
                    return BackgroundFragment.newInstance(bgPath == null, 2, keyOpacity, bgColor);
            }
        }

        @Override
        public int getCount() {
            // Four pages with gesture input on; otherwise three, dropping Swipe, which is last in
            // tabTitles.
            if (gestureInput) {
                return tabTitles.length;
            }
            return tabTitles.length - 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are icon glyphs, drawn by the typeface set in applyTabTypeface.
            return tabIcons[position];
        }
    }

    /**
     * Indexed by page position; the order must match getItem and tabIcons.
     */
    private static final String[] tabTitles = new String[]{"Background", "Key", "Font", "Swipe"};

    //共四个button 依顺序表示的是：背景，键盘，字体，轨迹。
    private static final String[] tabIcons = new String[]{"\ue632", "\ue607", "\ue61e",
            "\ue622"};
}
