package com.android.inputmethod.latin;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodSubtype;
import android.view.inputmethod.InputMethodManager;
import android.view.ViewGroup;

import com.android.inputmethod.keyboard.KbAdjustHandle;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardActionHandler;
import com.android.inputmethod.keyboard.KeyboardSettings;
import com.android.inputmethod.keyboard.KeyboardView;
import com.android.inputmethod.keyboard.KeyboardViewParams;
import com.android.inputmethod.keyboard.RoundMenuView;
import com.android.inputmethod.keyboard.DpadCursorMover;
import com.android.inputmethod.keyboard.FontTextView;
import com.android.inputmethod.keyboard.imBubble.ImBubbleView;
import com.android.inputmethod.keyboard.internal.PreviewPlacerView;
import com.android.inputmethod.keyboard.kbquicksetting.ClipboardQuickSettingView;
import com.android.inputmethod.keyboard.speech.SpeechInputStateView;
import com.android.inputmethod.keyboard.speech.VoiceInputController;
import com.android.inputmethod.keyboard.translate.TranslateView;
import com.pelvitix.setting.nightmode.NightModeFragment;
import com.pelvitix.setting.translateball.activity.TranslateTutorialActivity;
import com.pelvitix.setting.translateball.manager.TranslateBallManager;
import kotlin.Unit;
import com.android.inputmethod.latin.settings.LatinSettings;
import com.android.inputmethod.latin.suggestions.GifPredictView;
import com.android.inputmethod.latin.utils.SubtypeUtils;
import com.android.inputmethod.pinyin.PinyinDecoderConnector;
import com.android.umpush.LocalPushManager;
import com.android.inputmethod.pinyin.view.PinyinComposingPopup;
import com.android.inputmethod.pinyin.view.PinyinSuggestionView;
import com.android.inputmethod.latin.suggestions.gifpredict.GifCacheTask;
import com.android.inputmethod.latin.suggestions.gifpredict.GifLoadListener;
import com.auth.PrivacyDialog;
import com.fenvilin.keyboard.R;
import com.ixlefen.panel.views.tabs.FaceView;
import com.lantavel.anims.DrawingView;
import com.lantavel.anims.KeyAnimator;

import app.rate.Constants;
import app.emoji.grid.EmojiStyle;
import app.permission2.OverlayPermissionChecker;
import app.rate.AppComponents;
import app.resources.PrefUtils;
import app.theme.CustomThemeBackground;
import app.theme.ThemeManager;
import daltalin.DaltaLinPlayer;
import gif.GifItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The keyboard service. It builds the input view that hosts the keyboard and its panels and
 * writes text into the app being typed in through the current InputConnection.
 */
