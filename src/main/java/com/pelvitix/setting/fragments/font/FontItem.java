/*
 * Font entry for the font tab, holding either a font path or an in-memory typeface.
 */
package com.pelvitix.setting.fragments.font;

import android.graphics.Typeface;

import com.UnProguard;
import com.pelvitix.setting.fragments.template.PluginItem;

import java.io.Serializable;

public class FontItem extends PluginItem implements UnProguard, Serializable {
    private static final long serialVersionUID = -2060775033213745865L;

    public String mFontPath = null;
    /**
     * Transient, so a deserialized item has it null, and a preview without mFontPath then draws in
     * the paint's default typeface.
     */
    public transient Typeface mTypeface = null;
    public String mSortKey;
}
