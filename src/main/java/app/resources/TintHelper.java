package app.resources;

import android.content.res.ColorStateList;
import android.support.v4.view.ViewCompat;
import android.view.View;

/** Tint lookups that work on every API level through the support library. */
public class TintHelper {
    public static ColorStateList getBackgroundTint(View view) {
        return ViewCompat.getBackgroundTintList(view);
    }
}
