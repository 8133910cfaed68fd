/*
 * Draws a mark over a ViewNode's on-screen bounds. attachToWindow adds it to the window manager,
 * and updatePosition shows it and resizes it to the node. hide keeps it attached but invisible,
 * and detach removes it only while attached.
 */
package app.command

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.fenvilin.keyboard.R
import viewnode.ViewNode

class MarkWindowView(context: Context) : LinearLayout(context) {

    private val windowHelper = WindowParams()

    init {
        LayoutInflater.from(context).inflate(R.layout.float_window_mark, this, true)
    }

    fun attachToWindow() {
        windowHelper.windowManager.addView(this, windowHelper.layoutParams)
    }

    fun hide() {
        visibility = View.INVISIBLE
    }

    fun updatePosition(node: ViewNode?) {
        visibility = View.VISIBLE
        val winMan = windowHelper.windowManager
        val params = windowHelper.layoutParams
        params.x = node!!.bound.left
        params.y = node.bound.top
        // Width and height come from the bound edges, so left 10 and right 110 give a width of
        // 100.
        params.width = node.bound.right - node.bound.left
        params.height = node.bound.bottom - node.bound.top
        winMan.updateViewLayout(this, params)
    }

    fun detach() {
        if (parent != null) {
            windowHelper.windowManager.removeView(this)
        }
    }
}
