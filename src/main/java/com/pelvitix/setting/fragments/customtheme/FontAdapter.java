/*
 * Shows a list of FontItem entries in a RecyclerView, one row per font, each rendering a preview
 * in that font and a marker when the item is selected. onCreateViewHolder inflates the row layout
 * and onBindViewHolder chooses the typeface and selection state for the position. A click on a row
 * goes to the optional FontSelectListener with the item and its position. The list is held by
 * reference, so changes made to it through getFonts show only after the adapter is notified.
 */
package com.pelvitix.setting.fragments.customtheme;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilin.keyboard.R;
import com.ixlefen.setting.SettingsHelper;
import com.pelvitix.setting.fragments.font.FontItem;

import java.util.List;

@Deprecated
public class FontAdapter extends RecyclerView.Adapter {
    /**
     * Optional; while it is null, row clicks do nothing.
     */
    private FontSelectListener listener;
    private List<FontItem> fonts;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFont((FontViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFontViewHolder(parent, viewType);
    }

    interface FontSelectListener {
        void onFontSelected(FontItem font, int pos);
    }

    /**
     * Keeps the given list itself, not a copy; getItemCount and bindFont read it on every call.
     */
    FontAdapter(List<FontItem> mLabels) {
        this.fonts = mLabels;
    }

    List<FontItem> getFonts() {
        return fonts;
    }

    public FontViewHolder createFontViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_custom_theme_font, parent, false);
        return new FontViewHolder(view);
    }

    public void bindFont(FontViewHolder holder, final int position) {
        final FontItem font = fonts.get(position);
        Typeface typeface = null;
        // A font with a file path is loaded through the plugin context that owns the file;
        // otherwise displayName names one of the platform's built-in typefaces.
        if (font.mFontPath != null) {
            typeface = SettingsHelper.loadTypeface(font.pluginContext, font.mFontPath);
        } else {
            // When mFontPath is null, displayName must be non-null, since a switch on a null
            // String throws NullPointerException; any unrecognised name falls back to
            // Typeface.DEFAULT.
            switch (font.displayName) {
                case "DEFAULT":
                    typeface = Typeface.DEFAULT;
                    break;
                case "DEFAULT_BOLD":
                    typeface = Typeface.DEFAULT_BOLD;
                    break;
                case "MONOSPACE":
                    typeface = Typeface.MONOSPACE;
                    break;
                case "SANS_SERIF":
                    typeface = Typeface.SANS_SERIF;
                    break;
                case "SERIF":
                    typeface = Typeface.SERIF;
                    break;
                default:
                    typeface = Typeface.DEFAULT;
                    break;
            }
        }
        holder.fontPreview.setTypeface(typeface);

        if (font.select) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }

        // position is captured at bind time, so the listener receives the index the row had when
        // it was last bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFontSelected(font, position);
                }
            }
        });
    }

    void setListener(FontSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    /**
     * Looks up the preview text and the selection icon once per inflated row so binding does not
     * search the view tree again.
     */
    class FontViewHolder extends RecyclerView.ViewHolder {
        TextView fontPreview;
        ImageView selectedIcon;

        FontViewHolder(View itemView) {
            super(itemView);
            fontPreview = (TextView) itemView.findViewById(R.id.font_show_tv);
            selectedIcon = (ImageView) itemView.findViewById(R.id.state);
        }
    }

}
