/*
 * Shows download progress as a white disc, with a pie slice in the primary color that sweeps
 * clockwise from the top. The mProgress setter limits redraws, and onDraw converts the stored
 * percentage to degrees.
 */
package com.pelvitix.setting.diy.edit.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import com.fenvilin.keyboard.R

class DownloadProcessBar @kotlin.jvm.JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val mBackPaint: Paint
    private val mProgressPaint: Paint
    private var mRadius: Float = 0.toFloat()

    var mProgress: Int = 0
            set(progress) {
                if (mProgress == progress) return
                //进度至少增加15、到达100或减小时才刷新
                if (progress - mProgress >= 15 || progress >= 100 || progress < mProgress) {
                    field = progress
                    invalidate()
                }
            }

    private lateinit var mRect: RectF

    init {
        mBackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mBackPaint.style = Paint.Style.FILL
        mBackPaint.color = Color.WHITE

        mProgressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mProgressPaint.style = Paint.Style.FILL
        //进度色
        mProgressPaint.color = ContextCompat.getColor(context, R.color.primary_color)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The disc radius is half the width, and the arc fills the full bounds, so the slice lines
        // up with the disc only when the view is square.
        mRadius = w/2f
        mRect = RectF(0f, 0f, w.toFloat(), h.toFloat())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawCircle((width / 2).toFloat(), (height / 2).toFloat(), mRadius, mBackPaint)
        // For example, 50 sweeps 180 degrees and 100 sweeps the full 360.
        val sweepAngle = mProgress*360f/100
        // Starting at -90 puts the start at the top, and useCenter = true closes the arc to the
        // center as a wedge.
        canvas.drawArc(mRect, -90f, sweepAngle, true, mProgressPaint)
    }

    companion object {
    }
}
