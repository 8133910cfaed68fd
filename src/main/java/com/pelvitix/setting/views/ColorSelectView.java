/*
 * Shows a horizontal strip of equal colour segments with a draggable thumb, and reports the colour
 * of the segment under the finger. onSizeChanged paints the strip into a bitmap that onDraw copies
 * before drawing the thumb. It also places a colour from setColor that arrived before layout.
 * While canMove is false, every touch just reports the first colour.
 */
package com.pelvitix.setting.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import app.log.DebugLog;

/**
 * 滑动选择颜色
 */
public class ColorSelectView extends View {

    private OnSelectColorListener listener;
    private Paint linePaint;
    private Paint thumbPaint;
    private Paint shadowPaint;
    private Bitmap bitmap;

    /**
     * Order sets position: entry i fills x from padding + i * cellWidth to the next boundary.
     */
    private static final int[] COLORS = {0xff9c9c9c, 0xffffffff, 0xffe20000, 0xffffa500,
            0xff00ef42, 0xff00edc6, 0xff3f8ce6, 0xffa800ff,
            0xffd400e2, 0xff494949};
    private final int thumbRadius = 8;
    private final int thumbRadiusSelected = 9;
    private final int thumbRadiusMax = 13;

    private int padding;
    private int cellWidth;
    /**
     * Centre x of the thumb in px: the finger's x while dragging, or a segment's left edge after
     * setColor.
     */
    private int thumbX;
    private int selectedColor;

    private boolean pendingSelection = false;
    private boolean isTouching;
    private boolean canMove = true;

    public ColorSelectView(Context context) {
        super(context);
        initPaints();

    }

    public ColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ColorSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }


    /**
     * Called by every constructor, so padding is 16 dp from the start (32 px at density 2.0).
     * Padding is also the thumb's first x.
     */
    private void initPaints() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setStrokeWidth(dpToPx(4));

        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        thumbPaint.setDither(true);
        thumbPaint.setStrokeWidth(30);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(4, 2, 2, 0x80000000);

        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setDither(true);
        shadowPaint.setStrokeWidth(30);
        shadowPaint.setColor(0x26000000);

        padding = dpToPx(16);
        thumbX = padding;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Needs the bitmap from onSizeChanged. The thumb radii are in dp: 8 at rest, or 9 while
        // touching with a 13 dp shadow behind it.
        canvas.drawBitmap(bitmap, 0, 0, null);
        if (isTouching) {
            canvas.drawCircle(thumbX, getHeight() / 2, dpToPx(thumbRadiusMax), shadowPaint);
        }
        if (isTouching) {
            canvas.drawCircle(thumbX, getHeight() / 2, dpToPx(thumbRadiusSelected), thumbPaint);
        } else {
            canvas.drawCircle(thumbX, getHeight() / 2, dpToPx(thumbRadius), thumbPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        DebugLog.verbose("onSizeChanged");
        super.onSizeChanged(w, h, oldw, oldh);
        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Integer division: a 600 px view with 32 px padding gives (600 - 64) / 10 = 53, leaving 6
        // px at the right end with no segment.
        cellWidth = (getWidth() - padding * 2) / (COLORS.length);
        for (int i = 0; i < COLORS.length; i++) {
            linePaint.setColor(COLORS[i]);
            // A colour from setColor before layout is applied here, on the next size change. The
            // thumb moves to the left edge of the matching segment, and the flag stays set until a
            // match is found.
            if (pendingSelection && selectedColor == COLORS[i]) {
                thumbX = padding + cellWidth * i;
                pendingSelection = false;
            }
            canvas.drawLine(padding + cellWidth * i, getHeight() / 2,
                    padding + cellWidth + cellWidth * i, getHeight() / 2, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("onTouchEvent", "onTouchEvent: ");

        // Returning false means a down event is not consumed, so the rest of that gesture never
        // reaches this view.
        if (!canMove) {
            if (listener != null) {
                listener.onColorSelected(COLORS[0]);
            }
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setPressed(true);
                requestParentNoIntercept();
                int x = (int) event.getX();
                // Touches in the padding are ignored. With padding 32 and cellWidth 53, x 140 maps
                // to (140 - 32) / 53 = 2. x 568 maps to 10, which is past the last entry, so
                // nothing is reported, though the thumb still moves.
                if (x >= padding && x <= getWidth() - padding) {
                    thumbX = x;
                    if ((thumbX - padding) / cellWidth < COLORS.length) {
                        if (listener != null) {
                            listener.onColorSelected(COLORS[(thumbX - padding) / cellWidth]);
                        }
                    }
                    invalidate();
                    isTouching = true;
                }
                break;
            // Ending the touch only shrinks the thumb; the last reported colour stands.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                invalidate();
                break;
            default:
                return false;
        }
        return true;
    }

    private void requestParentNoIntercept() {
        // Requires the grandparent to be a ScrollView, or the cast fails. The request stops the
        // ScrollView from taking the drag as a scroll.
        ScrollView scrollView = (ScrollView) getParent().getParent();
        if (scrollView != null) {
            scrollView.requestDisallowInterceptTouchEvent(true);
        }
    }

    public void setOnSelectColorLister(OnSelectColorListener listener) {
        this.listener = listener;
    }

    /**
     * Records the colour. Once laid out the thumb moves at once; otherwise when onSizeChanged next runs.
     */
    public void setColor(int hitColor) {
        pendingSelection = true;
        this.selectedColor = hitColor;
        // A cellWidth above zero marks a laid-out view. A colour not in COLORS leaves the thumb in
        // place and the flag set.
        for (int i = 0; cellWidth > 0 && i < COLORS.length; i++) {
            if (COLORS[i] == hitColor) {
                thumbX = padding + cellWidth * i;
                pendingSelection = false;
            }
        }
        invalidate();
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    public boolean isCanMove() {
        return canMove;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching recycles the bitmap, so a reattached view with a known size rebuilds the strip
        // by replaying onSizeChanged with its current dimensions.
        if (bitmap != null && bitmap.isRecycled() && getWidth() > 0 && getHeight() > 0) {
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics());
    }


    public interface OnSelectColorListener {
        void onColorSelected(int color);
    }
}
