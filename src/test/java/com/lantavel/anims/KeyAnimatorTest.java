/*
 * Tests key animation for animated themes at two levels, both with the choreographer paused so
 * frames advance only with the looper clock. The first registers a theme package, selects it
 * through preferences and starts a keyboard service whose package context for that name is
 * ThemeFiles. It then checks that keys get animation nodes and that, after shift, a key label is
 * drawn by the animation view rather than the keyboard view. The second builds a small view tree
 * by hand, with a strip above a one-key keyboard, a ThemeManager over ThemeFiles and a
 * KeyAnimator. It walks through layer setup, the intro and breathing animations, press scaling,
 * the shift and language-switch show animations, and rebuilding keys.
 */
package com.lantavel.anims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.inputmethod.EditorInfo;
import app.resources.PrefUtils;
import com.android.inputmethod.latin.LatinIME;
import org.robolectric.Robolectric;
import android.view.View;
import android.widget.FrameLayout;

import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardSettings;
import com.android.inputmethod.keyboard.KeyboardStates;
import com.android.inputmethod.keyboard.KeyboardView;
import com.fenvilin.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.theme.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class KeyAnimatorTest {

    /** The keyboard service where an installed theme package serves the test animation set. */
    public static class AnimatedThemeIme extends LatinIME {
        /**
         * Only the theme package name is redirected to ThemeFiles; any other name goes to the
         * normal lookup.
         */
        @Override
        public Context createPackageContext(String packageName, int flags) throws PackageManager.NameNotFoundException {
            return "com.plus.kb.skin.anim".equals(packageName) ? new ThemeFiles(getApplicationContext())
                    : super.createPackageContext(packageName, flags);
        }
    }

    @Test
    public void keyboardServiceAnimatesTheKeysOfAnAnimatedTheme() {
        ShadowChoreographer.setPaused(true);
        Context app = RuntimeEnvironment.getApplication();
        // A package with this name is registered so the theme chosen below is seen as installed.
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.plus.kb.skin.anim";
        plugin.versionCode = 1000;
        plugin.applicationInfo = new ApplicationInfo();
        plugin.applicationInfo.packageName = plugin.packageName;
        shadowOf(app.getPackageManager()).installPackage(plugin);
        // Resets PrefUtils's static preferences field to null so that whatever an earlier test in
        // the same JVM left there does not carry over.
        org.robolectric.util.ReflectionHelpers.setStaticField(PrefUtils.class, "preferences", null);
        PrefUtils.setStringPref("KEY_THEME", plugin.packageName);

        LatinIME ime = Robolectric.buildService(AnimatedThemeIme.class).create().get();
        View input = ime.onCreateInputView();
        // Hosting the input view in an activity gives it a window, so it can be laid out and
        // drawn.
        Robolectric.setupActivity(Activity.class).setContentView(input);
        ime.onStartInputView(new EditorInfo(), false);
        // Runs 100 ms of main-looper time so work posted during service and input-view setup runs
        // before the checks.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        KeyboardView keys = input.findViewById(R.id.keyboard_view);
        assertNotNull(keys.getKeyboard().getKeys().get(0).animNode);

        // Shift plays the keys' show animation: each label is then drawn by its key's node, not by the keys.
        KeyAnimator.awaitingFirstShow = false;
        ime.onCodeInput(LatinIME.CODE_SHIFT);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(drawnText(keys).contains("g"));
        assertTrue(drawnText(input.findViewById(R.id.anim_main_view)).contains("g"));
    }

    /**
     * Draws the view into a 1080 by 1000 bitmap canvas and returns, in draw order, each string the
     * shadow canvas recorded from text drawing.
     */
    private static java.util.List<String> drawnText(View view) {
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(1080, 1000, android.graphics.Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        return texts;
    }

    /**
     * Gives a view an exact size and lays it out at the origin, returning it so calls can be
     * chained.
     */
    private static View sized(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        return v;
    }

    /** Frames follow the clock in 16 ms steps. */
    static void advance(int ms) {
        // Only whole steps are run: 100 ms gives t = 0 to 96, which is 7 steps or 112 ms.
        for (int t = 0; t < ms; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void animatedThemePlaysIntroThenBreathingAndAnimatesKeys() {
        ShadowChoreographer.setPaused(true);
        Context app = RuntimeEnvironment.getApplication();
        // The applied theme's context serves the animation files.
        ThemeManager theme = new ThemeManager(new ThemeFiles(app), app);
        theme.reloadTheme();

        FrameLayout root = new FrameLayout(app);
        View strip = new View(app);
        strip.setId(R.id.suggestion_strip_view);
        KeyboardStates letter = new KeyboardStates('a', "a", 10, 20, 30, 40);
        KeyboardView keyboardView = new KeyboardView(app, null, 0);
        keyboardView.setId(R.id.keyboard_view);
        keyboardView.setKeyboard(new Keyboard(200, 160, Arrays.asList(letter)));
        root.addView(strip, new FrameLayout.LayoutParams(200, 40));
        FrameLayout.LayoutParams kbParams = new FrameLayout.LayoutParams(200, 160);
        // A 40 px top margin stacks the keyboard under the 40 px strip, so the 200 px root holds
        // the strip at 0 to 40 and the keyboard at 40 to 200.
        kbParams.topMargin = 40;
        root.addView(keyboardView, kbParams);
        sized(root, 200, 200);
        DrawingView main = (DrawingView) sized(new DrawingView(app), 200, 200);
        DrawingView background = (DrawingView) sized(new DrawingView(app), 200, 200);

        KeyboardSettings switcher = new KeyboardSettings(null, root, root, root);
        // Clearing the invalidation record makes the later wasInvalidated check see only what
        // startAnimations caused.
        shadowOf(keyboardView).clearWasInvalidated();

        KeyAnimator animator = new KeyAnimator(theme, switcher, root, main, background);
        animator.startAnimations(root, main, "showing");

        // The candidate and keyboard layers cover the strip and the keyboard view.
        assertEquals(2, main.getLayers().size());
        // These heights match the 160 px keyboard view and the 40 px strip laid out above.
        assertEquals(160f, animator.keyboardLayer.getHeight(), 0.01f);
        assertEquals(40f, animator.candidateLayer.getHeight(), 0.01f);
        assertTrue(shadowOf(keyboardView).wasInvalidated());
        KeyAnimNode node = letter.animNode;
        assertNotNull(node);
        // 10 is the first coordinate passed to KeyboardStates above.
        assertEquals(10f, node.getX(), 0.01f);

        // The intro fades its sprite in over the keyboard; 200 ms after it the breathing loop runs.
        AnimLayer hello = null;
        for (AnimLayer child : animator.keyboardLayer.getChildren()) {
            if (child instanceof TextSprite) hello = child;
        }
        assertNotNull(hello);
        // advance(150) runs 10 steps (160 ms), partway through the fade; advance(300) below adds
        // 19 steps (304 ms), 464 ms in all before the breathing check.
        advance(150);
        int alpha = hello.getAlpha();
        assertTrue(alpha > 0 && alpha < 255);
        advance(300);
        assertFalse(animator.animations.get("breathing").activeTimelines.isEmpty());

        // A key press scales its node up.
        node.onPressed();
        advance(100);
        assertTrue(node.scaleX > 1.1f);
        // The node is released only after the check, so the next steps start from an unpressed
        // node.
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

        // Keys rebuilt in place keep their nodes, and a node given a wider label gets a wider layer.
        drawnText(keyboardView);
        float narrow = node.labelNode.getWidth();
        Keyboard wide = new Keyboard(200, 160, Arrays.asList(new KeyboardStates('w', "www", 10, 20, 30, 40)));
        keyboardView.setKeyboard(wide);
        // updateKeys hands the existing node on to the rebuilt key at the same place, as the next
        // check confirms.
        animator.updateKeys(switcher, wide);
        assertEquals(node, wide.getKeys().get(0).animNode);
        drawnText(keyboardView);
        assertTrue(node.labelNode.getWidth() > narrow);
        animator.recycle();
    }
}
