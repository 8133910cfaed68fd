/*
 * Supplies the smiley grid with one flat list built from six string-array categories laid end to
 * end, and maps flat positions to categories and back. Each category is padded to a whole number
 * of columns, and its start offset is kept in sectionStarts for EmojiGridTab's scrolling and tab
 * logic. Holders bind text, color and shadow from values cached by applyTheme, and rebuild their
 * key background only once per theme change, which they detect through a timestamp. Taps go back
 * to EmojiGridTab as selected text, and touch-down is reported through dispatchTouch.
 */
package app.smiley;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.resources.PrefUtils;

import app.emoji.grid.IndicatorHelper;

import com.fenvilin.keyboard.R;

import app.theme.ThemeManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class SmileyAdapter extends RecyclerView.Adapter {
    /** The six smiley categories, in tab order. */
    static final int[] SMILEY_ARRAYS = {R.array.textface_1, R.array.textface_2, R.array.textface_3,
            R.array.textface_4, R.array.textface_5, R.array.textface_6};
    private Context mContext;
    private ThemeManager themeConfig;

    /**
     * One padded string array per category, in tab order.
     */
    ArrayList<String[]> sections;
    int totalCount = 0;
    /**
     * Flat index of each category's first item. It has six entries, filled once in the
     * constructor.
     */
    int[] sectionStarts = new int[6];

    private EmojiGridTab listener;

    ColorStateList textColor;
    int shadowColor;
    float shadowRadius = 0;
    /**
     * Changed by every applyTheme call. Holders compare it with their own copy to know when to
     * rebuild their background.
     */
    long themeTimestamp = 0;
    Drawable itemForeground = null;
    double keyHeightScale;

    public SmileyAdapter(Context context, EmojiGridTab listener) {
        super();

        mContext = context;
        this.listener = listener;
        sections = new ArrayList<>();

        final int maxCount = mContext.getResources().getInteger(R.integer.smiley_row_max_count);
        for (int i = 0; i < 6; i++) {
            // six consecutive string-array resources, one per smiley category
            String items[] = mContext.getResources().getStringArray(SMILEY_ARRAYS[i]);
            // Pads the category up to a multiple of the row count by repeating its first items.
            // For example, 10 items and 3 rows give diff 1 and count 12, so entries 10 and 11
            // repeat items 0 and 1. An empty array stays empty.
            final int diff = items.length % maxCount;
            final int count = (diff == 0) ? items.length : items.length - diff + maxCount;
            String[] section = new String[count];
            for (int j = 0; j < count; j++) {
                String str = items[j % items.length];
                // Only the text after the leading u is passed for conversion. Other entries,
                // including empty ones, are used as written.
                if (!TextUtils.isEmpty(str) && str.startsWith("u")) {
                    str = IndicatorHelper.codePointsToString(str.substring(1));
                }
                section[j] = str;
            }
            sections.add(section);

            sectionStarts[i] = totalCount;
            totalCount += section.length;
        }

        itemForeground = ContextCompat.getDrawable(mContext, R.drawable.textface_item_foreground);
    }

    public int getSectionStart(int section) {
        return sectionStarts[section];
    }
    public int getSectionEnd(int section) {
        // Returns the index just before the next category's start, or the last flat index for the
        // final category. For example, starts 0 and 12 give an end of 11 for category 0.
        return (section < sectionStarts.length - 1) ? sectionStarts[section + 1] - 1 : totalCount - 1;
    }

    public int getSectionForPosition(int position) {
        int i;
        for (i = 0; i < sectionStarts.length; i++) {
            int size = sections.get(i).length;
            if (position >= sectionStarts[i] && position < sectionStarts[i] + size) {
                break;
            }
        }
        // The scan is linear over the six ranges. A position that matches none, such as -1 from an
        // empty layout, ends the loop at 6 and is clamped to the last category, 5.
        return i > sectionStarts.length - 1 ? sectionStarts.length - 1 : i;
    }

    @Override
    public int getItemCount() {
        return totalCount;
    }

    public void bindHolder(SmileyHolder holder, int position) {
        holder.bind(position);
    }
    public SmileyHolder createHolder(ViewGroup parent, int viewType) {
        return new SmileyHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.smiley_item, parent, false));
    }

    class SmileyHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public SmileyHolder(View view) {
            super(view);

            textView = (TextView) view.findViewById(R.id.textface_txt);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is sent when text is null or empty, which covers holders whose bind
                    // returned early.
                    if (listener != null && !TextUtils.isEmpty(text)) {
                        listener.onSmileySelected(text);
                    }
                }
            });

            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (listener == null) {
                        return false;
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        listener.dispatchTouch(-1, 0);
                    }

                    // Returning false leaves the event unconsumed, so the click listener still
                    // fires. Only ACTION_DOWN is reported.
                    return false;
                }
            });
        }

        String text = null;
        @TargetApi(16)
        public void bind(int position) {
            // text is cleared first, so a holder that returns early never sends the previous
            // item's text on click.
            text = null;
            if (listener == null) {
                return;
            }

            final int section = getSectionForPosition(position);
            int index = position - sectionStarts[section];
            text = sections.get(section)[index];
            // The base size of 19 is scaled by the key height factor that applyTheme derives. The
            // one-argument setTextSize takes scaled pixels.
            textView.setTextSize((float) (19 * keyHeightScale));
            textView.setText(text);
            // Compared by reference, so the color is only reset when applyTheme has installed a
            // different ColorStateList object.
            if (textView.getTextColors() != textColor) {
                textView.setTextColor(textColor);
            }
            // Before API 16 the shadow getters do not exist, so the shadow is always set. From API
            // 16 on, it is set only when it has changed.
            if (Build.VERSION.SDK_INT < 16 || (Build.VERSION.SDK_INT >= 16 &&
                    (textView.getShadowColor() != shadowColor
                            || textView.getShadowRadius() != shadowRadius))) {
                textView.setShadowLayer(shadowRadius, 0, 0, shadowColor);
            }

            // Empty resource entries become hidden cells.
            if (TextUtils.isEmpty(text)) {
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.VISIBLE);
            }

            ThemeManager themeConfig = SmileyAdapter.this.themeConfig;
            // The background is rebuilt once per holder per theme. A new holder starts at -1 and
            // applyTheme changes the adapter's stamp, so each holder redoes its background on its
            // next bind after a theme change.
            if (lastThemeStamp != themeTimestamp && themeConfig != null) {
                lastThemeStamp = themeTimestamp;

                Drawable background = themeConfig.getDrawableCaching("btn_kb_key", true);
                if (background instanceof StateListDrawable) {
                    StateListDrawable oldStates = (StateListDrawable) background;
                    StateListDrawable newStates = new StateListDrawable();
                    // A new StateListDrawable is assembled from the pressed and enabled states of
                    // the theme's key drawable. If either setState call returns false, the theme
                    // drawable is used unchanged.
                    if (oldStates.setState(ThemeManager.STATE_ENABLED_PRESSED)) {
                        newStates.addState(ThemeManager.STATE_ENABLED_PRESSED, oldStates.getCurrent());
                        if (oldStates.setState(ThemeManager.STATE_ENABLED)) {
                            Drawable drawable = oldStates.getCurrent();
                            // A fully transparent enabled state is replaced by the item foreground
                            // drawable, tinted with the enabled key text color or, failing that,
                            // the default functional key text color.
                            if ((drawable instanceof ColorDrawable) && ((ColorDrawable) drawable).getColor() == Color.TRANSPARENT) {
                                drawable = ContextCompat.getDrawable(mContext, R.drawable.textface_item_foreground);
                                int fColor = themeConfig.getColorStateList("key_text_color").getColorForState(ThemeManager.STATE_SINGLE_ENABLED,
                                        ContextCompat.getColor(mContext, R.color.def_key_functional_text_color));
                                drawable.setColorFilter(fColor, PorterDuff.Mode.MULTIPLY);
                            }
                            newStates.addState(ThemeManager.STATE_ENABLED, drawable);

                            background = newStates;
                        }
                    }
                }
                itemView.setBackgroundDrawable(background);
            }
        }

        long lastThemeStamp = -1;
    }

    void applyTheme(ThemeManager tm) {
        themeConfig = tm;
        // Wall-clock time serves as the theme stamp. Holders only need it to differ from their
        // stored copy.
        themeTimestamp = System.currentTimeMillis();
        textColor = tm.getColorStateList("key_text_color");
        shadowRadius = tm.getDimensionFor("text_Shadow_Radius", "def_text_Shadow_Radius");
        shadowColor = tm.getColor("text_shadow_color");
        keyHeightScale = scaleKeyHeight(PrefUtils.getFloatPref("KEY_KB_CUSTOMIZE_HEIGHT", 1));
    }

    private double scaleKeyHeight(float h) {
        // Exactly 1 is kept as is. Other values are truncated to one decimal and lowered by 0.2:
        // 1.25 becomes 1.2 and then about 1.0, and 0.85 becomes 0.8 and then about 0.6.
        if (h == 1.0f) {
            return h;
        }
        BigDecimal dec = new BigDecimal(h).setScale(1, RoundingMode.DOWN);
        return dec.doubleValue() - 0.2f;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates SmileyHolder instances.
        bindHolder((SmileyHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
