/*
 * Runs a marquee on a TextView without needing focus, but only while the whole view lies on
 * screen. After attach, a task that reposts itself checks every 50 ms whether the view's screen
 * rectangle fits inside the display. If it fits, marquee ellipsizing is posted to start after 500
 * ms. If it does not, any pending start is dropped and ellipsizing is cleared. Detaching removes
 * both tasks.
 */
package com.pelvitix.setting.fragments.template;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.android.inputmethod.latin.utils.ViewLocationUtils;

public class AutoScrollingTextView extends TextView {
    /**
     * Posted with a 500 ms delay by updateMarquee, and cancelled when the view leaves the screen
     * or is detached.
     */
    Runnable marqueeRunnable = new Runnable() {

        @Override
        public void run() {
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }
    };

    /**
     * Polling loop that starts 500 ms after attach and reposts itself every 50 ms until
     * onDetachedFromWindow removes it.
     */
    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            updateMarquee();
            postDelayed(mRunnable, 50L);
        }
    };

    public AutoScrollingTextView(Context context) {
        super(context);

        init();
    }

    public AutoScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    /**
     * Reporting focus at all times lets the marquee scroll even though the view never holds input
     * focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        if (focused) {
            super.onWindowFocusChanged(focused);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    void updateMarquee() {
        if (isClippedOnScreen()) {
            removeCallbacks(marqueeRunnable);
            setEllipsize(null);
        } else {
            postDelayed(marqueeRunnable, 500L);
        }
    }

    public boolean isClippedOnScreen() {
        // Shared location array, reused so each 50 ms check allocates nothing.
        final int[] viewTmp = ViewLocationUtils.TEMP_LOCATION;
        getLocationOnScreen(viewTmp);

        int width = getWidth();
        int height = getHeight();

        // A view that has not been laid out counts as not clipped, so the marquee still gets
        // posted.
        if (width == 0 || height == 0) {
            return false;
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return !containsRect(0, 0, metrics.widthPixels, metrics.heightPixels, viewTmp[0], viewTmp[1], viewTmp[0] + width, viewTmp[1] + height);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        postDelayed(mRunnable, 500L);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        removeCallbacks(marqueeRunnable);
        removeCallbacks(mRunnable);
    }

    /**
     * True when the first rectangle is non-empty and fully holds the second, with shared edges
     * counting as inside. Example: on a 1080 by 1920 screen, a view from x=-10 to 190 gives r2Left
     * -10 < 0, so this is false and the view counts as clipped.
     */
    public boolean containsRect(int r1Left, int r1Top, int r1Right, int r1Bottom, int r2Left, int r2Top, int r2Right, int r2Bottom) {
        return r1Left < r1Right && r1Top < r1Bottom && r1Left <= r2Left && r1Top <= r2Top && r1Right >= r2Right && r1Bottom >= r2Bottom;
    }
}
