/*
 * Shows a floating list for picking the source or target translation language, chosen by mType
 * before show(). show() attaches the view through WindowParams' window manager at the root
 * layout's size, sets the title and fills the RecyclerView with a LanguageAdapter over
 * TranslateManager's lists. Picking a language stores it in TranslateManager and
 * TranslateBallManager. Picking a language, the cancel button and a touch outside the window all
 * go back to the translate panel.
 */
package app.command

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.fenvilin.keyboard.R
import com.pelvitix.setting.translateball.manager.TranslateBallManager
import com.pelvitix.setting.translateball.manager.TranslateManager
import java.util.LinkedList

class LanguageSelectWindow constructor(context: Context) : LinearLayout(context) {
    /**
     * Only "sp_key_type_src_list" selects the source list. Any other value, including null, is
     * treated as the target list, both in show() and in item clicks.
     */
    var mType: String? = null
    private var viewCache: HashMap<Int, View?>? = null
    private val windowHelper: WindowParams = WindowParams()

    var mWindowWidth: Int = -1
    var mWindowHeight: Int = -1

    init {
        LayoutInflater.from(context).inflate(R.layout.float_window_language_selecte, this)
        // The window size is copied from the inflated root layout's own layout params, so the
        // floating window takes the size declared in the layout.
        mWindowWidth = findCachedView<LinearLayout>(R.id.language_selecte_window).layoutParams.width
        mWindowHeight = findCachedView<LinearLayout>(R.id.language_selecte_window).layoutParams.height

        findCachedView<TextView>(R.id.btn_cancel).setOnClickListener { returnToPanel() }
    }

    /**
     * ACTION_OUTSIDE arrives only because show() adds FLAG_WATCH_OUTSIDE_TOUCH, and the event
     * still goes on to the default handling.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_OUTSIDE) {
            returnToPanel()
        }
        return super.onTouchEvent(event)
    }

    /**
     * Asks TranslateBallManager to show the translate panel, then hides its panel, in that order.
     */
    private fun returnToPanel() {
        TranslateBallManager.showTranslatePanel(this.context)
        TranslateBallManager.hidePanel()
    }

    fun show() {
        // Each call adds the view again, so show() must not run while the view is still attached.
        windowHelper.windowManager.addView(this, windowHelper.layoutParams.apply {
            width = this@LanguageSelectWindow.mWindowWidth
            height = this@LanguageSelectWindow.mWindowHeight
            flags = flags or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        })

        // The adapter is rebuilt on every show(), so the list reflects TranslateManager's current
        // selection each time.
        if (mType == "sp_key_type_src_list") {
            findCachedView<TextView>(R.id.title_tv).text = resources.getString(R.string.language_title_src)
            //显示 拥有的语言
            findCachedView<RecyclerView>(R.id.language_rv).adapter = LanguageAdapter(TranslateManager.srcLinkedList, TranslateManager.srcLanguages)
            findCachedView<RecyclerView>(R.id.language_rv).layoutManager = LinearLayoutManager(context)
        } else {
            findCachedView<TextView>(R.id.title_tv).text = resources.getString(R.string.language_title_aim)

            //显示 拥有的语言
            findCachedView<RecyclerView>(R.id.language_rv).adapter = LanguageAdapter(TranslateManager.srcLinkedList, TranslateManager.aimLanguages)
            findCachedView<RecyclerView>(R.id.language_rv).layoutManager = LinearLayoutManager(context)
        }
    }

    fun hide() {
        windowHelper.windowManager.removeView(this)
    }

    /**
     * Looks an id up once and keeps the view in viewCache. A failed lookup stores null, which
     * reads like a missing entry, so that id is searched again on every call. The cast to T is
     * unchecked.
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


    //定义数据集
    private inner class LanguageAdapter(langList: List<String>, currentDisplayNameList: List<String>) : RecyclerView.Adapter<LanguageViewHolder>() {
        /**
         * Never changed, so position 0, the first current language after reordering, is always the
         * checked item.
         */
        private var selectedIndex = 0
        private val langList = LinkedList<String>()

        /**
         * Moves the current languages to the front. With langList [A, B, C, D] and current [C],
         * removeAll gives [A, B, D] and addAll(0, …) gives [C, A, B, D].
         */
        init {
            this.langList.addAll(langList)
            //移除当前选中的
            this.langList.removeAll(currentDisplayNameList)
            //重新添加到头结点
            this.langList.addAll(0, currentDisplayNameList)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_language, parent, false)
            return LanguageViewHolder(view)
        }

        override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
            holder.radioButton.isChecked = position == selectedIndex
            holder.radioButton.text = if (langList[position] == "Detect Language") resources.getString(R.string.translate_detect_language) else langList[position]
            holder.lineView.visibility = View.GONE
            holder.radioButton.setOnClickListener {
                // The stored value comes from the button text. On the source side the localized
                // detect label is mapped back to "Detect Language" for TranslateManager, while
                // TranslateBallManager gets the displayed text.
                val language = holder.radioButton.text.toString()
                if (mType == "sp_key_type_src_list") {
                    if (holder.radioButton.text.toString() == resources.getString(R.string.translate_detect_language)) {
                        TranslateManager.setSrcLanguage("Detect Language")
                    } else {
                        TranslateManager.setSrcLanguage(language)
                    }
                    TranslateBallManager.setCurrentLanguage(language)
                } else {
                    TranslateManager.setAimLanguage(language)
                    TranslateBallManager.setTargetLanguage(language)

                }
                TranslateBallManager.showTranslatePanel(context)
                TranslateBallManager.hidePanel()
            }
        }

        override fun getItemCount(): Int {
            return langList.size
        }

    }

    private class LanguageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var radioButton: RadioButton = itemView.findViewById(R.id.radioButton)
        internal var lineView: View = itemView.findViewById(R.id.line_view)

    }
}
