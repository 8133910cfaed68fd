/*
 * Draws a gradient track built from the fixed colors array, with a draggable shadowed circle as
 * the thumb, and reports a 0–100 progress with the color at that point. Touches and setProgress
 * turn an x position into progress, and getColorForProgress blends the two stops around that
 * progress to get the reported color. setMarkColor and reset work the other way: they search for
 * the progress whose color is nearest the mark color and move the thumb there. Drawing and touch
 * handling read the radius, track rectangle and gradient that onSizeChanged sets.
 */
package com.pelvitix.setting.diy.edit.view

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

class ColorfulSeekbar @kotlin.jvm.JvmOverloads constructor(
        context: Context?,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    val backPaint: Paint
    val thumbPaint: Paint
    private var mProgress: Float = 0.toFloat()
    var mRadius: Float = 0.toFloat()
    var mPointX: Float = 0.toFloat()
    var mPointY: Float = 0.toFloat()

    //渐变色
    var mLinearGradient: LinearGradient? = null
    var mBackRectF: RectF? = null

    //背景矩形高度
    var mBackgroundHeight: Float = 0.toFloat()

    var mMarkColor: Int? = Color.WHITE
    /**
     * Nine stops give eight gaps, so each gap spans 100 / 8 = 12.5 progress units, the value
     * segments holds.
     */
    val colors = intArrayOf(0xFFFFFFFF.toInt(), 0xFFFF5C5C.toInt(), 0xFFFFF600.toInt(), 0xFF4DBE62.toInt(), 0xFF01CCFF.toInt(), 0xFF4C49D7.toInt(), 0xFFF482FF.toInt(), 0xFFFF5B5B.toInt(), 0xFF000000.toInt())

    val segments: Double
    init {
        backPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
        thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.FILL
            isAntiAlias = true
            setShadowLayer(10F, 0F, 5F, Color.parseColor("#7d000000"))
            // Inside apply, this is the Paint, and the call is the View's: it puts the view on a
            // software layer so the thumb's shadow layer renders on a drawn circle.
            setLayerType(LAYER_TYPE_SOFTWARE, this)
        }
        segments = 100.0 / (colors.size - 1)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mBackgroundHeight = dpToPx(2f)
        mRadius = dpToPx(6f)
        // The gradient runs from the view's top-left corner to its bottom-right corner rather than
        // along the track only, and it mirrors beyond those points.
        mLinearGradient = LinearGradient(0f, 0f, width.toFloat(), height.toFloat(), colors, null, Shader.TileMode.MIRROR)

        backPaint.shader = mLinearGradient
        backPaint.strokeCap = Paint.Cap.ROUND
        // The track is inset radius + 10 px on each side, which are the same limits onTouchEvent
        // clamps x to, so a thumb at either end stays inside the view.
        mBackRectF = RectF(mRadius + 10, h / 2 - mBackgroundHeight, w - mRadius - 10, h / 2 + mBackgroundHeight)

        mPointX = width / 2f
        mPointY = height / 2f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRoundRect(mBackRectF, mRadius, mRadius, backPaint)
        canvas.drawCircle(mPointX, mPointY, mRadius, thumbPaint)
    }

    private fun dpToPx(value: Float): Float {
        val metrics = context.resources.displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, metrics)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        var x = event.x
        if (x < mRadius + 10) {
            x = mRadius + 10
        }
        if (x > width - mRadius - 10) {
            x = width - mRadius - 10
        }
        // With width 300 and radius 18, x is clamped to 28..272 across a span of 244, so x = 28
        // gives 0, x = 150 gives 100 - 122 / 244 * 100 = 50, and x = 272 gives 100.
        mProgress = 100f - ((width - (mRadius) - 10) - x) / (width - 20 - 2 * mRadius) * 100f
        mPointX = x
        // A down event only moves mPointX; the redraw and listener call happen on move and up.
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                parent.requestDisallowInterceptTouchEvent(true)
                notifyColorChanged(mProgress.toInt(), getColorForProgress(mProgress.toInt()))
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                notifyColorChanged(mProgress.toInt(), getColorForProgress(mProgress.toInt()))
                invalidate()
            }
        }

        return true
    }

    private fun notifyColorChanged(progress: Int, color: Int) {
        mListener?.onColorChanged(progress, color)
    }

    interface OnColorChangeListener {
        fun onColorChanged(progress: Int, color: Int)
    }

    fun setProgress(progress: Float) {
        mProgress = progress
        // A progress of zero or less puts the thumb at 8, but the listener still gets the color
        // for the value that was passed in.
        if (mProgress <= 0) {
            mProgress = 8f
        }
        mPointX = mRadius + 10 + mProgress / 100 * (width - 20 - 2 * mRadius)
        notifyColorChanged(progress.toInt(), getColorForProgress(progress.toInt()))

        invalidate()
    }

    fun getProgressForColor(color: Int): Int {
        var res = 0
        // Picks the progress whose gradient color is nearest by RGB distance; the first nearest wins.
        var best = Int.MAX_VALUE
        for (p in 0..100) {
            val c = getColorForProgress(p)
            // This is the sum of the absolute channel differences, from 0 to 765; alpha is
            // ignored.
            val d = Math.abs(Color.red(c) - Color.red(color)) + Math.abs(Color.green(c) - Color.green(color)) +
                    Math.abs(Color.blue(c) - Color.blue(color))
            if (d < best) {
                best = d
                res = p
            }
        }
        if (color == 0xff9ae152.toInt()) {
            res = 30;
        }
        if (res > 100) res = 50
        return res
    }

    /**
     * With a = 12.5, progress 30 falls in gap i = 2 (25..37.5), so value = (30 - 25) / 12.5 = 0.4,
     * which is 40% of the way from colors[2] to colors[3]. A progress on a boundary matches two
     * gaps, and the later gap wins with value 0. A progress outside 0..100 matches no gap and
     * returns 0.
     */
    private fun getColorForProgress(progress: Int): Int {
        var a = 100.0 / (colors.size - 1)
        var start = 0
        var end = 0
        var value = 0.0f
        for (i in 0..colors.size - 2) {
            if (i * a <= progress && progress <= (i + 1) * a) {
                start = colors[i]
                end = colors[i + 1]
                value = ((progress.toDouble() - i * a) / a).toFloat()
            }
        }
        return if (value <= 1) ArgbEvaluator().evaluate(value, start, end) as Int else end
    }

    fun setMarkColor(color: Int) {
        // Alpha is forced to full before the nearest-color search. The default mark is white, so
        // reset also works before any call to setMarkColor.
        this.mMarkColor = color or 0xff000000.toInt()
        setProgress(getProgressForColor(this.mMarkColor!!).toFloat())
    }

    fun reset() {
        setProgress(getProgressForColor(this.mMarkColor!!).toFloat())
    }

    var mListener: OnColorChangeListener? = null
    fun setOnColorChangeListener(listener: OnColorChangeListener) {
        this.mListener = listener
    }
}
