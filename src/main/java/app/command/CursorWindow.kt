/*
 * Overlay window holding a cursor image and a progress bar, positioned through its own
 * WindowParams. setPosition must come first: its first call adds the view to the window manager,
 * and later calls only move it, while hide and show just toggle the visibility of the attached
 * window.
 */
package app.command

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.fenvilin.keyboard.R

class CursorWindow(context: Context) : FrameLayout(context) {
    private val windowState = WindowParams()

    init {
        View.inflate(context, R.layout.translate_cursor_window, this)
    }

    fun hide() {
        visibility = GONE
    }

    fun show() {
        visibility = VISIBLE
    }

    fun setPosition(x: Int, y: Int) {
        windowState.layoutParams.x = x
        windowState.layoutParams.y = y

        if (parent != null) {
            windowState.mWindowManager.updateViewLayout(this, windowState.layoutParams)
        } else {
            windowState.mWindowManager.addView(
                this,
                windowState.layoutParams.apply {
                    // Measured with no constraints so that the window is sized to the inflated
                    // layout rather than left at wrap-content.
                    measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                    width = measuredWidth
                    height = measuredHeight
                }
            )
        }
        visibility = VISIBLE
    }

    fun startOcrRecognize() {
        // Recognition swaps the cursor image for the progress bar, and finishOcrRecognize swaps
        // them back.
        val cursorIv = findViewById<ImageView>(R.id.translate_cursor_iv)
        cursorIv.visibility = View.GONE
        val refreshIv = findViewById<ProgressBar>(R.id.translate_progress_bar)
        refreshIv.visibility = View.VISIBLE
    }

    fun finishOcrRecognize() {
        val cursorIv = findViewById<ImageView>(R.id.translate_cursor_iv)
        cursorIv.visibility = View.VISIBLE
        val refreshIv = findViewById<ProgressBar>(R.id.translate_progress_bar)
        refreshIv.visibility = View.GONE
    }
}
