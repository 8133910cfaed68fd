/*
 * Draws a filled, anti-aliased circle in a square view. onMeasure fixes the side as the smaller
 * measured dimension, and each dimension is at least 50 dp. onDraw halves that side to get the
 * radius, and setCircleViewColor changes the shared paint's colour and redraws.
 */
package com.pelvitix.setting.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.fenvilin.keyboard.R;

public class CircleView extends View {

    private Paint mCirclePaint;
    private int color = Color.BLACK;
    private int size;
    private int radius;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        mCirclePaint = new Paint();
        mCirclePaint.setColor(color);
        mCirclePaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize = measureSize(widthMeasureSpec);
        int heightSize = measureSize(heightMeasureSpec);
        // Both sizes are already at least 50 dp, so the square is too. At density 2.0, an offer of
        // 300 by 120 px measures 120 by 120.
        size = Math.min(widthSize, heightSize);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius comes from the measured side, not the current width. Translating by it moves
        // the origin to the centre, so a 120 px side gives a 60 px circle touching all four edges.
        radius = size / 2;
        canvas.translate(radius, radius);
        canvas.drawCircle(0, 0, radius, mCirclePaint);
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics());
    }

    /**
     * EXACTLY and AT_MOST both take the offered size but raise it to at least 50 dp; UNSPECIFIED
     * always gives 50 dp. At density 2.0, an offer of 80 px becomes 100 px.
     */
    private int measureSize(int measureSpec) {
        int result = 0;
        int specSize = MeasureSpec.getSize(measureSpec);
        int specMode = MeasureSpec.getMode(measureSpec);
        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            result = specSize;
            if (specSize < dpToPx(50)){
                result = dpToPx(50);
            }
        } else {
            result = dpToPx(50);
        }
        return result;
    }

    public void setCircleViewColor(int color) {
        this.color = color;
        mCirclePaint.setColor(color);
        invalidate();
    }
}
