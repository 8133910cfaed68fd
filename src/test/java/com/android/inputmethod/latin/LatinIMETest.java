/*
 * Integration tests for the LatinIME keyboard service under Robolectric. Setup creates the
 * service, builds its input view, starts input on a real EditText with a known package name, and
 * records every theme the theme manager applies from then on. Tests act through the input view's
 * buttons, raw MotionEvents on the keyboard view, broadcasts, preferences and settings screens.
 * They then check the editor's text, view visibility, theme lookups, started activities or written
 * files. Static state such as the preferences field, preview and adjust modes, the tutorial flag
 * and the FileProvider cache is reset where a test depends on it.
 */
package com.android.inputmethod.latin;

import app.rate.AppComponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import app.keyboard.morekeys.MoreKeysWheel;
import com.android.inputmethod.keyboard.KeyboardStates;
import com.android.inputmethod.keyboard.KeyboardView;
import com.android.inputmethod.keyboard.RoundMenuView;
import com.android.inputmethod.keyboard.imBubble.ImBubbleView;
import com.android.inputmethod.keyboard.kbquicksetting.ClipboardQuickSettingView;
import com.android.inputmethod.keyboard.translate.TranslateView;
import com.pelvitix.setting.translateball.activity.TranslateTutorialActivity;
import com.pelvitix.setting.translateball.manager.TranslateBallManager;
import org.robolectric.shadows.ShadowSettings;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import android.view.inputmethod.EditorInfo;
import android.widget.SeekBar;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import app.emoji.grid.EmojiStyle;
import app.emoji.grid.IndicatorHelper;
import app.rate.Constants;
import app.share.CustomThemeManager;
import app.resources.PrefUtils;
import app.smiley.EmojiGridTab;
import app.theme.ThemeManager;
import com.android.inputmethod.keyboard.BaseQuickSettingView;
import com.android.inputmethod.keyboard.KeyboardSettings;
import com.android.inputmethod.latin.settings.KbAdjustActivity;
import com.android.inputmethod.latin.settings.LatinSettings;
import com.app.application.MainApp;
import com.fenvilin.keyboard.R;
import com.ixlefen.panel.views.tabs.FaceView;
import com.ixlefen.setting.SettingsHelper;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import com.pelvitix.setting.db.CustomTheme;
import com.pelvitix.setting.db.ThemeDatabase;
import com.pelvitix.setting.diy.home.fragment.DiyFragmentTest;
import com.pelvitix.setting.db.PhotoWallpaper;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LatinIMETest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LatinIME ime;
    private EditText editor;
    private EditorInfo info;
    private View inputView;
    /**
     * Filled by the listener added at the end of setup, so themes applied while the service starts
     * are not counted; tests compare its size.
     */
    private final List<ThemeManager> applied = new ArrayList<>();

    /** Creates the service as the system does, builds its input view and starts input on an EditText. */
    @Before
    public void startKeyboard() {
        MainApp.Companion.setSContext(app);
        // Clears PrefUtils' static preferences field, so a value left by an earlier test's
        // application is not kept.
        ReflectionHelpers.setStaticField(PrefUtils.class, "preferences", null);
        // A settings screen test may leave its preview/adjust mode set (it is cleared on pause).
        LatinIME.setPreviewMode(-1);
        LatinIME.setKeyboardAdjustType(-1);
        // The service is fully created before its input view is built, and both happen before
        // input starts, in the order the system uses.
        ime = Robolectric.buildService(LatinIME.class).create().get();
        inputView = ime.onCreateInputView();
        editor = new EditText(app);
        info = new EditorInfo();
        // A known package name, so tests can check that the service reports it and that shares are
        // aimed at it.
        info.packageName = "com.example.chat";
        InputConnection ic = editor.onCreateInputConnection(info);
        startInput(ime, ic, info);
        ime.onStartInputView(info, false);
        // Added last, so only themes applied by the test's own actions reach the applied list.
        ime.getThemeManager().addListener(new ThemeManager.ThemeListener() {
            @Override
            public boolean onThemeApplied(ThemeManager theme) {
                applied.add(theme);
                return true;
            }
        });
    }

    /** Starts input on an editor's connection, as the system does when an editor gets focus. */
    public static void startInput(LatinIME ime, InputConnection ic, EditorInfo info) {
        // doStartInput is not public, so it is called by reflection. Each ClassParameter gives the
        // declared parameter type so the right method is found. The method is public and static so
        // other test classes can start input the same way.
        ReflectionHelpers.callInstanceMethod(ime, "doStartInput", ClassParameter.from(InputConnection.class, ic),
                ClassParameter.from(EditorInfo.class, info), ClassParameter.from(boolean.class, false));
    }

    @Test
    public void serviceStartsWithItsInputViewAndTheme() {
        assertNotNull(inputView.findViewById(R.id.panel_container));
        assertNotNull(inputView.findViewById(R.id.keyboard_container));
        // The service's theme manager must be the same object as the static
        // Constants.themeManager.
        assertSame(ime.getThemeManager(), Constants.themeManager);
        // The editor's package name from EditorInfo is copied into AppComponents when input
        // starts.
        assertEquals("com.example.chat", AppComponents.editorPackageName);
    }

    /** A quick-setting page opens in place of the keys and closes back to them. */
    @Test
    public void panelOpensInTheInputViewAndClosesToTheKeys() {
        KeyboardSettings host = KeyboardSettings.getInstance();
        // An empty anonymous subclass gives a page with no content of its own, enough to test
        // where it is placed.
        BaseQuickSettingView page = new BaseQuickSettingView(ime, host) {
        };
        host.showPanel(page);
        View panels = inputView.findViewById(R.id.panel_container);
        View keys = inputView.findViewById(R.id.keyboard_container);
        // The page is added to the panel container itself, while the key area is hidden.
        assertSame(panels, page.getParent());
        assertEquals(View.GONE, keys.getVisibility());

        host.switchToKeyboard();
        // switchToKeyboard hides the panel container and shows the keys again.
        assertEquals(View.GONE, panels.getVisibility());
        assertEquals(View.VISIBLE, keys.getVisibility());
    }

    @Test
    public void textReachesTheEditor() {
        // Three insertion paths, each expected to append at the cursor, and getCurrentInput must
        // return the same text as the editor.
        ime.insertText("hi ");
        ime.onTextInput("\uD83D\uDE00");
        ime.pasteText("pasted");
        assertEquals("hi \uD83D\uDE00pasted", editor.getText().toString());
        assertEquals("hi \uD83D\uDE00pasted", ime.getCurrentInput().toString());
    }

    @Test
    public void deleteRemovesAWholeEmojiOrTheSelection() {
        ime.insertText("ab\uD83D\uDE00");
        // One delete removes both chars of the surrogate pair, leaving "ab".
        ime.deleteBackward();
        assertEquals("ab", editor.getText().toString());
        editor.setSelection(0, 1);
        // With a selection, delete removes the selected "a" rather than the char before the
        // cursor, leaving "b".
        ime.deleteBackward();
        assertEquals("b", editor.getText().toString());
    }

    /** The built-in theme has no prefixed resources, so lookups fall back to the app's own. */
    @Test
    public void builtInThemeFallsBackToAppResources() {
        ThemeManager theme = ime.getThemeManager();
        // The built-in theme gives the app's own color, a zero dimension for an absent entry, a
        // non-null drawable and a font scale of 1.
        assertEquals(ContextCompat.getColor(app, R.color.candidate_recommended), theme.getColor("candidate_recommended"));
        assertEquals(0f, theme.getDimensionFor("func_text_Shadow_Radius", "def_text_Shadow_Radius"), 0f);
        assertNotNull(theme.getDrawable("btn_kb_key"));
        assertEquals(1f, theme.getFontSizeScale(), 0f);
    }

    @Test
    public void settingsChangeReloadsTheRunningKeyboardsTheme() {
        // One settings-changed call should lead to exactly one theme application.
        ChannelUtils.getInstance().onSettingsChanged(LatinSettings.getInstance().getCurrent());
        assertEquals(1, applied.size());
    }

    /** The try-out screen's keyboard shows the latest choices: the theme and the emoji style. */
    @Test
    public void previewModeReloadsTheThemeOnEachStart() throws Exception {
        // Restarting input alone, with no preview mode set, must not reload the theme.
        ime.onStartInputView(info, true);
        assertTrue(applied.isEmpty());
        PrefUtils.setStringPref("KEY_EMOJISTYLE", SettingsHelper.qualifyStyleName(app, "emojitype_n_"));
        // A preview mode is set only for this start, and the finally block puts it back to -1 so a
        // failed assertion cannot leave later tests in preview mode.
        LatinIME.setPreviewMode(4);
        try {
            ime.onStartInputView(info, true);
        } finally {
            LatinIME.setPreviewMode(-1);
        }
        assertEquals(1, applied.size());
        // The emoji style changes without blocking, so the test waits for the built-in style
        // instead of reading it at once.
        DiyFragmentTest.await(() -> EmojiStyle.getInstance() instanceof EmojiStyle.BuiltinStyle);
    }

    /** A font picked in the DIY editor draws the running keyboard's key labels. */
    @Test
    public void pickedFontDrawsTheKeyLabels() {
        // The font preference is written before the broadcast so the service reads it when
        // handling the font action.
        PrefUtils.setStringPref("KEY_TYPE_FACE", "SERIF");
        CustomTheme edited = new CustomTheme();
        edited.setKeyboardBgFromColor(true);
        // The cast makes putExtra take the Parcelable overload for the edited theme.
        app.sendBroadcast(new Intent("ACTION_CUSTOM_THEME_FONT").putExtra("KEY_CUSTOM_THEME", (android.os.Parcelable) edited));
        // Idling the main looper delivers the queued broadcast to the service's receiver.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        KeyboardView view = inputView.findViewById(R.id.keyboard_view);
        // Drawing into a small bitmap makes the view set up its label paint. The paint is a
        // private field, so it is read by reflection.
        view.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        android.graphics.Paint labels = ReflectionHelpers.getField(view, "mLabelPaint");
        assertSame(android.graphics.Typeface.SERIF, labels.getTypeface());
    }

    /**
     * KbAdjustActivity's height mode: the handle on the keys resizes them and the screen's reset
     * puts them back; its font mode sizes the key labels.
     */
    @Test
    public void adjustedHeightReachesTheKeyboard() {
        // The input view is placed in an activity so it is attached and laid out, which the adjust
        // handle's touch handling needs.
        Robolectric.setupActivity(Activity.class).setContentView(inputView);
        // setting_type 1 opens the screen's height mode, as the comment above describes.
        ActivityController<KbAdjustActivity> screen = Robolectric.buildActivity(KbAdjustActivity.class,
                new Intent().putExtra("setting_type", 1)).setup();
        // Starting input again while the adjust screen is open lets the keyboard take up the
        // adjust mode.
        ime.onStartInputView(info, true);
        View handle = inputView.findViewById(R.id.kb_adjust_handle);
        View keys = inputView.findViewById(R.id.keyboard_container);
        // The base height is the dimension truncated to whole pixels.
        int base = (int) app.getResources().getDimension(R.dimen.keyboard_height);
        try {
            long now = SystemClock.uptimeMillis();
            handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            // UP lands base/2 pixels above DOWN, a drag upward of half the base height. For a base
            // of 600 px the drag is 300 px and the expected minimum height is 900, which is base
            // times 1.5.
            handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10 - base / 2f, 0));
            assertEquals((int) (base * 1.5f), keys.getMinimumHeight());
            // The home item acts as the screen's reset and must bring the keys back to the base
            // height.
            screen.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            assertEquals(base, keys.getMinimumHeight());
        } finally {
            // Restores the stored height scale of 1.0 even if an assertion fails, so later tests
            // start from the default.
            SettingsHelper.setKeyboardHeight(app, 1.0f);
        }
        // Pausing the screen clears its adjust mode, as the setup comment notes, before the font
        // mode is opened.
        screen.pause();

        ActivityController<KbAdjustActivity> font = Robolectric.buildActivity(KbAdjustActivity.class,
                new Intent().putExtra("setting_type", 3)).setup();
        ime.onStartInputView(info, true);
        // In font mode the height handle is hidden.
        assertEquals(View.GONE, handle.getVisibility());
        SeekBar bar = font.get().findViewById(R.id.font_size_seekBar);
        bar.setProgress(4);
        // setProgress does not call the end-of-drag callback, so the test calls
        // onStopTrackingTouch itself to apply the value.
        font.get().onStopTrackingTouch(bar);
        KeyboardView view = inputView.findViewById(R.id.keyboard_view);
        view.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        android.graphics.Paint labels = ReflectionHelpers.getField(view, "mLabelPaint");
        // The expected label size is the key height times 0.4 times 28/20. For a key 100 px high
        // that is 56 px, with a 0.01 tolerance.
        assertEquals(key('a').getHeight() * 0.4f * 28 / 20, labels.getTextSize(), 0.01f);
    }

    /** A theme plugin that needs a newer app is refused: the built-in theme is applied and saved. */
    @Test
    public void pluginNeedingNewerAppIsRefused() {
        // A plugin whose metadata asks for main version 1000 (named "9.0") is installed in the
        // shadow package manager, so the theme lookup finds it.
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.plus.kb.skin.blue";
        plugin.versionCode = 3;
        plugin.applicationInfo = new ApplicationInfo();
        plugin.applicationInfo.packageName = plugin.packageName;
        plugin.applicationInfo.metaData = new Bundle();
        plugin.applicationInfo.metaData.putInt("kb_min_main_version", 1000);
        plugin.applicationInfo.metaData.putString("kb_min_main_version_name", "9.0");
        Shadows.shadowOf(app.getPackageManager()).installPackage(plugin);
        // Selects one of the plugin's themes, written as package name, colon and theme name.
        PrefUtils.setStringPref("KEY_THEME", "com.plus.kb.skin.blue:blue");

        // The reload must refuse the plugin, store the app's own package as the theme, use the app
        // as the theme context, and name the required version in the toast.
        ime.getThemeManager().reloadTheme();

        assertEquals(app.getPackageName(), PrefUtils.getStringPref("KEY_THEME", ""));
        assertSame(app, ime.getThemeManager().getThemeContext().getApplicationContext());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("9.0"));
    }

    /** Opens the emoji panel in the keyboard's panel area, laid out so its first two tabs exist. */
    private FaceView.TabPage[] openFacePanel() {
        // The panel needs an attached input view. Idling lets the panel build its tabs, which are
        // read from a private field by reflection.
        Robolectric.setupActivity(Activity.class).setContentView(inputView);
        FaceView face = new FaceView(ime, KeyboardSettings.getInstance(), ime.getThemeManager());
        face.onPanelOpen();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return ReflectionHelpers.getField(face, "tabs");
    }

    @Test
    public void emojiTapReachesTheEditorAndTheRecents() throws InterruptedException {
        // The built-in style draws from the app's drawables (the system style finds no glyphs here).
        PrefUtils.setStringPref("KEY_EMOJISTYLE", SettingsHelper.qualifyStyleName(app, "emojitype_n_"));
        // Applies the stored style, then waits up to 100 rounds of 50 ms, about five seconds, for
        // the built-in style to report ready.
        EmojiStyle.applyStyle(ime.getThemeManager(), null);
        for (int i = 0; i < 100 && !(EmojiStyle.getInstance() instanceof EmojiStyle.BuiltinStyle
                && EmojiStyle.getInstance().isReady()); i++) {
            Thread.sleep(50);
        }
        // The first tab is the emoji grid and the second the smiley grid, as the casts here and in
        // the next test expect.
        IndicatorHelper emojis = (IndicatorHelper) openFacePanel()[0];
        emojis.onEmojiTap(1, "\uD83D\uDE00", "1f600");
        assertEquals("\uD83D\uDE00", editor.getText().toString());
        // The tapped emoji must also appear as a key in the recents ranking.
        assertTrue(EmojiStyle.getRecentsRank(app).containsKey("\uD83D\uDE00"));
    }

    @Test
    public void smileyTapCommitsTheTextFace() {
        EmojiGridTab smileys = (EmojiGridTab) openFacePanel()[1];
        smileys.onSmileySelected("(^_^)");
        assertEquals("(^_^)", editor.getText().toString());
    }

    /** Each button of the bar above the keys opens its panel; a second tap goes back to the keys. */
    @Test
    public void barButtonsOpenThePanelsAndGoBackToTheKeys() {
        Robolectric.setupActivity(Activity.class).setContentView(inputView);
        ViewGroup panels = inputView.findViewById(R.id.panel_container);
        ViewGroup above = inputView.findViewById(R.id.top_panel_container);
        View keys = inputView.findViewById(R.id.keyboard_container);
        // Each row pairs a bar button id with the panel class expected in the panel container. The
        // emoji row has null, so only visibility is checked for it.
        Object[][] bar = {{R.id.strip_clipboard, ClipboardQuickSettingView.class}, {R.id.strip_bubble, ImBubbleView.class},
                {R.id.strip_cursor, RoundMenuView.class}, {R.id.strip_emoji, null}};
        for (Object[] entry : bar) {
            View button = inputView.findViewById((Integer) entry[0]);
            button.performClick();
            assertEquals(View.VISIBLE, panels.getVisibility());
            assertEquals(View.GONE, keys.getVisibility());
            if (entry[1] != null) assertTrue(((Class<?>) entry[1]).isInstance(panels.getChildAt(0)));
            // A second tap on the same button closes the panel and shows the keys again.
            button.performClick();
            assertEquals(View.VISIBLE, keys.getVisibility());
            assertEquals(View.GONE, panels.getVisibility());
        }
        // The translate box opens above the keys, and the keys then type into it.
        inputView.findViewById(R.id.strip_translate).performClick();
        TranslateView translate = (TranslateView) above.getChildAt(0);
        tap(LatinIME.CODE_SHIFT);
        tap('h');
        assertEquals("H", translate.getInputView().getText().toString());
        assertEquals("", editor.getText().toString());
    }

    /** The first translate also opens the screen translator's guide (which starts the ball); later ones start the ball. */
    @Test
    public void firstTranslateShowsTheTranslateBallGuide() {
        // The static flag is cleared to act as a first use, then set again after the guide is
        // checked.
        KeyboardSettings.translateTutorialShown = false;
        View translate = inputView.findViewById(R.id.strip_translate);
        translate.performClick();
        // getNextStartedActivity removes the intent it returns, so a later call sees only newer
        // starts.
        Intent guide = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(TranslateTutorialActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(guide.getBooleanExtra("shouldGoToPermission", false));
        KeyboardSettings.translateTutorialShown = true;
        // The overlay permission granted after the guide: the next translate starts the ball.
        ShadowSettings.setCanDrawOverlays(true);
        translate.performClick();
        translate.performClick();
        assertEquals(null, Shadows.shadowOf(app).getNextStartedActivity());
        assertTrue(TranslateBallManager.INSTANCE.getRunning());
        // Stops the ball so its static running state does not carry into other tests.
        TranslateBallManager.INSTANCE.stop(app);
    }

    /** The IM bubble shows the editor's text in a bubble; a pick shares it as a picture to the app. */
    @Test
    public void pickedBubbleIsSharedAsAPictureToTheApp() throws InterruptedException {
        // FileProvider keeps the roots of the first app files dir it saw; each test has new dirs.
        ReflectionHelpers.setStaticField(android.support.v4.content.FileProvider.class, "sCache", new java.util.HashMap<>());
        // The editor's text is what the bubble panel is expected to show.
        ime.insertText("hello");
        Robolectric.setupActivity(Activity.class).setContentView(inputView);
        inputView.findViewById(R.id.strip_bubble).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        android.support.v7.widget.RecyclerView bubbles = inputView.findViewById(R.id.im_bubble_rv);
        bubbles.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent share = null;
        // Polls up to 50 rounds of 50 ms, idling the main looper each round, until an activity
        // start is recorded.
        for (int i = 0; i < 50 && share == null; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            share = Shadows.shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share is aimed at the editor's package from info.packageName, and the picture file
        // must be non-empty.
        assertEquals("com.example.chat", share.getPackage());
        assertTrue(new File(app.getExternalFilesDir(""), "im_bubble_image/im_bubble_image").length() > 0);
    }

    /**
     * Searches the keyboard's keys by code and throws an AssertionError naming the code when none
     * matches, so an absent key fails with a clear message.
     */
    private KeyboardStates key(int code) {
        KeyboardView view = inputView.findViewById(R.id.keyboard_view);
        for (KeyboardStates key : view.getKeyboard().getKeys()) {
            if (key.getCode() == code) return key;
        }
        throw new AssertionError("no key " + code);
    }

    /**
     * Sends one event at the key's centre, shifted vertically by dy, in the keyboard view's
     * coordinates, with down time and event time both now.
     */
    private void touch(int action, KeyboardStates key, int dy) {
        long now = SystemClock.uptimeMillis();
        inputView.findViewById(R.id.keyboard_view).dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                key.getX() + key.getWidth() / 2f, key.getY() + key.getHeight() / 2f + dy, 0));
    }

    /**
     * DOWN then UP at the key's centre with no move and no time between them, which counts as a
     * tap.
     */
    private void tap(int code) {
        touch(MotionEvent.ACTION_DOWN, key(code), 0);
        touch(MotionEvent.ACTION_UP, key(code), 0);
    }

    @Test
    public void tappedKeysTypeIntoTheEditor() {
        // Shift makes only the next letter upper case, so "h" becomes "H" and "i" stays lower. The
        // "x" is removed by delete, leaving "Hi ".
        tap(LatinIME.CODE_SHIFT);
        tap('h');
        tap('i');
        tap(LatinIME.CODE_SPACE);
        tap('x');
        tap(LatinIME.CODE_DELETE);
        assertEquals("Hi ", editor.getText().toString());
    }

    /** Holding a key with more keys shows the wheel; sliding up picks one of them. */
    @Test
    public void holdingAKeyPicksFromItsMoreKeysWheel() {
        Robolectric.setupActivity(Activity.class).setContentView(inputView);
        KeyboardStates e = key('e');
        touch(MotionEvent.ACTION_DOWN, e, 0);
        // The looper is advanced 10 ms past the long-press timeout so the hold counts as a long
        // press.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 10, TimeUnit.MILLISECONDS);
        // Sliding up half a key height is the pick gesture the javadoc describes.
        touch(MotionEvent.ACTION_MOVE, e, -e.getHeight() / 2);
        MoreKeysWheel wheel = null;
        // The wheel is added to the root view, so the test scans the root's children; if several
        // matched, the last one would be kept.
        ViewGroup root = (ViewGroup) inputView.getRootView();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof MoreKeysWheel) wheel = (MoreKeysWheel) root.getChildAt(i);
        }
        wheel.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        touch(MotionEvent.ACTION_UP, e, -e.getHeight() / 2);
        // Exactly one char must be typed, and it must be one of the four listed.
        assertEquals(1, editor.getText().length());
        assertTrue("\u00e8\u00e9\u00ea\u00eb".contains(editor.getText()));
    }

    @Test
    public void micButtonTypesWhatWasSaid() {
        // The mic tap opens the voice panel before any result arrives.
        inputView.findViewById(R.id.strip_voice).performClick();
        assertEquals(View.VISIBLE, inputView.findViewById(R.id.panel_container).getVisibility());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList("hello")));
        Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        // The final result "hello" gets a period added, and the keys are shown again.
        assertEquals("hello.", editor.getText().toString());
        assertEquals(View.VISIBLE, inputView.findViewById(R.id.keyboard_container).getVisibility());
    }

    /** The theme editors' Save asks for a picture of the keyboard and waits for its path. */
    @Test
    public void screenshotRequestIsAnsweredWithAPicture() {
        Robolectric.setupActivity(Activity.class).setContentView(inputView);
        final List<String> paths = new ArrayList<>();
        // Captures the path extra of each screenshot reply.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                paths.add(intent.getStringExtra("path"));
            }
        }, new IntentFilter("com.lantavel_screenshot_action"));
        // The request broadcast and the reply are both delivered when the main looper idles, so
        // paths holds the file path after idle().
        app.sendBroadcast(new Intent("com.setting.custom_theme_action"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(paths.get(0)).length() > 0);
    }

    @After
    public void clearRecords() {
    }

    /** Stored DIY themes, saved in the theme database as the DIY editor saves them. */
    private static void storeCustomThemes(final List<CustomTheme> themes) {
        // Each theme is inserted in list order, and an empty list stores nothing, which the
        // deleted-theme test relies on.
        for (CustomTheme t : themes) {
            ThemeDatabase.getInstance().insertTheme(t);
        }
    }

    private void selectCustomTheme(long id) {
        // Selects a DIY theme the same way the preferences store it: the app's custom theme name,
        // the background key with the theme id appended, and the selected id.
        PrefUtils.setStringPref("KEY_THEME", app.getPackageName() + ":customtheme_");
        PrefUtils.setStringPref("KEY_KB_BG", app.getPackageName() + ":custom_theme_" + id);
        PrefUtils.setLongPref("KEY_CUSTOM_THEME_SELECT_ID", id);
    }

    @Test
    public void selectedDiyThemeDrawsTheKeyboard() throws java.io.IOException {
        CustomTheme diy = new CustomTheme();
        diy.setId(7L);
        diy.setKeyboardBgFromColor(true);
        diy.setBackgroundColor(0xFF112233);
        diy.setTextColor(0xFFFF0000);
        // its key pack, downloaded where the DIY editor downloads it
        diy.setButtonResUrl("http://127.0.0.1/res/keys.zip");
        // The key pack is written at the local path that CustomThemeManager maps the URL to, so
        // the theme finds it without any download.
        File pack = new File(CustomThemeManager.getButtonResFileUri(app, diy.getButtonResUrl()).getPath());
        // A zip with one styles.ini entry that overrides a single color.
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(pack))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("styles.ini"));
            zip.write("candidate_recommended=#FF00FF00\n".getBytes());
        }
        // The pack's size is recorded to check afterwards that applying the theme leaves the file
        // unchanged.
        long packSize = pack.length();
        storeCustomThemes(Collections.singletonList(diy));
        selectCustomTheme(7);

        ChannelUtils.getInstance().onSettingsChanged(LatinSettings.getInstance().getCurrent());

        ThemeManager theme = ime.getThemeManager();
        // The background comes from the theme's color, the key text color from its text color, and
        // the candidate color from the pack's styles.ini.
        assertEquals(0xFF112233, ((ColorDrawable) theme.getDrawable("kb_bg")).getColor());
        assertEquals(0xFFFF0000, theme.getColorStateList("key_text_color").getDefaultColor());
        assertEquals(0xFF00FF00, theme.getColor("candidate_recommended"));
        assertEquals(packSize, pack.length());
        // The applied background record is the stored theme with id 7.
        assertEquals(diy.getId(), ((CustomTheme) theme.getBackgroundRecord()).getId());
    }

    /** The DIY editor's changes show on the running keyboard before they are saved. */
    @Test
    public void diyEditorPreviewReachesTheKeyboard() {
        CustomTheme saved = new CustomTheme();
        saved.setId(9L);
        saved.setKeyboardBgFromColor(true);
        saved.setBackgroundColor(0xFF112233);
        storeCustomThemes(Collections.singletonList(saved));
        selectCustomTheme(9);
        ChannelUtils.getInstance().onSettingsChanged(LatinSettings.getInstance().getCurrent());
        CustomTheme edited = new CustomTheme();
        edited.setKeyboardBgFromColor(true);
        edited.setBackgroundColor(0xFF445566);
        // The broadcast carries an edited, unsaved theme, and the keyboard must show its color
        // although the database still holds the saved one.
        app.sendBroadcast(new Intent("ACTION_CUSTOM_THEME_KB_BG").putExtra("KEY_CUSTOM_THEME", (android.os.Parcelable) edited));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFF445566, ((ColorDrawable) ime.getThemeManager().getDrawable("kb_bg")).getColor());
    }

    /** A selection whose DIY theme was deleted is cleared, so the next start uses the built-in theme. */
    @Test
    public void deletedDiyThemeClearsTheSelection() {
        // Nothing is stored, so the selected id 8 refers to no theme.
        storeCustomThemes(Collections.<CustomTheme>emptyList());
        selectCustomTheme(8);

        ChannelUtils.getInstance().onSettingsChanged(LatinSettings.getInstance().getCurrent());

        // After the settings change both theme preferences are reset, with the background key
        // empty and the theme key set to the app's package.
        assertEquals("", PrefUtils.getStringPref("KEY_KB_BG", null));
        assertEquals(app.getPackageName(), PrefUtils.getStringPref("KEY_THEME", null));
    }
}
