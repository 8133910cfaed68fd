package app.permission;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts activities from places that may be in the background (the overlay ball, the keyboard
 * service): the launch goes through a PendingIntent, which background-start limits allow, and falls
 * back to a plain startActivity when the PendingIntent is refused.
 */
public class BackgroundPermissionGuard {

    private static final BackgroundPermissionGuard INSTANCE = new BackgroundPermissionGuard();

    private BackgroundPermissionGuard() {
    }

    public static BackgroundPermissionGuard getInstance() {
        return INSTANCE;
    }

    public void startGuardedActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        try {
            PendingIntent.getActivity(context, 0, intent, flags).send();
        } catch (PendingIntent.CanceledException e) {
            context.startActivity(intent);
        }
    }
}