public class LatinIME extends InputMethodService implements KeyboardActionHandler, ThemeManager.ThemeCallback,
        View.OnClickListener, PinyinSuggestionView.SuggestionViewListener {
    public static final int CODE_SHIFT = -1;
    public static final int CODE_DELETE = -5;
    public static final int CODE_ENTER = 10;
    public static final int CODE_SPACE = 32;

    /** How long after the first showing the bubble share prompt may appear (one day). */
    private static final long BUBBLE_SHARE_DELAY = 24 * 60 * 60 * 1000L;
    /** Characters read around the cursor for getCurrentInput. */
    private static final int MAX_INPUT_CHARS = 1024;

    /**
     * Set by a settings screen that shows the live keyboard as a preview (4 custom theme or
     * wallpaper, 5 theme preview); -1 when no preview is shown.
     */
    private static int sPreviewMode = -1;
    /** Set by KbAdjustActivity: -1 none, 0/1 portrait height, 2 landscape height, 3 font size. */
    private static int sKeyboardAdjustType = -1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ExecutorService mBackground;
    private View mInputView;
    private PreviewPlacerView mNightModeView;
    private ViewGroup mPanelContainer;
    private ViewGroup mKeyboardContainer;
    private ViewGroup mTopPanelContainer;
    private ThemeManager mThemeManager;
    private KeyboardSettings mKeyboardSettings;
    private KeyboardView mKeyboardView;
    private KeyAnimator mKeyAnimator;
    private GifPredictView mGifPredictView;
    private TranslateView mTranslateView;
    private VoiceInputController mVoiceInput;
    /** Connected while a Chinese subtype is in use: letters then spell pinyin. */
    private PinyinDecoderConnector mPinyin;
    private PinyinComposingPopup mPinyinComposing;
    private PinyinSuggestionView mPinyinWords;

    /**
     * The settings screens' requests: a screenshot of the keyboard (the theme editors' Save) and
     * live previews of the DIY theme or wallpaper (its key opacity) being edited.
     */
    private final BroadcastReceiver mSettingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.setting.custom_theme_action".equals(intent.getAction())) {
                sendScreenshot();
            } else {
                // The wallpaper screen's key opacity sends its record as KEY_CUSTOM_BG.
                mThemeManager.setCustomTheme((CustomThemeBackground) intent.getParcelableExtra(
                        intent.hasExtra("KEY_CUSTOM_BG") ? "KEY_CUSTOM_BG" : "KEY_CUSTOM_THEME"));
                onThemeReady(mThemeManager);
            }
        }
    };
    /** GIF still downloads queued or running. */
    private final List<GifCacheTask> mGifCacheTasks = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mBackground = Executors.newSingleThreadExecutor();
        mThemeManager = new ThemeManager(this, this);
        mThemeManager.setThemeCallback(this);
        mThemeManager.reloadTheme();
        Constants.themeManager = mThemeManager;
        // The stored emoji style (system, font, built-in or a plugin) is applied at start.
        EmojiStyle.applyStyle(mThemeManager, null);
        // A first-time keyboard user who never opened the tour is asked for consent here.
        PrivacyDialog.checkConsent(this, null);
        ChannelUtils.getInstance().attach(this);
        IntentFilter filter = new IntentFilter("com.setting.custom_theme_action");
        for (String part : new String[]{"KB_BG", "KEY_OPACITY", "FONT_COLOR", "KEY_COLOR", "SWIPE_COLOR",
                "SWIPE_SIZE", "KEY_STYLE", "KEY_SHAPE", "FONT", "BUTTON"}) {
            filter.addAction("ACTION_CUSTOM_THEME_" + part);
        }
        filter.addAction("ACTION_CUSTOM_BG_KEY_OPACITY");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mSettingsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mSettingsReceiver, filter);
        }
        // "Open translator" on the translate ball's long press shows the keyboard with its translate box.
        TranslateBallManager.INSTANCE.setCompletionCallback(() -> {
            if (mInputView != null && mTranslateView == null) {
                onClick(mInputView.findViewById(R.id.strip_translate));
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public View onCreateInputView() {
        mInputView = getLayoutInflater().inflate(R.layout.input_view, null);
        mPanelContainer = (ViewGroup) mInputView.findViewById(R.id.panel_container);
        mKeyboardContainer = (ViewGroup) mInputView.findViewById(R.id.keyboard_container);
        mTopPanelContainer = (ViewGroup) mInputView.findViewById(R.id.top_panel_container);
        mInputView.setBackgroundDrawable(mThemeManager.getDrawable("kb_bg"));
        mKeyboardSettings = new KeyboardSettings(this, mInputView, mPanelContainer, mKeyboardContainer);
        mKeyboardView = mKeyboardSettings.getKeyboardView();
        mKeyboardView.setKeyboardActionHandler(this);
        mGifPredictView = new GifPredictView(this);
        ((ViewGroup) mInputView.findViewById(R.id.suggestion_strip_view)).addView(mGifPredictView);
        for (int id : new int[]{R.id.strip_emoji, R.id.strip_clipboard, R.id.strip_translate, R.id.strip_bubble,
                R.id.strip_cursor, R.id.strip_voice}) {
            mInputView.findViewById(id).setOnClickListener(this);
        }
        // The keyboard's window has no night mode overlay of its own: it tints itself through this parent.
        mNightModeView = new PreviewPlacerView(this, null);
        mNightModeView.addView(mInputView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return mNightModeView;
    }

    /** The buttons of the bar above the keys open the panels; a second tap goes back to the keys. */
    @Override
    public void onClick(View button) {
        int id = button.getId();
        if (id == R.id.strip_voice) {
            toggleVoiceInput((FontTextView) button);
            return;
        }
        if (mVoiceInput != null) {
            mVoiceInput.cancelRecognition();
        }
        // A panel may have gone back to the keys on its own (its keyboard button).
        boolean wasOpen = button.isSelected() && (mPanelContainer.getVisibility() == View.VISIBLE
                || mTopPanelContainer.getVisibility() == View.VISIBLE);
        closePanels();
        if (wasOpen) return;
        button.setSelected(true);
        if (id == R.id.strip_translate) {
            mTranslateView = new TranslateView(this);
            mTopPanelContainer.addView(mTranslateView);
            mTopPanelContainer.setVisibility(View.VISIBLE);
            // The first translate also shows the screen translator's guide, which then starts the ball.
            if (!KeyboardSettings.translateTutorialShown) {
                TranslateTutorialActivity.Companion.start(this, true);
            } else if (OverlayPermissionChecker.checkOverlayPermission(this) && !TranslateBallManager.INSTANCE.getRunning()) {
                // The permission may have come after the guide closed.
                TranslateBallManager.INSTANCE.start(getApplicationContext());
            }
        } else if (id == R.id.strip_emoji) {
            new FaceView(this, mKeyboardSettings, mThemeManager).onPanelOpen();
        } else if (id == R.id.strip_clipboard) {
            mKeyboardSettings.showPanel(new ClipboardQuickSettingView(this, mKeyboardSettings));
        } else if (id == R.id.strip_bubble) {
            mKeyboardSettings.showPanel(new ImBubbleView(this, new KeyboardViewParams(mInputView.getWidth(),
                    mKeyboardSettings.getContentHeight(), 0)));
        } else if (id == R.id.strip_cursor) {
            RoundMenuView dpad = new RoundMenuView(this);
            dpad.setTheme(mThemeManager);
            dpad.setArrowColorStateList(mThemeManager.getColorStateList("quick_setting_btn_color"));
            dpad.setClickBitmap(((BitmapDrawable) mThemeManager.getDrawable("round_menu_click")).getBitmap());
            dpad.setAreaClickListener(new DpadCursorMover(this));
            mKeyboardSettings.showPanel(dpad);
        }
    }

    /** Closes the panel shown over or above the keys. */
    private void closePanels() {
        ViewGroup bar = (ViewGroup) mInputView.findViewById(R.id.top_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            bar.getChildAt(i).setSelected(false);
        }
        mTopPanelContainer.removeAllViews();
        mTopPanelContainer.setVisibility(View.GONE);
        mTranslateView = null;
        mKeyboardSettings.switchToKeyboard();
    }

    /** The mic button starts listening in the panel area, and stops the listening under way. */
    private void toggleVoiceInput(FontTextView micButton) {
        if (mVoiceInput == null) {
            mVoiceInput = new VoiceInputController();
            mVoiceInput.setStatusText(micButton);
        }
        if (mVoiceInput.getState() != VoiceInputController.RecognitionState.AWAIT) {
            mVoiceInput.stopRecognition();
            return;
        }
        closePanels();
        SpeechInputStateView stateView = new SpeechInputStateView(this);
        mKeyboardSettings.showPanel(stateView);
        mVoiceInput.setStateView(stateView);
        mVoiceInput.startRecognition(this, new kotlin.jvm.functions.Function1<Boolean, kotlin.Unit>() {
            @Override
            public kotlin.Unit invoke(Boolean recognized) {
                if (recognized) {
                    closePanels();
                }
                return kotlin.Unit.INSTANCE;
            }
        });
    }

    /** Lays out the keys of the current subtype's layout and starts the theme's key animation. */
    private void loadKeyboard() {
        if (mKeyboardView == null) return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodSubtype subtype = imm == null ? null : imm.getCurrentInputMethodSubtype();
        String layout = subtype == null ? null : SubtypeUtils.getLayoutKey(subtype);
        mKeyboardView.setKeyboard(Keyboard.build(this, layout, getResources().getDisplayMetrics().widthPixels,
                mKeyboardSettings.getContentHeight()));
        boolean chinese = subtype != null && subtype.getLocale().startsWith("zh");
        if (chinese && mPinyin == null) {
            mPinyin = new PinyinDecoderConnector();
            mPinyin.connect(this);
        } else if (!chinese && mPinyin != null) {
            mPinyin.disconnect(this);
            mPinyin = null;
        }
        if (mKeyAnimator != null) {
            mKeyAnimator.recycle();
            mKeyAnimator = null;
        }
        if (PrefUtils.getIdentifier2(mThemeManager.getThemeContext(), "anim_main", "raw") > 0) {
            mKeyAnimator = new KeyAnimator(mThemeManager, mKeyboardSettings, mInputView,
                    (DrawingView) mInputView.findViewById(R.id.anim_main_view),
                    (DrawingView) mInputView.findViewById(R.id.anim_background_view));
            mKeyAnimator.scheduleStart(mInputView, "showing");
        }
    }

    /** A key was tapped: it plays the chosen key sound and its text or action reaches the editor. */
    @Override
    public void onCodeInput(int code) {
        DaltaLinPlayer.INSTANCE.play(LatinSettings.getInstance().getSoundKey(), false);
        if (mKeyAnimator != null) {
            mKeyAnimator.onKeyCode(this, mKeyboardSettings, code);
        }
        int shift = mKeyboardSettings.getShiftState();
        boolean spelling = mPinyin != null && mPinyin.inputBuffer.length() > 0;
        if (mPinyin != null && mPinyin.isConnected() && code >= 'a' && code <= 'z') {
            mPinyin.setState(PinyinDecoderConnector.InputState.STATE_INPUT);
            mPinyin.addChar((char) code, false);
            showPinyin();
        } else if (spelling && code == CODE_SPACE) {
            onSuggestionSelected(new SuggestedWords.SuggestedWordInfo(mPinyin.getTopCandidate()));
        } else if (spelling && code == CODE_DELETE) {
            onDelete();
        } else if (code == CODE_SHIFT) {
            mKeyboardSettings.setShiftState(shift == 0 ? 1 : 0);
        } else if (code == CODE_DELETE) {
            deleteBackward();
        } else if (code == CODE_ENTER && mKeyboardSettings.getSearchConnection() != null) {
            mKeyboardSettings.getSearchConnection().performEditorAction(EditorInfo.IME_ACTION_SEARCH);
        } else if (code == CODE_ENTER) {
            sendKeyChar('\n');
        } else {
            if (code == CODE_SPACE) {
                searchGifsForTypedWord();
            }
            String text = new String(Character.toChars(code));
            insertText(shift != 0 ? text.toUpperCase(getCurrentInputLocale()) : text);
            if (shift != 3) {
                mKeyboardSettings.setShiftState(0);
            }
        }
        mKeyboardView.invalidate();
    }

    /** Shows the spelling over the keys and its candidates above them. */
    private void showPinyin() {
        mPinyin.updateCandidates();
        if (mPinyinComposing == null) {
            mPinyinComposing = new PinyinComposingPopup(this);
            mPinyinWords = new PinyinSuggestionView(this, mThemeManager.getDrawable("kb_bg"));
        }
        mPinyinComposing.show(mPinyin, mKeyboardView, mKeyboardContainer);
        mPinyinComposing.setDecodingInfo(mPinyin);
        List<SuggestedWords.SuggestedWordInfo> words = new ArrayList<>();
        for (String word : mPinyin.candidates) {
            words.add(new SuggestedWords.SuggestedWordInfo(word));
        }
        mPinyinWords.setSuggestionWords(new SuggestedWords(words));
        if (mPinyinWords.getParent() == null) {
            closePanels();
            // The panel drops its listener each time it leaves the window.
            mPinyinWords.setMListener(this);
            mTopPanelContainer.addView(mPinyinWords);
            mTopPanelContainer.setVisibility(View.VISIBLE);
        }
    }

    /** A candidate was picked: it is committed once it covers the whole spelling. */
    @Override
    public void onSuggestionSelected(SuggestedWords.SuggestedWordInfo word) {
        mPinyin.chooseCandidate(mPinyin.candidates.indexOf(word.word));
        if (mPinyin.isComplete()) {
            insertText(mPinyin.committedText);
            onClear();
        } else {
            showPinyin();
        }
    }

    /** Closes the candidates and leaves the spelling as it is. */
    @Override
    public void onBack() {
        closePanels();
    }

    /** Drops the spelling. */
    @Override
    public void onClear() {
        mPinyin.reset();
        mPinyinComposing.show(null, mKeyboardView, mKeyboardContainer);
        closePanels();
    }

    /** Removes the last letter of the spelling. */
    @Override
    public void onDelete() {
        String letters = mPinyin.inputBuffer.toString();
        mPinyin.reset();
        if (letters.length() <= 1) {
            onClear();
            return;
        }
        for (char c : letters.substring(0, letters.length() - 1).toCharArray()) {
            mPinyin.addChar(c, false);
        }
        showPinyin();
    }

    /** Commits the spelling's letters as they were typed. */
    @Override
    public void onReturn() {
        insertText(mPinyin.inputBuffer.toString());
        onClear();
    }

    /** The word just typed (before the space) is searched for GIFs shown above the keys. */
    private void searchGifsForTypedWord() {
        String before = getCurrentInput().toString();
        int start = before.length();
        while (start > 0 && Character.isLetter(before.charAt(start - 1))) {
            start--;
        }
        if (start < before.length()) {
            mGifPredictView.search(before.substring(start), getCurrentInputLocale());
        }
    }

    /**
     * Draws the input view into a PNG and tells the theme editors where it is (their Save waits
     * for it).
     */
    private void sendScreenshot() {
        Intent answer = new Intent("com.lantavel_screenshot_action");
        if (mInputView != null && mInputView.getWidth() > 0 && mInputView.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(mInputView.getWidth(), mInputView.getHeight(), Bitmap.Config.ARGB_8888);
            mInputView.draw(new Canvas(bitmap));
            File file = new File(getFilesDir(), "keyboard_screenshot_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                answer.putExtra("path", file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        sendBroadcast(answer);
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        super.onStartInputView(editorInfo, restarting);
        // A day the keyboard is used counts as active; the daily tip spaces itself out by it.
        LocalPushManager.updateActiveDays(this);
        AppComponents.editorInputType = editorInfo.inputType;
        AppComponents.editorPackageName = editorInfo.packageName;
        // A settings screen showing the keyboard as a preview or adjusting its size: show its
        // latest choice.
        if (sPreviewMode != -1 || sKeyboardAdjustType != -1) {
            onSettingsChanged();
        }
        applyKeyboardHeight();
        loadKeyboard();
        applyNightMode();
    }

    /**
     * The keys' area is the base height times the user's scale for this orientation; in
     * KbAdjustActivity's height modes it shows the handle that resizes it.
     */
    private void applyKeyboardHeight() {
        if (mKeyboardContainer == null) return;
        mKeyboardContainer.setMinimumHeight(mKeyboardSettings.getContentHeight());
        ((KbAdjustHandle) mInputView.findViewById(R.id.kb_adjust_handle)).show(this,
                sKeyboardAdjustType >= 0 && sKeyboardAdjustType <= 2);
    }

    /** From KbAdjustHandle: the keyboard's height or key font size changed; the keys follow. */
    public void onKeyboardAdjusted() {
        applyKeyboardHeight();
        loadKeyboard();
    }

    /** From ChannelUtils: the stored settings changed; reload them, the theme and the emoji style. */
    void onSettingsChanged() {
        mThemeManager.reloadTheme();
        EmojiStyle.applyStyle(mThemeManager, null);
        if (mInputView != null) {
            mInputView.setBackgroundDrawable(mThemeManager.getDrawable("kb_bg"));
        }
        applyKeyboardHeight();
    }

    /** A theme's background that loads late (encrypted templates) has arrived. */
    @Override
    public void onThemeReady(ThemeManager themeManager) {
        if (mInputView != null) {
            mInputView.setBackgroundDrawable(themeManager.getDrawable("kb_bg"));
        }
    }

    /** Night mode (its switch and degree) tints the keyboard in either "effect places" choice. */
    private void applyNightMode() {
        if (mNightModeView == null) return;
        mNightModeView.setNightModeColor(PrefUtils.getBooleanPref("night_mode_key_switcher", false)
                ? NightModeFragment.computeEffectColor(this, 0) : 0);
        mNightModeView.invalidate();
    }

    public ThemeManager getThemeManager() {
        return mThemeManager;
    }

    @Override
    public void onDestroy() {
        ChannelUtils.getInstance().detach(this);
        unregisterReceiver(mSettingsReceiver);
        TranslateBallManager.INSTANCE.setCompletionCallback(null);
        if (mKeyAnimator != null) {
            mKeyAnimator.recycle();
        }
        if (mGifPredictView != null) {
            mGifPredictView.recycle();
        }
        if (mPinyin != null) {
            mPinyin.disconnect(this);
            mPinyin = null;
        }
        if (mBackground != null) {
            mBackground.shutdownNow();
        }
        super.onDestroy();
    }

    // ---- text into the editor ----

    /** Commits text at the cursor, replacing any selection. */
    public void insertText(String text) {
        InputConnection ic = getTextTarget();
        if (ic == null || text == null) return;
        ic.commitText(text, 1);
    }

    /** Where typed text goes: a panel's search box or the translate box while shown, else the editor. */
    private InputConnection getTextTarget() {
        if (mKeyboardSettings.getSearchConnection() != null) return mKeyboardSettings.getSearchConnection();
        return mTranslateView != null ? mTranslateView.getInputConnection() : getCurrentInputConnection();
    }

    /** Pastes text (from the clipboard panel): ends any composing text first, then commits. */
    public void pasteText(String text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null || text == null) return;
        ic.beginBatchEdit();
        ic.finishComposingText();
        ic.commitText(text, 1);
        ic.endBatchEdit();
    }

    /** Output of the emoji panels and the more-keys wheel. */
    @Override
    public void onTextInput(String text) {
        insertText(text);
    }

    /**
     * The delete key: removes the selection if there is one, else the code point before the
     * cursor (both halves of a surrogate pair, so an emoji goes in one press).
     */
    public void deleteBackward() {
        InputConnection ic = getTextTarget();
        if (ic == null) return;
        CharSequence selected = ic.getSelectedText(0);
        if (!TextUtils.isEmpty(selected)) {
            ic.commitText("", 1);
            return;
        }
        CharSequence before = ic.getTextBeforeCursor(2, 0);
        int count = 1;
        if (before != null && before.length() == 2 && Character.isSurrogatePair(before.charAt(0), before.charAt(1))) {
            count = 2;
        }
        ic.deleteSurroundingText(count, 0);
    }

    /** Ends composing text before a panel edits the text around the cursor. */
    public void prepareTextEdit() {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.finishComposingText();
        }
    }

    /** Re-reads the editor state after text was changed from outside the key handling. */
    public void syncInputState() {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.getExtractedText(new android.view.inputmethod.ExtractedTextRequest(), 0);
        }
    }

    /** The text in the editor before the cursor (up to 1024 chars); empty without an editor. */
    public CharSequence getCurrentInput() {
        InputConnection ic = getCurrentInputConnection();
        CharSequence text = ic == null ? null : ic.getTextBeforeCursor(MAX_INPUT_CHARS, 0);
        return text == null ? "" : text;
    }

    public Locale getCurrentInputLocale() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodSubtype subtype = imm == null ? null : imm.getCurrentInputMethodSubtype();
        if (subtype != null && !TextUtils.isEmpty(subtype.getLocale())) {
            String[] parts = subtype.getLocale().split("_");
            return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        }
        return getResources().getConfiguration().locale;
    }

    // ---- threads ----

    public Handler getHandler() {
        return mHandler;
    }

    /** Runs work (downloads, cache clean-up) off the main thread. */
    public void runInBackground(Runnable task) {
        mBackground.execute(task);
    }

    /** Queues the download of a GIF's still and tracks it until it ends. */
    public GifCacheTask startGifCacheTask(Context context, GifItem gifItem, int requestId,
                                          GifLoadListener listener, String keyword) {
        GifCacheTask task = new GifCacheTask(context, gifItem, requestId, listener, keyword);
        synchronized (mGifCacheTasks) {
            mGifCacheTasks.add(task);
        }
        runInBackground(task);
        return task;
    }

    /** From a GifCacheTask that has ended. */
    public void removeGifCacheTask(GifCacheTask task) {
        synchronized (mGifCacheTasks) {
            mGifCacheTasks.remove(task);
        }
    }

    /** The bubble panel was shown and its entry hint marked seen: redraw the keys without it. */
    public void onBubbleEntryShown() {
        if (mInputView != null) {
            mInputView.invalidate();
        }
    }

    // ---- state set from the settings screens ----

    public static void setPreviewMode(int mode) {
        sPreviewMode = mode;
    }

    public static void setKeyboardAdjustType(int type) {
        sKeyboardAdjustType = type;
    }

    /** True once a day has passed since {@code since} (ms). */
    public static boolean isTimeElapsed(long since) {
        return System.currentTimeMillis() - since > BUBBLE_SHARE_DELAY;
    }

    /** The app's notification: title, text, click and dismiss intents; auto-cancels on click. */
    public static NotificationCompat.Builder createNotificationBuilder(Context context, String title, String content,
                                                                     PendingIntent clickIntent, PendingIntent deleteIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName())
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setContentIntent(clickIntent)
                .setAutoCancel(true);
        if (deleteIntent != null) {
            builder.setDeleteIntent(deleteIntent);
        }
        return builder;
    }
}
