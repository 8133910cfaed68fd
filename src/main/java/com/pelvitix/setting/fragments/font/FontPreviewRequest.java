/*
 * Carries a font's typeface or path from FontItemHolder to FontFragment.onImageReady.
 */
package com.pelvitix.setting.fragments.font;

import android.graphics.Typeface;

public class FontPreviewRequest {
    public Typeface typeface;
    public String fontPath;
}
