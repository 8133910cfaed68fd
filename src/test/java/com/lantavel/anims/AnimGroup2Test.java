/*
 * Plays the anim_test_glow config from the test theme files on a layer of a plain DrawingView. The
 * listener's findElement maps the name kb to a child layer and every other name to null, which is
 * how a sprite the config names but the scene lacks ends up with no element. With the
 * choreographer paused, the test advances the clock part of the way and checks the layer's colour
 * and position mid-animation. It then advances to the end and checks that the finished callback
 * fired and that the final values hold.
 */
package com.lantavel.anims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;


import anim.config.AnimConfig;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AnimGroup2Test {

    @Test
    public void themeFileAnimatesLayerOnPlainViewAndSkipsMissingSprite() {
        // Frames follow the clock, so the animation can be seen half way.
        ShadowChoreographer.setPaused(true);
        ThemeFiles theme = new ThemeFiles(RuntimeEnvironment.getApplication());
        DrawingView view = new DrawingView(theme);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);
        final AnimLayer root = new AnimLayer();
        root.setAnchor(0, 0);
        root.setSize(200, 100);
        view.addLayer(root);
        final AnimLayer kb = new AnimLayer();
        root.addChild(kb);
        // A one-element array lets the anonymous listener set a flag that the test reads later,
        // since captured locals must be effectively final.
        final boolean[] finished = {false};

        AnimGroup2 group = new AnimGroup2(theme, new AnimGroup2.AnimGroupListener() {
            @Override
            public void onStarted(AnimGroup2 g) {
            }

            @Override
            public void onFinished(AnimGroup2 g, boolean abort) {
                finished[0] = true;
            }

            @Override
            public AnimLayer findElement(AnimGroup2 g, String name) {
                return "kb".equals(name) ? kb : null;
            }
        }, null, root, new AnimConfig(theme, "anim_test_glow"), null, view.getPaint());

        // sparkle resolves to null through findElement, so the group holds no element for it.
        assertNull(group.getElement("sparkle"));
        group.restart();
        // advance(200) runs 13 steps of 16 ms, 208 ms in all.
        KeyAnimatorTest.advance(200);

        int mid = kb.color;
        assertEquals(255, Color.alpha(mid));
        assertEquals(0, Color.green(mid));
        // Red and blue both above 0x60 with no green show the colour still blending on its way to
        // the final Color.BLUE.
        assertTrue(Color.red(mid) > 0x60 && Color.blue(mid) > 0x60);
        // x between 20 and 80, on the way to its final 100, shows the move is only partly done.
        assertTrue(kb.getX() > 20 && kb.getX() < 80);

        // 400 more ms (25 steps) brings the total to 608 ms, which the test takes to cover every
        // track in the config.
        KeyAnimatorTest.advance(400);
        assertTrue(finished[0]);
        assertEquals(100f, kb.getX(), 0.01f);
        assertEquals(255, kb.getAlpha());
        assertEquals(Color.BLUE, kb.color);
    }
}
