/*
 * Holds the settings of a keyboard theme being edited, copies each change into a CustomTheme
 * record and broadcasts that record so the keyboard can redraw. createCustomTheme must run first:
 * it saves the current theme preferences, inserts a new theme row and points the preferences at
 * that row. restoreBeforeTheme later writes the saved preferences back and deletes the row and its
 * image files. For screenshots, requestScreenshot sends a broadcast and keeps a callback, and the
 * inner receiver handles the reply: it stores the screenshot path, rewrites the row and calls the
 * callback once.
 */
package com.pelvitix.setting.diy.edit.model

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Parcelable
import android.text.TextUtils
import com.android.inputmethod.latin.ChannelUtils
import com.android.inputmethod.latin.settings.LatinSettings
import com.app.application.MainApp
import com.pelvitix.setting.FileUtils
import com.pelvitix.setting.db.CustomTheme
import com.pelvitix.setting.db.ThemeDatabase
import app.resources.PrefUtils
import daltalin.DaltaLinPlayer

/**
 * 自定义主题数据
 */
class CustomThemeViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * 应用上下文
     */
    private val mContext = application as MainApp
    /**
     * 自定义主题的Tag
     */
    private var mCustomThemeTag: String? = null
    /**
     * 创建自定义主题之前缓存数据
     */
    private lateinit var mCacheBeforeTheme: CacheBeforeTheme
    /**
     * 自定义主题
     */
    private var mCustomTheme: CustomTheme? = null
    /**
     * 键盘中心区域颜色   默认白色
     */
    private var bgColor = 0xffffff
    /**
     * 键盘透明度 默认50%透明度
     */
    private var opacity = 128
    /**
     * 按键颜色 默认白色
     */
    private var keyColor = Color.WHITE
    /**
     * 字体颜色 默认0
     */
    private var fontColor = 0
    /**
     * 边缘拼写颜色 默认白色
     */
    private var swipeColor = Color.WHITE
    /**
     * 字体透明度 默认不透明
     */
    private var fontAlpha = 255
    /**
     * 键盘键圆弧半径 默认10
     */
    private var cornerRadius = 10
    /**
     * 功能键的颜色 默认白色
     */
    private var buttonColor = Color.WHITE
    /**
     * 键盘文字颜色 默认白色
     */
    private var textColor = Color.WHITE
    /**
     * 主题是否可用
     */
    private var themeEnabled = false
    /**
     * 背景图片路径
     */
    var bgPath: String? = null
    /**
     * 边缘拼写图片路径
     */
    var swipePath: String? = null
    /**
     * ButtonImage
     */
    private var buttonImage: String? = null
    /**
     * SwipeImage
     */
    private var swipeImage: String? = null
    /**
     * 字体文件路径
     */
    private var fontFace: String? = PrefUtils.getStringPref("KEY_TYPE_FACE", "")
    /**
     * 按键声音
     */
    private var soundKey: String? = ""
    /**
     * Constructing the receiver registers it with the application context straight away, and
     * onCleared unregisters it, so it is registered for as long as this view model lives.
     */
    private val screenshotReceiver: ScreenshotReceiver = ScreenshotReceiver(application)
    /**
     * Holds the callback for one pending screenshot request; the receiver calls it once and then
     * clears it, and replies that arrive while it is null are ignored.
     */
    private var screenshotCallback: ((CustomTheme) -> Unit)? = null
    /**
     * 键盘截图地址
     */
    private var screenshotPath: String? = null

    /**
     * 键盘透明度
     */
    fun setOpacity(value: Int) {
        opacity = value
        mCustomTheme?.keyColor = opacity
        broadcastAction("ACTION_CUSTOM_THEME_KEY_OPACITY")
    }

    /**
     * 字体颜色
     */
    fun setFontColor(value: Int) {
        fontColor = value
        mCustomTheme?.keyPressedColor = fontColor
        broadcastAction("ACTION_CUSTOM_THEME_FONT_COLOR")
    }

    /**
     * 边缘拼写颜色
     */
    fun setSwipeColor(value: Int) {
        swipeColor = value
        mCustomTheme?.textColor = swipeColor
        broadcastAction("ACTION_CUSTOM_THEME_SWIPE_COLOR")
    }

    /**
     * ButtonImage
     */
    fun getButtonImage(): String? {
        return buttonImage
    }

    /**
     * ButtonImage
     */
    fun setButtonImage(value: String?) {
        // The field is set even when no theme exists yet, so createCustomTheme and the screenshot
        // receiver both pick up the latest image.
        buttonImage = value
        mCustomTheme?.let {
            it.setButtonResUrl(buttonImage)
        }
        broadcastAction("ACTION_CUSTOM_THEME_BUTTON")
    }

    /**
     * SwipeImage
     */
    fun getSwipeImage(): String? {
        return swipeImage
    }

    /**
     * SwipeImage
     */
    fun setSwipeImage(value: String?) {
        // As with the button image, the field is kept even without a theme; the receiver copies it
        // into the record again when a screenshot arrives.
        swipeImage = value
        mCustomTheme?.let {
            it.setSwipeResUrl(swipeImage)
        }
        broadcastAction("ACTION_CUSTOM_THEME_SWIPE_COLOR")
    }

    /**
     * 字体文件路径
     */
    fun setFontFace(value: String?) {
        fontFace = value
        // Unlike the other setters, this writes the preference immediately and leaves the
        // CustomTheme record untouched; createCustomTheme later reads fontFace into the new theme.
        PrefUtils.setStringPref("KEY_TYPE_FACE", fontFace)
        broadcastAction("ACTION_CUSTOM_THEME_FONT")
    }

    /**
     * 按键声音
     */
    fun getSoundKey(): String? {
        return soundKey
    }

    /**
     * 按键声音
     */
    fun setSoundKey(value: String?) {
        // apply returns the string itself, so soundKey receives the value; a null value sets the
        // field to null and skips the preference write.
        soundKey = value?.apply {
            PrefUtils.setStringPref("KEY_SOUND", this)
        }
        val mPlayer = DaltaLinPlayer
        val mSetting = LatinSettings.getInstance()
        // The player is loaded with the key sound read back from LatinSettings, not with value
        // directly; when LatinSettings has no instance, null is passed.
        mPlayer.load(mSetting?.getSoundKey())
    }

    /**
     * 自定义主题创建自定义主题数据
     */
    fun createCustomTheme() {
        //保存之前的主题
        val selectId = PrefUtils.getLongPref("KEY_CUSTOM_THEME_SELECT_ID", 0)
        val themeSettingName = PrefUtils.getStringPref("KEY_THEME", "")
        val bgSettingName = PrefUtils.getStringPref("KEY_KB_BG", "")
        val fontSettingName = PrefUtils.getStringPref("KEY_TYPE_FACE", "")
        val keySoundSetting = PrefUtils.getStringPref("KEY_SOUND", "")
        // Snapshot of the five preferences this method overwrites, used later by
        // restoreBeforeTheme; each call to this method replaces the previous snapshot.
        mCacheBeforeTheme = CacheBeforeTheme(selectId, themeSettingName, bgSettingName, fontSettingName, keySoundSetting)
        //创建自定义主题数据
        mCustomThemeTag = "${mContext.packageName}:custom_theme_${System.currentTimeMillis()}"
        // The id argument is null, and the id read after insertTheme is what gets stored as the
        // selected theme; field values set before this call seed the record.
        this.mCustomTheme = CustomTheme(null, bgColor, opacity, fontColor, keyColor, swipeColor,
            fontAlpha, cornerRadius, buttonColor, textColor, themeEnabled, bgPath, swipePath, null,
            mCustomThemeTag, fontFace, buttonImage, swipeImage, 0, soundKey, null, null, true, true)
        //存入数据库
        ThemeDatabase.getInstance().insertTheme(mCustomTheme)
        //设置当前自定义主题
        PrefUtils.setLongPref("KEY_CUSTOM_THEME_SELECT_ID", mCustomTheme!!.id)
        //设置本APP主题
        PrefUtils.setStringPref("KEY_THEME", mContext.packageName + ":customtheme_")
        PrefUtils.setStringPref("KEY_TYPE_FACE", fontFace)
        // KEY_THEME gets a fixed custom-theme name, while KEY_KB_BG gets the per-theme tag: the
        // package name followed by custom_theme_ and the creation time in milliseconds.
        PrefUtils.setStringPref("KEY_KB_BG", mCustomThemeTag)
    }

    /**
     * 恢复到修改之前的主题
     */
    fun restoreBeforeTheme() {
        // This reads the lateinit snapshot, so it must follow createCustomTheme; otherwise Kotlin
        // throws UninitializedPropertyAccessException.
        var beforeThemeSettingName = this.mCacheBeforeTheme.mBeforeThemeSettingName
        // The theme name falls back to the package name only when both the saved background and
        // the saved theme name are empty; the fallback is also written back into the snapshot.
        if (TextUtils.isEmpty(this.mCacheBeforeTheme.mBeforeBgSettingName)) {
            if (TextUtils.isEmpty(beforeThemeSettingName)) {
                beforeThemeSettingName = mContext.packageName
                this.mCacheBeforeTheme.mBeforeThemeSettingName = beforeThemeSettingName
            }
        }
        PrefUtils.setLongPref("KEY_CUSTOM_THEME_SELECT_ID", mCacheBeforeTheme.mBeforeThemeId)
        PrefUtils.setStringPref("KEY_KB_BG", mCacheBeforeTheme.mBeforeBgSettingName)
        PrefUtils.setStringPref("KEY_THEME", beforeThemeSettingName)
        PrefUtils.setStringPref("KEY_TYPE_FACE", mCacheBeforeTheme.mBeforeFontSettingName)
        PrefUtils.setStringPref("KEY_SOUND", mCacheBeforeTheme.mBeforeKeySound)
        // The keyboard channel is notified only after every preference is restored, so it reads
        // the restored values.
        ChannelUtils.getInstance().onSettingsChanged(LatinSettings.getInstance()?.getCurrent())
        // Deletes the row inserted by createCustomTheme or re-inserted by the receiver, then the
        // image files at the paths the editor set.
        mCustomTheme?.let {
            ThemeDatabase.getInstance().deleteTheme(it.id)
        }
        FileUtils.deleteFile(bgPath)
        FileUtils.deleteFile(swipePath)
    }


    /**
     * The callback is stored before the request is sent so that the reply can find it; a second
     * call before the reply replaces the earlier callback.
     */
    fun requestScreenshot(callback: ((CustomTheme) -> Unit)?) {
        screenshotCallback = callback
        val intent = Intent()
        intent.action = "com.setting.custom_theme_action"
        mContext.sendBroadcast(intent)
    }

    override fun onCleared() {
        super.onCleared()
        mContext.unregisterReceiver(screenshotReceiver)
    }

    private fun broadcastAction(action: String) {
        val intent = Intent()
        intent.action = action
        // The cast needs a created theme: while mCustomTheme is still null, as before
        // createCustomTheme, the cast throws.
        intent.putExtra("KEY_CUSTOM_THEME", mCustomTheme as Parcelable)
        mContext.sendBroadcast(intent)
    }

    /**
     * Inserts the current theme, makes it the selected one and sets KEY_KB_BG back to this theme's
     * tag; it does nothing when no theme exists.
     */
    private fun saveToDatabase() {
        mCustomTheme?.let {
            ThemeDatabase.getInstance().insertTheme(it)
            PrefUtils.setLongPref("KEY_CUSTOM_THEME_SELECT_ID", it.id)
            PrefUtils.setStringPref("KEY_KB_BG", mCustomThemeTag)
        }
    }

    private inner class ScreenshotReceiver(context: Context) : BroadcastReceiver() {
        init {
            val filter = IntentFilter()
            filter.addAction("com.lantavel_screenshot_action")
            context.registerReceiver(this, filter)
        }

        override fun onReceive(context: Context, intent: Intent) {
            // The reply is acted on only while a request is pending; if no theme exists, the path
            // is recorded but the callback stays pending.
            screenshotCallback?.let {
                screenshotPath = intent.getStringExtra("path")
                mCustomTheme?.let {
                    // The row is deleted and then inserted again through saveToDatabase, so the
                    // new background name, images and sound are all stored.
                    ThemeDatabase.getInstance().deleteTheme(it.id)
                    it.keyboardBgName = screenshotPath
                    it.setButtonResUrl(getButtonImage())
                    it.setSwipeResUrl(getSwipeImage())
                    it.keySound = getSoundKey()
                    saveToDatabase()
                    screenshotCallback?.invoke(it)
                    // Clearing the callback makes each request complete once, so later screenshot
                    // broadcasts are ignored until the next request.
                    screenshotCallback = null
                }
            }
        }
    }

    /**
     * mBeforeThemeSettingName is a var because restoreBeforeTheme may replace it with the
     * package-name fallback.
     */
    private data class CacheBeforeTheme(val mBeforeThemeId: Long,
                                        var mBeforeThemeSettingName: String,
                                        val mBeforeBgSettingName: String,
                                        val mBeforeFontSettingName: String,
                                        val mBeforeKeySound: String)


    companion object

}
