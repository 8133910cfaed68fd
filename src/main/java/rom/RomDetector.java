package rom;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells which vendor system the device runs, for the vendor-specific overlay-permission checks in
 * OverlayPermissionChecker (tried in the order MIUI, Flyme, EMUI, QiKU, ColorOS).
 */
public class RomDetector {

    /** Huawei EMUI. */
    public static boolean isEmui() {
        return manufacturerContains("huawei");
    }

    /** Meizu Flyme. */
    public static boolean isFlyme() {
        String display = Build.DISPLAY;
        return (display != null && display.toLowerCase().contains("flyme")) || manufacturerContains("meizu");
    }

    /** Xiaomi MIUI. */
    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /** OPPO ColorOS. */
    public static boolean isColorOs() {
        return manufacturerContains("oppo");
    }

    /** 360 / QiKU. */
    public static boolean isQiku() {
        return manufacturerContains("qiku") || manufacturerContains("360");
    }

    private static boolean manufacturerContains(String name) {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains(name);
    }

    static String getSystemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
