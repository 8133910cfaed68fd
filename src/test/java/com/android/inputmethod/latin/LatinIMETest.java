package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import com.fenvilin.keyboard.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LatinIMETest {
    private LatinIME ime;
    private EditText editor;
    private View inputView;

    /** Creates the service as the system does, builds its input view and starts input on an EditText. */
    @Before
    public void startKeyboard() {
        ime = Robolectric.buildService(LatinIME.class).create().get();
        inputView = ime.onCreateInputView();
        editor = new EditText(RuntimeEnvironment.getApplication());
        EditorInfo info = new EditorInfo();
        InputConnection ic = editor.onCreateInputConnection(info);
        ReflectionHelpers.callInstanceMethod(ime, "doStartInput",
                ClassParameter.from(InputConnection.class, ic),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        ime.onStartInputView(info, false);
    }

    @Test
    public void serviceStartsWithItsInputView() {
        assertNotNull(inputView.findViewById(R.id.panel_container));
        assertNotNull(inputView.findViewById(R.id.keyboard_container));
    }

    @Test
    public void textReachesTheEditor() {
        ime.insertText("hi ");
        ime.onTextInput("\uD83D\uDE00");
        ime.pasteText("pasted");
        assertEquals("hi \uD83D\uDE00pasted", editor.getText().toString());
        assertEquals("hi \uD83D\uDE00pasted", ime.getCurrentInput().toString());
    }

    @Test
    public void deleteRemovesAWholeEmojiOrTheSelection() {
        ime.insertText("ab\uD83D\uDE00");
        ime.deleteBackward();
        assertEquals("ab", editor.getText().toString());
        editor.setSelection(0, 1);
        ime.deleteBackward();
        assertEquals("b", editor.getText().toString());
    }
}
