/*
 * Draws a solid bar below each visible list row: getItemOffsets reserves height pixels under every
 * item, and onDraw fills that gap from the parent's left padding to its right padding edge. The
 * builder collects colour and height before build; without applyDefaults the height stays 0, so no
 * gap is reserved and nothing visible is drawn.
 */
package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line of one colour under every row of a list.
 */
public class Divider extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height;

    private Divider(int color, int height) {
        paint.setColor(color);
        this.height = height;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, so each row gets the gap directly beneath it, matching
        // the rectangle onDraw fills.
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The bar starts at child.getBottom(), the top of the reserved gap, so it never
            // overlaps the row's own content.
            c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                    child.getBottom() + height, paint);
        }
    }

    public static class DividerBuilder {
        private final Context context;
        private int color;
        private int height;

        public DividerBuilder(Context context) {
            this.context = context;
        }

        public DividerBuilder color(int color) {
            this.color = color;
            return this;
        }

        /** One density-independent pixel high. */
        public DividerBuilder applyDefaults() {
            // Rounds density to whole pixels, e.g. density 2.625 gives 3 px; max keeps it at least
            // 1 px if rounding gives 0.
            height = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
            return this;
        }

        public Divider build() {
            return new Divider(color, height);
        }
    }
}
