/*
 * Shows the pinyin spelling being typed as one line of text, sized to fit it. setDecodingInfo
 * takes the spelling, cursor position and a highlight flag from the decoder. It shortens long
 * spellings to their tail, sets visibility and re-measures. onMeasure and onDraw then read only
 * the fields it left behind. Text before the cursor is drawn in the normal color, or in the faded
 * color when the spelling starts with a delimiter, and any text after the cursor is always drawn
 * faded.
 */
package com.android.inputmethod.pinyin.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import app.resources.PrefUtils
import com.android.inputmethod.pinyin.PinyinDecoderConnector
import android.support.v4.graphics.ColorUtils

class ComposingView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private var mHeight: Int = 0
    private var mComposingText: String = ""
    private var mCursorPos: Int = 0
    private var mHighlighted: Boolean = false

    private var mColorNormal: Int = Color.BLACK
    /**
     * Alpha 160 of 255 makes the faded color roughly 63% opaque black.
     */
    private var mColorHighlight: Int = ColorUtils.setAlphaComponent(Color.BLACK, 160)

    private val mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mFontMetrics: Paint.FontMetricsInt

    init {
        mPaint.textSize = PrefUtils.dpToPx(context, 16).toFloat()
        mFontMetrics = mPaint.fontMetricsInt
        // Height is computed once from the font's full line extent plus vertical padding, since
        // the text size is not changed after construction.
        mHeight = (mFontMetrics.bottom - mFontMetrics.top + paddingTop + paddingBottom)
    }

    fun setDecodingInfo(decInfo: PinyinDecoderConnector?) {
        if (decInfo != null) {
            mComposingText = decInfo.spellingText
            mHighlighted = decInfo.startsWithDelimiter()
            mCursorPos = decInfo.spellingLength
            val removeDelimiter = mComposingText.replace("'", "", false)
            val displayText = StringBuilder()
            // Apostrophes do not count toward the 30-character limit, so "xi'an" counts as 4.
            if (removeDelimiter.length>30) {
                var count  = 0
                // Walks back from the end, counting only lowercase a–z. A character is kept while
                // fewer than 30 letters have been seen, so the tail holds 29 letters plus the
                // delimiters among them.
                for(char in mComposingText.trim().reversed().toCharArray()){
                    if('a'<=char&&'z'>=char){
                        count++
                    }
                    if(count<30) {
                        displayText.append(char)
                    }
                }
                // Built back to front, so it is reversed to restore reading order; the "..."
                // prefix then adds three characters.
                displayText.reverse()
                // The cursor is re-placed so the same number of characters follows it. For
                // example, a 40-char spelling with the cursor at 35 leaves 5 after it, so in a
                // 33-char shortened text it goes to 28.
                mComposingText = "..."+displayText
                // 1.光标在末尾
                if(decInfo.spellingText.length == mCursorPos){
                    mCursorPos = mComposingText.length
                }else{
                    // 2.根据剩余的字符设置光标
                    mCursorPos = mComposingText.length - (decInfo.spellingText.length- mCursorPos)
                }
            }
        }
        // A null decoder only hides the view; the old text and cursor are kept.
        if (decInfo == null) {
            visibility = View.INVISIBLE
        } else {
            visibility = View.VISIBLE
        }
        // onMeasure ignores its specs, so measure(0, 0) sets the new size at once, before the
        // parent lays out again.
        measure(0, 0)
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (mComposingText.isNotEmpty()) {
            setMeasuredDimension(paddingLeft + paddingRight + mPaint
                    .measureText(mComposingText, 0, mComposingText.length)
                    .toInt(), mHeight)
        } else {
            // Empty text still reserves the line height.
            setMeasuredDimension(0, mHeight)
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (mComposingText.isEmpty()) {
            return
        }

        val fromX = paddingLeft.toFloat()
        // The baseline sits -top below the top padding, so the tallest glyph starts right at the
        // padding.
        val fromY: Float = (-mFontMetrics.top + paddingTop).toFloat()

        mPaint.color = mColorNormal
        if (mHighlighted) {
            mPaint.color = mColorHighlight
            canvas.drawText(mComposingText, 0, mCursorPos, fromX, fromY, mPaint)
        } else {
            canvas.drawText(mComposingText, 0, mCursorPos, fromX, fromY, mPaint)
        }

        // This is the left edge of the text after the cursor, found from the drawn prefix's width;
        // for cursor 0 it equals fromX.
        val highlightEndX = fromX + mPaint.measureText(mComposingText, 0, mCursorPos)
        if (mComposingText.length > mCursorPos) {
            mPaint.color = mColorHighlight
            canvas.drawText(mComposingText, mCursorPos, mComposingText.length,
                    highlightEndX, fromY, mPaint)
        }
    }
}
