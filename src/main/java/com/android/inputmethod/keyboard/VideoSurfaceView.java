/*
 * A SurfaceView that paints a drawable stored through setBackground on its own canvas and then
 * redraws itself again and again. setWillNotDraw(false) in each constructor is what lets onDraw
 * run for this surface view.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class VideoSurfaceView extends SurfaceView
{
    private Drawable backgroundDrawable;

    public VideoSurfaceView(Context context, AttributeSet attrs, int defStyle)
    {
	super(context, attrs, defStyle);
	setWillNotDraw(false);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs)
    {
	super(context, attrs);
	setWillNotDraw(false);
    }

    public VideoSurfaceView(Context context)
    {
	super(context);
	setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
	if (backgroundDrawable != null)
	{
	    // Stretches the drawable over the current clip area on each frame.
	    backgroundDrawable.setBounds(canvas.getClipBounds());
	    backgroundDrawable.draw(canvas);
	}
	super.onDraw(canvas);
	// Requesting another draw from inside onDraw keeps the view redrawing frame after frame.
	invalidate();
    }

    @Override
    public void setBackground(Drawable background)
    {
	// The drawable is kept only for onDraw and is not handed to the superclass.
	backgroundDrawable = background;
    }

}
