/*
 * Image view that, while keepRatio is true, takes the width it is offered and derives its height
 * from the drawable's aspect ratio.
 */
package com.pelvitix.setting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class ResizableImageView extends AppCompatImageView {

	private int width, height;

	private boolean keepRatio = true;

	public ResizableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!keepRatio) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		Drawable d = getDrawable();
		if (d != null) {
			width = View.MeasureSpec.getSize(widthMeasureSpec);
			// Height is rounded up: width 301 with a 400×200 drawable gives 150.5, so 151.
			height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
