/*
 * Wraps another drawable and draws it shifted by a settable offset. Alpha, color filter and
 * opacity are passed straight to the wrapped drawable. With a null drawable, nothing is drawn and
 * the opacity is reported as translucent.
 */
package com.ixlefen.common.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class OffsetDrawable extends Drawable {

	Drawable mDrawable = null;
	int offsetX = 0;
	int offsetY = 0;

	public OffsetDrawable(Drawable drawable) {
		super();
		mDrawable = drawable;
		if (mDrawable == null) {
			return;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (mDrawable == null) {
			return;
		}
		// save/restore keeps the translation from affecting anything drawn on this canvas
		// afterwards.
		canvas.save();
		canvas.translate(offsetX, offsetY);
		mDrawable.draw(canvas);
		canvas.restore();
	}

	@Override
	public void setAlpha(int alpha) {
		if (mDrawable == null) {
			return;
		}
		mDrawable.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		if (mDrawable == null) {
			return;
		}
		mDrawable.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		if (mDrawable == null) {
			return PixelFormat.TRANSLUCENT;
		}
		return mDrawable.getOpacity();
	}

	/**
	 * Takes effect at the next draw, since this method does not call invalidateSelf.
	 */
	public void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

}
