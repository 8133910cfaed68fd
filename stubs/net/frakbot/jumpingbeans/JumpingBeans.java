/*
 * Stand-in for the JumpingBeans library (net.frakbot:jumpingbeans), which is not served. Only the
 * calls the app makes: with(TextView).makeTextJump(start, end).setIsWave(b).setLoopDuration(ms)
 * .build() and stopJumping(). It bounces the whole TextView in a loop instead of each letter.
 */
package net.frakbot.jumpingbeans;

import android.animation.ValueAnimator;
import android.widget.TextView;

public final class JumpingBeans {

    private final TextView textView;
    private final ValueAnimator animator;

    private JumpingBeans(TextView textView, int loopDuration) {
        this.textView = textView;
        final float height = textView.getTextSize() / 4f;
        animator = ValueAnimator.ofFloat(0f, 1f, 0f);
        animator.setDuration(loopDuration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                JumpingBeans.this.textView.setTranslationY(-height * (Float) a.getAnimatedValue());
            }
        });
        animator.start();
    }

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    public void stopJumping() {
        animator.cancel();
        textView.setTranslationY(0f);
    }

    public static final class Builder {
        private final TextView textView;
        private int loopDuration = 1300;

        Builder(TextView textView) {
            this.textView = textView;
        }

        public Builder makeTextJump(int start, int end) {
            return this;
        }

        /**
         * Both the wave flag here and the start and end offsets in makeTextJump are ignored; in
         * the library the offsets pick which characters jump, and setIsWave chooses whether those
         * characters jump one after another as a wave or all together.
         */
        public Builder setIsWave(boolean wave) {
            return this;
        }

        public Builder setLoopDuration(int loopDuration) {
            this.loopDuration = loopDuration;
            return this;
        }

        public JumpingBeans build() {
            return new JumpingBeans(textView, loopDuration);
        }
    }
}
