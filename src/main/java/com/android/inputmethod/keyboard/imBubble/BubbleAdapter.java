/*
 * Supplies a RecyclerView with one cell per bubble drawable. Each cell is a centred TextView of up
 * to three lines that shows the current text on that drawable. setText and setBubbles replace the
 * adapter's state and redraw every cell. Tapping a cell passes its drawable resource id to
 * clickListener, if one is set.
 */
package com.android.inputmethod.keyboard.imBubble;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilin.keyboard.R;

/**
 * Grid of bubble styles: each cell shows the editor text inside one bubble drawable. A tap hands
 * the bubble's drawable id to clickListener.
 */
public class BubbleAdapter extends RecyclerView.Adapter<BubbleAdapter.BubbleHolder> {

    /** Bubble drawables offered by default. Index 1 is the broken-screen bubble. */
    public static int[] defaultBubbles = {
            R.drawable.bubble_classic,
            R.drawable.bubble_broken_screen,
            R.drawable.bubble_round,
            R.drawable.bubble_cloud};

    public interface BubbleClickListener {
        void onBubbleSelected(int resId);
    }

    public BubbleClickListener clickListener;

    private final Context context;
    private SpannableStringBuilder text;
    private int[] bubbles;

    public BubbleAdapter(Context context, SpannableStringBuilder text, String packageName) {
        this.context = context;
        this.text = text;
        // Cloning keeps the shared static array unchanged when index 1 is replaced for one package
        // below.
        bubbles = defaultBubbles.clone();
        // WeChat gets its own broken-screen bubble.
        if (TextUtils.equals(packageName, "com.tencent.mm")) {
            bubbles[1] = R.drawable.broken_screen_two;
        }
    }

    public void setText(SpannableStringBuilder text) {
        this.text = text;
        notifyDataSetChanged();
    }

    /**
     * The array is stored as given rather than copied, and a null array yields an empty grid
     * through getItemCount.
     */
    public void setBubbles(int[] bubbles) {
        this.bubbles = bubbles;
        notifyDataSetChanged();
    }

    @Override
    public BubbleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView cell = new TextView(context);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.im_item_height)));
        cell.setGravity(Gravity.CENTER);
        // Long text is cut after three lines with an ellipsis, so the cell keeps the fixed height
        // set above.
        cell.setMaxLines(3);
        cell.setEllipsize(TextUtils.TruncateAt.END);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return new BubbleHolder(cell);
    }

    @Override
    public void onBindViewHolder(BubbleHolder holder, int position) {
        final int resId = bubbles[position];
        holder.textView.setBackgroundResource(resId);
        holder.textView.setText(text);
        // The listener is replaced on every bind, so a recycled cell reports the bubble it
        // currently shows.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickListener is read at tap time, so it may be set after binding; while it is
                // null a tap does nothing.
                if (clickListener != null) {
                    clickListener.onBubbleSelected(resId);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return bubbles == null ? 0 : bubbles.length;
    }

    static class BubbleHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        BubbleHolder(TextView itemView) {
            super(itemView);
            textView = itemView;
        }
    }
}
