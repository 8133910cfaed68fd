/*
 * Reads and caches the first-install time of a fixed package, then registers the package
 * add/remove receiver during init. Also keeps preference flags for one-time stale-notification
 * clearing and for the first visit to keyboard settings.
 */
package com.app.packageinfo

import android.app.NotificationManager
import android.content.Context
import app.resources.PrefUtils

/**
 * Description: 应用相关的帮助类
 */
object AppInstallHelper {

    /**
     * Stays at Long.MAX_VALUE until init runs, so the elapsed-time check in isInstalledOverOneDay
     * gives a negative duration and returns false before then.
     */
    var firstInstallTime = Long.MAX_VALUE
    private set

    fun init(context: Context) {
        fetchFirstInstallTime(context)
        PackageInstallReceiver.register(context)
    }

    /**
     * 获取appFirstInstallTime并缓存，可能发生异常
     */
    private fun fetchFirstInstallTime(context: Context) {
        firstInstallTime = context.packageManager.getPackageInfo("com.fenvilin.keyboard", 0).firstInstallTime
    }

    /**
     * 用户安装是否超过一天
     */
    fun isInstalledOverOneDay(): Boolean {
        val duration = System.currentTimeMillis() - firstInstallTime
        // 24*60*60*1000 = 86,400,000 ms; the test is strict, so exactly one day elapsed still
        // returns false.
        return duration > 24 * 60 * 60 * 1000
    }

    // 记录上次的版本号，如果版本号和当前版本不一致，则清除通知
    fun clearStaleNotification(context: Context) {
        // After 140 is stored, later calls skip the cancel until the stored number differs again.
        if (PrefUtils.getIntPref("KEY_LAST_VERSION_CODE", 0) != 140) {
            PrefUtils.setIntPref("KEY_LAST_VERSION_CODE", 140)
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            manager?.cancel(6)
        }
    }

    fun isFirstOpenKeyboardSetting(context: Context):Boolean?{
        return PrefUtils.getBooleanPref("KEY_FIRST_OPEN_KEYBOARD_SETTING", true)
    }

    fun markKeyboardSettingOpened(context: Context){
        PrefUtils.setBooleanPref("KEY_FIRST_OPEN_KEYBOARD_SETTING", false)
    }
}
