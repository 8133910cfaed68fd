/*
 * Floating translation panel placed above a given screen position, showing source text and its
 * result. showTranslation adds it to the window manager on first use and only moves it afterwards.
 * updateResult fills in the result for the text on display, and hide leaves it attached but gone.
 * Vertical drags move it within clamped bounds, and outside touches or the back key hide it.
 */
package app.command

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import analytics.EventTracker
import app.share.ToastHelper
import com.fenvilin.keyboard.R
import com.pelvitix.setting.translateball.manager.SystemHelper
import com.pelvitix.setting.translateball.manager.TranslateBallManager
import kotlinx.android.synthetic.main.float_window_translation.*
import ui.applyColor

class TranslationWindowView(context: Context) : LinearLayout(context) {

    private val windowHelper = WindowParams()
    /**
     * Raw Y of the previous touch; each move shifts the window by the difference from it.
     */
    private var lastRawY = -1f
    private val clipboardManager: ClipboardManager

    init {
        LayoutInflater.from(context).inflate(R.layout.float_window_translation, this)
        clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        //copy 按钮
        translate_copy_iv.setOnClickListener {
            EventTracker.onEvent(getContext(), "translator_detect_copy")
            clipboardManager.setPrimaryClip(ClipData.newPlainText("text", translate_result_tv.text.toString()))
            ToastHelper.showToastResId(context, R.string.copy_to_clipboard)
        }

        //切换语言
        translate_switch_lang_iv.setOnClickListener {
            hide()
            TranslateBallManager.showTranslatePanel(context)
        }

        //关闭
        translate_close_iv.setOnClickListener {
            hide() }

    }


    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> lastRawY = ev.rawY
            MotionEvent.ACTION_MOVE -> {
                // With lastRawY 400 and a move to 430, the window goes down 30 pixels, and 430
                // becomes the new reference.
                moveBy(ev.rawY - lastRawY)
                lastRawY = ev.rawY
            }
            MotionEvent.ACTION_OUTSIDE -> hide()
        }
        return super.dispatchTouchEvent(ev)
    }

    fun showTranslation(srcString: String, top: Int, translating: Boolean) {
        translate_src_tv.text = srcString
        if (translating) {
            translate_result_tv.setText(R.string.translating)
            translate_result_tv.applyColor(0xBD000000.toInt())
            translate_src_tv.applyColor(0xFF007CDE.toInt())
        } else {
            translate_result_tv.text = ""
            translate_src_tv.applyColor(0xFFCA2D2D.toInt())
        }
        // Zero specs are UNSPECIFIED, so this gives the content's natural height, which is needed
        // to place the panel above top.
        measure(0, 0)
        val params = windowHelper.layoutParams
        params.x = 0
        // Top 800, height 200 and status bar 50 give y 550; any y at or below twice the status bar
        // height is raised to it.
        params.y = top - measuredHeight - SystemHelper.statusBarHeight
        if (params.y <= SystemHelper.statusBarHeight * 2) params.y = SystemHelper.statusBarHeight * 2
        // Already attached, so only the position changes; visibility is restored because hide sets
        // GONE.
        if (parent != null) {
            windowHelper.windowManager.updateViewLayout(this, windowHelper.layoutParams)
            visibility = View.VISIBLE
        } else {
            // On first display the panel spans the full width and watches outside touches, which
            // dispatchTouchEvent turns into hide.
            val winMan = windowHelper.windowManager
            val params = windowHelper.layoutParams
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.flags = params.flags or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            winMan.addView(this, params)
        }
    }

    fun hide() {
        visibility = View.GONE
    }

    fun updateResult(srcString: String, resultString: String, translating: Boolean) {
        // A result for a source other than the one shown is dropped, so a late reply for an
        // earlier text cannot overwrite it.
        if (srcString == translate_src_tv.text.toString()) {
            translate_result_tv.text = resultString
            if (translating) {
                translate_result_tv.applyColor(0xBD000000.toInt())
            } else {
                translate_result_tv.applyColor(0xFFCA2D2D.toInt())
            }
        }
    }

    private fun moveBy(delta: Float) {
        val winMan = windowHelper.windowManager
        val params = windowHelper.layoutParams
        params.y += delta.toInt()
        // Keeps the bottom on screen: screen height 1920, panel 300 and status bar 60 cap y at
        // 1560.
        if (params.y >= SystemHelper.getScreenInfo().height - measuredHeight - SystemHelper.statusBarHeight) params.y = SystemHelper.getScreenInfo().height - measuredHeight - SystemHelper.statusBarHeight
        if (params.y <= SystemHelper.statusBarHeight * 2) params.y = SystemHelper.statusBarHeight * 2
        winMan.updateViewLayout(this, params)
    }

    fun detach() {
        if (parent != null) {
            windowHelper.windowManager.removeView(this)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back hides the panel but still passes the event on to default handling.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) hide()
        return super.onKeyDown(keyCode, event)
    }
}
