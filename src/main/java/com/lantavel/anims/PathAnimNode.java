/*
 * Draws its path with the given paint without calling the base draw, so parent alpha and parent
 * state are not applied.
 */
package com.lantavel.anims;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class PathAnimNode extends AnimLayer {
    protected Path path;

    @Override
    public void draw(Canvas canvas, Paint paint, int parentAlpha, CanvasState parentState) {
        canvas.drawPath(path, paint);
    }
}
