/*
 * Shows each InputMethodSubtype in the given list as a two-line platform row, the title from
 * SubtypeUtils.getSubtypeLabel and the second line from getLayoutLabel. A row tap is passed to the
 * optional ItemClickListener as the row's current adapter position, so the caller maps it back to
 * its own subtype list. The list is held by reference, so the caller must notify the adapter after
 * changing it.
 */
package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.TextView;

import com.android.inputmethod.latin.utils.SubtypeUtils;

import java.util.ArrayList;

/**
 * Rows of keyboard subtypes: the language, and under it the layout it uses now.
 */
public class LayoutAdapter extends RecyclerView.Adapter<LayoutAdapter.Holder> {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final ArrayList<InputMethodSubtype> subtypes;
    private ItemClickListener listener;

    public LayoutAdapter(Context context, ArrayList<InputMethodSubtype> subtypes) {
        this.context = context;
        this.subtypes = subtypes;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        InputMethodSubtype subtype = subtypes.get(position);
        holder.title.setText(SubtypeUtils.getSubtypeLabel(subtype));
        holder.layout.setText(SubtypeUtils.getLayoutLabel(subtype));
        // A new click listener is set on every bind because rows are recycled; it reads the
        // listener field at click time, so setting it after binding still takes effect.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition gives the current position rather than the one bound,
                    // which may have shifted; it can be NO_POSITION (-1) while the row is being
                    // removed.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return subtypes.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView layout;

        Holder(View itemView) {
            super(itemView);
            // text1 and text2 are the two TextViews inside simple_list_item_2.
            title = (TextView) itemView.findViewById(android.R.id.text1);
            layout = (TextView) itemView.findViewById(android.R.id.text2);
        }
    }
}
