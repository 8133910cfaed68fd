/*
 * Covers three behaviours of the animation layer tree drawn by DrawingView, using native graphics
 * so pixels can be read back. A PathRepeatElement tiling a red 16 by 16 bitmap along a horizontal
 * line at y 40 must leave red on the line and transparent pixels well away from it. Layers with x
 * and y expressions must evaluate each one against its own axis during draw. Hit testing through a
 * parent must place a child's top edge by the child's anchor.
 */
package com.lantavel.anims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingViewTest {

    /**
     * Measures and lays out with exact specs so the view has the given size before any draw.
     */
    private DrawingView laidOut(int w, int h) {
        DrawingView view = new DrawingView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        return view;
    }

    @Test
    public void drawsTiledStripOfNestedLayerThroughOffscreenCanvas() {
        DrawingView view = laidOut(80, 80);
        AnimLayer root = new AnimLayer();
        root.setAnchor(0, 0);
        root.setSize(80, 80);
        view.addLayer(root);

        Bitmap tile = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        tile.eraseColor(Color.RED);
        Path path = new Path();
        path.moveTo(0, 40);
        path.lineTo(80, 40);
        PathRepeatElement strip = new PathRepeatElement(tile, path, 10, null, true);
        strip.setAnchor(0, 0);
        strip.setPos(0, 0);
        root.addChild(strip);

        Bitmap out = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));

        int onStrip = out.getPixel(40, 40);
        assertTrue(Color.alpha(onStrip) > 0 && Color.red(onStrip) > 128 && Color.green(onStrip) < 100);
        // Row 8 lies 32 px above the path, more than a 16 px tile away, so nothing should be drawn
        // there.
        assertEquals(0, Color.alpha(out.getPixel(40, 8)));
    }

    @Test
    public void positionFormulasReadTheirOwnAxis() {
        DrawingView view = laidOut(80, 80);
        AnimLayer layer = new AnimLayer();
        // With pos (5, 7), the expected 15 = 5 + 10 and 14 = 7 * 2 show that each formula's lv
        // takes its own axis; swapped axes would give 17 and 10.
        layer.setXExpr("lv+10");
        layer.setYExpr("lv*2");
        layer.setPos(5, 7);
        view.addLayer(layer);

        // The expressions are applied during draw, so the view is drawn once before the positions
        // are read.
        view.draw(new Canvas(Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)));

        assertEquals(15f, layer.getX(), 0.001f);
        assertEquals(14f, layer.getY(), 0.001f);
    }

    @Test
    public void hitTestUsesTheChildAnchorForTheTopEdge() {
        AnimLayer parent = new AnimLayer();
        // The child's own hitTest always accepts, so the result depends only on the parent's check
        // against the child's placed rectangle.
        AnimLayer child = new AnimLayer() {
            @Override
            public boolean hitTest(float x, float y, int ttl) {
                return true;
            }
        };
        // Anchor (0.5, 0) at pos (50, 50) with size 20 puts the child at x 40 to 60 and y 50 to
        // 70: y 65 falls inside, while y 45 is above its top edge.
        child.setAnchor(0.5f, 0f);
        child.setSize(20, 20);
        child.setPos(50, 50);
        parent.addChild(child);

        assertTrue(parent.hitTest(50, 65, 0));
        assertFalse(parent.hitTest(50, 45, 0));
    }
}
