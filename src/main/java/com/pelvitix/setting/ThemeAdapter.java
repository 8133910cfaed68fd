/*
 * A RecyclerView adapter that shows custom keyboard themes as cards, each with a preview, an
 * edit/delete button, a share button and a state badge. Each bind reads the theme at its position,
 * chooses the preview source and wires click listeners that forward to a ThemeActionListener set
 * from outside. An edit-mode flag, switched by setEditMode, changes every row at once. In edit
 * mode the edit button becomes delete, selecting and sharing are turned off, and the selected
 * badge is hidden. The selected theme is found by comparing each theme's setting name with the
 * KEY_KB_BG preference.
 */
package com.pelvitix.setting;

import com.bumptech.glide.Glide;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.resources.PrefUtils;

import com.fenvilin.keyboard.R;
import com.pelvitix.setting.db.CustomTheme;

import java.io.File;
import java.util.List;

class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder>{

    private Context mContext;
    /**
     * The list is held as given, not copied, so callers that change it must notify the adapter.
     */
    private List<CustomTheme> themes;
    private ThemeActionListener actionListener;
    /**
     * The click listeners read this field when they fire, not when they are bound, so a mode
     * change affects taps even before the rows are rebound.
     */
    private boolean editMode;

    ThemeAdapter(List<CustomTheme> themes, Context mContext) {
        super();
        this.themes = themes;
        this.mContext = mContext;
    }

    void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // A full refresh is needed because every visible row changes its icons and badge.
        notifyDataSetChanged();
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ThemeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_theme_item, parent, false);
        return new ThemeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        bindTheme(holder, position);
    }

    public void bindTheme(ThemeViewHolder holder, int position) {
        final CustomTheme theme = themes.get(position);
        String imagePath = theme.getKeyboardBgName();
        // An image path wins over a background color. When neither is set, the preview is
        // cleared.
        if (!TextUtils.isEmpty(imagePath)) {
            Glide.with(mContext).load(new File(theme.getKeyboardBgName()))
                    .placeholder(R.drawable.image_placeholder_loading)
                    .into(holder.previewImage);
        } else if (theme.getBackgroundColor() !=0) {
            // Clearing cancels any load left from this holder's previous theme, so it won't later
            // replace the color drawable.
            Glide.clear(holder.previewImage);
            holder.previewImage.setImageDrawable(new ColorDrawable(theme.getBackgroundColor()));
        } else {
            Glide.clear(holder.previewImage);
            holder.previewImage.setImageDrawable(null);
        }

        if (editMode) {
            holder.editButton.setImageResource(R.drawable.ic_delete_48);
        }else{
            holder.editButton.setImageResource(R.drawable.ic_edit);
        }
        // Listeners are set again on each bind so they capture the theme now at this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!editMode && actionListener != null) {
                    actionListener.onSelect(theme);
                }
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    // In edit mode this button deletes; otherwise it opens the editor. Unlike the
                    // row and share taps, it works in both modes.
                    if (editMode){
                        actionListener.onDelete(theme);
                    }else{
                        actionListener.onEdit(theme);
                    }
                }
            }
        });
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!editMode && actionListener != null) {
                    actionListener.onShare(theme);
                }
            }
        });

        // The preference is read on every bind, so the badge follows it after
        // notifyDataSetChanged.
        String currentTheme = PrefUtils.getStringPref("KEY_KB_BG", "");
        if (!editMode && TextUtils.equals(theme.getSettingName(), currentTheme)) {
            holder.stateImage.setBackgroundResource(R.drawable.setings_state_bg);
            holder.stateImage.getBackground().setColorFilter(ContextCompat.getColor(mContext, R.color.primary_color),
                    PorterDuff.Mode.MULTIPLY);
            holder.stateImage.setImageResource(R.drawable.ic_themes_installed);
        } else {
            // Each branch sets the image, the filter and the background, so a recycled holder
            // keeps nothing from its previous theme.
            holder.stateImage.setImageResource(R.drawable.ic_themes_checkoff);
            holder.stateImage.clearColorFilter();
            holder.stateImage.setBackgroundDrawable(null);
        }
    }

    void setActionListener(ThemeActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    class ThemeViewHolder extends RecyclerView.ViewHolder{

        ImageView shareButton, editButton, stateImage;
        ImageView previewImage;

        /**
         * Views are looked up once per holder and reused across binds.
         */
        ThemeViewHolder(View itemView) {
            super(itemView);
            previewImage = (ImageView)itemView.findViewById(R.id.preview);
            shareButton = (ImageView)itemView.findViewById(R.id.share_theme_iv);
            editButton = (ImageView)itemView.findViewById(R.id.edit_theme_iv);
            stateImage = (ImageView)itemView.findViewById(R.id.state);
        }
    }

    interface ThemeActionListener{

        void onShare(CustomTheme theme);

        void onEdit(CustomTheme theme);

        void onSelect(CustomTheme theme);

        void onDelete(CustomTheme theme);
    }
}
