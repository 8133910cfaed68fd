/*
 * Floating ball overlay that the user drags over the screen. Each touch step moves its own window
 * and, while the long-press window is hidden, a separate cursor window, and is reported as a local
 * "ACCESSIBILITY" broadcast with action down, move or up. A long press near the right edge shows
 * TranslateLongPressWindow instead, and its status on release decides between showing the soft
 * keyboard and stopping TranslateBallManager. Between touches the ball rests at the right edge,
 * slid two thirds off-screen, and addToWindow must run before any layout update.
 */
package app.command

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.provider.Settings
import android.support.v4.content.LocalBroadcastManager
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import app.permission.BackgroundPermissionGuard
import com.fenvilin.keyboard.R
import com.pelvitix.setting.translateball.activity.AccessibilityGuideActivity
import com.pelvitix.setting.translateball.manager.SystemHelper
import com.pelvitix.setting.translateball.manager.TranslateBallManager
import analytics.EventTracker
import kotlin.math.abs

class TranslateBallView(context: Context) : ImageView(context) {
    private val windowState = WindowParams()
    private val cursorWindow: CursorWindow = CursorWindow(context)
    private var translatorView: TranslateLongPressWindow = TranslateLongPressWindow(context)
    private val mGestureDetector = GestureDetector(context, BallGestureListener())

    /**
     * Last raw pointer position, updated on every move so that each moveWindow call gets only the
     * step since the previous event.
     */
    private var lastRawX = -1f
    private var lastRawY = -1f
    /**
     * Raw position at the last reported move; broadcasts go out only once the pointer has
     * travelled at least the touch slop from here.
     */
    private var slopRefX = -1f
    private var slopRefY = -1f
    /**
     * Raw Y of the last press, which updateLayout uses to return the ball there while
     * TranslateBallManager is suspended.
     */
    private var initialY = -1
    private var cancelled = false

    /**
     * Twice the ball's width, read on first use; it sets the distance from the right and bottom
     * edges at which the cursor starts being pushed out.
     */
    private val CURSOR_THRESHOLD by lazy { width * 2 }
    private val mTouchSlop by lazy { ViewConfiguration.get(context).scaledTouchSlop }

    init {
        setImageResource(R.drawable.float_ball)
    }

    /**
     * Moves the cursor window next to the ball's window position, pushing it further out
     * once the ball comes within CURSOR_THRESHOLD of the right or bottom screen edge.
     * Returns the center of the cursor window.
     */
    private fun computeCursorPosition(touchX: Int, touchY: Int): Pair<Int, Int> {
        val stickyBoundaryX = SystemHelper.getScreenInfo().width - CURSOR_THRESHOLD
        val stickyBoundaryY = SystemHelper.getScreenInfo().height - CURSOR_THRESHOLD

        // Example: a screen width of 1080 and a ball width of 100 give a threshold of 200 and a
        // boundary of 880. A touchX of 980 gives progress 0.5, so 980 - 50 + 0.5 * 1.1 * 200 =
        // 1040, while a touchX of 500 gives just 450.
        val finalX = if (touchX >= stickyBoundaryX) {
            val progress = (touchX - stickyBoundaryX) * 1.0f / CURSOR_THRESHOLD
            (touchX - width / 2) + progress * 1.1 * CURSOR_THRESHOLD
        } else {
            touchX - width / 2
        }.toInt()

        val finalY = if (touchY >= stickyBoundaryY) {
            val progress = (touchY - stickyBoundaryY) * 1.0f / CURSOR_THRESHOLD
            (touchY - height / 2) + progress * 1.1 * CURSOR_THRESHOLD
        } else {
            touchY - height / 2
        }.toInt()

        cursorWindow.setPosition(finalX, finalY)

        val centerX = finalX + cursorWindow.width / 2
        val centerY = finalY + cursorWindow.height / 2
        return Pair(centerX, centerY)
    }

    /**
     * Re-snaps the ball to the right edge when it already sits there
     * and the translator window is hidden.
     */
    fun showAtEdge(withAnim: Boolean) {
        if (isAtRightEdge() && !isTranslatorVisible()) {
            updateLayout(withAnim)
        }
    }

    fun hideAll() {
        cursorWindow.hide()
        hide()
    }

    fun startOcrRecognize() {
        Log.i("jdoe-recognize", "onStartOcrRecognize")
        cursorWindow.startOcrRecognize()
    }

