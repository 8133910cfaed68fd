package com.ixlefen.common;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/** Window helpers. */
public class WindowUtils {
    /** Colours the status bar (API 21+; earlier systems keep their own). */
    public static class StatusBarTint {
        public static void tint(Window window, int color) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            }
        }
    }
}
