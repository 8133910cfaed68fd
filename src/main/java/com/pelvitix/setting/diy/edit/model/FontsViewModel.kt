/*
 * Provides a font list as LiveData, loading it only on the first getFonts call; the reader calls
 * back onFontsLoaded, which posts the list.
 */
package com.pelvitix.setting.diy.edit.model

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.app.application.MainApp
import com.pelvitix.setting.fragments.font.FontItem
import com.pelvitix.setting.fragments.font.FontListLoader as FontsReader

class FontsViewModel : ViewModel(), FontsReader.FontsLoadedListener {
    private var fontsLiveData: MutableLiveData<List<FontItem>>? = null
    private var fontsLoaded = false
    private val fontsReader by lazy {
        // The flag is set inside the initializer, so onCleared recycles a reader only if one was
        // created and never creates a reader just to recycle it.
        fontsLoaded = true
        FontsReader(MainApp.getContext(), this)
    }

    fun getFonts(): MutableLiveData<List<FontItem>> {
        if (fontsLiveData == null) {
            fontsLiveData = MutableLiveData()
            loadFonts()
        }
        return fontsLiveData!!
    }

    private fun loadFonts() {
        // 创建读取器即开始加载字体
        fontsReader
    }

    override fun onFontsLoaded(list: List<FontItem>?) {
        // postValue works from any thread, so the reader may call back off the main thread.
        fontsLiveData?.postValue(list)
    }

    override fun onCleared() {
        super.onCleared()
        if (fontsLoaded) {
            fontsReader.recycle()
        }
    }
}
