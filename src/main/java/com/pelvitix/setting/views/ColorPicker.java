/*
 * Picks a colour in HSV: a disc sets hue by angle and saturation by distance from its centre, and
 * a horizontal bar below it sets value. onSizeChanged sizes the disc from the width and renders it
 * into a cached bitmap that onDraw needs. onTouchEvent and setColor write the hsv array, and
 * onDraw redraws both markers from it. The listener is called at the start of every draw, so it
 * fires for programmatic changes and plain redraws as well as touches. Saved state carries the hsv
 * array across recreation.
 */
package com.pelvitix.setting.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenvilin.keyboard.R;

import app.log.DebugLog;

public class ColorPicker extends View {

    private Paint strokePaint;//外部边框
    private Paint ringPaint;//色环
    private Paint huePaint;//明度条
    private Paint thumbPaint;
    private Paint thumbShadowPaint;
    private RectF outerRect, innerRect;
    /**
     * Set in onSizeChanged to three tenths of the width, e.g. 180 px for a 600 px view. Touch
     * hit-testing, the disc bitmap and the marker size all depend on it.
     */
    private int ringRadius;//色环半径
    private int width;//控件宽度
    private int height;//控件高度


    // 外圆
    private int outerRadius;
    private float thumbX;

    private OnColorChangeListener listener;

    private int strokeOffset;

    // 圈圈上所有颜色
    private Bitmap hueBitmap;

    // 色环上表示选择位置的小圆
    private RectF thumbRect;

    // 当前拿在手中的，纯的颜色
    private float[] pureHsv;

    // 色环旋转矩阵
    private Matrix rotateMatrix;

    private int centerX;
    private int centerY;

    // 内圆半径
    private int innerRadius;

    private final int strokeBase = 2;
    private final int strokeSmall = 5;
    private final int defaultColor = 0xff2196f3;// 默认颜色
    private final int thumbRadius = 20;
    private final int thumbRadiusSelected = 25;
    /**
     * Inset in px at both ends of the value bar. It is also the radius of the shadow drawn while
     * dragging the thumb.
     */
    private final float edgeMargin = 40;

    private int lineY = 0;
    /**
     * True only during a drag on the value bar, where it enlarges the thumb and adds its shadow.
     * Touches on the disc clear it.
     */
    private boolean isTouching = false;

    /**
     * declare the color set as hsv
     */
    private float[] hsv = new float[]{0.0f, 0.0f, 1.0f};

    public ColorPicker(Context context) {
        super(context);
        init();
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float stroeWidth = getResources().getDimension(R.dimen.stroke_width);
        //外边框边
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(stroeWidth);
        strokePaint.setARGB(128, 0, 0, 0);

        // 色环
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);

        // 明度条（下面的渐变条）
        huePaint = new Paint();
        huePaint.setAntiAlias(true);
        huePaint.setDither(true);
        huePaint.setStrokeWidth(20);

        // 当前明度点
        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        thumbPaint.setDither(true);
        thumbPaint.setStrokeWidth(30);
        thumbPaint.setColor(defaultColor);
        thumbPaint.setShadowLayer(4, 2, 2, 0x80000000);

        // 当前明度点阴影
        thumbShadowPaint = new Paint();
        thumbShadowPaint.setAntiAlias(true);
        thumbShadowPaint.setDither(true);
        thumbShadowPaint.setStrokeWidth(30);
        thumbShadowPaint.setColor(0x26000000);

        // 方块位置
        outerRect = new RectF();
        innerRect = new RectF();
        thumbRect = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        if (listener != null) {
            listener.onColorChanged(Color.HSVToColor(hsv));
        }

        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        // 色环
        canvas.drawBitmap(hueBitmap, centerX - ringRadius, centerY - ringRadius, null);

