package com.android.inputmethod.keyboard;

/**
 * Finds the key under a touch point of a KeyboardView.
 */
public class KeyDetector {
    private final float mKeyHysteresisDistance;
    private Keyboard mKeyboard;
    private int mCorrectionX;
    private int mCorrectionY;

    /**
     * @param keyHysteresisDistance how far (px) a touch may move off a key and still be on it
     */
    public KeyDetector(float keyHysteresisDistance) {
        mKeyHysteresisDistance = keyHysteresisDistance;
    }

    /** The keyboard to search and the offset of touch coordinates to keyboard coordinates. */
    public void setKeyboard(Keyboard keyboard, float correctionX, float correctionY) {
        mKeyboard = keyboard;
        mCorrectionX = (int) correctionX;
        mCorrectionY = (int) correctionY;
    }

    /** The key containing the point, else the nearest within the hysteresis distance, else null. */
    public KeyboardStates findKey(int x, int y) {
        if (mKeyboard == null) {
            return null;
        }
        int touchX = x + mCorrectionX;
        int touchY = y + mCorrectionY;
        KeyboardStates nearest = null;
        float nearestDistance = mKeyHysteresisDistance;
        for (KeyboardStates key : mKeyboard.getKeys()) {
            float distance = key.distanceTo(touchX, touchY);
            if (distance == 0) {
                return key;
            }
            if (distance <= nearestDistance) {
                nearest = key;
                nearestDistance = distance;
            }
        }
        return nearest;
    }
}
