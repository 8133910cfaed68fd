package rom;

import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on Xiaomi MIUI: checked through app ops, granted on the vendor's own page.
 */
public class OverlayMiui {

    public static boolean hasPermission(Context context) {
        return OverlayOps.checkOp(context);
    }

    public static void applyPermission(Context context) {
        OverlayOps.open(context, new Intent("miui.intent.action.APP_PERM_EDITOR").putExtra("extra_pkgname", context.getPackageName()));
    }
}
