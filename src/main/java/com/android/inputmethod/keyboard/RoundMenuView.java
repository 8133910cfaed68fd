/*
 * Shows a round control with four arrows spaced 90 degrees apart and reports which part of it is
 * pressed, repeating that report while the finger stays down. onDraw recomputes the center and
 * inner radius from the view size, then rotates the canvas once per area to draw each arrow. It
 * also draws the tinted click bitmap behind the held area. onTouchEvent maps a press to an area
 * index in selectedArea and starts repeatRunnable on the main-thread handler. That runnable keeps
 * calling the AreaClickListener until ACTION_UP, ACTION_CANCEL or detaching stops it.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import app.resources.PrefUtils;
import app.theme.ThemeManager;
import com.fenvilin.keyboard.R;

public class RoundMenuView extends View
{
	/**
	 * Receives 0 to 3 for the top, right, bottom and left quadrants, or -1 for the inner circle;
	 * it is never called with -2.
	 */
	interface AreaClickListener
	{
		void onAreaClick(int area);
	}
    
	/**
	 * The inner circle's radius as a fraction of half the width: a 200 px wide view gives 100 *
	 * 0.3 = 30 px.
	 */
	private double        radiusRatio               = 0.3;

	private ThemeManager   theme;
	private ColorStateList arrowColors;
	private ColorFilter    arrowColorFilter;
	private String         arrowText;
	private Paint          mArrowPaint;
	private Bitmap         clickBitmap;
	private Paint          bitmapPaint;
	private AreaClickListener areaClickListener;
	/**
	 * Degrees per area, used as the rotation step for area i: with four areas, area 1 is drawn
	 * turned 90 degrees clockwise.
	 */
	private float          sweepAngle;
	
	private int            selectedArea              = -2;   //-1表示内圆，-2表示区域外
	private boolean        selected                  = false;
	private int            areaCount                 = 4; 
	private int            centerX;
	private int            centerY;
	private int            innerRadius;
	private double         touchAngle                = 0;
	/**
	 * Counts listener calls since the last press, which sets the repeat delay; ACTION_UP and
	 * ACTION_CANCEL reset it to 0.
	 */
	long repeatCount = 0;
	
	public RoundMenuView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize();
	}

	public RoundMenuView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}

	public RoundMenuView(Context context)
	{
		super(context);
		initialize();
	}

	private void initialize()
	{
		mArrowPaint = new Paint();
		mArrowPaint.setAntiAlias(true);
		mArrowPaint.setTypeface(FontTextView.getIconTypeface(getContext()));
		mArrowPaint.setTextSize(spToPx(20));
		bitmapPaint = new Paint();
		// Integer division happens before the float conversion, so only counts that divide 360
		// give exact steps.
		sweepAngle = 360 / areaCount;
		arrowText = getContext().getString(R.string.ic_arrow_up);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
	    // onTouchEvent reads centerX, centerY and innerRadius, so they keep the values from the
	    // last draw.
	    centerX = getWidth() / 2;
		centerY = getHeight() / 2;
		innerRadius = (int) ((getWidth() / 2) * radiusRatio);
        for(int i=0;i<areaCount;i++)
        {
        	// The highlight bitmap is drawn only under the held quadrant, and only once a color
        	// list has supplied the tint filter.
        	if(selectedArea == i && arrowColors != null)
        	{
        		canvas.save();
        		canvas.translate(centerX, centerY);
        	    canvas.rotate(sweepAngle * i);
        		bitmapPaint.setColorFilter(arrowColorFilter);
        	    // Centers the bitmap horizontally and hangs it from the top edge, so the rotation
        	    // above moves it into the held quadrant.
        	    canvas.drawBitmap(clickBitmap, -(clickBitmap.getWidth() / 2), -(getHeight() / 2), bitmapPaint);
        	    canvas.restore();
        	}
        	canvas.save();
    		canvas.translate(centerX, centerY);
    	    canvas.rotate(sweepAngle * i);
        	if(theme != null) mArrowPaint.setShadowLayer(theme.getDimensionFor("func_text_Shadow_Radius", "def_text_Shadow_Radius"), -1, 1, theme.getColor("text_shadow_color"));
        	// Measures one fixed icon glyph so the arrow text can be centered horizontally on the
        	// rotated axis.
        	float width1 = mArrowPaint.measureText("\ue604");
        	if(selected)  mArrowPaint.setColor(arrowColors.getColorForState(PrefUtils.STATE_SELECTED, Color.WHITE));
        	else mArrowPaint.setColor(arrowColors.getColorForState(PrefUtils.STATE_NONE, Color.WHITE));
        	// The baseline sits 20 dp inside the nearer view edge, so the arrows stay inside a
        	// non-square view.
        	canvas.drawText(arrowText, - width1 / 2, -Math.min(centerY, centerX) + dpToPx(20), mArrowPaint);
    	    canvas.restore();
        }
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		switch(event.getAction()) 
		{
	        case MotionEvent.ACTION_DOWN:
	    		int touchX = (int)event.getX();
				int touchY = (int)event.getY();
				int tx = touchX - getWidth() / 2, ty = touchY - getHeight() / 2;
				// Screen y grows downward, so straight up is -90 degrees, right is 0 and down is
				// 90.
				touchAngle = Math.toDegrees(Math.atan2(ty, tx));
				int distance = (int)distance(centerX, centerY, touchX, touchY);
				// A press inside innerRadius selects -1, a press up to half the width selects a
				// quadrant, and anything farther selects -2.
				if(distance <= innerRadius) selectedArea = -1;
				else if(distance <= getWidth() / 2)
				{
					// An angle of exactly ±45 or ±135 degrees matches no branch, so selectedArea
					// keeps its previous value.
					if(-135 < touchAngle && touchAngle < -45)
						selectedArea = 0;
					else if(-45 < touchAngle && touchAngle < 45)
						selectedArea = 1;
					else if(45 < touchAngle && touchAngle < 135)
						selectedArea = 2;
					else if(135 < touchAngle || touchAngle < -135)
						selectedArea = 3;
				}
				else selectedArea = -2;
				invalidate();
				// The delay of 0 makes the first click run on the next handler pass; the runnable
				// then reschedules itself.
				handler.postDelayed(repeatRunnable, 0);
	            break;
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL:
	        	// Only ACTION_UP and ACTION_CANCEL stop the repeat and clear the selection. Other
	        	// actions leave them untouched.
	        	handler.removeCallbacks(repeatRunnable);
	        	repeatCount = 0;
	        	selectedArea = -2;
	        	invalidate();
	        	break;
		}
		return true;
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Removing the pending callback stops the runnable from rescheduling itself and calling
		// the listener after the view leaves the window.
		handler.removeCallbacks(repeatRunnable);
	}
	
	Handler handler = new Handler();
	// Repeats the click on the held area, faster after the first ten repeats
	Runnable repeatRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// After ACTION_UP or a press outside the circle, this ends the chain without
			// reposting.
			if(selectedArea == -2) return;
			repeatCount++;
			if(areaClickListener != null)
				areaClickListener.onAreaClick(selectedArea);
			// Calls 1 to 9 are followed by a 200 ms delay, and later calls by 100 ms, so the tenth
			// click lands at 1800 ms.
			if (repeatCount < 10)
				handler.postDelayed(this, 200);
			else 
			    handler.postDelayed(this, 100);
		}
	};
	public void setArrowColorStateList(ColorStateList arrowColors)
	{
		this.arrowColors = arrowColors;
		// SRC_IN replaces the bitmap's colors with the selected-state color and keeps its alpha
		// shape.
		this.arrowColorFilter = new PorterDuffColorFilter(this.arrowColors.getColorForState(PrefUtils.STATE_SELECTED, Color.WHITE), PorterDuff.Mode.SRC_IN);
		invalidate();
	}
	
	public void setClickBitmap(Bitmap bitmap)
	{
		this.clickBitmap = bitmap;
	}

	public void setSelect(boolean selected)
	{
		this.selected = selected;
		invalidate();
	}
	
	public void setTheme(ThemeManager theme)
	{
		this.theme = theme;
	}
	
	/**
	 * Returns the straight-line distance between the two points.
	 */
	public static double distance(float x1, float y1, float x2, float y2) {
		float dx = x1 > x2 ? x1 - x2 : x2 - x1;
		float dy = y1 > y2 ? y2 - y1 : y2 - y1;
		return Math.sqrt((dx * dx) + (dy * dy));
	}
	
	public void setAreaClickListener(AreaClickListener areaClickListener)
	{
		this.areaClickListener = areaClickListener;
	}
	
	private int spToPx(int value)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
	}
	
	private int dpToPx(int value)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
