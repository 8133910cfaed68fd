/*
 * Reacts to broadcasts by comparing the current orientation and locale with the last values seen,
 * starting from those at construction, and handles each change once.
 */
package com.pelvitix.setting.translateball.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.resources.PrefUtils
import com.app.application.MainApp
import com.pelvitix.setting.translateball.manager.TranslateBallManager
import java.util.Locale

class RotateScreenReceiver : BroadcastReceiver() {

    private var orientation: Int
    private var locale: Locale?

    init {
        orientation = MainApp.getContext().resources.configuration.orientation
        locale = MainApp.getContext().resources.configuration.locale
    }

    override fun onReceive(context: Context, intent: Intent?) {

        if (this.orientation != context.resources.configuration.orientation) {
            this.orientation = context.resources.configuration.orientation
            TranslateBallManager.onScreenRotated(context)
        }

        // Removing both keys makes the next loadLanguages rebuild the lists from defaults for the
        // new locale.
        if (locale != context.resources.configuration.locale) {
            locale = context.resources.configuration.locale
            PrefUtils.removePref("sp_key_type_src_list")
            PrefUtils.removePref("sp_key_type_aim_list")
            TranslateBallManager.dismissAll(context)
        }
    }
}
