package app.emoji.grid;

import com.android.inputmethod.latin.LatinIMETest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.ads2.AdManager;
import app.log.DebugLog;
import app.resources.PrefUtils;
import com.android.inputmethod.latin.LatinIME;
import com.app.application.MainApp;
import com.fenvilin.keyboard.R;
import com.ixlefen.panel.views.tabs.gif.FaqActivity;
import com.ixlefen.setting.SettingsHelper;
import emoji.model.Emoji;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The emoji tab of the keyboard's emoji panel, opened with the bar button, in the Android style. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class EmojiPanelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LatinIME ime;
    private View inputView;
    private EditText editor;

    @Before
    public void setUp() throws InterruptedException {
        MainApp.sContext = app;
        ReflectionHelpers.setStaticField(PrefUtils.class, "preferences", null);
        EmojiStyle.instance = null;
        AdManager.init(app, new int[]{3}); // as the app's start does
        PrefUtils.setStringPref("KEY_EMOJISTYLE", SettingsHelper.qualifyStyleName(app, "emojitype_android_"));
        startKeyboard();
        awaitStyle();
        assertTrue(EmojiStyle.getInstance() instanceof EmojiStyle.AndroidStyle);
    }

    /** Starts the keyboard service (it applies the stored emoji style) and input on an editor. */
    private void startKeyboard() {
        ime = Robolectric.buildService(LatinIME.class).create().get();
        inputView = ime.onCreateInputView();
        editor = new EditText(app);
        EditorInfo info = new EditorInfo();
        LatinIMETest.startInput(ime, editor.onCreateInputConnection(info), info);
        ime.onStartInputView(info, false);
    }

    private static void awaitStyle() throws InterruptedException {
        for (int i = 0; i < 100 && !(EmojiStyle.getInstance().isReady() && EmojiStyle.getInstance().loaded); i++) {
            Thread.sleep(50);
        }
    }

    private void openEmojiPanel() {
        Robolectric.setupActivity(Activity.class).setContentView(inputView);
        inputView.findViewById(R.id.strip_emoji).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    private GridLayoutManager grid() {
        return (GridLayoutManager) ((RecyclerView) inputView.findViewById(R.id.emoji_list)).getLayoutManager();
    }

    /** A pack that fails to load (no emoji of its own) leaves the style in use before it. */
    @Test
    public void failingEmojiPackFallsBackToThePreviousStyle() throws InterruptedException {
        // DebugLog takes its caller from the stack depth ART gives; a bare JVM thread's stack is
        // shorter, so logging is off while the style thread logs the failure.
        ReflectionHelpers.setStaticField(DebugLog.class, "logEnabled", false);
        EmojiStyle before = EmojiStyle.getInstance();
        PackageInfo pack = new PackageInfo();
        pack.packageName = "com.example.emojipack";
        shadowOf(app.getPackageManager()).installPackage(pack);
        PrefUtils.setStringPref("KEY_EMOJISTYLE", "com.example.emojipack");
        startKeyboard();
        for (int i = 0; i < 100 && EmojiStyle.getInstance() != before; i++) {
            Thread.sleep(50);
        }
        ReflectionHelpers.setStaticField(DebugLog.class, "logEnabled", true);
        assertSame(before, EmojiStyle.getInstance());
    }

    /** A tap on a category tab shows that category; dragging along the strip scrubs the grid. */
    @Test
    public void categoryTabsAndStripScrubMoveTheGrid() {
        openEmojiPanel();
        ViewGroup tabs = inputView.findViewById(R.id.tabs);
        View strip = inputView.findViewById(R.id.tab_controler);
        assertEquals(6, tabs.getChildCount()); // recents and the five categories
        assertTrue(tabs.getChildAt(1).isSelected());

        float tab0 = tabs.getChildAt(0).getWidth() / 2f;
        touch(strip, MotionEvent.ACTION_DOWN, tab0);
        touch(strip, MotionEvent.ACTION_UP, tab0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, grid().findFirstVisibleItemPosition());
        assertTrue(tabs.getChildAt(0).isSelected());

        touch(strip, MotionEvent.ACTION_DOWN, tab0);
        touch(strip, MotionEvent.ACTION_MOVE, tab0 + 20);
        touch(strip, MotionEvent.ACTION_MOVE, strip.getWidth() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        touch(strip, MotionEvent.ACTION_UP, strip.getWidth() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // the strip's end shows the last category
        assertTrue(grid().findFirstVisibleItemPosition() > grid().getItemCount() / 2);
        assertTrue(tabs.getChildAt(5).isSelected());
        assertTrue(!tabs.getChildAt(0).isSelected());
    }

    /** The picked skin tone is kept and the toned emoji is typed. */
    @Test
    public void pickedSkinToneIsTyped() {
        openEmojiPanel();
        View current = inputView.findViewById(R.id.tone_current);
        assertEquals(View.VISIBLE, current.getVisibility());
        current.performClick();
        inputView.findViewById(R.id.tone_4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1f3fd", PrefUtils.getStringPref("KEY_EMOJI_TONE_SUFFIX", ""));
        RecyclerView grid = inputView.findViewById(R.id.emoji_list);
        for (int i = 0; i < grid.getChildCount(); i++) {
            android.widget.TextView cell = grid.getChildAt(i).findViewById(R.id.emoji_txt);
            if (cell.getText().toString().startsWith("\uD83D\uDC4B")) grid.getChildAt(i).performClick();
        }
        assertEquals("\uD83D\uDC4B\uD83C\uDFFD", editor.getText().toString());
    }

    /** Holding delete deletes once, then again every 50 ms after 100 ms, until released. */
    @Test
    public void heldDeleteRepeatsUntilReleased() {
        ime.insertText("abcdef");
        openEmojiPanel();
        View delete = inputView.findViewById(R.id.emoji_delete);
        touch(delete, MotionEvent.ACTION_DOWN, 1);
        ShadowLooper.idleMainLooper(210, TimeUnit.MILLISECONDS);
        touch(delete, MotionEvent.ACTION_UP, 1);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("ab", editor.getText().toString());
    }

    /** The "emoji may look different" notice shows once per style; its link opens the FAQ. */
    @Test
    public void styleNoticeShowsOnceAndLeadsToTheFaq() {
        openEmojiPanel();
        inputView.findViewById(R.id.learnMore).performClick();
        android.content.Intent faq = shadowOf(app).getNextStartedActivity();
        assertEquals(FaqActivity.class.getName(), faq.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(FaqActivity.class, faq).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.answer3).getVisibility());

        inputView.findViewById(R.id.ok).performClick();
        assertNull(inputView.findViewById(R.id.learnMore));
        View bar = inputView.findViewById(R.id.strip_emoji);
        bar.performClick();
        bar.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(inputView.findViewById(R.id.emoji_list));
        assertNull(inputView.findViewById(R.id.learnMore));
    }

    /** Tapping an emoji that is not in the recents keeps the emoji the recents borrowed from a category. */
    @Test
    public void tappedEmojiLeavesTheCategoryEmojisAlone() {
        // A saved recents grid one short is read back on rotation and filled up with a category's emoji.
        List<Emoji> saved = EmojiStyle.getInstance().recentCategory.list;
        saved.remove(saved.size() - 1);
        EmojiStyle.getInstance().saveRecents(app);
        RuntimeEnvironment.setQualifiers("+land");
        startKeyboard();
        List<Emoji> recents = EmojiStyle.getInstance().recentCategory.list;
        Emoji filler = recents.get(recents.size() - 1);
        String fillerText = filler.text;

        openEmojiPanel();
        RecyclerView grid = inputView.findViewById(R.id.emoji_list);
        String tapped = null;
        for (int i = 0; i < grid.getChildCount() && tapped == null; i++) {
            android.widget.TextView cell = grid.getChildAt(i).findViewById(R.id.emoji_txt);
            String text = cell == null ? "" : cell.getText().toString();
            boolean inRecents = text.equals(fillerText);
            for (Emoji e : recents) inRecents |= text.equals(e.text);
            if (!text.isEmpty() && !inRecents) {
                tapped = text;
                grid.getChildAt(i).performClick();
            }
        }
        assertEquals(tapped, editor.getText().toString());
        assertEquals(tapped, recents.get(0).text);
        // the borrowed cell in its category still shows its own emoji, not the tapped one
        assertEquals(fillerText, filler.text);
    }
}
