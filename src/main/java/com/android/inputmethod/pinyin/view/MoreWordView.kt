/*
 * Shows an expanded candidate panel: a word list packed into rows of four, two or one cell in a
 * RecyclerView, plus four buttons whose styling and click handling come from subclasses.
 * setWordList stores the list, and buildColumns regroups it into SuggestionRow entries in
 * mColumns. A new WordAdapter is then swapped in, and it reads mColumns by position. Each cell
 * carries the word's position in the original list as its tag, and a tap sends that position
 * through dispatchWordSelected to onWordSelected. View lookups by id go through a small cache map.
 */
package com.android.inputmethod.pinyin.view

import android.graphics.drawable.Drawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.theme.ThemeManager
import com.fenvilin.keyboard.R
import com.android.inputmethod.latin.LatinIME
import java.util.LinkedList

/**
 * Subclasses supply the three length limits used for packing and line wrapping, the button styling
 * and clicks, and the reaction to a chosen word.
 */
abstract class MoreWordView(
        private val mIme: LatinIME,
        private val mBgDrawable: Drawable)
    : LinearLayout(mIme),View.OnClickListener {
    /**
     * Holds the caller's list itself, not a copy. Only buildColumns reads it.
     */
    private var mWordList: MutableList<String> = LinkedList<String>()
    /**
     * Rows built from mWordList. The adapter reads this list directly, so it is rebuilt before a
     * new adapter is set.
     */
    private val mColumns = ArrayList<SuggestionRow>()

    init {
        isClickable = true
        isFocusable = true
        // Inflates with this view as the root, so the ids looked up below are its descendants.
        LayoutInflater.from(context).inflate(R.layout.layout_more_word_view, this)
        findViewCached<RecyclerView>(R.id.more_word_recycler).layoutManager = LinearLayoutManager(context)
        findViewCached<FrameLayout>(R.id.btn_1_group).setOnClickListener(this)
        findViewCached<FrameLayout>(R.id.btn_2_group).setOnClickListener(this)
        findViewCached<FrameLayout>(R.id.btn_3_group).setOnClickListener(this)
        findViewCached<FrameLayout>(R.id.btn_4_group).setOnClickListener(this)
        // The abstract styleButton methods run here, inside this constructor, before any subclass
        // property initializer has run.
        applyTheme()
    }

    override fun onClick(v: View) {
        // Compares identity against the four cached group views; any other view is ignored.
        if (v == findViewCached<View>(R.id.btn_1_group)) {
            onButton1Click()
        } else if (v == findViewCached<View>(R.id.btn_2_group)) {
            onButton2Click()
        } else if (v == findViewCached<View>(R.id.btn_3_group)) {
            onButton3Click()
        } else if (v == findViewCached<View>(R.id.btn_4_group)) {
            onButton4Click()
        }
    }

    private fun applyTheme(){
        val theme = mIme.getThemeManager()
        findViewCached<ImageView>(R.id.more_word_background_iv).setImageDrawable(mBgDrawable)
        // All four labels, and every word cell, use the same theme color key.
        findViewCached<TextView>(R.id.btn_1_tv).setTextColor(theme.getColorStateList("translateTextColor"))
        findViewCached<TextView>(R.id.btn_2_tv).setTextColor(theme.getColorStateList("translateTextColor"))
        findViewCached<TextView>(R.id.btn_3_tv).setTextColor(theme.getColorStateList("translateTextColor"))
        findViewCached<TextView>(R.id.btn_4_tv).setTextColor(theme.getColorStateList("translateTextColor"))
        // 设置按钮主题
        styleButton1(findViewCached(R.id.btn_1_tv), findViewCached(R.id.btn_1_iv), theme)
        styleButton2(findViewCached(R.id.btn_2_tv), findViewCached(R.id.btn_2_iv), theme)
        styleButton3(findViewCached(R.id.btn_3_tv), findViewCached(R.id.btn_3_iv), theme)
        styleButton4(findViewCached(R.id.btn_4_tv), findViewCached(R.id.btn_4_iv), theme)
    }
    // 按钮样式方法
    protected abstract fun styleButton1(text: TextView, icon: ImageView, theme: ThemeManager)
    protected abstract fun styleButton2(text: TextView, icon: ImageView, theme: ThemeManager)
    protected abstract fun styleButton3(text: TextView, icon: ImageView, theme: ThemeManager)
    protected abstract fun styleButton4(text: TextView, icon: ImageView, theme: ThemeManager)

    // 按钮点击事件
    protected abstract fun onButton1Click()
    protected abstract fun onButton2Click()
    protected abstract fun onButton3Click()
    protected abstract fun onButton4Click()

    protected fun setWordList(wordList: MutableList<String>) {
        // An empty list returns early and leaves the previous words and adapter showing.
        if (wordList.isEmpty()) {
            return
        }
        mWordList = wordList
        // 拆分字符串
        buildColumns()
        // With true, swapAdapter removes and recycles the old adapter's views, so no holder bound
        // to old rows is shown as it was.
        findViewCached<RecyclerView>(R.id.more_word_recycler).swapAdapter(WordAdapter(), true)
        // Each new list starts scrolled to the first row.
        findViewCached<RecyclerView>(R.id.more_word_recycler).scrollToPosition(0)
    }

    // 拆分字词列
    private fun buildColumns() {
        // Greedy pass from the front: at each index it tries a four-cell row, then a two-cell row,
        // and otherwise puts the word alone. With limits 2 and 4, [ab, cd, ef, gh, abcd, x] gives
        // a four-cell row of the first four words. At index 4, "abcd" is too long for four cells
        // but fits with "x" in a two-cell row.
        mColumns.clear()
        var i = 0
        while (i < mWordList.size) {
            when {
                // The fits checks append the row themselves when they return true, so the loop
                // only moves the index. A partial tail row pushes i past the size, which ends the
                // loop.
                fitsColumn4(i) -> i += 4
                fitsColumn2(i) -> i += 2
                else -> {
                    addSingle(i)
                    i += 1
                }
            }
        }
    }

    /**
     * Checks the next four words, or all that remain if fewer, against the four-cell limit; any
     * longer word rejects the row and nothing is added. On success the row is appended to
     * mColumns; at the tail it may hold one to three items, which the binder handles by hiding
     * unused cells.
     */
    private fun fitsColumn4(startIndex: Int): Boolean {
        fun isShortEnough(word: String): Boolean {
            return word.length <= getMMaxWordLengthInColumn4()
        }
        val remainingSize = mWordList.size - startIndex
        val endIndex = if (remainingSize >= 4) startIndex + 4 else mWordList.size
        for (i in startIndex until endIndex) {
            val word = mWordList[i]
            if (!isShortEnough(word)) return false
        }
        if(remainingSize>=4){
            val items = ArrayList<SuggestionItem>(4)
            for (j in startIndex until startIndex + 4) {
                // Each item keeps its position in mWordList, which is the value a tap reports.
                items.add(SuggestionItem(mWordList.get(j), j))
            }
            mColumns.add(SuggestionRow(items, ColumnType.COLUMN_4))
        }else{
            val items = ArrayList<SuggestionItem>(4)
            for (j in startIndex until mWordList.size) {
                items.add(SuggestionItem(mWordList.get(j), j))
            }
            mColumns.add(SuggestionRow(items, ColumnType.COLUMN_4))
        }

        return true
    }

    /**
     * Same as fitsColumn4, but for pairs and the two-cell limit. A lone last word that fits
     * becomes a two-cell row with one item.
     */
    private fun fitsColumn2(startIndex: Int): Boolean {
        fun isShortEnough(word: String): Boolean {
            return word.length <= getMMaxWordLengthInColumn2()
        }
        val remainingSize = mWordList.size - startIndex
        val endIndex = if (remainingSize >= 2) startIndex + 2 else mWordList.size
        for (i in startIndex until endIndex) {
            val word = mWordList[i]
            if (!isShortEnough(word)) return false
        }
        if(remainingSize>=2){
            val items = ArrayList<SuggestionItem>(2)
            for (j in startIndex until startIndex + 2) {
                items.add(SuggestionItem(mWordList.get(j), j))
            }
            mColumns.add(SuggestionRow(items, ColumnType.COLUMN_2))
        }else{
            val items = ArrayList<SuggestionItem>(2)
            for (j in startIndex until mWordList.size) {
                items.add(SuggestionItem(mWordList.get(j), j))
            }
            mColumns.add(SuggestionRow(items, ColumnType.COLUMN_2))
        }

        return true
    }

    private fun addSingle(startIndex: Int): Boolean {
        // Accepts a word of any length; long words are wrapped when bound instead.
        mColumns.add(SuggestionRow(listOf(SuggestionItem(mWordList.get(startIndex), startIndex)), ColumnType.COLUMN_1))
        return true
    }

    /**
     * These limits are read again on every check, so a subclass may return different values per
     * build.
     */
    protected abstract fun getMMaxWordLengthInColumn4(): Int
    protected abstract fun getMMaxWordLengthInColumn2(): Int
    /**
     * A longer word gets one line break inserted at this position, so a word more than twice this
     * length still has a long second line.
     */
    protected abstract fun getMSingleLineMaxChar(): Int
    // 保存view
    private var mViewCache: HashMap<Int, View>? = null

    /**
     * Calls findViewById only when the id has no entry yet, creating the map on first use. The
     * cast to T is unchecked, so the caller's expected type must match the layout.
     */
    fun <T : View> findViewCached(id: Int): T {
        if (mViewCache == null) mViewCache = HashMap()
        return mViewCache!!.getOrPut(id) { findViewById(id) } as T
    }
    // 转发选中的词序号
    private fun dispatchWordSelected(index: Int) {
        onWordSelected(index)
    }
    /**
     * The ordinal serves as the adapter view type and is turned back into the enum in
     * onCreateViewHolder, so both sides depend on the same entry order.
     */
    enum class ColumnType { COLUMN_1, COLUMN_2, COLUMN_4 }
    /**
     * index is the word's position in the list given to setWordList.
     */
    class SuggestionItem(val text: String, val index: Int)
    class SuggestionRow(val items: List<SuggestionItem>, val viewType: ColumnType)
    protected abstract fun onWordSelected(index: Int)

    /**
     * Holds no data of its own: every call reads the outer mColumns, which setWordList rebuilds
     * just before installing a new adapter.
     */
    inner class WordAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemViewType(position: Int): Int {
            return mColumns[position].viewType.ordinal
        }

        override fun getItemCount(): Int = mColumns.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            fun bindItem(textView: TextView, item: SuggestionItem) {
                var displayText = item.text
                // For example, with a limit of 6, an 8-char word shows its first 6 chars, a
                // newline, then the last 2.
                if (displayText.length > getMSingleLineMaxChar()) {
                    val sb = StringBuilder(displayText)
                    sb.insert(getMSingleLineMaxChar(), "\n")
                    displayText = sb.toString()
                }
                textView.text = displayText
                // The tag carries the word's index to the holder's click listener.
                textView.tag = item.index
                // Set visible again because a recycled holder may have had this cell hidden for a
                // shorter row.
                textView.visibility = View.VISIBLE
            }

            when (holder) {
                is ColumnFourViewHolder -> {
                    // Tail rows can be partial, so only as many TextViews are bound as the row has
                    // items; the others are hidden, as a recycled cell still holds an old word.
                    val containSize: Int = mColumns[position].items.size
                    bindItem(holder.getText0(), mColumns[position].items[0])
                    if (containSize > 1) {
                        bindItem(holder.getText1(), mColumns[position].items[1])
                    } else {
                        // An INVISIBLE cell keeps its space in the row and does not receive
                        // touches.
                        holder.getText1().visibility = View.INVISIBLE
                    }
                    if (containSize > 2) {
                        bindItem(holder.getText2(), mColumns[position].items[2])
                    } else {
                        holder.getText2().visibility = View.INVISIBLE
                    }
                    if (containSize > 3) {
                        bindItem(holder.getText3(), mColumns[position].items[3])
                    } else {
                        holder.getText3().visibility = View.INVISIBLE
                    }
                }
                is ColumnTwoViewHolder -> {
                    val containSize: Int = mColumns[position].items.size
                    bindItem(holder.getText0(), mColumns[position].items[0])
                    if (containSize > 1) {
                        bindItem(holder.getText1(), mColumns[position].items[1])
                    } else {
                        holder.getText1().visibility = View.INVISIBLE
                    }
                }
                is ColumnOneViewHolder -> {
                    // One-cell rows come only from addSingle and hold exactly one item.
                    bindItem(holder.getText0(), mColumns[position].items[0])
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Indexing values() relies on getItemViewType returning an ordinal.
            return when (ColumnType.values()[viewType]) {
                ColumnType.COLUMN_1 -> ColumnOneViewHolder(
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_pinyin_more_suggestion_column_1, parent, false))
                ColumnType.COLUMN_2 -> ColumnTwoViewHolder(
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_pinyin_more_suggestion_column_2, parent, false))
                ColumnType.COLUMN_4 -> ColumnFourViewHolder(
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_pinyin_more_suggestion_column_4, parent, false))
            }
        }


    }
    /**
     * Listeners and theme colors are set once, when the holder is created. Taps read the index tag
     * that onBindViewHolder sets, so a cell is only tappable after binding.
     */
    private inner class ColumnFourViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val mText0:TextView = itemView.findViewById(R.id.item_pinyin_more_suggestion_text0)
        private val mText1:TextView = itemView.findViewById(R.id.item_pinyin_more_suggestion_text1)
        private val mText2:TextView = itemView.findViewById(R.id.item_pinyin_more_suggestion_text2)
        private val mText3:TextView = itemView.findViewById(R.id.item_pinyin_more_suggestion_text3)
        init {
            mText0.setOnClickListener(this)
            mText1.setOnClickListener(this)
            mText2.setOnClickListener(this)
            mText3.setOnClickListener(this)
            mText0.setTextColor(mIme.getThemeManager().getColorStateList("translateTextColor"))
            mText1.setTextColor(mIme.getThemeManager().getColorStateList("translateTextColor"))
            mText2.setTextColor(mIme.getThemeManager().getColorStateList("translateTextColor"))
            mText3.setTextColor(mIme.getThemeManager().getColorStateList("translateTextColor"))
        }

        fun getText0(): TextView {
            return mText0
        }

        fun getText1(): TextView {
            return mText1
        }

        fun getText2(): TextView {
            return mText2
        }

        fun getText3(): TextView {
            return mText3
        }

        override fun onClick(v: View) {
            // The tag is always an Int here, because bindItem sets it before the cell is made
            // visible.
            val index = v.tag as Int
            dispatchWordSelected(index)
        }
    }

    /**
     * Two-cell variant of the same holder: fixed listeners and colors, with the index read from
     * the tag on a tap.
     */
    private inner class ColumnTwoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val mText0:TextView  = itemView.findViewById(R.id.item_pinyin_more_suggestion_text0)
        private val mText1:TextView = itemView.findViewById(R.id.item_pinyin_more_suggestion_text1)
        init {
            mText0.setOnClickListener(this)
            mText1.setOnClickListener(this)
            mText0.setTextColor(mIme.getThemeManager().getColorStateList("translateTextColor"))
            mText1.setTextColor(mIme.getThemeManager().getColorStateList("translateTextColor"))
        }

        fun getText0(): TextView {
            return mText0
        }

        fun getText1(): TextView {
            return mText1
        }

        override fun onClick(v: View) {
            val index = v.tag as Int
            dispatchWordSelected(index)
        }
    }

    /**
     * One-cell variant; its single cell is never hidden, since one-cell rows always have an item.
     */
    private inner class ColumnOneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val mText0:TextView  = itemView.findViewById(R.id.item_pinyin_more_suggestion_text0)
        init {
            mText0.setOnClickListener(this)
            mText0.setTextColor(mIme.getThemeManager().getColorStateList("translateTextColor"))
        }

        fun getText0(): TextView {
            return mText0
        }

        override fun onClick(v: View) {
            val index = v.tag as Int
            dispatchWordSelected(index)
        }
    }
}