    fun finishOcrRecognize() {
        Log.i("jdoe-recognize", "onFinishOcrRecognize")
        cursorWindow.finishOcrRecognize()
    }

    fun showCursorAndBall() {
        if (!isAtRightEdge()) {
            cursorWindow.show()
        }
        show()
    }

    fun resetLayout(withAnim: Boolean) {
        updateLayout(withAnim)
        translatorView.hide()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The gesture detector sees every event first so it can time a long press; this method
        // still handles the event and always consumes it.
        mGestureDetector.onTouchEvent(event)
        cancelled = false

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                EventTracker.onEvent(context, "translator_click")
                // Stopping the slide-out animation and clearing translationX shows the whole ball
                // under the finger while dragging.
                animate().cancel()
                translationX = 0f
                if (!AccessibilityGuideActivity.isGuideVisible()) {
                    // The down broadcast goes out only when the accessibility service is enabled
                    // and a request is pending; otherwise the accessibility settings screen is
                    // opened, and the guide activity starts 300 ms later.
                    if (SystemHelper.isAccessibilityServiceEnabled(context) && TranslateBallManager.pending) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("ACCESSIBILITY").apply {
                            putExtra("action", "down")
                        })
                    } else {
                        BackgroundPermissionGuard.getInstance().startGuardedActivity(context, Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        })
                        postDelayed({
                            AccessibilityGuideActivity.start(context)
                        }, 300)
                    }
                }

                lastRawX = event.rawX
                lastRawY = event.rawY
                slopRefX = event.rawX
                slopRefY = event.rawY
                initialY = event.rawY.toInt()
            }

            MotionEvent.ACTION_MOVE -> {
                translationX = 0f
                moveWindow(event.rawX - lastRawX, event.rawY - lastRawY)
                lastRawX = event.rawX
                lastRawY = event.rawY

                val x = windowState.layoutParams.x
                val y = windowState.layoutParams.y

                val slopDx = event.rawX - slopRefX
                val slopDy = event.rawY - slopRefY
                // Example: with a slop of 24 px and 10 px per event, the third event reaches 30
                // px, is reported, and becomes the new reference.
                val exceededSlop = abs(slopDx) >= mTouchSlop || abs(slopDy) >= mTouchSlop
                if (exceededSlop) {
                    slopRefX = event.rawX
                    slopRefY = event.rawY
                }

                // While the long-press window is shown, the cursor is not moved and no move
                // broadcast is sent; that window only gets the ball's current screen rectangle.
                if (isTranslatorVisible()) {
                    if (exceededSlop) {
                        val location = IntArray(2)
                        getLocationOnScreen(location)
                        val ballRect = Rect(location[0], location[1], location[0] + width, location[1] + height)
                        translatorView.updateStatus(ballRect)
                    }
                } else {
                    val (centerX, centerY) = computeCursorPosition(x, y)
                    if (exceededSlop) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("ACCESSIBILITY").apply {
                            putExtra("action", "move")
                            putExtra("x", centerX)
                            putExtra("y", centerY)
                        })
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                onTouchUp()
            }

            MotionEvent.ACTION_CANCEL -> {
                // This only marks the touch. finishCancelledTouch runs the release steps if it is
                // called before another event arrives, because every event resets the flag.
                cancelled = true
            }
        }
        return true
    }

    fun finishCancelledTouch() {
        if (cancelled) {
            onTouchUp()
        }
    }

    fun onTouchUp() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("ACCESSIBILITY").apply {
            putExtra("action", "up")
        })
        cursorWindow.hide()
        // This re-snaps the ball to the right edge. Because the current Y is preserved, the ball
        // stays at the height where it was dropped, unless the manager is suspended, which returns
        // it to the press height.
        refreshVisibility()

        if (isTranslatorVisible()) {
            translatorView.hide()

            // The long-press window's status at release picks the action; any other status only
            // closes that window.
            when (translatorView.mStatus) {
                TranslateLongPressWindow.TouchStatus.OPEN_TRANSLATOR -> {
                    EventTracker.onEvent(context, "translator_quickytransalte")
                    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(this, 0)
                    if (TranslateBallManager.active) {
                        TranslateBallManager.completionCallback?.invoke()
                    }
                }
                TranslateLongPressWindow.TouchStatus.CLOSE_BALL -> {
                    EventTracker.onEvent(context, "translator_quickyclose")
                    TranslateBallManager.stop(context)
                }
                else -> {}
            }
        }
    }

    fun refreshVisibility() {
        updateLayout(
            TranslateBallManager.active,
            true,
            TranslateBallManager.suspended
        )
    }

    /**
     * The cursor and long-press windows are separate window-manager views, so they are removed
     * here together with the ball; the parent check skips any that were never added, which
     * removeView would reject.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (cursorWindow.parent != null) {
            windowState.mWindowManager.removeView(cursorWindow)
        }

        if (translatorView.parent != null) {
            windowState.mWindowManager.removeView(translatorView)
        }
    }

    fun addToWindow() {
        val wm = windowState.mWindowManager
        val layoutParams = windowState.layoutParams

        layoutParams.apply {
            measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            width = measuredWidth
            height = measuredHeight
            x = SystemHelper.getScreenInfo().width - layoutParams.width
            // The ball starts flush with the right edge, a quarter of the way down the screen.
            y = SystemHelper.getScreenInfo().height / 4
        }

        wm.addView(this, layoutParams)
        // After 200 ms it slides right by two thirds of its width, about 80 px for a 120 px ball,
        // which leaves a tab showing at the edge.
        postDelayed({
            animate().translationX(width * 0.67f).setDuration(200).start()
        }, 200)
    }

    fun removeFromWindow() {
        windowState.mWindowManager.removeView(this)
    }

    /**
     * Applies one drag step and clamps the window so it stays fully on-screen; with a screen width
     * of 1080 and a window width of 120, X ends between 0 and 960.
     */
    private fun moveWindow(deltaX: Float, deltaY: Float) {
        val wm = windowState.mWindowManager
        val layoutParams = windowState.layoutParams

        layoutParams.x += deltaX.toInt()
        layoutParams.y += deltaY.toInt()

        // Keep within screen bounds
        when {
            layoutParams.x <= 0 -> layoutParams.x = 0
            layoutParams.x >= SystemHelper.getScreenInfo().width - layoutParams.width ->
                layoutParams.x = SystemHelper.getScreenInfo().width - layoutParams.width
        }

        when {
            layoutParams.y <= 0 -> layoutParams.y = 0
            layoutParams.y >= SystemHelper.getScreenInfo().height - layoutParams.height ->
                layoutParams.y = SystemHelper.getScreenInfo().height - layoutParams.height
        }

        wm.updateViewLayout(this, layoutParams)
    }

    /**
     * X always snaps to the right edge. Y follows the first matching flag: initialY, unchanged, a
     * quarter of the screen height, or half of it (480 or 960 on a 1920 px screen).
     */
    private fun updateLayout(animateAtEdge: Boolean, preserveCurrentY: Boolean = false, useInitialY: Boolean = false) {
        val wm = windowState.mWindowManager
        val layoutParams = windowState.layoutParams

        layoutParams.x = SystemHelper.getScreenInfo().width - layoutParams.width

        if (useInitialY) {
            layoutParams.y = initialY
        } else if (preserveCurrentY) {
            // Keep current Y position
        } else if (animateAtEdge) {
            layoutParams.y = SystemHelper.getScreenInfo().height / 4
        } else {
            layoutParams.y = SystemHelper.getScreenInfo().height / 2
        }
        wm.updateViewLayout(this, layoutParams)
        show()

        // The slide-out starts only from a fully shown ball, so a ball that is already slid out or
        // mid-slide is not restarted.
        if (translationX == 0.0f) {
            animate().translationX(
                width * 0.67f
            ).setDuration(200).start()
        }
        cursorWindow.hide()
    }

    private fun isAtRightEdge(): Boolean {
        return windowState.layoutParams.x >= SystemHelper.getScreenInfo().width - width
    }

    private fun isTranslatorVisible(): Boolean {
        return translatorView.visibility == VISIBLE
    }

    fun hide() {
        visibility = GONE
    }

    fun show() {
        visibility = VISIBLE
    }

    private inner class BallGestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onLongPress(e: MotionEvent) {
            // A long press counts only near the right edge: with a screen width of 1080 and a ball
            // width of 100, X must be at least 930. It then swaps the cursor for the long-press
            // window.
            if (windowState.layoutParams.x.toDouble() >= SystemHelper.getScreenInfo().width - width * 1.5) {
                cursorWindow.hide()
                translatorView.show()
            }
        }
    }
}
