/*
 * Manages stored DIY keyboard themes: maps resource URLs to files in per-type folders under
 * internal storage, copies one bundled button resource on demand, saves theme rows through
 * ThemeDatabase and applies a theme by writing keyboard preferences. The get...Uri lookups find a
 * file only once it exists, for example after a matching get...FileUri call has created it.
 * saveDiyTheme writes a theme key containing "custom_theme_", and hasCustomThemeSelected looks for
 * that marker after applyCustomTheme has stored the key in KEY_KB_BG.
 */
package app.share

import android.content.Context
import android.net.Uri
import app.theme2.ThemeBean
import app.resources.PrefUtils
import com.android.inputmethod.latin.ChannelUtils
import com.android.inputmethod.latin.settings.LatinSettings
import com.fenvilin.keyboard.R
import com.pelvitix.setting.db.CustomTheme
import com.pelvitix.setting.db.ThemeDatabase
import app.share.FileUtils.findExistingFileUri
import app.share.FileUtils.getInternalFileUri
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object CustomThemeManager {

/**
 * 确保内置的按钮资源一定存在，如果目标按钮资源为内置资源，
 * 且该资源未被写入文件，则将其写入文件并返回文件地址
 *
 * 如果该资源已存在，则返回资源地址
 */
@JvmStatic fun ensureButtonResource(context: Context, buttonResUrl : String?): Uri? {
    val buttonResFile = findExistingFileUri(context, "custom_theme_button_res", toResourceFileName(buttonResUrl))

    // Only this one bundled URL can be restored from the raw resource; any other missing button
    // resource yields null.
    if (buttonResFile == null && buttonResUrl == "http://proxy.themes.example/res/plus_res/custom_theme/button/normal_white_rounded_btn_res.zip") {
        // This deletes any older file with that name and creates an empty one before the copy
        // starts.
        val internalFile = getInternalFileUri(context, "custom_theme_button_res", toResourceFileName(buttonResUrl))
        val b = ByteArray(1024)
        val `is` = context.resources.openRawResource(R.raw.normal_white_rounded_btn_res)
        val outStream = FileOutputStream(internalFile.path)

        try {

            // Copies in 1024-byte chunks until read returns -1; the return below still passes
            // through finally, which flushes and closes both streams.
            while (true) {
                val length = `is`.read(b)
                if (length == -1) {
                    break
                }

                outStream.write(b, 0, length)
            }

            return internalFile

        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            outStream.flush()
            `is`.close()
            outStream.close()
        }

        // After a copy error the partly written file is removed so a later lookup does not find
        // it.
        File(internalFile.path).delete()
        return null
    }

    return buttonResFile
}

/**
 * 获取资源文件完整名
 */
private fun toResourceFileName(resUrl : String?): String {
    // Only the last path segment is kept, so "a/b/btn.zip" maps to "btn.zip" and a value with no
    // "/" is used whole; two URLs that end in the same segment share one file. A null or blank URL
    // becomes the current time in milliseconds, which is unlikely to match any earlier file.
    return if (resUrl == null || resUrl.isBlank()) {
        System.currentTimeMillis().toString()
    } else {
        resUrl.substringAfterLast("/")
    }
}

/**
 * 获取滑动按钮资源的存储地址
 */
@JvmStatic fun getSwipeResUri(context : Context, resUrl: String?) : Uri? {
    // Returns null when the file has not been stored yet; unlike the get...FileUri methods, this
    // never creates anything.
    return findExistingFileUri(context, "custom_theme_swipe_res", toResourceFileName(resUrl))
}

/**
 * 获取背景图片资源的存储地址
 */
@JvmStatic fun getBackgroundResUri(context : Context, resUrl : String?) : Uri? {
    return findExistingFileUri(context, "custom_theme_background_res", toResourceFileName(resUrl))
}

/**
 * 获取背景图片的存储地址
 */
@JvmStatic fun getBackgroundUri(context : Context, backgroundUrl: String?) : Uri? {
    return findExistingFileUri(context, "custom_theme_background", toResourceFileName(backgroundUrl))
}

/**
 * 获取预览资源的存储地址
 */
@JvmStatic fun getPreviewUri(context : Context, previewUrl: String?) : Uri? {
    return findExistingFileUri(context, "custom_theme_preview", toResourceFileName(previewUrl))
}

/**
 * 生成按钮资源的存储地址，传进去的是空地址则以当前时间作为文件名
 */
@JvmStatic fun getButtonResFileUri(context: Context, resUrl : String) : Uri {
    return getInternalFileUri(context, "custom_theme_button_res", toResourceFileName(resUrl))
}

/**
 * 获取滑动按钮资源的存储地址
 */
@JvmStatic fun getSwipeResFileUri(context : Context, resUrl: String) : Uri {
    // Any existing file with this name is deleted and replaced by an empty one, so call this only
    // right before writing fresh contents.
    return getInternalFileUri(context, "custom_theme_swipe_res", toResourceFileName(resUrl))
}

/**
 * 获取背景图片资源的存储地址
 */
@JvmStatic fun getBackgroundResFileUri(context : Context, resUrl : String) : Uri {
    return getInternalFileUri(context, "custom_theme_background_res", toResourceFileName(resUrl))
}

/**
 * 获取背景图片的存储地址
 */
@JvmStatic fun getBackgroundFileUri(context : Context, backgroundUrl: String) : Uri {
    return getInternalFileUri(context, "custom_theme_background", toResourceFileName(backgroundUrl))
}

/**
 * 获取预览资源的存储地址
 */
@JvmStatic fun getPreviewFileUri(context : Context, previewUrl: String) : Uri {
    return getInternalFileUri(context, "custom_theme_preview", toResourceFileName(previewUrl))
}

/**
 * 获取DIY对象
 */
@JvmStatic fun getCurrentCustomTheme(context: Context?): CustomTheme? {
    if (context == null) {
        return null
    }

    // The theme is found by the key last stored in KEY_KB_BG; context is only null-checked.
    val currentKbBg = PrefUtils.getStringPref("KEY_KB_BG", "")
    return ThemeDatabase.getInstance().findByThemeKey(currentKbBg)
}

/**
 * 判断目前有没有DIY主题被被选中
 */
@JvmStatic fun hasCustomThemeSelected(context: Context?): Boolean {
    if (context == null) {
        return false
    }

    val currentDiyThemeSelectId = PrefUtils.getLongPref("KEY_CUSTOM_THEME_SELECT_ID", 0)
    val currentKbBg = PrefUtils.getStringPref("KEY_KB_BG", "")
    // Both conditions must hold: KEY_KB_BG carries the custom theme marker, and the selected id
    // (default 0) matches at least one database row.
    return currentKbBg.contains("custom_theme_") && ThemeDatabase.getInstance().queryThemesById(currentDiyThemeSelectId).size > 0
}

/**
 * 判断目标DIY主题有没有被保存过
 */
@JvmStatic fun isCustomThemeSaved(context: Context?, diyThemeId: Int): Boolean {
    if (context == null) {
        return false
    }

    return ThemeDatabase.getInstance().isDiyThemeSaved(diyThemeId)
}

/**
 * 把当前配置的DIY主题的参数保存到数据库中
 */
@JvmStatic fun saveDiyTheme(context: Context?, diyThemeItem: ThemeBean, mine : Boolean, download : Boolean) {
    if (context == null) {
        return
    }

    val customTheme = CustomTheme()

    customTheme.setButtonOpacity(diyThemeItem.buttonOpacity)
    // The key style is fixed rather than taken from the item: alpha 255, radius 10, and -1 for key
    // color, shape and border color.
    customTheme.setKeyAlpha(255)
    customTheme.setKeyRadius(10)
    customTheme.setKeyColor(-1)
    customTheme.shape = -1
    customTheme.setKeyBorderColor(-1)
    customTheme.setFontColor(diyThemeItem.fontColor)
    customTheme.setSwipeColor(diyThemeItem.swipeColor)

    customTheme.setBuiltIn(false)

    // Paths are set only for files already on disk; a preview or background that is not stored yet
    // leaves its path null.
    val previewFile = getPreviewUri(context, diyThemeItem.previewUrl)
    customTheme.setPreviewPath(previewFile?.path)

    val backgroundFile = getBackgroundUri(context, diyThemeItem.backgroundUrl)
    customTheme.setBackgroundPath(backgroundFile?.path)

    customTheme.setOriginalBackgroundPath(customTheme.getBackgroundPath())
    // The key is the package name, then "custom_theme_", then the current time in milliseconds.
    customTheme.setThemeKey(context.packageName + ":" + "custom_theme_" + System.currentTimeMillis())

    customTheme.setFontSettingName(diyThemeItem.fontSettingName)
    customTheme.setButtonResUrl(diyThemeItem.buttonResUrl)

    customTheme.setSwipeResUrl(diyThemeItem.swipeResUrl)
    customTheme.setDiyThemeId(diyThemeItem.id)

    customTheme.setKeySound(diyThemeItem.keySound)

    // made by this user (MINE column) / resources downloaded (DOWNLOAD column)
    customTheme.setShowPreview(mine)
    customTheme.setEnabled(download)

    customTheme.setBackgroundUrl(diyThemeItem.backgroundUrl)
    customTheme.setPreviewUrl(diyThemeItem.previewUrl)
    // Each call inserts a newly built object; nothing here checks for an existing row with the
    // same diy theme id.
    ThemeDatabase.getInstance().insertTheme(customTheme)
}

/**
 * 保存一个自定义样式DIY主题
 */
@JvmStatic fun saveCustomTheme(context: Context, customTheme: CustomTheme) {
    ThemeDatabase.getInstance().updateTheme(customTheme.id, customTheme)
}

/**
 * 将一个自定义样式DIY主题应用到键盘上
 */
@JvmStatic fun applyCustomTheme(context: Context?, customTheme: CustomTheme?) {
    if (context == null) {
        return
    }

    customTheme?.let {
        // KEY_THEME gets a fixed value, while KEY_KB_BG gets this theme's key, which
        // getCurrentCustomTheme later uses for its lookup.
        PrefUtils.setLongPref("KEY_CUSTOM_THEME_SELECT_ID", it.id)
        PrefUtils.setStringPref("KEY_THEME", context.packageName + ":customtheme_")
        PrefUtils.setStringPref("KEY_TYPE_FACE", it.fontSettingName)
        PrefUtils.setStringPref("KEY_KB_BG", it.getThemeKey())

        // A null key sound turns sound off, "default" turns it on with an empty KEY_SOUND, and any
        // other value is stored as the sound name.
        when (it.keySound) {
            null -> {
                PrefUtils.setBooleanPref("sound_on", false)
            }
            "default" -> {
                PrefUtils.setBooleanPref("sound_on", true)
                PrefUtils.setStringPref("KEY_SOUND", "")
            }
            else -> {
                PrefUtils.setBooleanPref("sound_on", true)
                PrefUtils.setStringPref("KEY_SOUND", it.keySound)
            }
        }

        // Called last, after every preference above has been written; if
        // LatinSettings.getInstance() is null, null is passed on.
        ChannelUtils.getInstance().onSettingsChanged(LatinSettings.getInstance()?.getCurrent())
    }
}

/**
 * 将一个快捷直接应用DIY主题应用到键盘上
 */
@JvmStatic fun applyDiyTheme(context: Context?, diyThemeItem: ThemeBean) {
    if (context == null) {
        return
    }

    // If the lookup gives null because no saved row has this diy theme id, applyCustomTheme
    // changes nothing.
    applyCustomTheme(context, ThemeDatabase.getInstance().findByDiyThemeId(diyThemeItem.id))
}
}
