/*
 * Draws one piece of text as an animated layer, measuring its width from the text and its height
 * from a single 'M'. It scales about its bottom centre, so scale animations grow from the
 * baseline. It answers AnimGroup2 lookups with itself and ignores group start and finish events.
 */
package com.kb.anims.views;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.android.contacts.test.NeededForReflection;
import com.android.inputmethod.latin.utils.TextMeasureUtils;
import com.lantavel.anims.AnimGroup2;
import com.lantavel.anims.AnimLayer;
import com.lantavel.anims.CanvasState;

/**
 * A text sprite.
 */
public class TextElement extends AnimLayer implements AnimGroup2.AnimGroupListener {
    /**
     * Character measured to get the height of this sprite.
     */
    private static final char[] HEIGHT_PROBE_CHARS = {'M'};


    private CharSequence mText;
    private float textSize = -1;
    private float shadowRadius;
    private float shadowDx = 0, shadowDy = 0;

    @Override
    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    @Override
    public float getShadowRadius() {
        return shadowRadius;
    }

    public void setText(CharSequence s) {
        setText(s, mPaint);
    }

    public void setText(CharSequence s, Paint paint) {
        // Forces the given paint to this element's text size before measuring, which also changes
        // that paint for anyone else using it.
        if (paint.getTextSize() != textSize) paint.setTextSize(textSize);
        mText = s;
        width = paint.measureText(mText, 0, mText.length());

        height = TextMeasureUtils.measure(HEIGHT_PROBE_CHARS, paint);
    }

    @NeededForReflection
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }


    @Override
    public void draw(Canvas canvas, Paint paint, int parentAlpha, CanvasState canvasState) {
        // Draws with its own paint, colour and alpha combined with the parent's; the paint
        // argument is not used.
        mPaint.setColor(color);
        mPaint.setAlpha(combineAlpha(parentAlpha));

        canvas.save();

        // Scales around the horizontal centre of the text at the baseline y.
        canvas.scale(scaleX, scaleY, x + width / 2f, y);

        canvas.drawText(mText, 0, mText.length(), x, y, mPaint);

        canvas.restore();
    }

    @Override
    public AnimLayer findElement(AnimGroup2 animGroup2, String text) {
        return this;
    }

    @Override
    public void onStarted(AnimGroup2 animGroup2) {
    }

    @Override
    public void onFinished(AnimGroup2 animGroup2, boolean finished) {
    }
}
