/*
 * Holds one shared constant for centred text layout alignment.
 */
package com.fenvilin.keyboard;

import android.text.Layout;

public final class TextAlignments {
    public static final Layout.Alignment CENTER_ALIGNMENT = Layout.Alignment.ALIGN_CENTER;
}
