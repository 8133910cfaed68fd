package rom;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * What the vendor overlay helpers share: the app-ops check of the "draw over other apps" op, and
 * opening a settings page (the vendor page first, the app's details page when that is missing).
 */
class OverlayOps {

    /** AppOpsManager.OP_SYSTEM_ALERT_WINDOW */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    static boolean checkOp(Context context) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (manager == null) {
            return false;
        }
        try {
            Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            return AppOpsManager.MODE_ALLOWED == (int) method.invoke(manager, OP_SYSTEM_ALERT_WINDOW,
                    Binder.getCallingUid(), context.getPackageName());
        } catch (Exception e) {
            return false;
        }
    }

    static void open(Context context, Intent vendorIntent) {
        if (vendorIntent != null) {
            vendorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (vendorIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(vendorIntent);
                return;
            }
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
