package com.lantavel.anims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.l_2;
import com.android.inputmethod.keyboard.p_2;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.fenvilin.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.theme.ThemeManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KeyAnimatorTest {

    private static View sized(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        return v;
    }

    /** Frames follow the clock in 16 ms steps. */
    static void advance(int ms) {
        for (int t = 0; t < ms; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void animatedThemePlaysIntroThenBreathingAndAnimatesKeys() {
        ShadowChoreographer.setPaused(true);
        Context app = RuntimeEnvironment.getApplication();
        ThemeManager theme = new ThemeManager(app, new ThemeFiles(app));

        FrameLayout root = new FrameLayout(app);
        SuggestionStripView strip = new SuggestionStripView(app);
        strip.setId(R.id.suggestion_strip_view);
        View keyboardView = new View(app);
        keyboardView.setId(R.id.keyboard_view);
        root.addView(strip, new FrameLayout.LayoutParams(200, 40));
        FrameLayout.LayoutParams kbParams = new FrameLayout.LayoutParams(200, 160);
        kbParams.topMargin = 40;
        root.addView(keyboardView, kbParams);
        sized(root, 200, 200);
        DrawingView main = (DrawingView) sized(new DrawingView(app), 200, 200);
        DrawingView background = (DrawingView) sized(new DrawingView(app), 200, 200);

        Key letter = new Key();
        letter.code = 'a';
        letter.label = "a";
        letter.x = 10;
        letter.y = 20;
        letter.w = 30;
        letter.h = 40;
        p_2 switcher = new p_2();
        switcher.keyboard = new l_2();
        switcher.keyboard.keys = Arrays.asList(letter);

        KeyAnimator animator = new KeyAnimator(theme, switcher, root, main, background);
        animator.startAnimations(root, main, "showing");

        // The candidate and keyboard layers cover the strip and the keyboard view.
        assertEquals(2, main.getLayers().size());
        assertEquals(160f, animator.keyboardLayer.getHeight(), 0.01f);
        assertEquals(40f, animator.candidateLayer.getHeight(), 0.01f);
        assertEquals(1, switcher.shown);
        KeyAnimNode node = letter.ajk;
        assertNotNull(node);
        assertEquals(10f, node.getX(), 0.01f);

        // The intro fades its sprite in over the keyboard; 200 ms after it the breathing loop runs.
        AnimLayer hello = null;
        for (AnimLayer child : animator.keyboardLayer.getChildren()) {
            if (child instanceof TextSprite) hello = child;
        }
        assertNotNull(hello);
        advance(150);
        int alpha = hello.getAlpha();
        assertTrue(alpha > 0 && alpha < 255);
        advance(300);
        assertFalse(animator.animations.get("breathing").activeTimelines.isEmpty());

        // A key press scales its node up.
        node.onPressed();
        advance(100);
        assertTrue(node.scaleX > 1.1f);
        node.onReleased();

        // Shift and language switch start each key's show animation.
        advance(1200);
        animator.onKeyCode(app, switcher, -1);
        assertTrue(node.getShowTimeline().isStarted());
        advance(100);
        assertTrue(node.rotation > 10f);
        advance(400);
        animator.onKeyCode(app, switcher, -10);
        advance(100);
        assertTrue(node.offsetY > 5f);
        animator.recycle();
    }
}
