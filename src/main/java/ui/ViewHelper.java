package ui;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Runs work at points of a view's layout and drawing.
 */
public final class ViewHelper {
    private ViewHelper() {
    }

    /**
     * Runs the action once after the view's next layout pass. With runIfLaidOut, a view that is
     * already laid out with no layout pending runs it at once.
     */
    public static void runAfterLayout(final View view, boolean runIfLaidOut, final Runnable action) {
        if (runIfLaidOut && ViewCompat.isLaidOut(view) && !view.isLayoutRequested()) {
            action.run();
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                action.run();
            }
        });
    }

    /**
     * Runs the action before the view's next draw, once, or before every draw when repeat is set.
     * The returned listener lets the caller remove it earlier.
     */
    public static ViewTreeObserver.OnPreDrawListener runOnPreDraw(final View view, final boolean repeat,
                                                                   final Runnable action) {
        ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!repeat) {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                action.run();
                return true;
            }
        };
        view.getViewTreeObserver().addOnPreDrawListener(listener);
        return listener;
    }

    /** Runs the action on the view's message queue, after the current frame's work. */
    public static void post(View view, Runnable action) {
        view.post(action);
    }
}
