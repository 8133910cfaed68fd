/*
 * Starts the keyboard service on an EditText through a wrapped input connection that records every
 * key event as action:keycode, opens the D-pad from the bar's cursor button and drives it with
 * synthetic touches. The D-pad is laid out as a 200 by 200 square and drawn into an offscreen
 * bitmap before any touch, so its size and drawing state are set up first. A press and lift on the
 * left sector must yield exactly one left-arrow down and up, and the later touch in the inner
 * circle must add nothing.
 */
package com.android.inputmethod.keyboard;

import com.android.inputmethod.latin.LatinIMETest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;
import com.android.inputmethod.latin.LatinIME;
import com.app.application.MainApp;
import com.fenvilin.keyboard.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DpadCursorMoverTest {

    /**
     * The bar's cursor button shows the D-pad, which draws in the theme's colours; pressing its
     * left sector sends one left-arrow press to the editor, and lifting the finger stops the repeat.
     */
    @Test
    public void leftSectorSendsOneLeftArrowToTheEditor() {
        // Sets the static app context before the service is built on the next line.
        MainApp.Companion.setSContext(RuntimeEnvironment.getApplication());
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        View inputView = ime.onCreateInputView();
        EditText editor = new EditText(RuntimeEnvironment.getApplication());
        EditorInfo info = new EditorInfo();
        // the editor's connection, noting the key events the keyboard sends it
        final List<String> keys = new ArrayList<>();
        // true makes the wrapper mutable; after noting each event, sendKeyEvent still forwards it
        // to the editor's own connection.
        InputConnection ic = new InputConnectionWrapper(editor.onCreateInputConnection(info), true) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                // For example 0:21 for a left-arrow press, since ACTION_DOWN is 0 and
                // KEYCODE_DPAD_LEFT is 21; a release reads 1:21.
                keys.add(event.getAction() + ":" + event.getKeyCode());
                return super.sendKeyEvent(event);
            }
        };
        // Uses the shared helper from the LatinIME tests to begin input on this connection and
        // editor info.
        LatinIMETest.startInput(ime, ic, info);

        inputView.findViewById(R.id.strip_cursor).performClick();
        // The cast expects the D-pad as the first child of the panel container once the cursor
        // button has been clicked.
        RoundMenuView dpad = (RoundMenuView) ((ViewGroup) inputView.findViewById(R.id.panel_container)).getChildAt(0);
        // A 200 by 200 layout puts the centre at (100, 100), the point every touch below is
        // measured from.
        dpad.layout(0, 0, 200, 200);
        dpad.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));

        long now = SystemClock.uptimeMillis();
        // (20, 100) is 80 px left of the centre on the horizontal midline, in the left sector.
        dpad.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 100, 0));
        // Runs the work the press queued on the main looper, so the key event reaches the editor.
        shadowOf(Looper.getMainLooper()).idle();
        // Drawn again while the finger is down, so the pressed state is drawn too.
        dpad.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        dpad.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, 100, 0));
        // A full second after the lift gives any repeat time to fire; the single expected press
        // shows none did.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // a press in the inner circle, off its centre, moves nothing
        dpad.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 115, 100, 0));
        // (115, 100) is only 15 px right of the centre.
        shadowOf(Looper.getMainLooper()).idle();
        dpad.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 115, 100, 0));

        // Exactly two events, the left arrow's down and up, and nothing from the inner-circle
        // touch.
        assertEquals(Arrays.asList(KeyEvent.ACTION_DOWN + ":" + KeyEvent.KEYCODE_DPAD_LEFT,
                KeyEvent.ACTION_UP + ":" + KeyEvent.KEYCODE_DPAD_LEFT), keys);
    }
}
