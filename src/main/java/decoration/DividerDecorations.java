/*
 * Draws thin dividers between the rows of a RecyclerView, set up through DividerBuilder. In onDraw
 * the lines are painted beneath the rows, at each attached child's current bottom or right edge.
 */
package decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A one-pixel divider between list rows: horizontal lines for orientation 0 (a vertical list),
 * vertical lines otherwise; padding insets each line at both ends.
 */
public class DividerDecorations extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int padding;
    private final Paint paint = new Paint();
    private final int size;

    private DividerDecorations(DividerBuilder builder) {
        orientation = builder.orientation;
        padding = builder.padding;
        paint.setColor(builder.color);
        // About half the screen density and never below one pixel: density 3 gives round(1.5) = 2
        // px, and density 0.75 gives 0, which is raised to 1.
        size = Math.max(1, Math.round(builder.context.getResources().getDisplayMetrics().density / 2));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only children attached to the list are counted, so the last one on screen gets no line.
        int count = parent.getChildCount();
        // no line after the last row
        for (int i = 0; i < count - 1; i++) {
            View child = parent.getChildAt(i);
            if (orientation == 0) {
                // Adding the translation keeps the line with its row while the row is animated or
                // moved.
                int y = child.getBottom() + Math.round(child.getTranslationY());
                c.drawRect(parent.getPaddingLeft() + padding, y,
                        parent.getWidth() - parent.getPaddingRight() - padding, y + size, paint);
            } else {
                int x = child.getRight() + Math.round(child.getTranslationX());
                c.drawRect(x, parent.getPaddingTop() + padding, x + size,
                        parent.getHeight() - parent.getPaddingBottom() - padding, paint);
            }
        }
    }

    public static class DividerBuilder {
        private final Context context;
        /**
         * Left at 0 when not set, which draws horizontal lines for a vertical list.
         */
        private int orientation;
        private int padding;
        /**
         * The default colour is black at alpha 0x1F, about 12% opacity.
         */
        private int color = 0x1F000000;

        public DividerBuilder(Context context) {
            this.context = context;
        }

        public DividerBuilder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public DividerBuilder setPadding(int padding) {
            this.padding = padding;
            return this;
        }

        public DividerDecorations build() {
            return new DividerDecorations(this);
        }
    }
}
