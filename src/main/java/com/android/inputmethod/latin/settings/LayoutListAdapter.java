/*
 * Shows a single-choice list of names and keeps the checked row in selectedIndex. A tap sets that
 * index, which rebinds every row so only the tapped one is checked, then reports the position to
 * the optional listener; callers can also set the selection directly through setSelectedIndex.
 */
package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * Rows of layout names with a check mark on the selected one.
 */
public class LayoutListAdapter extends RecyclerView.Adapter<LayoutListAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final List<String> names;
    /**
     * -1 matches no row, so nothing is checked until a selection is made.
     */
    private int selectedIndex = -1;
    private OnItemClickListener listener;

    public LayoutListAdapter(Context context, List<String> names) {
        this.context = context;
        this.names = names;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Rebinds all rows because both the old and the new checked rows must change; e.g. moving
        // from 2 to 5 unchecks row 2 and checks row 5.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder((CheckedTextView) LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.name.setText(names.get(position));
        holder.name.setChecked(position == selectedIndex);
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time; the selection is updated before the listener runs, so the
                // listener already sees the new check state.
                int clicked = holder.getAdapterPosition();
                setSelectedIndex(clicked);
                if (listener != null) {
                    listener.onItemClick(clicked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckedTextView name;

        Holder(CheckedTextView itemView) {
            super(itemView);
            name = itemView;
        }
    }
}
