package app.permission2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import rom.OverlayRomA;
import rom.OverlayRomB;
import rom.OverlayRomC;
import rom.OverlayRomD;
import rom.OverlayRomE;
import rom.RomDetector;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 判断/检测全局悬浮窗权限的工具类
 */
public class OverlayPermissionChecker {

    /**
     * 判断是否开启Overlay权限
     */
    public static boolean checkOverlayPermission(Context context) {
        // Below Android 6.0 the ROM checks run in this fixed order, and the first match decides. A
        // device matching none falls through to the default check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//6.0以下
            if (RomDetector.isRomC()) {
                return checkOverlayRomC(context);
            }
            if (RomDetector.isRomB()) {
                return checkOverlayRomB(context);
            }
            if (RomDetector.isRomA()) {
                return checkOverlayRomA(context);
            }
            if (RomDetector.isRomE()) {
                return checkOverlayRomE(context);
            }
            if (RomDetector.isRomD()) {
                return checkOverlayRomD(context);
            }
        }
        return checkDefaultOverlay(context);
    }

    private static boolean checkOverlayRomA(Context context) {
        return OverlayRomA.hasPermission(context);
    }

    private static boolean checkOverlayRomC(Context context) {
        return OverlayRomC.hasPermission(context);
    }

    private static boolean checkOverlayRomB(Context context) {
        return OverlayRomB.hasPermission(context);
    }

    private static boolean checkOverlayRomE(Context context) {
        return OverlayRomE.hasPermission(context);
    }

    private static boolean checkOverlayRomD(Context context) {
        return OverlayRomD.hasPermission(context);
    }

    private static boolean checkDefaultOverlay(Context context) {
        // RomB uses its own check on every Android version.
        if (RomDetector.isRomB()) {
            return checkOverlayRomB(context);
        } else {
            // Starts true, so permission is reported as granted in two cases: below 6.0 on an
            // unrecognised ROM, or when the reflective call fails.
            boolean result = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    Class clazz = Settings.class;
                    // canDrawOverlays is static, so invoke takes a null receiver.
                    Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                    result = (boolean) canDrawOverlays.invoke(null, context);
                } catch (Exception e) {
                    Log.e("FloatWindowPermission", Log.getStackTraceString(e));
                }
            }
            return result;
        }
    }

    /**
     * 申请Overlay权限
     */
    public static void requestOverlayPermission(Context context) {
        // Exceptions from the ROM helpers or the settings launch are printed and swallowed; the
        // caller gets no signal.
        try {
            // Below 6.0 with no matching ROM, nothing is opened.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//6.0以下
                if (RomDetector.isRomC()) {
                    OverlayRomC.applyPermission(context);
                } else if (RomDetector.isRomB()) {
                    OverlayRomB.requestPermission(context);
                } else if (RomDetector.isRomA()) {
                    OverlayRomA.requestPermission(context);
                } else if (RomDetector.isRomE()) {
                    OverlayRomE.requestPermission(context);
                } else if (RomDetector.isRomD()) {
                    OverlayRomD.openPermissionPage(context);
                }
            } else if (RomDetector.isRomB()) {
                OverlayRomB.requestPermission(context);
            } else {//6.0以上的其他手机的处理方式
                openOverlaySettings(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Open overlay settings activity.
     */
    public static void openOverlaySettings(Context context) throws IllegalAccessException, NoSuchFieldException {
        Class clazz = Settings.class;
        Field field = clazz.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");

        // Static field, so get takes null; its value is the intent action string.
        Intent intent = new Intent(field.get(null).toString());
        // NEW_TASK lets startActivity work when context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package: URI points the settings screen at this app.
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        context.startActivity(intent);
    }


}
