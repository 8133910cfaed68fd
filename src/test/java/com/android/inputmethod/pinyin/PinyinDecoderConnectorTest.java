/*
 * Robolectric tests for pinyin input at two levels. At decoder level, connect binds
 * PinyinDecoderService through the shadow application, idles the main looper so the connection
 * lands, and sets the input state; type then feeds letters and refreshes candidates. At keyboard
 * level, startChineseKeyboard creates LatinIME on a zh_CN subtype and starts input into an
 * EditText, and typeKeys sends key codes. The keyboard tests then press panel buttons or tap
 * candidate words and check the editor text and the panel's visibility. connect runs before every
 * test; each keyboard test calls startChineseKeyboard itself.
 */
package com.android.inputmethod.pinyin;

import com.android.inputmethod.latin.LatinIMETest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.pinyin.view.PinyinSuggestionView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PinyinDecoderConnectorTest {
    private PinyinDecoderConnector decoder;

    /** Binds the decoder service the way the keyboard does and starts pinyin input. */
    @Before
    public void connect() {
        Application app = RuntimeEnvironment.getApplication();
        PinyinDecoderService service = Robolectric.setupService(PinyinDecoderService.class);
        // Robolectric does not start services on bindService; this maps the component to the
        // service's own binder, so binding to that component gets it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PinyinDecoderService.class), service.onBind(new Intent()));
        decoder = new PinyinDecoderConnector();
        decoder.connect(app);
        // Robolectric delivers the bind result on the main looper, so isConnected can only hold
        // once the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(decoder.isConnected());
        decoder.setState(PinyinDecoderConnector.InputState.STATE_INPUT);
    }

    private void type(String pinyin) {
        for (char c : pinyin.toCharArray()) {
            decoder.addChar(c, false);
        }
        // Candidates are rebuilt once, after the whole spelling has been added.
        decoder.updateCandidates();
    }

    private LatinIME ime;
    private android.view.View input;
    private EditText editor;

    /** Starts the keyboard on the Chinese subtype, where the keys spell pinyin. */
    private void startChineseKeyboard() {
        Application app = RuntimeEnvironment.getApplication();
        // Sets MainApp's static context to this test's application before LatinIME is created.
        com.app.application.MainApp.Companion.setSContext(app);
        // The subtype is set on the shadowed manager before the service is built, so LatinIME
        // starts on zh_CN.
        shadowOf(app.getSystemService(android.view.inputmethod.InputMethodManager.class)).setCurrentInputMethodSubtype(
                new android.view.inputmethod.InputMethodSubtype.InputMethodSubtypeBuilder().setSubtypeLocale("zh_CN").build());
        ime = Robolectric.buildService(LatinIME.class).create().get();
        input = ime.onCreateInputView();
        editor = new EditText(app);
        EditorInfo info = new EditorInfo();
        // LatinIMETest.startInput attaches the editor's InputConnection, so committed text ends up
        // in editor.
        LatinIMETest.startInput(ime, editor.onCreateInputConnection(info), info);
        ime.onStartInputView(info, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void typeKeys(String letters) {
        // Each letter goes in as its character code, and the looper is idled once after the last
        // one.
        for (char c : letters.toCharArray()) ime.onCodeInput(c);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the first word of the more-words panel. */
    private void tapFirstMoreWord() {
        android.support.v7.widget.RecyclerView words = input.findViewById(com.fenvilin.keyboard.R.id.more_word_recycler);
        // Idling first lets the adapter bind position 0, since findViewHolderForAdapterPosition
        // returns null for a position not yet bound.
        shadowOf(Looper.getMainLooper()).idle();
        words.findViewHolderForAdapterPosition(0).itemView
                .findViewById(com.fenvilin.keyboard.R.id.item_pinyin_more_suggestion_text2).performClick();
    }

    /** On the Chinese subtype the keys spell pinyin; candidates show above them and space commits the first. */
    @Test
    public void keyboardSpellsPinyinAndCommitsTheChosenWord() {
        startChineseKeyboard();
        typeKeys("nihao");
        android.view.ViewGroup above = input.findViewById(com.fenvilin.keyboard.R.id.top_panel_container);
        // While letters are pending, the top panel's first child is the pinyin suggestion view and
        // nothing has been committed.
        assertTrue(above.getChildAt(0) instanceof PinyinSuggestionView);
        assertEquals("", editor.getText().toString());
        ime.onCodeInput(LatinIME.CODE_SPACE);
        assertEquals("\u4f60\u597d", editor.getText().toString());
    }

    /**
     * The more-words panel, shown in a window and reopened: delete a letter, return the letters, tap
     * a word, clear, go back.
     */
    @Test
    public void moreWordsPanelButtonsAndWords() {
        startChineseKeyboard();
        // Placing the input view in an activity window gets it measured and laid out, which the
        // more-words RecyclerView needs before it creates rows.
        Robolectric.setupActivity(android.app.Activity.class).setContentView(input);
        android.view.View above = input.findViewById(com.fenvilin.keyboard.R.id.top_panel_container);
        typeKeys("nihao");
        input.findViewById(com.fenvilin.keyboard.R.id.btn_3_group).performClick();
        input.findViewById(com.fenvilin.keyboard.R.id.btn_4_group).performClick();
        // "nihao" minus its last letter is "niha", which lands in the editor as plain letters
        // while the panel closes.
        assertEquals("niha", editor.getText().toString());
        assertEquals(android.view.View.GONE, above.getVisibility());

        typeKeys("ni");
        // The first more-word for "ni" is appended after "niha".
        tapFirstMoreWord();
        assertEquals("niha\u6ce5", editor.getText().toString());

        typeKeys("ni");
        input.findViewById(com.fenvilin.keyboard.R.id.btn_2_group).performClick();
        assertEquals(android.view.View.GONE, above.getVisibility());
        typeKeys("ni");
        // The letters typed after the clear are still pending when btn_1_group is pressed, and the
        // space below commits them.
        input.findViewById(com.fenvilin.keyboard.R.id.btn_1_group).performClick();
        assertEquals(android.view.View.GONE, above.getVisibility());
        ime.onCodeInput(LatinIME.CODE_SPACE);
        // The space adds one character, so the spelling survived btn_1_group even though the panel
        // was hidden.
        assertEquals("niha\u6ce5\u4f60", editor.getText().toString());
    }

    /** The more-words panel shows each candidate once: a partly filled row hides the cells it has no word for. */
    @Test
    public void moreWordsPanelShowsOnlyTheCandidates() {
        startChineseKeyboard();
        Robolectric.setupActivity(android.app.Activity.class).setContentView(input);
        typeKeys("tianqi");
        android.support.v7.widget.RecyclerView rows = input.findViewById(com.fenvilin.keyboard.R.id.more_word_recycler);
        java.util.List<String> shown = new java.util.ArrayList<>();
        // Walks every laid-out row and cell in order, keeping only the text of visible cells.
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.view.ViewGroup row = (android.view.ViewGroup) rows.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                if (row.getChildAt(j).getVisibility() == android.view.View.VISIBLE) {
                    shown.add(((android.widget.TextView) row.getChildAt(j)).getText().toString());
                }
            }
        }
        // Hidden cells add nothing to the list, so a partly filled row still yields exactly the
        // three candidates, in order.
        assertEquals(java.util.Arrays.asList("\u5929\u6c14", "\u5929", "\u7530"), shown);
    }

    /** A letter that spells nothing leaves the last words up, and a tap on one of them is taken. */
    @Test
    public void wordsLeftUpByALetterThatSpellsNothingCanStillBeTapped() {
        startChineseKeyboard();
        Robolectric.setupActivity(android.app.Activity.class).setContentView(input);
        typeKeys("ni");
        ime.onCodeInput(LatinIME.CODE_SPACE);
        // After the space commits one character, "v" spells nothing, so the previous words stay
        // up.
        typeKeys("v");
        tapFirstMoreWord();
        // The editor holds only one character, so the tap committed nothing new and the "v" never
        // reached the editor.
        assertEquals("\u4f60", editor.getText().toString());
    }

    @Test
    public void choosingOneCharacterLeavesTheRestOfTheSpellingToDecode() {
        type("zhongguoren");
        // indexOf finds "中" in the full candidate list instead of assuming its position.
        decoder.chooseCandidate(decoder.candidates.indexOf("中"));

        assertFalse(decoder.isComplete());
        // spellingText keeps the chosen character, then each remaining syllable closed by an
        // apostrophe.
        assertEquals("中guo'ren'", decoder.spellingText);
        // After the choice, the first candidate covers the rest of the spelling.
        assertEquals("国人", decoder.candidates.get(0));

        // Index 0 consumes the rest, so decoding is complete and committedText holds all three
        // characters "中国人".
        decoder.chooseCandidate(0);
        assertTrue(decoder.isComplete());
        assertEquals("中国人", decoder.committedText);
    }
}
