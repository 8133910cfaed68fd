/*
 * Binds an array of language names to radio-button rows, with the row at selectedIndex checked. A
 * click on a row or on its radio button sends that name to the listener, moves the selection and
 * rebinds every row so that only one stays checked. The number of rows comes from the array's
 * length; itemCount only decides which row shows its line view.
 */
package com.android.inputmethod.keyboard.translate;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.fenvilin.keyboard.R;

/**
* 语言列表适配器类
*/

public class LanguageListAdapter extends RecyclerView.Adapter<LanguageListAdapter.LanguageViewHolder> {

    OnLanguageSelectedListener listener;

    String[] languages;
    int itemCount;
    int selectedIndex;

    public LanguageListAdapter(String[] languages, int itemCount, int selectedIndex) {
        this.languages = languages;
        this.itemCount = itemCount;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_language, viewGroup,
                false);
        return new LanguageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, final int position) {
        // Only the row at itemCount − 1 shows the line view.
        if(position == itemCount-1){
            holder.lineView.setVisibility(View.VISIBLE);
        }else{
            holder.lineView.setVisibility(View.GONE);
        }
        holder.radioButton.setChecked(position == selectedIndex);
        holder.radioButton.setText(languages[position]);

        // Clicks do nothing until a listener is set; without one, the selection does not move
        // either.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLanguageSelected(languages[position]);
                    selectedIndex = position;
                    // Rebinding all rows unchecks the row selected before and refreshes the
                    // position each click listener captured.
                    notifyDataSetChanged();
                }
            }
        });
        // The radio button handles its own clicks, so it needs the same listener as the row for a
        // tap on it to change the selection.
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLanguageSelected(languages[position]);
                    selectedIndex = position;
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The array's length, not itemCount, sets the number of rows; a longer itemCount would put
        // the line view on no row.
        return languages.length;
    }

    void setOnLanguageSelectedListener(OnLanguageSelectedListener listener){
        this.listener = listener;
    }

    /**
     * Caches the radio button and line view of each row so binding does not look them up again.
     */
    static class LanguageViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;
        View lineView;

        LanguageViewHolder(View itemView) {
            super(itemView);
            radioButton = (RadioButton)itemView.findViewById(R.id.radioButton);
            lineView = itemView.findViewById(R.id.line_view);
        }
    }

    interface OnLanguageSelectedListener {
        void onLanguageSelected(String language);
    }
}
