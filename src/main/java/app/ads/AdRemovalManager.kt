/*
 * Decides whether ads may be shown from a purchased remove-ads flag, a Simplified Chinese locale
 * check and a one-minute throttle. loadRemoveAdsState restores the flag from shared preferences;
 * billing purchase updates then replace it, save it and broadcast the change.
 */
package app.ads

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.util.Log
import app.ads2.AdManager
import billing.BillingClientWrapper
import billing.SharedPrefsHelper
import com.android.billingclient.api.Purchase
import com.umeng.analytics.MobclickAgent
import config.AppConfigStore
import java.util.Locale

object AdRemovalManager {

    /**
     * Exposes the object itself as a static Java field so Java code can write
     * AdRemovalManager.instance.
     */
    @JvmField
    val instance = this

    private var removeAdsPurchased = false
    private var lastCheckTime = 0L

    /**
     * 中文环境下无论付费与否，都不观看广告
     */
    private var isChineseLocale = false

    fun setLastCheckTime(lastCheckTime: Long) {
        this.lastCheckTime = lastCheckTime
    }


    var source = ""

    fun loadRemoveAdsState(context: Context) {
        //广告移除状态缓存SP加载至内存
        AppConfigStore.init(context)
        // Until billing reports purchases, this cached value is the only source of the flag, which
        // otherwise stays false.
        removeAdsPurchased = SharedPrefsHelper.getBoolean(context, "remove_ads")
    }

    fun initialize(context: Context) {
        val configuration = context.resources.configuration
        updateChineseLocale(configuration)
        startBilling(context)
    }


    fun shouldShowAd(): Boolean {
        if (isAdFree) return false
        // With lastCheckTime set 30 s ago this is false; 60 s or more later it is true.
        return System.currentTimeMillis() - lastCheckTime >= 60 * 1000;
    }

    val isAdFree: Boolean
        get() = if (isChineseLocale) true else removeAdsPurchased

    fun updateChineseLocale(newConfig: Configuration) {
        val currentLocale = newConfig.locale
        // Both country CN and language zh must match, so zh_TW gives false.
        isChineseLocale =
            TextUtils.equals(Locale.SIMPLIFIED_CHINESE.country, currentLocale.country) &&
                    TextUtils.equals(Locale.SIMPLIFIED_CHINESE.language, currentLocale.language)
    }

    private fun startBilling(ctx: Context) {
        BillingClientWrapper(ctx, object : BillingClientWrapper.BillingListener {
            override fun onBillingSetupFinished() {

                Log.d("", "onBillingClientSetupFinished")
            }

            override fun onPurchasesUpdated(purchases: List<Purchase>) {
                Log.d("", "onPurchasesUpdated=" + purchases.size)
                var removeAds = false
                purchases.forEach {
                    if (TextUtils.equals(it.sku, "remove_ads")) {
                        removeAds = true
                        if (!removeAdsPurchased) {
                            MobclickAgent.onEvent(ctx, "remove_ads_success", source)
                        }
                        return@forEach
                    }
                }
                // The latest list replaces the flag, so an update lacking the remove_ads sku
                // clears it; return@forEach ends only this element's lambda, not the loop.
                removeAdsPurchased = removeAds
                // The broadcast goes out on every update, changed or not, before the value is
                // saved.
                val intent = Intent("ACTION_REMOVE_ADS")
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent)
                SharedPrefsHelper.setBoolean(
                    ctx,
                    "remove_ads",
                    removeAdsPurchased
                )
            }
        })

    }


    fun onLowMemory() {
        AdManager.onLowMemory();
    }

    fun onTrimMemory(level: Int) {
        AdManager.onTrimMemory(level);
    }
}
