/*
 * Broadcast receiver base that registers itself on the application context for
 * ACTION_QUICK_SETTING_THEME in its constructor; recycle() must be called once to unregister it.
 */
package com.pelvitix.setting.fragments.skin

import android.content.BroadcastReceiver
import android.content.IntentFilter
import com.app.application.MainApp

abstract class BaseQuickSettingThemeReceiver:BroadcastReceiver() {

    init {
        IntentFilter().apply {
            addAction("ACTION_QUICK_SETTING_THEME")
            MainApp.getContext().registerReceiver(this@BaseQuickSettingThemeReceiver,this)
        }
    }

    fun recycle() {
        MainApp.getContext().unregisterReceiver(this@BaseQuickSettingThemeReceiver)
    }
}
