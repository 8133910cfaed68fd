/*
 * A VideoView that always measures to its videoWidth and videoHeight fields and ignores the
 * parent's constraints. Both fields start at 0, so the view is 0x0 until code in the same package
 * sets them.
 */
package com.ixlefen.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class ResizeVideoView extends VideoView {

	int videoWidth = 0;
	int videoHeight = 0;

	public ResizeVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResizeVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = videoWidth;
		int height = videoHeight;
		// The width and height specs are not consulted at all, not even to clamp the size to the
		// parent.
		setMeasuredDimension(width, height);
	}
}
