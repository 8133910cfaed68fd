/*
 * Touch handling keeps one pressed key at a time: ACTION_DOWN finds it through KeyDetector, marks
 * it pressed and schedules mLongPress. A release before the long-press timeout sends the key's
 * code to the KeyboardActionHandler, while a long press opens a MoreKeysWheel that then receives
 * the remaining move and up events. Key coordinates are relative to the keyboard, so every
 * conversion to view coordinates adds the padding, and onMeasure sizes the view to the keyboard
 * plus padding. Drawing reuses one theme background drawable for all keys, setting its state and
 * bounds before each key.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import app.keyboard.morekeys.MoreKeysWheel;

import app.rate.Constants;
import app.resources.PrefUtils;
import app.theme.ThemeManager;
import com.android.inputmethod.latin.settings.KbAdjustActivity;

/**
 * Draws a Keyboard: each key's background and label in the current theme's key drawable and
 * text colour, in the key's drawable state (pressed or not). A tap on a key goes to the action
 * handler; holding a key that has more keys shows them on the more-keys wheel, which the finger
 * then picks from.
 */
public class KeyboardView extends View implements MoreKeysPanel.MoreKeysPanelListener {
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * With a hysteresis distance of 0 only a point inside a key's rectangle finds it; a touch in a
     * gap between keys finds null and presses nothing.
     */
    private final KeyDetector mKeyDetector = new KeyDetector(0);
    private Keyboard mKeyboard;
    private KeyboardActionHandler mActionHandler;
    /**
     * The key found at ACTION_DOWN; it stays the target until release even if the finger moves off
     * it.
     */
    private KeyboardStates mCurrentKey;
    /**
     * Set only from the long press until release; while set, move and up events go to the wheel
     * instead of the key.
     */
    private MoreKeysPanel mMoreKeysPanel;
    private int mDownX;
    private int mDownY;

    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            // A new wheel is built on each long press; nothing is shown when no key is pressed or
            // setMoreKeys returns false.
            KeyboardStates key = mCurrentKey;
            MoreKeysWheel wheel = new MoreKeysWheel(getContext(), getContext());
            if (key == null || !wheel.setMoreKeys(key)) return;
            wheel.showPanel(KeyboardView.this, KeyboardView.this, mDownX, mDownY, mActionHandler);
            // A synthetic down event at the original touch point, in the wheel's own coordinates,
            // starts the wheel's tracking where the finger rests, before any later move arrives.
            wheel.onDownEvent(wheel.toLocalX(mDownX), wheel.toLocalY(mDownY), 0, 0);
            mMoreKeysPanel = wheel;
        }
    };

    public KeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setKeyboardActionHandler(KeyboardActionHandler handler) {
        mActionHandler = handler;
    }

    public void setKeyboard(Keyboard keyboard) {
        mKeyboard = keyboard;
        // Negative padding offsets turn view touch coordinates into keyboard coordinates; they are
        // the padding at the time of this call.
        mKeyDetector.setKeyboard(keyboard, -getPaddingLeft(), -getPaddingTop());
        requestLayout();
        invalidate();
    }

    public Keyboard getKeyboard() {
        return mKeyboard;
    }

    /** Redraws one key after its state changed. */
    public void invalidateKey(KeyboardStates key) {
        if (key == null) return;
        // Key coordinates are keyboard-relative, so padding is added: a 108x150 key at (0,0) with
        // left padding 10 and top padding 0 invalidates (10,0) to (118,150).
        invalidate(key.getX() + getPaddingLeft(), key.getY() + getPaddingTop(),
                key.getX() + key.getWidth() + getPaddingLeft(), key.getY() + key.getHeight() + getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        MoreKeysPanel panel = mMoreKeysPanel;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mCurrentKey = mKeyDetector.findKey(x, y);
                if (mCurrentKey != null) {
                    setPressed(mCurrentKey, true);
                    // The long press is posted only when a key was found; ACTION_UP or
                    // ACTION_CANCEL removes it, so a tap shorter than the timeout never opens the
                    // wheel.
                    postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves matter only to an open wheel; without one the pressed key is not
                // re-checked, so ACTION_UP still sends the key found at ACTION_DOWN wherever the
                // finger lifts.
                if (panel != null) {
                    panel.onMoveEvent(panel.toLocalX(x), panel.toLocalY(y), 0, event.getEventTime());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPress);
                // The field is cleared first, while the local copy lets this event finish the
                // wheel's gesture.
                mMoreKeysPanel = null;
                // A cancelled gesture only removes the wheel, with no selection; a release passes
                // the final point to the wheel and ends its selection. A cancel with no wheel
                // sends no code.
                if (panel != null && event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    onDismissMoreKeysPanel(panel);
                } else if (panel != null) {
                    panel.onUpEvent(panel.toLocalX(x), panel.toLocalY(y), 0, event.getEventTime());
                    panel.onSelectionFinished();
                } else if (mCurrentKey != null && event.getActionMasked() == MotionEvent.ACTION_UP
                        && mActionHandler != null) {
                    // Only a plain tap reaches the handler, and only with the code of the key
                    // found at ACTION_DOWN.
                    mActionHandler.onCodeInput(mCurrentKey.getCode());
                }
                if (mCurrentKey != null) {
                    setPressed(mCurrentKey, false);
                    mCurrentKey = null;
                }
                break;
        }
        return true;
    }

    private void setPressed(KeyboardStates key, boolean pressed) {
        if (pressed) {
            key.onPressed();
        } else {
            key.onReleased();
        }
        // An animated theme's node over the key receives the same press and release; only this
        // key's area is redrawn.
        if (key.animNode != null) {
            if (pressed) {
                key.animNode.onPressed();
            } else {
                key.animNode.onReleased();
            }
        }
        invalidateKey(key);
    }

    /** The wheel is shown over the whole window, where its position is computed. */
    @Override
    public void onShowMoreKeysPanel(MoreKeysPanel panel) {
        ((ViewGroup) getRootView()).addView(panel.getContainerView());
    }

    @Override
    public void onDismissMoreKeysPanel(MoreKeysPanel panel) {
        View container = panel.getContainerView();
        // The wheel may already be detached, so it is removed only while it still has a parent.
        if (container.getParent() != null) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mKeyboard == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The measure specs are ignored once a keyboard is set: a 1080x600 keyboard with 10 px
        // left and right padding and none above or below measures 1100x600.
        setMeasuredDimension(mKeyboard.getWidth() + getPaddingLeft() + getPaddingRight(),
                mKeyboard.getHeight() + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mKeyboard == null) return;
        ThemeManager theme = Constants.themeManager;
        // Without a theme no background is drawn, labels are black and the paint falls back to the
        // default typeface.
        Drawable keyBackground = theme == null ? null : theme.getDrawable("btn_kb_key");
        ColorStateList textColor = theme == null ? null : theme.getColorStateList("key_text_color");
        mLabelPaint.setTypeface(theme == null ? null : theme.getTypeface());
        // The chosen key font size (KbAdjustActivity) scales the default of 0.4 of the key's height.
        float labelScale = 0.4f * KbAdjustActivity.fontSizes[PrefUtils.getIntPref("KB_FONT_SIZE_SELECT", 2)]
                / KbAdjustActivity.fontSizes[2];
        for (KeyboardStates key : mKeyboard.getKeys()) {
            int left = key.getX() + getPaddingLeft();
            int top = key.getY() + getPaddingTop();
            int[] state = key.getCurrentDrawableState();
            if (keyBackground != null) {
                // One drawable serves every key, so its state and bounds are set again before each
                // draw.
                keyBackground.setState(state);
                keyBackground.setBounds(left, top, left + key.getWidth(), top + key.getHeight());
                keyBackground.draw(canvas);
            }
            String label = key.getLabel();
            if (label != null) {
                // The label colour follows the same state as the background, falling back to the
                // list's default colour.
                mLabelPaint.setColor(textColor == null ? 0xFF000000 : textColor.getColorForState(state, textColor.getDefaultColor()));
                // With the default size index 2 labelScale is 0.4, so a 150 px tall key gets 60 px
                // text.
                mLabelPaint.setTextSize(key.getHeight() * labelScale);
                // Centres the text vertically: ascent is negative, so with a key height of 150,
                // ascent -45 and descent 12 the baseline sits 91.5 px below the key's top.
                float baseline = top + (key.getHeight() - mLabelPaint.ascent() - mLabelPaint.descent()) / 2f;
                // An animated key's node draws the label in the key's place while its animation shows it.
                if (key.animNode != null) {
                    // The node gets the label's centre and baseline relative to the key, and the
                    // paint prepared for this key.
                    key.animNode.setLabelParams(key.getWidth() / 2f, baseline - top, mLabelPaint, false, 0, 0,
                            -mLabelPaint.ascent(), true);
                }
                // The label is drawn here only when no node shows it, so it is not drawn twice.
                if (key.animNode == null || !key.animNode.isLabelVisible()) {
                    canvas.drawText(label, left + key.getWidth() / 2f, baseline, mLabelPaint);
                }
            }
        }
    }
}
