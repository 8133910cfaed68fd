// Stands in for com.app.application.MainApp (src/main/java/com/app/application/MainApp.kt, issue 3,
// not yet in the build): only the process context the keyboard classes read. Delete this file when
// the real MainApp is built.
package com.app.application

import android.content.Context

class MainApp {
    companion object {
        lateinit var sContext: Context

        @JvmStatic
        fun getContext(): Context = sContext
    }
}
