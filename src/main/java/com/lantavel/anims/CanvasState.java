/*
 * Shares one Canvas and the scale and translation values among draw calls. The first acquireCanvas
 * after creation or after resetDrawCount clears the canvas to transparent, and each call adds one
 * to the count, so later calls draw over what is already there.
 */
package com.lantavel.anims;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

public class CanvasState {
    public float scaleX;
    public float scaleY;
    public float translateX;
    public float translateY;
    private Canvas canvas;
    private int drawCount = 0;

    public int getDrawCount() {
        return drawCount;
    }

    public void resetDrawCount() {
        drawCount = 0;
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public Canvas acquireCanvas() {
        if (drawCount == 0 && canvas != null)
            canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        ++drawCount;
        return canvas;
    }
}
