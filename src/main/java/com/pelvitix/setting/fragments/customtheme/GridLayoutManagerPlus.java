/*
 * A deprecated GridLayoutManager that measures its own size from all its items, so a grid with
 * nested scrolling off can take the height (or width) of all its rows. onMeasure measures every
 * item through the recycler and sums the first item of each row or column. Any dimension given as
 * EXACTLY by the parent replaces the computed value.
 */
package com.pelvitix.setting.fragments.customtheme;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

@Deprecated
public class GridLayoutManagerPlus extends GridLayoutManager {
    /**
     * A reused buffer: measureChild writes width and height (including margins) into it. If a
     * measurement is skipped or throws, the values from the previous item remain.
     */
    private int[] childSize = new int[2];
    public GridLayoutManagerPlus(Context context, int spanCount) {
        super(context,spanCount);
    }
    public GridLayoutManagerPlus(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec,
                          int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;

        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; ++ i) {
            // This is the number of items per row (or column). For example, span count 5 with span
            // size 1 gives 5.
            int count = getSpanCount() / getSpanSizeLookup().getSpanSize(i);
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), childSize);

            // Only items that start a new row add to the total, so rows are assumed to be uniform
            // in size. In vertical mode with span count 5 and 12 items, rows start at 0, 5 and 10,
            // so height is three times the row height, and width comes from item 0 alone.
            if (getOrientation() == HORIZONTAL) {
                if (i % count == 0) { // 第一行
                    width = width + childSize[0];
                }
                if (i == 0) {
                    height = childSize[1];
                }
            } else {
                if (i % count == 0) { // 第一列
                    height = height + childSize[1];
                }
                if (i == 0) {
                    width = childSize[0];
                }
            }
        }

        // An exact size from the parent wins over the measured sum. AT_MOST is not capped, so the
        // sum can exceed the space offered.
        if (widthMode == View.MeasureSpec.EXACTLY) {
            width = widthSize;
        }
        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * The view for each position is fetched from the recycler, measured against the padding and
     * its layout params, and then given back. This lets measuring happen without attaching the
     * view.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] wh) {
        if (position >= getItemCount()) {
            return;
        }
        try {
            View view = recycler.getViewForPosition(position);
            if (view != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                view.measure(ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(),
                        p.width), ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(),
                        p.height));
                wh[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                wh[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                // Returning the view right away lets the layout pass that follows reuse it.
                recycler.recycleView(view);
            }
        } catch (Exception e) {
            // A failed measurement is logged and skipped, so the totals fall back to the values
            // left in the buffer.
            e.printStackTrace();
        }
    }
}
