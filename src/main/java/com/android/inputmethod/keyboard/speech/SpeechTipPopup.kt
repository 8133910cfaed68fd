/*
 * Shows a popup of the speech tip layout, sized to its content, just below an anchor view. A
 * transparent background and outside touches close it.
 */
package com.android.inputmethod.keyboard.speech

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import app.resources.PrefUtils
import com.fenvilin.keyboard.R

class SpeechTipPopup(private val context: Context) : PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {

    init {
        this.contentView = LayoutInflater
                .from(this.context)
                .inflate(R.layout.popup_speech_tip, null, false)
        setupPopup()
    }

    private fun setupPopup() {
        this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.isOutsideTouchable = true
    }

    fun showAtAnchor(anchor: View) {
        // Measuring with 0, 0 (UNSPECIFIED) gives the content's natural width before it is shown.
        contentView.measure(0, 0)
        // This puts the popup's right edge 24 dp past the anchor's left edge: with a 200 px width
        // and 24 dp = 72 px, offsetX is -128.
        val offsetX = - contentView.measuredWidth + PrefUtils.dpToPx(context, 24)
        val offsetY = - context.resources.getDimensionPixelSize(R.dimen.quicksetting_horizontal_padding)
        try {
            showAsDropDown(anchor,
                    offsetX,
                    offsetY)
        } catch (ignored: WindowManager.BadTokenException) { }
    }
}
