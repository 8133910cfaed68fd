/*
 * Shows an array of strings as a single-choice list of radio rows inside an AlertDialog.
 * selectedIndex marks the checked row. Tapping a row or its radio button reports the position and
 * the dialog to the registered listener, then moves the check to that row and rebinds every row.
 * The listener must be set before the user taps, since taps change nothing while it is null.
 */
package com.pelvitix.setting.fragments.font;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.fenvilin.keyboard.R;

public class CoolFontAdapter extends RecyclerView.Adapter {

    String[] fonts;
    /**
     * Row whose radio button is checked; a value outside 0..fonts.length-1 leaves every row
     * unchecked.
     */
    int selectedIndex;
    /**
     * Handed to the listener on each selection; FontFragment dismisses it there.
     */
    AlertDialog dialog;
    OnFontSelectedListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((FontViewHolder)viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemView(viewGroup, i);
    }

    public interface OnFontSelectedListener{
        void onFontSelected(int position, AlertDialog dialog);
    }

    class FontViewHolder extends RecyclerView.ViewHolder {

        RadioButton radioButton;

        public FontViewHolder(View itemView) {
            super(itemView);
            radioButton = (RadioButton) itemView.findViewById(R.id.radioButton);
        }
    }

    @Override
    public int getItemCount() {
        return fonts.length;
    }

    public CoolFontAdapter(String[] fonts, int selectedIndex, AlertDialog dialog) {
        this.fonts = fonts;
        this.dialog = dialog;
        this.selectedIndex = selectedIndex;
    }

    public void setOnFontSelectedListener(OnFontSelectedListener listener){
        this.listener = listener;
    }

    public FontViewHolder createItemView(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coolfont, parent, false);
        return new FontViewHolder(convertView);
    }

    public void bindItem(final CoolFontAdapter.FontViewHolder holder, final int position) {
        holder.radioButton.setChecked( position == selectedIndex);
        holder.radioButton.setText(fonts[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before selectedIndex changes, and a full rebind follows
                // because the previously checked row must be unchecked as well.
                if(listener != null){
                    listener.onFontSelected(position, dialog);
                    selectedIndex =position;
                    notifyDataSetChanged();
                }
            }
        });

        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onFontSelected(position, dialog);
                    selectedIndex =position;
                    notifyDataSetChanged();
                }
            }
        });
    }

}
