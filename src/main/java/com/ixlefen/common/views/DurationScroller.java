/*
 * A Scroller whose startScroll multiplies each requested duration by a factor. The default factor
 * of 1 leaves durations unchanged, and MyViewPager installs it to scale page-scroll animations.
 */
package com.ixlefen.common.views;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller {

    private double durationFactor = 1f;

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollDurationFactor(double scrollFactor) {
        durationFactor = scrollFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // With a factor of 2, a 250 ms scroll becomes 500 ms. The product is truncated to an int.
        super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
    }
}
