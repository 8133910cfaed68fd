package app.rate;

import android.graphics.RectF;

/**
 * Process-wide shared objects.
 */
public class AppComponents {
    /**
     * Scratch rectangle for clip computations on the UI thread; valid only during one use.
     */
    public static final RectF sharedRect = new RectF();
}
