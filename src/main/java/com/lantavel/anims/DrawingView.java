package com.lantavel.anims;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * View that draws a list of root layers with one shared Paint. While auto-invalidate is on and the
 * view is started, every frame schedules the next one. Tiled layers (PathRepeatElement) draw into
 * an offscreen canvas at 1/8 scale, handed out through the CanvasState and composited on top after
 * the layers.
 */
public class DrawingView extends View implements AnimHost {
    /**
     * Distance in layer pixels at which a tiled strip's end counts as touching a hotspot.
     */
    public static float hitRadius = 10f;
    private static final int SHADER_SCALE = 8;

    protected Paint mPaint = new Paint();
    private final List<AnimLayer> layers = new ArrayList<>();
    private final RectF drawingRect = new RectF();
    private final CanvasState canvasState = new CanvasState();
    private final Paint shaderBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap shaderBitmap;
    private Canvas shaderCanvas;
    private int tiledCount = 0;
    private boolean autoInvalidate = false;
    private boolean running = true;
    private PathAnimNode animator;

    public DrawingView(Context context) {
        super(context);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Paint getPaint() {
        return mPaint;
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    /**
     * A path node drawn after the layers with the view's paint.
     */
    public void setAnimator(PathAnimNode animator) {
        this.animator = animator;
        invalidate();
    }

    public void addLayer(AnimLayer layer) {
        layer.setPaint(mPaint);
        layer.setDrawingView(this);
        layer.setHost(this);
        layers.add(layer);
        invalidate();
    }

    public void addSprite(AnimLayer sprite) {
        addLayer(sprite);
    }

    public List<AnimLayer> getLayers() {
        return layers;
    }

    public void setAutoInvalidate(boolean autoInvalidate) {
        this.autoInvalidate = autoInvalidate;
        if (autoInvalidate && running) {
            invalidate();
        }
    }

    public void start() {
        running = true;
        invalidate();
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running && autoInvalidate;
    }

    /**
     * Detaches every root layer; the view keeps drawing what is added later.
     */
    public void reset() {
        for (AnimLayer layer : new ArrayList<>(layers)) {
            removeChild(layer);
        }
        invalidate();
    }

    public void recycle() {
        stop();
        for (AnimLayer layer : layers) {
            layer.recycle();
        }
        layers.clear();
        tiledCount = 0;
        animator = null;
        canvasState.setCanvas(null);
        shaderCanvas = null;
        if (shaderBitmap != null) {
            shaderBitmap.recycle();
            shaderBitmap = null;
        }
    }

    @Override
    public RectF getDrawingRect() {
        drawingRect.set(0, 0, getWidth(), getHeight());
        return drawingRect;
    }

    @Override
    public boolean removeChild(AnimLayer layer) {
        layer.setHost(null);
        return layers.remove(layer);
    }

    @Override
    public void onChildAttached(AnimLayer child) {
        tiledCount++;
    }

    @Override
    public void onChildDetached(AnimLayer child) {
        if (tiledCount > 0) {
            tiledCount--;
        }
    }

    private void prepareShaderCanvas() {
        int w = (getWidth() + SHADER_SCALE - 1) / SHADER_SCALE;
        int h = (getHeight() + SHADER_SCALE - 1) / SHADER_SCALE;
        if (tiledCount == 0 || w <= 0 || h <= 0) {
            canvasState.setCanvas(null);
            return;
        }
        if (shaderBitmap == null || shaderBitmap.getWidth() != w || shaderBitmap.getHeight() != h) {
            if (shaderBitmap != null) {
                shaderBitmap.recycle();
            }
            shaderBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            shaderCanvas = new Canvas(shaderBitmap);
        }
        canvasState.setCanvas(shaderCanvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvasState.resetDrawCount();
        canvasState.scaleX = 1f;
        canvasState.scaleY = 1f;
        canvasState.translateX = 0f;
        canvasState.translateY = 0f;
        prepareShaderCanvas();
        for (int i = 0; i < layers.size(); i++) {
            layers.get(i).draw(canvas, mPaint, 0xFF, canvasState);
        }
        if (animator != null) {
            animator.draw(canvas, mPaint, 0xFF, canvasState);
        }
        // Tiled layers drew into the 1/8 canvas; it is scaled back up over the whole view.
        if (canvasState.getDrawCount() > 0 && shaderBitmap != null) {
            canvas.save();
            canvas.scale(SHADER_SCALE, SHADER_SCALE);
            canvas.drawBitmap(shaderBitmap, 0, 0, shaderBitmapPaint);
            canvas.restore();
        }
        if (autoInvalidate && running) {
            postInvalidateOnAnimation();
        }
    }
}