        pureHsv = new float[]{hsv[0], hsv[1], 1};
        SweepGradient sweepGradient = new SweepGradient(centerX, centerY, new int[]{Color.BLACK, Color.HSVToColor(pureHsv), Color.WHITE}, null);
        sweepGradient.setLocalMatrix(rotateMatrix);

        // 显示在圆环上的点
        double angle = (float) Math.toRadians(hsv[0]);
        // Inverts the touch mapping, where hue is atan2 plus 180 degrees. Hue 180 gives dx 1 and
        // dy 0, so the marker sits right of centre at hsv[1] times ringRadius, e.g. 90 px for
        // saturation 0.5 on a 180 px ring.
        double dx = -Math.cos(angle);
        double dy = -Math.sin(angle);
        int saturationX = (int) (dx * hsv[1] * ringRadius) + centerX;
        int saturationY = (int) (dy * hsv[1] * ringRadius) + centerY;

        // 选择点的小圆
        final float rectWidth = ringRadius * 0.075f;
        // The marker is a square 7.5% of ringRadius wide, centred on that point: 13.5 px for a 180
        // px ring. It is outlined as an oval with the half-transparent stroke paint.
        thumbRect.set((int) (saturationX - rectWidth / 2.0f), (int) (saturationY - rectWidth / 2.0f),
                (int) (saturationX - rectWidth / 2.0f) + rectWidth, (int) (saturationY - rectWidth / 2.0f) + rectWidth);
        canvas.drawOval(thumbRect, strokePaint);


        width = getWidth();
        height = getHeight();
        // Recomputed on each draw at nine tenths of the height, e.g. y 540 for a 600 px view.
        lineY = height * 9 / 10;
        LinearGradient lpc_gd = null;
        // With saturation 0 the pure colour is white, and the bar fades from white to black.
        // Otherwise it fades from the full-value hue to black.
        if (Color.WHITE == Color.HSVToColor(pureHsv)) {
            lpc_gd = new LinearGradient(edgeMargin, lineY, width - edgeMargin, lineY,
                    new int[]{Color.WHITE, Color.BLACK},
                    null, Shader.TileMode.CLAMP);
        } else {
            lpc_gd = new LinearGradient(edgeMargin, lineY, width - edgeMargin, lineY,
                    new int[]{Color.HSVToColor(pureHsv), Color.BLACK},
                    null, Shader.TileMode.CLAMP);
        }
        huePaint.setShader(lpc_gd);
        canvas.drawLine(edgeMargin, lineY, width - edgeMargin, lineY, huePaint);

        // Value runs right to left: 1 puts the thumb at edgeMargin and 0 at width minus
        // edgeMargin. With width 600, value 0.5 gives 40 + 520 times 0.5 = 300. The clamps keep
        // out-of-range values on the bar.
        thumbX = edgeMargin + (getWidth() - 2 * edgeMargin) * (1f - hsv[2]);
        if (thumbX <= edgeMargin) {
            thumbX = edgeMargin;
        }
        if (thumbX >= width - edgeMargin) {
            thumbX = width - edgeMargin;
        }

