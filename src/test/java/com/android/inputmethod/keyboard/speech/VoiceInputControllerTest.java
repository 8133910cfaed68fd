/*
 * Runs the keyboard service under Robolectric and drives its mic button against Robolectric's
 * shadow speech recognizer. Each test starts the service on a fresh EditText, taps the mic, and
 * fires recognizer callbacks: ready, volume, partial results and errors. It then checks the
 * editor's text, the mic label, the voice panel's tip and the latest toast. The helpers need this
 * order: the mic is tapped before the newest recognizer is fetched, so the shadow they return
 * belongs to the session that tap started.
 */
package com.android.inputmethod.keyboard.speech;

import com.android.inputmethod.latin.LatinIMETest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import com.android.inputmethod.latin.LatinIME;
import com.app.application.MainApp;
import com.fenvilin.keyboard.R;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VoiceInputControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by startKeyboard, and every helper looks up views in it, so startKeyboard must run first
     * in each test.
     */
    private View inputView;

    /**
     * Taps the mic, takes the newest recognizer, and reports ready and a non-zero sound level as a
     * live session would. It returns the shadow so the caller can fire results or errors on that
     * same session.
     */
    private ShadowSpeechRecognizer tapMicAndSpeak() {
        inputView.findViewById(R.id.strip_voice).performClick();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnReadyForSpeech(new Bundle());
        recognizer.triggerOnRmsChanged(5f);
        return recognizer;
    }

    /**
     * Puts the stable words under RESULTS_RECOGNITION and the unstable tail under the separate
     * extra key. The tests expect the editor to show the two joined, so "hello" and " wor" become
     * "hello wor".
     */
    private static Bundle partial(String stable, String unstable) {
        Bundle b = new Bundle();
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(stable)));
        b.putStringArrayList("android.speech.extra.UNSTABLE_TEXT", new ArrayList<>(Arrays.asList(unstable)));
        return b;
    }

    /**
     * Reads the tip from the first child of the panel container, so the voice panel must be the
     * open panel when this is called.
     */
    private String tip() {
        ViewGroup panels = inputView.findViewById(R.id.panel_container);
        return ((TextView) panels.getChildAt(0).findViewById(R.id.speech_input_tip_tv)).getText().toString();
    }

    /** Starts the keyboard on a new editor, which it returns. */
    private EditText startKeyboard() {
        // Gives MainApp the test application as its context before the service is created.
        MainApp.Companion.setSContext(app);
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        inputView = ime.onCreateInputView();
        EditText editor = new EditText(app);
        EditorInfo info = new EditorInfo();
        // Starts input through the reflective helper in LatinIMETest, then onStartInputView shows
        // the keyboard for that editor, in the order the system uses.
        LatinIMETest.startInput(ime, editor.onCreateInputConnection(info), info);
        ime.onStartInputView(info, false);
        return editor;
    }

    /** Partial results replace each other in the editor; the mic stops listening; errors show and allow a retry. */
    @Test
    public void partialResultsReplaceEachOtherAndErrorsAreShown() {
        EditText editor = startKeyboard();
        TextView mic = inputView.findViewById(R.id.strip_voice);

        ShadowSpeechRecognizer recognizer = tapMicAndSpeak();
        // While listening, the mic shows the end label instead of its normal one.
        assertEquals(app.getString(R.string.ic_voice_end), mic.getText().toString());
        recognizer.triggerOnPartialResults(partial("hel", ""));
        assertEquals("hel", editor.getText().toString());
        recognizer.triggerOnPartialResults(partial("hello", " wor"));
        // The second partial result replaces the first rather than being added after it, giving
        // "hello wor" and not "helhello wor".
        assertEquals("hello wor", editor.getText().toString());
        // Tapping the mic again during a session stops listening, and the tip then shows the
        // recognizing text while the result is awaited.
        mic.performClick();
        assertEquals(app.getString(R.string.speech_input_recognizing), tip());
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        assertEquals(app.getString(R.string.speech_input_network_error), tip());
        assertEquals(app.getString(R.string.ic_voice_retry), mic.getText().toString());

        // Each retry calls tapMicAndSpeak, which makes a new recognizer, and each error code is
        // expected to show its own tip.
        tapMicAndSpeak().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals(app.getString(R.string.speech_input_recognition_error), tip());

        tapMicAndSpeak().triggerOnError(SpeechRecognizer.ERROR_SERVER);
        // A server error is expected to show a toast and leave the tip empty, unlike the network
        // and no-match errors.
        assertEquals(app.getString(R.string.speech_need_offline_resource), ShadowToast.getTextOfLatestToast());
        assertEquals("", tip());

        // Opening another panel cancels the listening.
        ShadowSpeechRecognizer listening = tapMicAndSpeak();
        inputView.findViewById(R.id.strip_clipboard).performClick();
        // Opening the clipboard panel during a session destroys that session's recognizer.
        assertTrue(listening.isDestroyed());
    }

    /** Text spoken before a failed session stays when the next session's words come in. */
    @Test
    public void textBeforeAFailedSessionIsKeptByTheNextSession() {
        EditText editor = startKeyboard();

        ShadowSpeechRecognizer recognizer = tapMicAndSpeak();
        recognizer.triggerOnPartialResults(partial("hel", ""));
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        tapMicAndSpeak().triggerOnPartialResults(partial("lo", ""));
        // The "hel" left by the failed session stays in the editor, and the next session's "lo"
        // goes after it to give "hello". Within one session, by contrast, partial results replace
        // each other.
        assertEquals("hello", editor.getText().toString());
    }
}
