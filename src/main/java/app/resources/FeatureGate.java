package app.resources;

import android.os.Build;

/** Checks of the phone's maker where the app behaves differently. */
public final class FeatureGate {
    private FeatureGate() {
    }

    public static boolean isXiaomi() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
