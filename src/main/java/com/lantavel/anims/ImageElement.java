/*
 * Draws one bitmap at the layer origin and turns the layer's logical size into base scale factors
 * relative to the bitmap's pixel size. The bitmap comes from the constructor, from setBitmap, or
 * from setImg, which looks up a drawable resource by name through the stored Context. Each of
 * these sources refreshes the intrinsic size. recycle drops the Context, and after that setImg
 * returns without doing anything.
 */
package com.lantavel.anims;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import app.resources.PrefUtils;

public class ImageElement extends AnimLayer {

    Bitmap mBitmap = null;
    float intrinsicWidth = 1;
    float intrinsicHeight = 1;

    public ImageElement(Context c, Bitmap b) {
        this.mContext = c;
        this.mBitmap = b;
        intrinsicWidth = this.mBitmap.getWidth();
        intrinsicHeight = this.mBitmap.getHeight();
        setSize(intrinsicWidth, intrinsicHeight);
    }

    @Override
    protected boolean isBitmapBased() {
        return true;
    }

    @Override
    public void setWidth(float value) {
        super.setWidth(value);
        // The base scale is the requested width divided by the bitmap's pixel width; for example,
        // a 200px bitmap set to width 100 gives baseScaleX 0.5.
        baseScaleX = this.width / this.intrinsicWidth;
    }

    private String resourceName;

    public void setResourceName(String name) {
        this.resourceName = name;
    }

    @Override
    public void setHeight(float value) {
        super.setHeight(value);
        baseScaleY = this.height / this.intrinsicHeight;
    }

    @Override
    public void drawContent(Canvas canvas, Paint paint, int level) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, paint);
        }
    }

    private Context mContext;

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
        intrinsicWidth = this.mBitmap.getWidth();
        intrinsicHeight = this.mBitmap.getHeight();
        // Re-applying the current width and height recomputes both base scales against the new
        // bitmap's pixel size, while the logical size stays the same.
        setWidth(getWidth());
        setHeight(getHeight());
    }

    @Override
    public void setImg(String img) {
        if (mContext == null) {
            return;
        }
        if (TextUtils.isEmpty(img)) {
            return;
        }
        if (TextUtils.equals(img, this.imageName)) {
            return;
        }
        int t = PrefUtils.getIdentifier2(mContext, img, "drawable");
        if (t == 0) {
            return;
        }
        Drawable drawable = ContextCompat.getDrawable(mContext, t);
        if (drawable instanceof BitmapDrawable) {
            // imageName is recorded only once a BitmapDrawable has been found, so a name that
            // failed to resolve is tried again on the next call.
            this.imageName = img;
            setBitmap(((BitmapDrawable) drawable).getBitmap());
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        mContext = null;
    }
}
