/*
 * Fades one activity's content view in or out with a ValueAnimator that drives its alpha; the
 * duration, listener and playing flag are statics shared by every caller. register takes the
 * activity as listener only if it implements ViewBindListener. bindLayout fades from 0 to 1, and
 * finishAfterTransition fades from 1 to 0 and finishes the activity at the end. Each run first
 * walks the content tree to report views with ids, then forwards the update, start, cancel and end
 * callbacks.
 */
package transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Enter/exit transition of one activity's content: a fade of the whole layout over the set
 * duration. At the start of each transition the registered listener gets onBindView for every
 * view with an id in the bound layout, and the animation callbacks for the content view.
 */
public final class TransitionHelper {

    public interface ViewBindListener {
        void onAnimationUpdate(View v, ValueAnimator a, float f);

        void onAnimationStart(View v, Animator a);

        void onAnimationEnd(View v, Animator a);

        void onAnimationCancel(View v, Animator a);

        void onBindView(View v, int r);
    }

    /** True while the enter transition is the one running or last run. */
    public static boolean entering;
    /**
     * Set when an animation starts and cleared when one ends. A cancel doesn't clear it itself,
     * but a cancelled ValueAnimator still calls onAnimationEnd, which does.
     */
    private static boolean playing;
    private static long duration = 300;
    private static ViewBindListener listener;

    private TransitionHelper() {
    }

    public static void setDuration(int millis) {
        duration = millis;
    }

    public static boolean isPlaying() {
        return playing;
    }

    public static void register(Activity activity) {
        // Replaces any earlier listener. An activity that doesn't implement the interface clears
        // it, so a later transition gets no callbacks.
        listener = activity instanceof ViewBindListener ? (ViewBindListener) activity : null;
    }

    /** Runs the enter transition over the activity's content (the layout already set). */
    public static void bindLayout(Activity activity, int layoutId) {
        View content = activity.findViewById(android.R.id.content);
        entering = true;
        run(content, 0f, 1f, null);
    }

    public static void finishAfterTransition(final Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        entering = false;
        run(content, 1f, 0f, new Runnable() {
            @Override
            public void run() {
                // The listener is dropped only if it is still this activity, so a listener that
                // another activity registered meanwhile survives this finish.
                if (listener == activity) {
                    listener = null;
                }
                activity.finish();
            }
        });
    }

    private static void run(final View content, float from, float to, final Runnable end) {
        // The listener is captured once, so every callback of this run goes to the same listener
        // even if register changes it mid-animation.
        final ViewBindListener l = listener;
        if (l != null) {
            bindAll(content, l);
        }
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                float f = (Float) a.getAnimatedValue();
                content.setAlpha(f);
                if (l != null) {
                    l.onAnimationUpdate(content, a, f);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator a) {
                playing = true;
                if (l != null) {
                    l.onAnimationStart(content, a);
                }
            }

            @Override
            public void onAnimationCancel(Animator a) {
                if (l != null) {
                    l.onAnimationCancel(content, a);
                }
            }

            @Override
            public void onAnimationEnd(Animator a) {
                playing = false;
                if (l != null) {
                    l.onAnimationEnd(content, a);
                }
                if (end != null) {
                    end.run();
                }
            }
        });
        animator.start();
    }

    private static void bindAll(View view, ViewBindListener l) {
        // The content frame itself has an id but is skipped, so only views from the activity's own
        // layout are reported.
        if (view.getId() != View.NO_ID && view.getId() != android.R.id.content) {
            l.onBindView(view, view.getId());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindAll(group.getChildAt(i), l);
            }
        }
    }
}
