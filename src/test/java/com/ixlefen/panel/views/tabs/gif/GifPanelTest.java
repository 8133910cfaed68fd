package com.ixlefen.panel.views.tabs.gif;

import com.android.inputmethod.latin.LatinIMETest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.ads2.AdManager;
import app.emoji.grid.EmojiStyle;
import app.resources.PrefUtils;
import com.ixlefen.setting.SettingsHelper;
import com.android.inputmethod.latin.LatinIME;
import com.app.application.MainApp;
import com.fenvilin.keyboard.R;
import gif.GifItem;
import gif.GifServiceUrls;
import gifservice.GifStandInServer;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The GIF and sticker tabs of the keyboard's emoji panel, against the GIF service stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GifPanelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GifStandInServer server;
    private View inputView;
    private EditText editor;
    private LatinIME ime;

    @Before
    public void setUp() throws Exception {
        server = new GifStandInServer(new File(GifStandInServer.DEFAULT_CATALOGUE));
        int port = server.start(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(GifServiceUrls.PREF_BASE_URL, "http://127.0.0.1:" + port).commit();
        MainApp.sContext = app;
        ReflectionHelpers.setStaticField(PrefUtils.class, "preferences", null);
        AdManager.init(app, new int[]{3}); // as the app's start does
        // FileProvider keeps the roots it first saw; each test has its own files folder.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
        // The built-in style draws from the app's drawables (the system style finds no glyphs here).
        PrefUtils.setStringPref("KEY_EMOJISTYLE", SettingsHelper.qualifyStyleName(app, "emojitype_n_"));
        ime = Robolectric.buildService(LatinIME.class).create().get();
        waitFor(() -> EmojiStyle.getInstance() instanceof EmojiStyle.BuiltinStyle && EmojiStyle.getInstance().isReady());
        inputView = ime.onCreateInputView();
        editor = new EditText(app);
        EditorInfo info = new EditorInfo();
        info.packageName = "com.example.chat";
        LatinIMETest.startInput(ime, editor.onCreateInputConnection(info), info);
        ime.onStartInputView(info, false);
        Robolectric.setupActivity(Activity.class).setContentView(inputView);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the emoji panel with the bar button and picks one of its tabs. */
    private void openTab(int index) {
        inputView.findViewById(R.id.strip_emoji).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = inputView.findViewById(R.id.tablayout);
        ((View) tabs.getTabAt(index).getCustomView().getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent awaitSent() throws Exception {
        final Intent[] sent = new Intent[1];
        waitFor(() -> (sent[0] = shadowOf(app).getNextStartedActivity()) != null);
        return sent[0];
    }

    private static void assertSentAsGif(Intent sent) {
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/gif", sent.getType());
        assertEquals("com.example.chat", sent.getPackage());
    }

    /** A tapped GIF of the hot tab is sent to the editor's app and then listed in the recent tab. */
    @Test
    public void tappedGifIsSentAndListedInRecents() throws Exception {
        openTab(2);
        final RecyclerView grid = inputView.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getChildCount() > 0
                && grid.getChildAt(0).findViewById(R.id.loadingIv).getVisibility() == View.GONE);
        grid.getChildAt(0).performClick();
        assertSentAsGif(awaitSent());

        inputView.findViewById(R.id.recentIv).performClick();
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals(2, grid.getAdapter().getItemCount());
        GifItem recent = (GifItem) grid.findViewHolderForAdapterPosition(0).itemView.getTag(R.id.view_tag_object);
        assertTrue(recent.getUrl().endsWith("/media/cat.gif"));
    }

    /** The topic tab shows each topic with its first GIF; a tapped topic is searched. */
    @Test
    public void tappedTopicIsSearched() throws Exception {
        openTab(2);
        final RecyclerView grid = inputView.findViewById(R.id.recyclerView);
        inputView.findViewById(R.id.topicIv).performClick();
        // #Happy, #Love, #Good morning, #Cat, ... each get their first GIF
        waitFor(() -> grid.findViewHolderForAdapterPosition(3) != null
                && grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.topicTv) != null);
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        waitFor(() -> grid.getAdapter().getItemCount() == 2);

        assertEquals("Cat", ((EditText) inputView.findViewById(R.id.on_kb_search)).getText().toString());
        assertTrue(inputView.findViewById(R.id.searchIv).isSelected());
        GifItem found = (GifItem) grid.findViewHolderForAdapterPosition(0).itemView.getTag(R.id.view_tag_object);
        assertTrue(found.getUrl().endsWith("/media/cat.gif"));
    }

    /** The search button shows the keys under the search box; the typed word goes into it and Enter shows its GIFs. */
    @Test
    public void typedWordIsSearched() throws Exception {
        openTab(2);
        inputView.findViewById(R.id.searchIv).performClick();
        assertEquals(View.VISIBLE, inputView.findViewById(R.id.keyboard_container).getVisibility());
        for (char c : "cat\n".toCharArray()) ime.onCodeInput(c);
        final RecyclerView grid = inputView.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);

        assertEquals("cat", ((EditText) inputView.findViewById(R.id.on_kb_search)).getText().toString());
        assertEquals("", editor.getText().toString());
        assertEquals(View.GONE, inputView.findViewById(R.id.keyboard_container).getVisibility());
        GifItem found = (GifItem) grid.findViewHolderForAdapterPosition(0).itemView.getTag(R.id.view_tag_object);
        assertTrue(found.getUrl().endsWith("/media/cat.gif"));
    }

    /** The sticker tab shows the pack's grid; a tapped sticker is sent as a GIF. */
    @Test
    public void tappedStickerIsSent() throws Exception {
        openTab(3);
        View cell = (View) inputView.findViewById(R.id.gif_preview).getParent();
        assertEquals(2, ((ViewGroup) cell.getParent()).getChildCount());
        cell.performClick();
        assertSentAsGif(awaitSent());
    }

    /** A word typed before a space is searched; a tapped GIF suggestion, once downloaded, is sent to the editor's app. */
    @Test
    public void tappedGifSuggestionIsSent() throws Exception {
        for (char c : "cute ".toCharArray()) ime.onCodeInput(c);
        ViewGroup strip = inputView.findViewById(R.id.suggestion_strip_view);
        final ViewGroup suggestions = (ViewGroup) strip.getChildAt(strip.getChildCount() - 1);
        final RecyclerView row = (RecyclerView) suggestions.getChildAt(0);
        waitFor(() -> suggestions.getVisibility() == View.VISIBLE && row.getChildCount() > 0);
        final GifItem first = ReflectionHelpers.callInstanceMethod(row.getChildViewHolder(row.getChildAt(0)), "getGifItem");
        waitFor(() -> first.getCachePath() != null);
        row.getChildAt(0).findViewById(R.id.gif_iv).performClick();
        assertSentAsGif(awaitSent());
    }
}
