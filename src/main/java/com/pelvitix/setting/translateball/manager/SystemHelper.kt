/*
 * Gives static helpers for system state: whether this app's accessibility service is switched on,
 * the screen size, the installed package names and the status bar height. The screen size is
 * cached in one shared field after the first read. TranslateBallManager clears that cache when the
 * screen rotates, so the next call measures the display again. The status bar height is read once
 * through reflection and then kept for the life of the process.
 */
package com.pelvitix.setting.translateball.manager

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import com.app.application.MainApp

object SystemHelper {


    @JvmStatic
    fun isAccessibilityServiceEnabled(mContext: Context): Boolean {
        //这里写上服务类的全路径
        val service = mContext.packageName + "/" + TranslateBallAccessibilityService::class.java.canonicalName
        // Starts at 0, so a missing setting counts as accessibility being off.
        var accessibilityEnabled = 0
        try {
            accessibilityEnabled = Settings.Secure.getInt(mContext.applicationContext.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED)
        } catch (ignored: Settings.SettingNotFoundException) {
        }

        val mStringColonSplitter = TextUtils.SimpleStringSplitter(':')

        // Services are only looked for while accessibility as a whole is on.
        if (accessibilityEnabled == 1) {
            val settingValue: String? = Settings.Secure.getString(mContext.applicationContext.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
            if (settingValue != null) {
                // The setting holds a colon-separated list of "package/class" names, so each entry
                // is compared on its own.
                mStringColonSplitter.setString(settingValue)
                while (mStringColonSplitter.hasNext()) {
                    val accessibilityService = mStringColonSplitter.next()
                    // The match ignores case, so an entry that differs from the package name plus
                    // "/" plus the service's canonical class name only in letter case still
                    // counts.
                    if (accessibilityService.equals(service, ignoreCase = true)) {
                        return true
                    }
                }
            }
        }
        return false
    }


    private var cachedScreenInfo: ScreenInfo? = null

    @JvmStatic
    fun getScreenInfo(): ScreenInfo {
        // After the first call this returns the same object until clearScreenInfo resets the
        // cache.
        cachedScreenInfo?.let { return it }
        val wm = MainApp.getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val mDisplayMetrics = DisplayMetrics()
        // From API 17 on, getRealMetrics gives the full display size without subtracting system
        // decorations; older versions use the smaller getMetrics size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.defaultDisplay.getRealMetrics(mDisplayMetrics)
        } else {
            wm.defaultDisplay.getMetrics(mDisplayMetrics)
        }
        val info = ScreenInfo(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels, mDisplayMetrics.densityDpi)
        cachedScreenInfo = info
        return info
    }

    @JvmStatic
    fun clearScreenInfo() {
        // The next getScreenInfo call will query the WindowManager again.
        cachedScreenInfo = null
    }

    // 获取所有已安装应用的包名
    @JvmStatic
    fun getInstalledPackageNames(packageManager: PackageManager): Array<String> {
        return packageManager.getInstalledPackages(0).map { it.packageName }.toTypedArray()
    }

    /**
     * Computed on first access and then kept, so a failed read stays 0 for the life of the
     * process.
     */
    @JvmStatic
    val statusBarHeight: Int by lazy { StatusBarHeightLoader.readStatusBarHeight() }

    private object StatusBarHeightLoader {
        fun readStatusBarHeight(): Int {
            var statusBarHeight = 0
            try {
                // Looks up the resource id of the internal status_bar_height dimen through
                // reflection, then turns it into pixels with the app's resources.
                val c = Class.forName("com.android.internal.R\$dimen")
                val obj = c.newInstance()
                val field = c.getField("status_bar_height")
                val x = field[obj] as Int
                statusBarHeight = MainApp.getContext().resources.getDimensionPixelSize(x)
            } catch (e1: Exception) {
                e1.printStackTrace()
            }

            // Stays 0 if any reflection or resource step threw.
            return statusBarHeight
        }
    }
}
