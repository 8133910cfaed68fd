/*
 * Draws a filled, anti-aliased red dot as a fixed-size view, ignoring the size the parent offers.
 */
package com.pelvitix.setting.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import app.resources.PrefUtils

class RedPointView @JvmOverloads constructor(context: Context? = null, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val mPaint: Paint = Paint().apply {
        this.color = Color.RED
        this.isAntiAlias = true
        this.isDither = true
        this.style = Paint.Style.FILL_AND_STROKE
    }

    private val radius = PrefUtils.dpToPxFloat(context, 3f)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The 6 dp square matches the 3 dp radius, so a circle centred at (radius, radius) exactly
        // fills the bounds; layout params never change this size.
        setMeasuredDimension(PrefUtils.dpToPx(context, 6), PrefUtils.dpToPx(context, 6))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawCircle(radius, radius, radius, mPaint)
    }

}
