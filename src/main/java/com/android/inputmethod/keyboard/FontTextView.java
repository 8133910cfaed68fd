package com.android.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that draws its text (the ic_* glyph strings) in the keyboard's icon font, loaded once
 * from assets/fonts/icon_font.ttf; without that asset it keeps the default typeface.
 */
public class FontTextView extends TextView {

    private static final String ICON_FONT = "fonts/icon_font.ttf";
    private static Typeface iconTypeface;
    private static boolean loaded;

    public FontTextView(Context context) {
        super(context);
        init(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        Typeface typeface = getIconTypeface(context);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    public static synchronized Typeface getIconTypeface(Context context) {
        if (!loaded) {
            loaded = true;
            try {
                iconTypeface = Typeface.createFromAsset(context.getAssets(), ICON_FONT);
            } catch (RuntimeException e) {
                iconTypeface = null;
            }
        }
        return iconTypeface;
    }
}
