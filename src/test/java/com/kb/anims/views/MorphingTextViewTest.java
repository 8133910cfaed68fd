/*
 * Drives MorphingTextView's text animation by hand: the choreographer is paused so frames run only
 * when the test advances the main looper in 16 ms steps. After laying the view out at 300 by 60,
 * it animates "ab", runs the clock and checks that the first letter is fully opaque at full scale.
 * Animating "abc" must then reuse the sprite for the matching "a", start the new "c" at scale zero
 * and grow it to full scale, leaving three children under the root sprite.
 */
package com.kb.anims.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Typeface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MorphingTextViewTest {

    @Test
    public void newTextKeepsMatchingLettersAndGrowsTheNewOne() {
        ShadowChoreographer.setPaused(true);
        MorphingTextView view = new MorphingTextView(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new android.view.ViewGroup.LayoutParams(300, 60));
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 60);

        view.animateText(false, "ab", Typeface.DEFAULT);
        assertEquals(2, view.segments.size());
        TextElement a = view.segments.get(0).sprite;
        // t runs 0 to 592, so this is 38 steps of 16 ms, 608 ms in all, which the test takes to be
        // past the animation's end.
        for (int t = 0; t < 600; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        assertEquals(255, a.getAlpha());
        assertEquals(1f, a.getScale(), 0.001f);

        view.animateText(false, "abc", Typeface.DEFAULT);
        assertEquals(3, view.segments.size());
        // assertSame proves the same element object is carried over, not a new one with equal
        // values.
        assertSame(a, view.segments.get(0).sprite);
        TextElement c = view.segments.get(2).sprite;
        assertEquals(0f, c.getScale(), 0.001f);
        for (int t = 0; t < 600; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        assertEquals(1f, c.getScale(), 0.001f);
        assertEquals(3, view.rootSprite.getChildCount());
    }
}
