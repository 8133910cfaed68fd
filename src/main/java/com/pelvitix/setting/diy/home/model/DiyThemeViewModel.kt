/*
 * Exposes the DIY theme repository to screens: a lazily created LiveData holds the theme list, and
 * every other method forwards its arguments and callbacks unchanged to the matching repository
 * call. The list is fetched on the first observeThemes() call, or whenever loadThemes() is called.
 * downloadTheme and loadThemesFrom do nothing when the context is null.
 */
package com.pelvitix.setting.diy.home.model

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import app.theme2.ThemeBean
import app.theme2.ThemePreview
import com.pelvitix.setting.db.CustomTheme
import com.pelvitix.setting.diy.home.model.ThemeRepository as DiyThemeModel

class DiyThemeViewModel : ViewModel() {
    /**
     * Public so callers can reach repository calls that this class does not wrap; it is created on
     * first access and kept for the ViewModel's lifetime.
     */
    val mDiyThemeModel by lazy {
        DiyThemeModel()
    }

    private val mDiyThemeLiveData by lazy {
        MutableLiveData<List<ThemeBean>>()
    }

    /**
     * Loads only while no value is stored. postValue sets the value later on the main thread, so a
     * second call made before that delivery starts another load.
     */
    fun observeThemes(): LiveData<List<ThemeBean>>? {
        if (mDiyThemeLiveData.value == null) {
            loadThemes()
        }
        return mDiyThemeLiveData
    }

    /**
     * postValue lets the repository's callback run on any thread; callers must observe the
     * LiveData rather than read its value right after this call.
     */
    fun loadThemes() {
        mDiyThemeModel.loadThemes{ themes ->
            mDiyThemeLiveData.postValue(themes)
        }
    }

    fun updateLike(theme: ThemeBean, like: Boolean, failCallback:() -> Unit, successCallback:(theme:ThemeBean) -> Unit) {
        mDiyThemeModel.toggleLike(
            theme,
            like,
            failCallback,
            successCallback,
        )
    }

    fun reportTheme(
        themeId: Int,
        reasonFlags: Int,
        failCallback:() -> Unit,
        successCallback:() -> Unit
    ) {
        mDiyThemeModel.reportTheme(
            themeId,
            reasonFlags,
            failCallback,
            successCallback,
        )
    }

    fun deleteTheme(
        themeId: Int,
        failCallback:() -> Unit,
        successCallback:() -> Unit
    ) {
        mDiyThemeModel.deleteUploadedTheme(
            themeId,
            failCallback,
            successCallback,
        )
    }

    fun upload(
        customTheme: CustomTheme,
        processCallback:(progress:Int) -> Unit,
        failCallback:() -> Unit,
        successCallback:(position:Int) -> Unit,
    ) {
        mDiyThemeModel.uploadTheme(
            customTheme,
            processCallback,
            failCallback,
            successCallback
        )
    }

    fun cancelUpload() {
        mDiyThemeModel.cancelUpload()
    }

    /**
     * The value in data is never inspected here; it is handed back unchanged to successCallback
     * along with the preview node.
     */
    fun <T> downloadTheme(
        context: Context?,
        downloadNode: ThemePreview,
        data: T,
        processCallback:(ThemePreview, progress:Int) -> Unit,
        failCallback:(ThemePreview) -> Unit,
        successCallback:(ThemePreview, T) -> Unit,
    ) {
        // Returning here means none of the three callbacks is ever invoked, so callers waiting on
        // them get no answer.
        context ?: return
        mDiyThemeModel.downloadThemeResources(
            context,
            downloadNode,
            data,
            processCallback,
            failCallback,
            successCallback,
        )
    }

    fun loadThemesFrom(
        context: Context?,
        source: DiyThemeModel.ThemeSource,
        failCallback:() -> Unit,
        successCallback:(themes:List<ThemeBean>) -> Unit
    ) {
        // As in downloadTheme, a null context ends the call silently with no callback.
        context ?: return
        mDiyThemeModel.recoverTheme(
            context,
            source,
            failCallback,
            successCallback
        )
    }
}
