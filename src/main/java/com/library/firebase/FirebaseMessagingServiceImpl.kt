/*
 * Turns incoming push data messages into a notification that opens the keyboard settings screen,
 * and keeps the pushed theme id in a companion field for the rest of the process.
 * onMessageReceived passes the title, content and themeid entries to showNotification, which
 * stores the parsed id and posts the notification through LatinIME's builder; getThemeId reads the
 * id back.
 */
package com.library.firebase

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import com.android.inputmethod.latin.LatinIME
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.pelvitix.setting.KeyboardSettingsActivity

class FirebaseMessagingServiceImpl : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.i("jdoe-firebase", "onMessageReceived")
        remoteMessage.data.let {
            showNotification(it["title"], it["content"], it["themeid"])
        }
    }

    private fun showNotification(title: String?, content: String?, themeId:String?) {
        // If any of the three keys is missing, the message is dropped silently: no id is stored
        // and no notification is shown.
        if (title == null || content == null || themeId == null) {
            return
        }
        // A non-numeric themeid makes toInt throw here, before any notification is built.
        com.library.firebase.FirebaseMessagingServiceImpl.Companion.setThemeId(themeId.toInt())
        pushState.setNewThemeCount(pushState.getNewThemeCount() + 1)
        val intent = Intent(this, KeyboardSettingsActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, 0)
        val builder = LatinIME.createNotificationBuilder(this, title, content, pendingIntent, null)
        val notification = builder.build()
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Because the id is always 10, each new message replaces the previous notification instead
        // of adding another one.
        notificationManager.notify(10, notification)
    }

    /**
     * Counts the theme pushes not yet seen; the DIY tab reads it and sets it back to 0.
     */
    class PushState {
        private var newThemeCount = 0

        fun getNewThemeCount(): Int {
            return newThemeCount
        }

        fun setNewThemeCount(count: Int) {
            newThemeCount = count
        }
    }

    companion object {
        @JvmField
        val pushState = PushState()

        /**
         * Starts at 0 and holds only the most recent pushed id; it lives in memory and is never
         * written anywhere.
         */
        private var themeId = 0
        fun getThemeId(): Int {
            return themeId
        }

        fun setThemeId(themeId: Int) {
            com.library.firebase.FirebaseMessagingServiceImpl.themeId = themeId
        }
    }
}
