package rom;

import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on 360 / QiKU: checked through app ops, granted on the vendor's own page.
 */
public class OverlayQiku {

    public static boolean hasPermission(Context context) {
        return OverlayOps.checkOp(context);
    }

    public static void requestPermission(Context context) {
        OverlayOps.open(context, new Intent().setClassName("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity"));
    }
}
