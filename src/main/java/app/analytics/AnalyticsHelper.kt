/*
 * Wraps the MobclickAgent statistics SDK: disableDebugAnalytics turns off device checking and
 * debug mode, and startAnalytics logs an application_start event and then starts the SDK with the
 * app key string resource and the current locale.
 */
package app.analytics

import android.content.Context
import com.fenvilin.keyboard.R
import com.umeng.analytics.MobclickAgent
import analytics.EventTracker

/**
 * 统计工具类
 */
object AnalyticsHelper {

    /**
     * 关闭调试模式
     * @param context: 应用上下文
     */
    fun disableDebugAnalytics(context: Context) {
        MobclickAgent.setCheckDevice(false) //关闭检测设备
        MobclickAgent.setDebugMode(false)//关闭调试模式
    }

    /**
     * 启动统计功能
     * @param context: application 上下文
     */
    fun startAnalytics(context: Context) {
        EventTracker.onEvent(context, "application_start")

        // 使用当前语言环境启动统计，没有语言环境时不启动
        val configuration = context.resources.configuration
        val locale = configuration.locale
        val channelId = context.getString(R.string.UMENG_APPKEY)
        // Without a locale the SDK is never started, even though the start event above has already
        // been sent.
        if (null != locale) {
            val umAnalyticsConfig = MobclickAgent.UMAnalyticsConfig(context, channelId, locale.toString())
            MobclickAgent.startWithConfigure(umAnalyticsConfig)
        }
    }
}