        if (isTouching) {
            canvas.drawCircle(thumbX, lineY, edgeMargin, thumbShadowPaint);
        }
        if (isTouching) {
            canvas.drawCircle(thumbX, lineY, thumbRadiusSelected, thumbPaint);
        } else {
            canvas.drawCircle(thumbX, lineY, thumbRadius, thumbPaint);
        }
    }

    /**
     * Runs on each size change before drawing. With w 600, strokeOffset is 12, outerRadius 288 and
     * ringRadius 180, giving a 360 by 360 bitmap. A new bitmap and matrix are made each time.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        DebugLog.warn("onSizeChanged");
        final int centerX = w / 2;
        final int centerY = h / 2;

        // 外圆
        strokeOffset = w * strokeBase / 100;
        outerRadius = centerX - strokeOffset;

        // 内圆
        innerRadius = outerRadius;

        // 外圆外
        outerRect.set(centerX - outerRadius, centerY - outerRadius,
                centerX + outerRadius, centerY + outerRadius);
        // 内圆外
        innerRect.set(centerX - innerRadius, centerY - innerRadius,
                centerX + innerRadius, centerY + innerRadius);

        // 色环的半径
        ringRadius = w * 3 / 10;
        // 色环位图
        hueBitmap = createHueBitmap(ringRadius * 2, ringRadius * 2);
        // 色环旋转矩阵
        rotateMatrix = new Matrix();
        rotateMatrix.preRotate(270, centerX, centerY);

    }

    /**
     * Sweeps 13 hue stops at 30-degree steps starting from 180, with the last equal to the first
     * to close the ring, so hue 180 lies right of centre as the touch mapping expects. A radial
     * layer fading from opaque to transparent white makes the centre white and the rim fully
     * saturated. The circle uses the field ringRadius, so that must be set before this call.
     */
    private Bitmap createHueBitmap(final int width, final int height) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] hue = new int[13];
        float[] tempHsv = new float[]{0.0f, 1.0f, 1.0f};
        for (int i = 0; i < hue.length; i++) {
            tempHsv[0] = (180 + i * 30) % 360;
            hue[i] = Color.HSVToColor(tempHsv);
        }
        hue[12] = hue[0];
        SweepGradient lpc_sg = new SweepGradient(width / 2, height / 2, hue, null);
        RadialGradient lpc_rg = new RadialGradient(width / 2, height / 2, ringRadius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
        ComposeShader composeShader = new ComposeShader(lpc_sg, lpc_rg, PorterDuff.Mode.SRC_OVER);
        ringPaint.setShader(composeShader);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(width / 2, height / 2, ringRadius, ringPaint);
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down and move set hue and saturation when inside the disc. They set value when more than
        // 10 px below the disc and inside the bar's x range. Touches elsewhere change nothing but
        // are still consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:

                int x = (int) event.getX();
                int y = (int) event.getY();

                int cx = x - getWidth() / 2;
                int cy = y - getHeight() / 2;
                double d = Math.sqrt(cx * cx + cy * cy);

                if (d <= ringRadius) {
                    isTouching = false;
                    // atan2 returns -180 to 180 degrees, so adding 180 gives 0 to 360. A touch
                    // straight left of centre gives 360.
                    hsv[0] = (float) (Math.toDegrees(Math.atan2(cy, cx)) + 180);
                    // Saturation is distance over ringRadius: 90 px from centre on a 180 px ring
                    // gives 0.5.
                    hsv[1] = Math.max(0f, Math.min(1f, (float) (d / ringRadius)));
                    invalidate();
                } else if (y > getHeight() / 2 + ringRadius + 10 && x >= edgeMargin && x <= getWidth() - edgeMargin) {
                    isTouching = true;
                    thumbX = x;
                    // Inverse of the thumb position in onDraw: with width 600, x 300 gives 1 - 260
                    // / 520 = 0.5.
                    hsv[2] = 1f - (float) (x - edgeMargin) / (getWidth() - 2f * edgeMargin);
                    System.out.println("colorHSV:" + hsv[2]);
                    invalidate();
                }

                break;
            // Up, cancel and other actions end the drag, redraw the thumb small and return the
            // base result.
            default:
                isTouching = false;
                invalidate();
                return super.onTouchEvent(event);
        }
        return true;

    }

    /**
     * Overwrites all three parts in place. Alpha is not kept, because getColor and the listener
     * rebuild the colour from HSV as opaque.
     */
    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        System.out.println("colorHSV:" + hsv[2]);
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putFloatArray("color", hsv);
        state.putParcelable("super", super.onSaveInstanceState());
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            hsv = bundle.getFloatArray("color");
            super.onRestoreInstanceState(bundle.getParcelable("super"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    public void setOnColorChangeLister(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public interface OnColorChangeListener {
        void onColorChanged(int color);
    }
}
