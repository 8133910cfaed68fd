/*
 * Fills the expanded pinyin suggestion panel built on MoreWordView with decoder suggestions. It
 * turns the panel's four buttons and word taps into SuggestionViewListener callbacks.
 * setSuggestionWords must run before any word tap, because onWordSelected indexes mSuggestion by
 * the position MoreWordView reports. Buttons 1, 3 and 4 show theme-tinted icons, and button 2
 * shows a clear label.
 */
package com.android.inputmethod.pinyin.view

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.widget.ImageView
import android.widget.TextView
import app.resources.PrefUtils
import app.theme.ThemeManager
import com.fenvilin.keyboard.R
import com.android.inputmethod.latin.LatinIME
import com.android.inputmethod.latin.SuggestedWords

@SuppressLint("ViewConstructor")
class PinyinSuggestionView(mContext: LatinIME, bgDrawable: Drawable)
    : MoreWordView(mContext, bgDrawable) {

    /**
     * These override limits that MoreWordView reads when it lays out words.
     */
    override fun getMSingleLineMaxChar(): Int = 8

    override fun getMMaxWordLengthInColumn4(): Int = 2

    override fun getMMaxWordLengthInColumn2(): Int = 5

    /**
     * This is lateinit, so reading it before the first non-null suggestion list throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mSuggestion: List<SuggestedWords.SuggestedWordInfo>
    var mListener: SuggestionViewListener? = null

    fun setSuggestionWords(suggestedWords: SuggestedWords) {
        val list = suggestedWords.suggestionList()
        if (list != null) {
            // An empty list leaves the words on screen, and the list their taps index, unchanged.
            if (list.isEmpty()) return
            mSuggestion = list
            // The word list keeps mSuggestion's order one-to-one, so an index from a word tap maps
            // straight back to its SuggestedWordInfo.
            setWordList(mSuggestion.map { it.word }.toMutableList())
        }
    }

    override fun onButton1Click() {
        mListener?.onBack()
    }

    override fun onButton2Click() {
        mListener?.onClear()
    }

    override fun onButton3Click() {
        mListener?.onDelete()
    }

    override fun onButton4Click() {
        mListener?.onReturn()
    }

    override fun onWordSelected(i: Int) {
        // i comes from the list passed to setWordList, so it selects the matching entry here.
        mListener?.onSuggestionSelected(mSuggestion[i])
    }

    override fun styleButton1(textView: TextView, imageView: ImageView, theme: ThemeManager) {
        // The tint uses the default color of the theme's translateTextColor state list. The icon
        // then matches the panel text.
        val textColor = theme.getColorStateList("translateTextColor").defaultColor
        val icBack = ContextCompat.getDrawable(context, R.drawable.ic_pinyin_back)!!
        DrawableCompat.setTint(icBack, textColor)
        imageView.setImageDrawable(icBack)
        // The back icon gets 8dp of padding, while the delete and return icons get 12dp.
        val padding = PrefUtils.dpToPx(context, 8)
        imageView.setPadding(padding, padding, padding, padding)
    }

    override fun styleButton2(textView: TextView, imageView: ImageView, theme: ThemeManager) {
        textView.setText(R.string.pinyin_more_suggestion_clear)
    }

    override fun styleButton3(textView: TextView, imageView: ImageView, theme: ThemeManager) {
        val textColor = theme.getColorStateList("translateTextColor").defaultColor
        val icBack = ContextCompat.getDrawable(context, R.drawable.sym_kb_delete)!!
        DrawableCompat.setTint(icBack, textColor)
        imageView.setImageDrawable(icBack)
        val padding = PrefUtils.dpToPx(context, 12)
        imageView.setPadding(padding, padding, padding, padding)
    }

    override fun styleButton4(textView: TextView, imageView: ImageView, theme: ThemeManager) {
        val textColor = theme.getColorStateList("translateTextColor").defaultColor
        val icBack = ContextCompat.getDrawable(context, R.drawable.sym_kb_return)!!
        DrawableCompat.setTint(icBack, textColor)
        imageView.setImageDrawable(icBack)
        val padding = PrefUtils.dpToPx(context, 12)
        imageView.setPadding(padding, padding, padding, padding)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing the listener on detach stops callbacks from reaching the owner once the view
        // leaves the window.
        mListener = null
    }

    /**
     * The owner implements this interface: one callback per button, plus onSuggestionSelected for
     * a tapped word.
     */
    interface SuggestionViewListener {
        fun onBack()
        fun onClear()
        fun onDelete()
        fun onReturn()
        fun onSuggestionSelected(word: SuggestedWords.SuggestedWordInfo)
    }

}
