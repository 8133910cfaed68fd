/*
 * Full-screen overlay with an open target and a close target. The caller passes a ball's screen
 * rect to updateStatus(), which tests it against the targets' cached screen rects. On a hit it
 * enlarges that target and shows a matching icon and label, and it records the outcome in mStatus
 * for the caller to read. show() adds the overlay once and afterwards only resets and re-shows it.
 * hide() and a tap on the root only set it GONE.
 */
package app.command

import android.content.Context
import android.graphics.Rect
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.fenvilin.keyboard.R

class TranslateLongPressWindow constructor(context: Context) : ConstraintLayout(context) {
    private var viewCache: HashMap<Int, View?>? = null
    private val windowHelper = WindowParams()

    var mWindowWidth: Int = -1
    var mWindowHeight: Int = -1

    // Recomputed from the screen while the layout has not been positioned yet
    private var mOpenRect = Rect()
        get() {
            // Once left is non-zero, the rect last stored by show() or updateStatus() is returned
            // unchanged.
            if (left == 0) field = findCachedView<ImageView>(R.id.translate_long_press_open).getScreenRect()
            return field
        }
    private var mCloseRect = Rect()
        get() {
            if (left == 0) field = findCachedView<ImageView>(R.id.translate_long_press_close).getScreenRect()
            return field
        }

    /**
     * Written only by updateStatus(). show() does not reset it, so it keeps the last result until
     * the next updateStatus().
     */
    var mStatus = TouchStatus.RESET
        private set

    init {
        LayoutInflater.from(context).inflate(R.layout.translate_long_press_window, this)

        findCachedView<ConstraintLayout>(R.id.translate_long_press_root_cl).setOnClickListener { hide() }
        this.visibility  = View.GONE

    }

    fun hide() {
        this@TranslateLongPressWindow.visibility = View.GONE
    }

    fun show() {
        // If the overlay is already attached, only the current-target indicator is hidden, since
        // updateStatus() may have left it visible.
        if (this@TranslateLongPressWindow.parent != null) {
            findCachedView<ImageView>(R.id.translate_long_press_current_iv).visibility = View.GONE
            findCachedView<TextView>(R.id.translate_long_press_current_tv).visibility = View.GONE
        } else {
            windowHelper.windowManager.addView(this, windowHelper.layoutParams.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            })
        }

        // Scales are reset to 1 before the rects are read, so the cached rects match the normal
        // icon size.
        findCachedView<ImageView>(R.id.translate_long_press_open).scaleX = 1f
        findCachedView<ImageView>(R.id.translate_long_press_open).scaleY = 1f

        findCachedView<ImageView>(R.id.translate_long_press_close).scaleX = 1f
        findCachedView<ImageView>(R.id.translate_long_press_close).scaleY = 1f

        this@TranslateLongPressWindow.visibility = View.VISIBLE
        // Read right after becoming visible. If layout has not placed the view yet, the getters
        // above re-read while left is 0.
        mOpenRect = findCachedView<ImageView>(R.id.translate_long_press_open).getScreenRect()
        mCloseRect = findCachedView<ImageView>(R.id.translate_long_press_close).getScreenRect()
    }

    private fun View.getScreenRect(): Rect {
        val location = IntArray(2)
        getLocationOnScreen(location)
        // The size is the view size times its scale, so a 100 px icon at 1.4 gives a 140 px wide
        // rect from its on-screen top-left.
        return Rect(location[0], location[1], location[0] + (this.width * this.scaleX).toInt(), location[1] + (this.height * this.scaleY).toInt())
    }

    fun updateStatus(ballRect: Rect) {
        when {
            // Open is tested first, so a ball overlapping both targets counts as open.
            Rect.intersects(mOpenRect, ballRect) -> {
                findCachedView<ImageView>(R.id.translate_long_press_current_iv).visibility = View.VISIBLE
                findCachedView<TextView>(R.id.translate_long_press_current_tv).visibility = View.VISIBLE
                findCachedView<ImageView>(R.id.translate_long_press_current_iv).setImageResource(R.drawable.ic_translator_open)
                findCachedView<TextView>(R.id.translate_long_press_current_tv).setText(R.string.translate_ball_open_translator)

                findCachedView<ImageView>(R.id.translate_long_press_open).scaleX = 1.4f
                findCachedView<ImageView>(R.id.translate_long_press_open).scaleY = 1.4f

                findCachedView<ImageView>(R.id.translate_long_press_close).scaleX = 1f
                findCachedView<ImageView>(R.id.translate_long_press_close).scaleY = 1f
                // Re-read after scaling to 1.4, so later calls test the enlarged area and the hit
                // holds while the ball stays near the icon's edge.
                mOpenRect = findCachedView<ImageView>(R.id.translate_long_press_open).getScreenRect()
                mStatus = TouchStatus.OPEN_TRANSLATOR
            }
            Rect.intersects(mCloseRect, ballRect) -> {
                findCachedView<ImageView>(R.id.translate_long_press_current_iv).visibility = View.VISIBLE
                findCachedView<TextView>(R.id.translate_long_press_current_tv).visibility = View.VISIBLE
                findCachedView<ImageView>(R.id.translate_long_press_current_iv).setImageResource(R.drawable.ic_translator_exit)
                findCachedView<TextView>(R.id.translate_long_press_current_tv).setText(R.string.translate_ball_exit)

                findCachedView<ImageView>(R.id.translate_long_press_close).scaleX = 1.4f
                findCachedView<ImageView>(R.id.translate_long_press_close).scaleY = 1.4f

                findCachedView<ImageView>(R.id.translate_long_press_open).scaleX = 1f
                findCachedView<ImageView>(R.id.translate_long_press_open).scaleY = 1f
                mCloseRect = findCachedView<ImageView>(R.id.translate_long_press_close).getScreenRect()
                mStatus = TouchStatus.CLOSE_BALL
            }
            else -> {
                // No hit: the indicator is hidden and both icons go back to normal size, but the
                // cached rects are not re-read here.
                findCachedView<ImageView>(R.id.translate_long_press_current_iv).visibility = View.GONE
                findCachedView<TextView>(R.id.translate_long_press_current_tv).visibility = View.GONE
                findCachedView<ImageView>(R.id.translate_long_press_open).scaleX = 1f
                findCachedView<ImageView>(R.id.translate_long_press_open).scaleY = 1f
                findCachedView<ImageView>(R.id.translate_long_press_close).scaleX = 1f
                findCachedView<ImageView>(R.id.translate_long_press_close).scaleY = 1f
                mStatus = TouchStatus.RESET
            }
        }
    }

    /**
     * Result of the last updateStatus(): RESET for no target, or OPEN_TRANSLATOR or CLOSE_BALL for
     * the target the ball overlaps.
     */
    enum class TouchStatus {
        RESET,
        OPEN_TRANSLATOR,
        CLOSE_BALL
    }

    /**
     * This is the same lazy id cache as the other windows use. Null results are not remembered,
     * and the cast to T is unchecked.
     */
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
