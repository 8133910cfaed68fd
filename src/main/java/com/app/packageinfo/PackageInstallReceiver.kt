/*
 * Logs each package install or uninstall broadcast as an analytics event that carries the action
 * and the package name. The companion registers one receiver at runtime for both actions with the
 * package data scheme. It keeps that receiver in instance so unregister can remove it.
 */
package com.app.packageinfo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import analytics.EventTracker
import java.util.HashMap

/**
 * Description:监听包安装，卸载的Receiver
 */
class PackageInstallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val pkgStr = intent.dataString
        // Broadcasts without a data URI are dropped before any parsing.
        if (TextUtils.isEmpty(pkgStr)) return
        // dataString 形如 "package:xxx"，去掉前缀得到包名
        val packageName = pkgStr!!.substring("package:".length)
        val map = HashMap<String, String>(2)

        // Any action other than these two leaves the action key unset, so only packageName is
        // sent.
        when {
            TextUtils.equals(intent.action, Intent.ACTION_PACKAGE_ADDED) -> {
                map["action"] = "安装"
            }
            TextUtils.equals(intent.action, Intent.ACTION_PACKAGE_REMOVED) -> {
                map["action"] = "卸载"
            }
        }
        map["packageName"] = packageName

        EventTracker.onEvent(context, "package_install_or_uninstall", map)
    }

    companion object {
        var instance: PackageInstallReceiver? = null


        /**
         * 注册监听包安装与卸载的BroadcastReceiver
         *
         * @param context Context
         */
        fun register(context: Context?) {
            context?.apply {
                // Each call replaces instance, so unregister only reaches the receiver from the
                // latest register call.
                instance = PackageInstallReceiver()
                val intentFilter = IntentFilter().apply {
                    addAction(Intent.ACTION_PACKAGE_ADDED)
                    addAction(Intent.ACTION_PACKAGE_REMOVED)
                    // Package broadcasts carry a package: data URI, and an IntentFilter without a
                    // matching data scheme would not match them.
                    addDataScheme("package")
                }
                this.registerReceiver(instance, intentFilter)
            }
        }

        fun unregister(context: Context?) {
            context?.apply {
                this.unregisterReceiver(instance)
                instance = null
            }
        }
    }

}
