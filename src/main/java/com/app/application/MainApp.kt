/*
 * Application entry point that keeps a static app context and starts the app's services.
 * attachBaseContext stores the context first, so getContext works from onCreate onward. In the
 * main process only, onCreate registers managers inline and hands slower setup to runAsync:
 * analytics, the HTTP client, the theme database, alarms and the crash handler. It then requests
 * the Firebase token. Memory and configuration callbacks are forwarded to the trim and ad-removal
 * managers, and onTerminate unregisters the install receiver and stops push.
 */
package com.app.application

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.support.multidex.MultiDexApplication
import android.util.Log
import app.ads.AdRemovalManager
import app.ads2.AdManager
import com.android.umpush.CustomUmengMessageService
import com.auth.PrivacyDialog
import com.fenvilin.keyboard.R
import com.umeng.message.PushAgent
import app.analytics.AnalyticsHelper
import async.runAsync
import app.ime.AppSingletons
import app.lifecycle.MemoryTrimManager
import com.zhy.http.okhttp.OkHttpUtils
import app.permission.ActivityTracker
import push.PushSdk
import app.resources.FeatureGate
import app.resources.PrefUtils
import app.log.DebugLog
import app.util.CrashHandler
import com.app.packageinfo.AppInstallHelper
import com.app.packageinfo.PackageInstallReceiver
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.ixlefen.network.UrlConfig
import com.pelvitix.setting.db.ThemeDatabase
import com.pelvitix.setting.nightmode.AlarmUtils
import com.pelvitix.setting.nightmode.NightModeManager

class MainApp : MultiDexApplication() {

    companion object {
        /**
         * Holds the base context for the whole process. It is lateinit, so reading it before
         * attachBaseContext throws.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var sContext: Context

        @JvmStatic
        fun getContext(): Context = sContext
    }


    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        sContext = base
    }

    override fun onCreate() {
        super.onCreate()
        // only do work on main process
        if (PrefUtils.isMainProcess(this)) {
            initComponents();
        }

        // This runs in every process, unlike initComponents.
        AnalyticsHelper.disableDebugAnalytics(this)
    }

    override fun onTerminate() {
        super.onTerminate()
        PackageInstallReceiver.unregister(this)
        PushSdk.stop()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AdRemovalManager.updateChineseLocale(newConfig)
    }


    private fun initComponents() {
        if (FeatureGate.isXiaomi()) {
            ActivityTracker(this)
        }
        AppInstallHelper.init(this)
        UrlConfig.load(this)
        DebugLog.setLogEnabled(PrefUtils.getBooleanPref("pref_debug_mode", false))

        NightModeManager.register(this)
        MemoryTrimManager.registerCallbacks(this)

        AdRemovalManager.initialize(sContext)
        // Native ads (AdMob type 3) fill the slots; AdCache is set up with them.
        AdManager.init(sContext, intArrayOf(3))
        AdManager.initWithExtras(sContext, getString(R.string.admob_app_id),
                resources.getStringArray(R.array.ad_unit_ids).associate { it.substringBefore('=') to it.substringAfter('=') })
        // The stored consent is loaded before an ad asks for it; the tour or the keyboard asks a new user.
        PrivacyDialog.consentState = PrivacyDialog.loadInt(sContext, PrivacyDialog.consentKey, PrivacyDialog.SHOW_DIALOG)
        PushAgent.getInstance(sContext).setPushIntentServiceClass(CustomUmengMessageService::class.java)

        // Everything in this block goes to runAsync instead of running inline in onCreate.
        runAsync {

            AnalyticsHelper.startAnalytics(sContext)

            OkHttpUtils.initClient(AppSingletons.getHttpClient())

            NightModeManager.init(sContext)
            AdRemovalManager.loadRemoveAdsState(sContext)
            ThemeDatabase.open()
            AppInstallHelper.clearStaleNotification(sContext)
            AlarmUtils.scheduleAt(sContext, 9, Intent("com.android.umpush.action_local_data_push_alarm").setPackage(packageName), 18, 0)

            CrashHandler.getInstance().init(sContext);
        }
        initFirebase()
    }




    private fun initFirebase() {
        val instance = FirebaseMessaging.getInstance()
        // Automatic messaging initialization is turned on before the instance id is requested.
        instance.isAutoInitEnabled = true

        val firebaseInstance = FirebaseInstanceId.getInstance()
        // The token arrives through a success listener, and each success overwrites the
        // firebase_token preference.
        firebaseInstance.instanceId.addOnSuccessListener(OnSuccessListener { instanceIdResult ->
            val newToken = instanceIdResult.token
            Log.e("MainApp", "got FirebaseToken")
            PrefUtils.setStringPref("firebase_token", newToken)
        })
    }

    override fun onLowMemory() {
        super.onLowMemory()
        MemoryTrimManager.dispatchLowMemory(this)
        AdRemovalManager.onLowMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        MemoryTrimManager.dispatchTrimMemory(this, level)
        AdRemovalManager.onTrimMemory(level)
    }
}
