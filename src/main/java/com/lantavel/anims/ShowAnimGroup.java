package com.lantavel.anims;

import android.content.Context;
import android.os.Handler;

import com.android.inputmethod.keyboard.KeyboardSettings;

import java.util.Map;

/**
 * Group for the showing animation. After the base start it calls settings.invalidateAllKeys() and fires the
 * SHOWING trigger. When done, it reverses its timelines and reports the end to the listener.
 */
public class ShowAnimGroup extends AnimGroup {
    public ShowAnimGroup(final KeyAnimator animator, final String name, final Handler handler, Map<String, AnimLayer> nodes) {
        super(animator, name, handler, nodes);
    }

    @Override
    public void start(final Context ctx, final DrawingView dv, final KeyAnimator animator, KeyboardSettings settings) {
        super.start(ctx, dv, animator, settings);
        settings.invalidateAllKeys();

        animator.playTrigger(ctx,KeyAnimator.AnimTrigger.SHOWING);
    }

    @Override
    protected void onFinished(){
        super.onFinished();
        setAllReverse(true);
        listener.onAnimationEnded(this);
    }
}
