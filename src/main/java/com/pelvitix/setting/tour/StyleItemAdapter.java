/*
 * Lists the tour's emoji style names from a string array, one text row each, and sizes every row
 * so that together they fill the list's current height.
 */
package com.pelvitix.setting.tour;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilin.keyboard.R;

/** The emoji styles listed on the tour's style page, each row an equal share of the list's height. */
public class StyleItemAdapter extends RecyclerView.Adapter<StyleItemAdapter.Holder> {
    private final String[] styles;
    private final RecyclerView list;

    public StyleItemAdapter(Context context, RecyclerView list) {
        this.styles = context.getResources().getStringArray(R.array.welcome_style_items);
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.welcome_style_item, parent, false);
        // Before the list is laid out its height is 0, so the rows then keep the height from their
        // layout file.
        if (list.getHeight() > 0) {
            // Integer division: a 900 px list with 4 styles gives 225 px rows, and any remainder
            // stays empty.
            view.getLayoutParams().height = list.getHeight() / styles.length;
        }
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.name.setText(styles[position]);
    }

    @Override
    public int getItemCount() {
        return styles.length;
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            // The layout's root view must itself be a TextView, or this cast fails.
            name = (TextView) itemView;
        }
    }
}
