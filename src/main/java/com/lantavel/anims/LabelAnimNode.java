/*
 * Draws a key's label text with the font, size, scale, color and shadow captured by
 * setLabelParams, in a layer that starts hidden. Each draw recomputes the position from the stored
 * base point, text height and text width before the base draw runs.
 */
package com.lantavel.anims;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.android.inputmethod.latin.utils.TextMeasureUtils;
import com.android.inputmethod.keyboard.KeyboardStates;

public class LabelAnimNode extends AnimLayer {

    private float  textHeight;
    private int shadowColor;
    private float shadowDx;
    private boolean shadowEnabled;
    private float baseX;
    private float baseY;

    private Typeface typeface;
    private float textSize;
    private float textScaleX;
    private float textWidth;
    String label;
    boolean alignedCenter = true;
    Paint.Align textAlign = Paint.Align.CENTER;
    private float shadowRadius;
    public LabelAnimNode(){
        super();
        this.visible = false;
    }

    @Override
    public void setShadowRadius(float radius) {
        shadowRadius = radius;
    }

    @Override
    public float getShadowRadius() {
        return shadowRadius;
    }

    void bindKey(KeyboardStates key) {
        label = key.getLabel();
    }

    /**
     * x and y are reset on every draw, so positions set from elsewhere do not last. With baseX 40
     * and textWidth 20, LEFT gives x 50 and RIGHT gives 30. A label that is not centered gets
     * anchorX 0.
     */
    @Override
    public void draw(Canvas canvas, Paint paint, int parentAlpha, CanvasState parentState) {
        updatePosition();

        if (textAlign == Paint.Align.LEFT) {
            x += textWidth / 2;
        } else if (textAlign == Paint.Align.RIGHT) {
            x -= textWidth / 2;
        }
        if (!alignedCenter) {
            anchorX = 0;
        }

        super.draw(canvas, paint, parentAlpha, parentState);
    }

    private void updatePosition() {
        // y sits half the text height above baseY, so baseY 30 and textHeight 12 give 24.
        y = baseY - textHeight / 2;
        x = baseX;
    }


    @Override
    protected float[] positionAt(final float scaleX, final float scaleY) {
        if (!alignedCenter) {
            anchorX = 0;
        }

        return super.positionAt(scaleX, scaleY);
    }

    @Override
    protected void drawContent(Canvas canvas, Paint paint, int alpha) {

        if(null == label){
            return;
        }
        paint.setTypeface(typeface);

        // A positive shadowRadius takes over and turns the shadow on even when shadowEnabled is
        // false; otherwise shadowDx is used as the blur radius.
        boolean hasShadow = shadowEnabled;
        if(shadowRadius > 0.0f){
            paint.setShadowLayer(shadowRadius, 0.0f, 0.0f, shadowColor);
            hasShadow = true;
        }else{
            if (shadowEnabled)
                paint.setShadowLayer(shadowDx, 0.0f, 0.0f, shadowColor);
        }

        paint.setTextScaleX(textScaleX);
        paint.setTextSize(textSize);
        canvas.drawText(label, width/2, textHeight, paint);

        // The shadow and the text scale are cleared because the paint comes from the caller; the
        // typeface and text size stay as set.
        if (hasShadow)
            paint.setShadowLayer(0.0f, 0, 0, 0);

        paint.setTextScaleX(1.0f);
    }

    /**
     * Width becomes the measured text width and height becomes the label height, so the layer is
     * sized to the text.
     */
    public void setLabelParams(float x, float y, Paint labelPaint, boolean isShadow, float shadowDx, int shadowColor, float labelHeight, boolean alignCenter) {
        alignedCenter = alignCenter;
        baseX = x;
        baseY = y;
        textAlign = labelPaint.getTextAlign();
        setColor(labelPaint.getColor());

        this.shadowEnabled = isShadow;
        this.shadowDx = shadowDx;
        this.shadowColor = shadowColor;
        typeface = labelPaint.getTypeface();

        textScaleX = labelPaint.getTextScaleX();
        textSize = labelPaint.getTextSize();
        // Measured on every call, as the bound label may have changed since the last one.
        textWidth = TextMeasureUtils.measure(label, labelPaint);
        textHeight = labelHeight;

        setWidth(textWidth);
        setHeight(labelHeight);
        updatePosition();
    }
}
