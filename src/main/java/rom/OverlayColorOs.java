package rom;

import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on OPPO ColorOS: checked through app ops, granted on the vendor's own page.
 */
public class OverlayColorOs {

    public static boolean hasPermission(Context context) {
        return OverlayOps.checkOp(context);
    }

    public static void openPermissionPage(Context context) {
        OverlayOps.open(context, new Intent().setClassName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
    }
}
