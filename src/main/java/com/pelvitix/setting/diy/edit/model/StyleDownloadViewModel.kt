/*
 * Downloads a list of styles of one StyleType in the background and exposes it as LiveData of
 * ThemeItem. The request is posted as a string; the reply is parsed into a StyleBean, and each
 * entry becomes a ThemeItem that shares the bean's urlBase. Both network failure and parse errors
 * show the connection_fail toast.
 */
package com.pelvitix.setting.diy.edit.model

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import com.fenvilin.keyboard.R
import com.app.application.MainApp
import com.ixlefen.network.UrlConfig
import com.ixlefen.network.beans.StyleBean
import app.share.ColorUtils2
import app.share.ToastHelper
import com.ixlefen.network.JsonMapper
import org.jetbrains.anko.doAsync

class StyleDownloadViewModel : ViewModel() {
    private val mStyleLiveData: MutableLiveData<List<ThemeItem>> by lazy { MutableLiveData<List<ThemeItem>>() }
    private val mStyleDownloadModel: StyleDownloadModel by lazy { StyleDownloadModel() }

    fun getStyles(context: Context?, styleType: StyleType): LiveData<List<ThemeItem>> {
        // A fetch starts only when a context is given and no list has been posted yet, so repeated
        // calls reuse the cached list; fetchStyles can be called directly to reload.
        if (context != null && mStyleLiveData.value == null) {
            fetchStyles(context, styleType)
        }
        return mStyleLiveData
    }

    fun fetchStyles(context: Context, styleType: StyleType) {
        mStyleDownloadModel.doAsync {
            val requestBody = StyleDownloadRequest(MainApp.getContext().packageName, styleType.tag, 6)
            ColorUtils2.postForString(
                UrlConfig.getCustomThemeStyleListUpdateUrl(),
                requestBody.toString(),
                {
                    ToastHelper.showToastResId(context, R.string.connection_fail)
                },
                {
                    try {
                        val styleBean = JsonMapper.getInstance().fromJson(it, StyleBean::class.java)
                        if (styleBean != null) {
                            // A null bean leaves the LiveData unchanged; postValue is used because
                            // this callback runs off the main thread.
                            mStyleLiveData.postValue(styleBean.list.map { style ->
                                ThemeItem(
                                    style.name,
                                    styleBean.urlBase,
                                    style.imgUrl,
                                    style.resUrl,
                                    style.color
                                )
                            })
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastHelper.showToastResId(context, R.string.connection_fail)
                    }
                }
            )
        }
    }
}
