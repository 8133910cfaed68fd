/*
 * Draws a string along a Path when one is set, or as a single line otherwise, using the layer's
 * paint with an optional text size, typeface and shadow. updateText sizes the layer by measuring
 * the string and a one-character sample with the given paint. Its group-listener callbacks do
 * nothing, and findElement always answers with this layer.
 */
package com.lantavel.anims;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import com.android.inputmethod.latin.utils.TextMeasureUtils;

public class TextSprite extends AnimLayer implements AnimGroup2.AnimGroupListener {
    private String text;
    /**
     * Measured for the height so the height does not depend on the current string.
     */
    private static final char[] heightSample = new char[] {
        'M'
    };
    private Typeface mTypeface;
    private float shadowRadius;
    Path path;

    @Override
    public void setShadowRadius(final float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    @Override
    public float getShadowRadius() {
        return shadowRadius;
    }

    /**
     * drawContent applies the size only when it is greater than zero.
     */
    private float textSize = -1;
    private float pathOffsetX = 0;
    private float pathOffsetY = 0;

    public void setText(String text2) {
        updateText(text2, this.mPaint);
    }

    /**
     * Writes textSize into the paint before measuring, so setTextSize should come first; setText
     * passes mPaint, which must already be set.
     */
    public void updateText(String text2, Paint p3) {
        if (p3.getTextSize() != textSize) {
            p3.setTextSize(textSize);
        }
        this.text = text2;
        this.width = TextMeasureUtils.measure(this.text, p3);
        this.height = TextMeasureUtils.measure(heightSample, p3);
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public Path getPath() {
        return this.path;
    }

    public void setTextSize(final float i) {
        this.textSize = i;
    }

    /**
     * Needs mPaint set; the Paint may be shared with the host and siblings through addChild, so
     * they see the typeface too.
     */
    public void setTypeface(final Typeface typeface) {
        this.mTypeface = typeface;
        this.mPaint.setTypeface(this.mTypeface);
    }

    @Override
    public void drawContent(Canvas cv, Paint paint, int alpha) {
        if (this.text == null) {
            return;
        }
        // Shadow centred under the text, with no offset.
        paint.setShadowLayer(this.shadowRadius, 0, 0, this.shadowColor);

        if (this.textSize > 0) {
            mPaint.setTextSize(this.textSize);
        }

        if (path != null && !path.isEmpty()) {
            cv.drawTextOnPath(this.text, this.path, this.pathOffsetX, this.pathOffsetY, mPaint);
        } else {
            // Drawn from x = half the width, with the measured height as the baseline y.
            cv.drawText(this.text, this.width / 2, this.height, mPaint);
        }
    }

    private int shadowColor;

    public void setShadowColor(int color) {
        this.shadowColor = color;
    }

    @Override
    public AnimLayer findElement(AnimGroup2 group, String partName) {
        // Returns this layer whatever partName is.
        return this;
    }

    @Override
    public void onStarted(AnimGroup2 group) {

    }

    @Override
    public void onFinished(AnimGroup2 group, boolean interrupted) {
    }

}
