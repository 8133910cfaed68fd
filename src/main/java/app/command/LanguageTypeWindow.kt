/*
 * Floating bar that shows the current source and target languages, swaps them, and opens the
 * language list for either side. Tapping a label calls TranslateBallManager.showPanel with a list
 * key and hides the bar. hide() only sets GONE, so the view stays attached and refresh() makes it
 * visible again, reloading both labels from the first entries of TranslateManager's lists.
 * removeFromWindow() is what detaches it.
 */
package app.command

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.fenvilin.keyboard.R
import com.app.application.MainApp
import com.pelvitix.setting.translateball.manager.TranslateBallManager
import com.pelvitix.setting.translateball.manager.TranslateManager
import app.share.ToastHelper

/**
 * 语言选择悬浮窗
 */
class LanguageTypeWindow constructor(context: Context) : LinearLayout(context) {

    private var viewCache: HashMap<Int, View?>? = null
    private val windowHelper = WindowParams()

    var mWindowWidth: Int = -1
    var mWindowHeight: Int = -1

    init {
        LayoutInflater.from(context).inflate(R.layout.float_window_languagetype_selected, this)
        mWindowWidth = findCachedView<CardView>(R.id.language_float_windows).layoutParams.width
        mWindowHeight = findCachedView<CardView>(R.id.language_float_windows).layoutParams.height

        findCachedView<ImageView>(R.id.exchange_iv).setOnClickListener {
            swapLanguages()
        }

        findCachedView<ImageView>(R.id.close_iv).setOnClickListener {
            hide()
        }

        findCachedView<AppCompatTextView>(R.id.scrLanguage_tv).setOnClickListener {
            // The key string is the same value LanguageSelectWindow compares mType against.
            TranslateBallManager.showPanel(MainApp.getContext(), "sp_key_type_src_list")
            hide()
        }

        findCachedView<AppCompatTextView>(R.id.aimsLanguage_tv).setOnClickListener {
            TranslateBallManager.showPanel(MainApp.getContext(), "sp_key_type_aim_list")
            hide()
        }

    }

    /**
     * These setters change only the labels; TranslateManager is left as it is.
     */
    fun setCurrentLanguage(language: String) {
        findCachedView<AppCompatTextView>(R.id.scrLanguage_tv).text = language
    }

    fun setAimLanguage(language: String) {
        findCachedView<AppCompatTextView>(R.id.aimsLanguage_tv).text = language
    }

    fun show() {
        windowHelper.windowManager.addView(this, windowHelper.layoutParams.apply {
            width = this@LanguageTypeWindow.mWindowWidth
            height = this@LanguageTypeWindow.mWindowHeight
        })
    }

    fun hide() {
        visibility = View.GONE
    }

    /**
     * Reads index 0 of both lists, so each must hold at least one entry. Only the source side maps
     * "Detect Language" to its localized label.
     */
    fun refresh() {
        visibility = View.VISIBLE
        if (TranslateManager.srcLanguages[0] == "Detect Language")
            findCachedView<AppCompatTextView>(R.id.scrLanguage_tv).text = resources.getString(R.string.translate_detect_language)
        else
            findCachedView<AppCompatTextView>(R.id.scrLanguage_tv).text = TranslateManager.srcLanguages[0]
        findCachedView<AppCompatTextView>(R.id.aimsLanguage_tv).text = TranslateManager.aimLanguages[0]
    }


    /**
     * Swaps using TranslateManager's stored values, not the labels. With source en and target fr,
     * the labels become fr and en, and the store gets source fr and target en. A toast refuses the
     * swap while the source label shows the localized detect text.
     */
    private fun swapLanguages() {
        val tempSrcLanguage = findCachedView<AppCompatTextView>(R.id.scrLanguage_tv).text.toString()
        if (tempSrcLanguage == resources.getString(R.string.translate_detect_language)) {
            ToastHelper.showToastResId(MainApp.getContext(), R.string.target_lang_need_determind)
            return
        }
        val newSrcLanguage = TranslateManager.srcLanguages[0]
        val newAimLanguage = TranslateManager.aimLanguages[0]
        findCachedView<AppCompatTextView>(R.id.aimsLanguage_tv).text =newSrcLanguage
        findCachedView<AppCompatTextView>(R.id.scrLanguage_tv).text = newAimLanguage


        TranslateManager.setSrcLanguage(newAimLanguage)
        TranslateManager.setAimLanguage(newSrcLanguage)
    }

    fun removeFromWindow() {
        // The parent check lets this run safely when the view was never added or was already
        // removed.
        if (this.parent != null) {
            windowHelper.windowManager.removeView(this)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache?.get(id)
        if (view == null) {
            view = findViewById<T>(id)
            viewCache?.put(id, view)
        }
        return view as T
    }
}
