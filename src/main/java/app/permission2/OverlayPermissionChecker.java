/*
 * Checks and requests the Android permission to draw overlays above other apps. Below Android 6.0,
 * both entry points test RomDetector in a fixed order and hand off to the first matching vendor
 * helper class. From 6.0 on, checks use Settings.canDrawOverlays and requests open the system
 * overlay settings screen for this package. Flyme devices use OverlayFlyme on every version.
 * Platform members are reached by reflection, and failures are logged or printed rather than
 * passed to the caller.
 */
package app.permission2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import rom.OverlayEmui;
import rom.OverlayFlyme;
import rom.OverlayMiui;
import rom.OverlayColorOs;
import rom.OverlayQiku;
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
        // The first matching ROM wins. Below 6.0, a ROM that matches none of these falls through
        // to checkDefaultOverlay, which reports true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//6.0以下
            if (RomDetector.isMiui()) {
                return checkOverlayMiui(context);
            }
            if (RomDetector.isFlyme()) {
                return checkOverlayFlyme(context);
            }
            if (RomDetector.isEmui()) {
                return checkOverlayEmui(context);
            }
            if (RomDetector.isQiku()) {
                return checkOverlayQiku(context);
            }
            if (RomDetector.isColorOs()) {
                return checkOverlayColorOs(context);
            }
        }
        return checkDefaultOverlay(context);
    }

    private static boolean checkOverlayEmui(Context context) {
        return OverlayEmui.hasPermission(context);
    }

    private static boolean checkOverlayMiui(Context context) {
        return OverlayMiui.hasPermission(context);
    }

    private static boolean checkOverlayFlyme(Context context) {
        return OverlayFlyme.hasPermission(context);
    }

    private static boolean checkOverlayQiku(Context context) {
        return OverlayQiku.hasPermission(context);
    }

    private static boolean checkOverlayColorOs(Context context) {
        return OverlayColorOs.hasPermission(context);
    }

    private static boolean checkDefaultOverlay(Context context) {
        // Flyme uses its own check on every Android version.
        if (RomDetector.isFlyme()) {
            return checkOverlayFlyme(context);
        } else {
            // Starts as true, so the result stays true below 6.0 and whenever the reflective call
            // throws.
            boolean result = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    Class clazz = Settings.class;
                    // Looked up by reflection at run time; any failure is logged and leaves result
                    // at true.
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
        try {
            // Below 6.0, a ROM that matches none of these branches gets no request at all.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//6.0以下
                if (RomDetector.isMiui()) {
                    OverlayMiui.applyPermission(context);
                } else if (RomDetector.isFlyme()) {
                    OverlayFlyme.requestPermission(context);
                } else if (RomDetector.isEmui()) {
                    OverlayEmui.requestPermission(context);
                } else if (RomDetector.isQiku()) {
                    OverlayQiku.requestPermission(context);
                } else if (RomDetector.isColorOs()) {
                    OverlayColorOs.openPermissionPage(context);
                }
            } else if (RomDetector.isFlyme()) {
                OverlayFlyme.requestPermission(context);
            } else {//6.0以上的其他手机的处理方式
                openOverlaySettings(context);
            }
        } catch (Exception e) {
            // Exceptions from the vendor helpers or from openOverlaySettings' reflection are
            // printed and swallowed, so the caller gets no signal of failure.
            e.printStackTrace();
        }

    }

    /**
     * Open overlay settings activity.
     */
    public static void openOverlaySettings(Context context) throws IllegalAccessException, NoSuchFieldException {
        Class clazz = Settings.class;
        // The action string is read from a static field by reflection, so get is called with a
        // null instance.
        Field field = clazz.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");

        Intent intent = new Intent(field.get(null).toString());
        // Starting an activity from a Context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package URI makes the settings screen open on this app's own entry.
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        context.startActivity(intent);
    }


}
