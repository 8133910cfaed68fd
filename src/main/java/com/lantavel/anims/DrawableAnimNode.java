/*
 * Layer that draws a Drawable and keeps the drawable's bounds and the layer's padding tied to the
 * layer size. It loads images by resource name and passes progress on as the drawable level.
 */
package com.lantavel.anims;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import app.resources.PrefUtils;

public class DrawableAnimNode extends AnimLayer {

    Drawable mDrawable;
    Context mContext;

    /**
     * The starting size is taken from the drawable's current bounds, so a drawable whose bounds
     * were never set starts at 0 by 0.
     */
    public DrawableAnimNode(final Context ctx, final Drawable d) {
        mContext = ctx;
        mDrawable = d;

        Rect r = mDrawable.getBounds();
        setSize(r.width(), r.height());
    }

    @Override
    public void setWidth(final float w){
        super.setWidth(w);
        updateBounds();
    }

    @Override
    public void setHeight(final float h){
        super.setHeight(h);
        updateBounds();
    }

    @Override
    protected float[] positionAt(final float scaleX, final float scaleY) {
        return super.positionAt(scaleX, scaleY);
    }

    /**
     * Bounds truncate width and height to int, so 10.9 gives 10. The drawable's padding is read
     * into tmpRect and then copied into padding.
     */
    void updateBounds() {
        mDrawable.setBounds(0, 0, (int) width, (int) height);
        mDrawable.getPadding(tmpRect);
        padding.set(tmpRect);
    }

    @Override
    protected void drawContent(Canvas canvas, Paint paint, int alpha) {
        mDrawable.setAlpha(alpha);
        mDrawable.draw(canvas);
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
        this.setSize(getWidth(), getHeight());
    }

    @Override
    public void setImg(String name) {
        if (TextUtils.equals(name, imageName))
            return;

        if (TextUtils.isEmpty(name))
            return;

        int resId = PrefUtils.getIdentifier2(mContext, name, "drawable");
        if (0 == resId) {
            return;
        }

        Drawable drawable =  ContextCompat.getDrawable(mContext,resId);
        this.imageName = name;
        setDrawable(drawable);
    }

    @Override
    public void setProgress(float value) {
        mDrawable.setLevel((int) value);
    }

    @Override
    protected boolean isDrawableBacked() {
        return true;
    }
}
