/*
 * A layout that draws a list of DrawingPreview objects on top of its own content and shifts them
 * by a stored offset. notifyPositionChanged stores the new offset and passes the position and size
 * to each preview. onDraw draws the layout, translates by the offset, lets each preview draw, and
 * translates back. A nonzero night-mode color makes onDraw draw into a layer whose paint tints
 * everything with that color.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.utils.ListUtils;
import com.android.inputmethod.latin.utils.ViewLocationUtils;

import java.util.ArrayList;

public final class PreviewPlacerView extends RelativeLayout
{
    private final int[] offsets = ViewLocationUtils.newCoordinates();
    private final ArrayList<DrawingPreview> drawListeners = ListUtils.newArrayList();
    int nightModeColor = 0;
    Paint mPaint = new Paint();

    public PreviewPlacerView(Context context, AttributeSet attrs)
    {
	super(context, attrs);
	setWillNotDraw(false);
    }

    /**
     * Passing false returns at once and leaves the current layer type as it is.
     */
    public void setHardwareAcceleratedDrawingEnabled(boolean enabled)
    {
	if (!enabled)
	{
	    return;
	}
	final Paint layerPaint = new Paint();
	layerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
	setLayerType(View.LAYER_TYPE_HARDWARE, layerPaint);
    }

    public void addDrawListener(final DrawingPreview placer)
    {
	drawListeners.add(placer);
    }

    public void notifyPositionChanged(final int[] newOffsets, final int newWidth, final int newHeight)
    {
	// The stored copy is what onDraw later translates by.
	ViewLocationUtils.copy(offsets, newOffsets);
	final int N = drawListeners.size();
	for (int i = 0; i < N; i++)
	{
	    drawListeners.get(i).setPosition(newOffsets, newWidth, newHeight);
	}
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
	return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow()
    {
	super.onDetachedFromWindow();
	final int N = drawListeners.size();
	for (int i = 0; i < N; i++)
	{
	    drawListeners.get(i).onDetachFromWindow();
	}
    }

    public void setNightModeColor(int colorIn)
    {
	nightModeColor = colorIn;
	// A zero color skips the filter update, and onDraw then skips the layer, so the tint stops
	// being used.
	if (nightModeColor != 0) {
	    mPaint.setColorFilter(new PorterDuffColorFilter(nightModeColor, PorterDuff.Mode.SRC_ATOP));
	}
    }

    public void clearNightMode() 
    {
	setNightModeColor(0);
    }

    @Override
    public void onDraw(Canvas canvas) 
    {
	if (nightModeColor != 0)
	{
	    // The layer's paint carries the SRC_ATOP filter, which tints everything drawn into the
	    // layer with nightModeColor.
	    canvas.saveLayer(0, 0, getWidth(), getHeight(), mPaint, Canvas.ALL_SAVE_FLAG);
	}
	super.onDraw(canvas);
	int offx = ViewLocationUtils.getX(offsets);
	int offy =  ViewLocationUtils.getY(offsets);
	canvas.translate(offx, offy);
	final int N = drawListeners.size();
	for (int i = 0; i < N; i++)
	{
	    drawListeners.get(i).drawPreview(canvas);
	}
	// Undoing the translation leaves the canvas as it was before the previews drew.
	canvas.translate(-offx, -offy);
    }

}
