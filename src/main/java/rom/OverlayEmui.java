package rom;

import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on Huawei EMUI: checked through app ops, granted on the vendor's own page.
 */
public class OverlayEmui {

    public static boolean hasPermission(Context context) {
        return OverlayOps.checkOp(context);
    }

    public static void requestPermission(Context context) {
        OverlayOps.open(context, new Intent().setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
    }
}
