package rom;

import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on Meizu Flyme: checked through app ops, granted on the vendor's own page.
 */
public class OverlayFlyme {

    public static boolean hasPermission(Context context) {
        return OverlayOps.checkOp(context);
    }

    public static void requestPermission(Context context) {
        OverlayOps.open(context, new Intent("com.meizu.safe.security.SHOW_APPSEC").putExtra("packageName", context.getPackageName()));
    }
}
