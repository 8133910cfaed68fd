package com.android.inputmethod.pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.pinyin.view.PinyinSuggestionView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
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
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PinyinDecoderService.class), service.onBind(new Intent()));
        decoder = new PinyinDecoderConnector();
        decoder.connect(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(decoder.isConnected());
        decoder.setState(PinyinDecoderConnector.InputState.STATE_INPUT);
    }

    private void type(String pinyin) {
        for (char c : pinyin.toCharArray()) {
            decoder.addChar(c, false);
        }
        decoder.updateCandidates();
    }

    /** On the Chinese subtype the keys spell pinyin; candidates show above them and space commits the first. */
    @Test
    public void keyboardSpellsPinyinAndCommitsTheChosenWord() {
        Application app = RuntimeEnvironment.getApplication();
        com.app.application.MainApp.Companion.setSContext(app);
        shadowOf(app.getSystemService(android.view.inputmethod.InputMethodManager.class)).setCurrentInputMethodSubtype(
                new android.view.inputmethod.InputMethodSubtype.InputMethodSubtypeBuilder().setSubtypeLocale("zh_CN").build());
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        android.view.View input = ime.onCreateInputView();
        EditText editor = new EditText(app);
        EditorInfo info = new EditorInfo();
        ReflectionHelpers.callInstanceMethod(ime, "doStartInput",
                ClassParameter.from(InputConnection.class, editor.onCreateInputConnection(info)),
                ClassParameter.from(EditorInfo.class, info), ClassParameter.from(boolean.class, false));
        ime.onStartInputView(info, false);
        shadowOf(Looper.getMainLooper()).idle();

        for (char c : "nihao".toCharArray()) ime.onCodeInput(c);
        android.view.ViewGroup above = input.findViewById(com.fenvilin.keyboard.R.id.top_panel_container);
        assertTrue(above.getChildAt(0) instanceof PinyinSuggestionView);
        assertEquals("", editor.getText().toString());
        ime.onCodeInput(LatinIME.CODE_SPACE);
        assertEquals("\u4f60\u597d", editor.getText().toString());
    }

    @Test
    public void choosingOneCharacterLeavesTheRestOfTheSpellingToDecode() {
        type("zhongguoren");
        decoder.chooseCandidate(decoder.candidates.indexOf("中"));

        assertFalse(decoder.isComplete());
        assertEquals("中guo'ren'", decoder.spellingText);
        assertEquals("国人", decoder.candidates.get(0));

        decoder.chooseCandidate(0);
        assertTrue(decoder.isComplete());
        assertEquals("中国人", decoder.committedText);
    }
}
