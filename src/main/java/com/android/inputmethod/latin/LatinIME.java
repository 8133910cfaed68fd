package com.android.inputmethod.latin;

import android.app.PendingIntent;
import android.content.Context;
import android.inputmethodservice.InputMethodService;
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

import com.android.inputmethod.keyboard.KeyboardActionHandler;
import com.android.inputmethod.keyboard.KeyboardSettings;
import com.android.inputmethod.latin.suggestions.gifpredict.GifCacheTask;
import com.android.inputmethod.latin.suggestions.gifpredict.GifLoadListener;
import com.fenvilin.keyboard.R;

import app.rate.Constants;
import app.emoji.grid.EmojiStyle;
import app.rate.AppComponents;
import app.theme.ThemeManager;
import gif.GifItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The keyboard service. It builds the input view that hosts the keyboard and its panels and
 * writes text into the app being typed in through the current InputConnection.
 */
public class LatinIME extends InputMethodService implements KeyboardActionHandler, ThemeManager.ThemeCallback {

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
    private ViewGroup mPanelContainer;
    private ViewGroup mKeyboardContainer;
    private ThemeManager mThemeManager;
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
        ChannelUtils.getInstance().attach(this);
    }

    @Override
    public View onCreateInputView() {
        mInputView = getLayoutInflater().inflate(R.layout.input_view, null);
        mPanelContainer = (ViewGroup) mInputView.findViewById(R.id.panel_container);
        mKeyboardContainer = (ViewGroup) mInputView.findViewById(R.id.keyboard_container);
        mInputView.setBackgroundDrawable(mThemeManager.getDrawable("kb_bg"));
        new KeyboardSettings(this, mInputView, mPanelContainer, mKeyboardContainer);
        return mInputView;
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        super.onStartInputView(editorInfo, restarting);
        AppComponents.editorInputType = editorInfo.inputType;
        AppComponents.editorPackageName = editorInfo.packageName;
        // A settings screen showing the keyboard as a preview or adjusting its size: show its
        // latest choice.
        if (sPreviewMode != -1 || sKeyboardAdjustType != -1) {
            onSettingsChanged();
        }
        applyKeyboardHeight();
    }

    /** The keys' area is the base height times the user's scale for this orientation. */
    private void applyKeyboardHeight() {
        if (mKeyboardContainer == null) return;
        mKeyboardContainer.setMinimumHeight(KeyboardSettings.getInstance().getContentHeight());
    }

    /** From ChannelUtils: the stored settings changed; reload them and the theme. */
    void onSettingsChanged() {
        mThemeManager.reloadTheme();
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

    public ThemeManager getThemeManager() {
        return mThemeManager;
    }

    @Override
    public void onDestroy() {
        ChannelUtils.getInstance().detach(this);
        if (mBackground != null) {
            mBackground.shutdownNow();
        }
        super.onDestroy();
    }

    // ---- text into the editor ----

    /** Commits text at the cursor, replacing any selection. */
    public void insertText(String text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null || text == null) return;
        ic.commitText(text, 1);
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
        InputConnection ic = getCurrentInputConnection();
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
