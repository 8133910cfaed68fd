/*
 * Inflates a layout holding a TabLayout and sets its text and indicator colors from XML
 * attributes. setupWithViewPager links the tabs to a pager, then reaches the tab strip by
 * reflection so every tab gets an equal width and 20dp side margins. The container intercepts
 * every touch, and on a down event it selects the tab under the finger by splitting the width
 * evenly among the tabs.
 */
package com.pelvitix.setting.diy.edit.view

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.LinearLayout
import com.fenvilin.keyboard.R
import app.resources.PrefUtils.dpToPx

class CustomStyleTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : ConstraintLayout(context, attrs) {
    init {
        LayoutInflater.from(context).inflate(R.layout.view_custom_style_tablayout, this, true)
        applyAttributes(attrs)
    }

    private fun applyAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomStyleTabLayout)

            // Values are read by styleable index: 2 is the normal text color, 1 the selected color
            // and 0 the indicator color. When absent, the last two fall back to 0.
            val normalColor = attributes.getColor(2, 0xffd8d8d8.toInt())
            val selectedColor = attributes.getColor(1, 0)
            val indicatorColor = attributes.getColor(0, 0)
            attributes.recycle()
            findViewById<TabLayout>(R.id.tab_layout).setTabTextColors(normalColor, selectedColor)
            findViewById<TabLayout>(R.id.tab_layout).setSelectedTabIndicatorColor(indicatorColor)
        }
    }
    fun setupWithViewPager(pager: ViewPager) {
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(pager, true)
        // Reads TabLayout's private tab strip (slidingTabIndicator in support 28) by reflection. If that field is missing,
        // getDeclaredField throws NoSuchFieldException.
        val fields = findViewById<TabLayout>(R.id.tab_layout).javaClass.getDeclaredField("slidingTabIndicator")
        // The field is private, so access must be opened before get.
        fields.isAccessible = true
        val ll = fields.get(findViewById<TabLayout>(R.id.tab_layout)) as LinearLayout
        val childCount = ll.childCount
        for (i in 0 until childCount) {
            val child = ll.getChildAt(i)
            // Keeps the top padding but removes left, right and bottom padding.
            child.setPadding(0, child.paddingTop, 0, 0)
            // A width of 0 with weight 1 gives every tab an equal share of the strip.
            val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
            params.leftMargin = dpToPx(context, 20)
            params.rightMargin = params.leftMargin
            child.layoutParams = params
            child.invalidate()
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val x = ev.x
            val width = width
            // Integer division: with width 1000 and 3 tabs, each slot is 333 px, so x = 650
            // selects tab 1 and x = 999 gives 3, where getTabAt returns null and ?. skips the
            // call.
            val tab = (x / (width / findViewById<TabLayout>(R.id.tab_layout).tabCount)).toInt()
            findViewById<TabLayout>(R.id.tab_layout).getTabAt(tab)?.select();
        }
        // Every event is intercepted, so the TabLayout itself never receives touches, and
        // selection comes only from the down handling above.
        return true
    }
}
