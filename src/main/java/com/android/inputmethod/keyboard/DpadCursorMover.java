package com.android.inputmethod.keyboard;

import android.inputmethodservice.InputMethodService;
import android.view.KeyEvent;

/**
 * Turns the round D-pad's area clicks into cursor moves in the editor: 0 up, 1 right, 2 down,
 * 3 left (RoundMenuView repeats them while a sector is held). The centre (-1) moves nothing.
 */
public class DpadCursorMover implements RoundMenuView.AreaClickListener {

    private static final int[] KEYCODES = {
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT,
            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_LEFT};

    private final InputMethodService ime;

    public DpadCursorMover(InputMethodService ime) {
        this.ime = ime;
    }

    @Override
    public void onAreaClick(int area) {
        if (area >= 0 && area < KEYCODES.length) {
            ime.sendDownUpKeyEvents(KEYCODES[area]);
        }
    }
}
