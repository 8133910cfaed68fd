/*
 * Runs the translate box end to end with the keyboard service, a real editor, and a stub
 * translation server whose URL is stored in the default shared preferences. Text is committed into
 * the box's own input connection, French is picked through the box's language list, and
 * translate() is called. The result is not ready when translate() returns, so the test polls until
 * the editor has text. It expects the translation in the editor and the box's input emptied.
 */
package com.android.inputmethod.keyboard.translate;

import com.android.inputmethod.latin.LatinIMETest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import com.android.inputmethod.latin.LatinIME;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import translate.stub.TranslateStubServer;

@org.junit.runner.RunWith(org.robolectric.RobolectricTestRunner.class)
public class TranslateViewTest {
    @Test
    public void typedTextIsTranslatedIntoTheEditor() throws Exception {
        com.app.application.MainApp.Companion.setSContext(RuntimeEnvironment.getApplication());
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        EditText editor = new EditText(RuntimeEnvironment.getApplication());
        EditorInfo info = new EditorInfo();
        InputConnection ic = editor.onCreateInputConnection(info);
        LatinIMETest.startInput(ime, ic, info);
        TranslateStubServer server = new TranslateStubServer(0).start();
        // commit() writes the preference at once, so the TranslateView created next can read the
        // stub's URL.
        PreferenceManager.getDefaultSharedPreferences(ime).edit().putString("translate_service_base_url", server.getBaseUrl()).commit();
        try {
            TranslateView view = new TranslateView(ime);
            // The text goes through the view's own input connection, so it lands in the box and
            // not in the editor.
            view.getInputConnection().commitText("hello", 1);
            // pick French as the target from the list
            view.findViewById(com.fenvilin.keyboard.R.id.translate_aim_language_tv).performClick();
            android.support.v7.widget.RecyclerView rv = view.findViewById(com.fenvilin.keyboard.R.id.translate_language_rv);
            ((LanguageListAdapter) rv.getAdapter()).listener.onLanguageSelected(java.util.Locale.forLanguageTag("fr").getDisplayName());
            view.translate();
            // Polls at most 50 rounds of 100 ms, about five seconds, idling the main looper each
            // round so posted results reach the editor.
            for (int i = 0; i < 50 && editor.getText().length() == 0; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("bonjour", editor.getText().toString());
            assertEquals("", view.getInputView().getText().toString());
        } finally {
            server.stop();
            // Resets the static base URL so later tests are not pointed at the stopped stub.
            GoogleTranslator.setBaseUrl(null);
        }
    }
}
