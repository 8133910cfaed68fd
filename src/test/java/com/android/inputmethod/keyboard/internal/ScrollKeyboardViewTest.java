/*
 * Builds the scrollable key grid on a running keyboard service, gives it a 100 by 50 keyboard of
 * two keys, collects clicks through its listener and sends down-up pairs at chosen points. Only a
 * tap that lands on a key is expected to reach the listener, once for that key.
 */
package com.android.inputmethod.keyboard.internal;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardStates;
import com.android.inputmethod.latin.LatinIME;
import com.app.application.MainApp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScrollKeyboardViewTest {

    /** A tap on a key of the scrollable grid clicks that key; a touch off every key clicks nothing. */
    @Test
    public void tapClicksTheKeyUnderTheFinger() {
        // Sets the static app context before the service is built.
        MainApp.Companion.setSContext(RuntimeEnvironment.getApplication());
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        ScrollKeyboardView view = new ScrollKeyboardView(ime, null);
        // Two keys side by side; a tap at x 70 is expected to hit b, the second.
        KeyboardStates a = new KeyboardStates('a', "a", 0, 0, 50, 50);
        KeyboardStates b = new KeyboardStates('b', "b", 50, 0, 50, 50);
        view.setKeyboard(new Keyboard(100, 50, Arrays.asList(a, b)));
        final List<KeyboardStates> clicked = new ArrayList<>();
        view.setOnKeyClickListener(new ScrollKeyboardView.KeyClickListener() {
            @Override
            public void onKeyClick(KeyboardStates key) {
                // Clicks are collected in order, so a repeated or extra click would change the
                // list.
                clicked.add(key);
            }
        });

        // (70, 20) falls on key b.
        tap(view, 70, 20);
        // y 200 lies far below the 50-high keyboard, so no key is under it.
        tap(view, 70, 200);

        // Only b, once: the tap off the grid adds nothing.
        assertEquals(Arrays.asList(b), clicked);
    }

    private static void tap(ScrollKeyboardView view, float x, float y) {
        // Down, then up 50 ms later at the same point: a short tap with no movement.
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
