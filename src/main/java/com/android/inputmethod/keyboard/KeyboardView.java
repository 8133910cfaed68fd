package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import app.rate.Constants;
import app.theme.ThemeManager;

/**
 * Draws a Keyboard: each key's background and label in the current theme's key drawable and
 * text colour, in the key's drawable state (pressed or not).
 */
public class KeyboardView extends View {
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Keyboard mKeyboard;

    public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setKeyboard(Keyboard keyboard) {
        mKeyboard = keyboard;
        requestLayout();
        invalidate();
    }

    public Keyboard getKeyboard() {
        return mKeyboard;
    }

    /** Redraws one key after its state changed. */
    public void invalidateKey(KeyboardStates key) {
        if (key == null) return;
        invalidate(key.getX() + getPaddingLeft(), key.getY() + getPaddingTop(),
                key.getX() + key.getWidth() + getPaddingLeft(), key.getY() + key.getHeight() + getPaddingTop());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mKeyboard == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(mKeyboard.getWidth() + getPaddingLeft() + getPaddingRight(),
                mKeyboard.getHeight() + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mKeyboard == null) return;
        ThemeManager theme = Constants.themeManager;
        Drawable keyBackground = theme == null ? null : theme.getDrawable("btn_kb_key");
        ColorStateList textColor = theme == null ? null : theme.getColorStateList("key_text_color");
        for (KeyboardStates key : mKeyboard.getKeys()) {
            int left = key.getX() + getPaddingLeft();
            int top = key.getY() + getPaddingTop();
            int[] state = key.getCurrentDrawableState();
            if (keyBackground != null) {
                keyBackground.setState(state);
                keyBackground.setBounds(left, top, left + key.getWidth(), top + key.getHeight());
                keyBackground.draw(canvas);
            }
            String label = key.getLabel();
            if (label != null) {
                mLabelPaint.setColor(textColor == null ? 0xFF000000 : textColor.getColorForState(state, textColor.getDefaultColor()));
                mLabelPaint.setTextSize(key.getHeight() * 0.4f);
                float baseline = top + (key.getHeight() - mLabelPaint.ascent() - mLabelPaint.descent()) / 2f;
                canvas.drawText(label, left + key.getWidth() / 2f, baseline, mLabelPaint);
            }
        }
    }
}
