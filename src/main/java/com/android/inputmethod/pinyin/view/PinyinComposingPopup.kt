/*
 * Shows the pinyin composing strip as an overlay child of a caller-supplied ViewGroup. The layout
 * is inflated into the popup once. show attaches it on first use and lifts it by its measured
 * height, and a null decoder detaches it. setDecodingInfo passes decoder state to the inner
 * ComposingView, while hideWindow and isHidden act only on that inner view, leaving the popup
 * attached.
 */
package com.android.inputmethod.pinyin.view

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.fenvilin.keyboard.R
import com.android.inputmethod.pinyin.PinyinDecoderConnector

class PinyinComposingPopup(context: Context) : FrameLayout(context) {

    private val rootView: View
    private val composingView: ComposingView
    /**
     * Cached popup height, where -1 means not yet measured; it is read on the first show and
     * reused after that.
     */
    private var popupHeight: Int = -1

    init {
        setClipToPadding(true)
        setBackgroundDrawable(null)
        rootView = LayoutInflater.from(context).inflate(R.layout.popup_pinyin_composing, this)
        composingView = rootView.findViewById<View>(R.id.pinyin_composing_view) as ComposingView
    }

    fun show(decodingInfo: PinyinDecoderConnector?, anchor: View, parent: ViewGroup) {
        if (decodingInfo == null) {
            // dismiss
            parent.removeView(this)
            return
        }
        rootView.measure(0, 0)
        if (popupHeight == -1) {
            rootView.measure(0, 0)
            popupHeight = rootView.measuredHeight
        }
        val location = IntArray(2)
        anchor.getLocationInWindow(location)

        // Attaching only when there is no parent keeps repeated show calls from adding the view
        // twice.
        if (this.parent == null) {
            val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.gravity = Gravity.LEFT or Gravity.TOP
            parent.addView(this, layoutParams)
            // With top-left gravity, a negative shift of the full height puts the popup's bottom
            // edge at the parent's top.
            this.translationY = -popupHeight.toFloat()
        }
    }

    fun setDecodingInfo(decodingInfo: PinyinDecoderConnector?) {
        Log.i("jdoe-", "setDecodingInfo:" + decodingInfo?.candidates?.size)
        composingView.setDecodingInfo(decodingInfo)
    }

    fun hideWindow() {
        composingView.visibility = View.INVISIBLE
        composingView.invalidate()
    }

    fun isHidden(): Boolean {
        return composingView.visibility == View.INVISIBLE
    }

}
