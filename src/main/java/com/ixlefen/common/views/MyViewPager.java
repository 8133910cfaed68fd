/*
 * A ViewPager that can have swiping switched off, can ignore touches inside a given rectangle, and
 * can scale its scroll animation time. Both touch entry points return false, consuming nothing,
 * when paging is disabled or the touch falls in exclusionRect, which leaves those gestures to
 * child views. At construction a DurationScroller replaces the pager's internal scroller through
 * reflection, and setScrollDurationFactor tunes that scroller.
 */
package com.ixlefen.common.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

public class MyViewPager extends ViewPager {

	private boolean pagingEnabled = true;
    /**
     * Null means no excluded area. Coordinates are in this view's local space, as returned by
     * MotionEvent.getX/getY.
     */
    private RectF exclusionRect = null;
    private DurationScroller scroller = null;

	public MyViewPager(Context context) {
		super(context);
        initScroller();
	}

	public MyViewPager(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
        initScroller();
	}

    public void setExclusionRect(float left, float top, float right, float bottom) {
        if (exclusionRect == null) {
            exclusionRect = new RectF();
        }
        exclusionRect.set(left, top, right, bottom);
    }

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
        // Only the down event is tested here, so a drag that starts outside the rectangle keeps
        // paging even after it moves inside.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && exclusionRect != null && exclusionRect.contains(ev.getX(), ev.getY())) {
            return false;
        }
		if (this.pagingEnabled) {
			return super.onTouchEvent(ev);
		}

		return false;
	}

    // Replaces ViewPager's private scroller so the scroll duration can be scaled
    private void initScroller() {
        try {
            Field f1 = ViewPager.class.getDeclaredField("mScroller");
            f1.setAccessible(true);

            // Reuses ViewPager's own interpolator, so only the duration of the scroll changes and
            // not its curve. If either field lookup fails, scroller stays null.
            Field f2 = ViewPager.class.getDeclaredField("sInterpolator");
            f2.setAccessible(true);
            scroller = new DurationScroller(getContext(), (Interpolator) f2.get(null));
            f1.set(this, scroller);
        } catch (Exception e) {
        }
    }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Unlike onTouchEvent, interception tests every event in the gesture, not just the down.
        if (exclusionRect != null && exclusionRect.contains(ev.getX(), ev.getY())) {
            return false;
        }
		if (this.pagingEnabled) {
			return super.onInterceptTouchEvent(ev);
		}

		return false;
	}

	public void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}

    /**
     * Has no effect when the scroller swap in initScroller did not succeed.
     */
    public void setScrollDurationFactor(double scrollFactor) {
        if (scroller != null) {
            scroller.setScrollDurationFactor(scrollFactor);
        }
    }

}
