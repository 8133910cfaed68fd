/*
 * Lets the user pick the font and font color of a custom theme. Color changes from a
 * ColorfulSeekbar go straight to customThemeViewModel. The font list comes from a FontsViewModel,
 * which is created in onCreate and observed each time the page becomes visible. FontAdapter keeps
 * one selected row in two places: the select flag on each FontItem and the shared
 * selectedPosition. onCreate must run before onVisibilityChanged(true), because the lateinit
 * mFontsViewModel is read there.
 */
package com.pelvitix.setting.diy.edit.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.fenvilin.keyboard.R
import com.ixlefen.setting.SettingsHelper
import com.pelvitix.setting.diy.edit.model.FontsViewModel
import com.pelvitix.setting.diy.edit.view.ColorfulSeekbar
import com.pelvitix.setting.fragments.font.FontItem

class CustomFontStyleFragment : BaseCustomStyleFragment() {

    /**
     * Resolved on first read rather than at construction, because getString needs the fragment to
     * be attached to a context.
     */
    private val mAdjustLabel by lazy { getString(R.string.custom_style_color) }

    override val adjustLabel: String
        get() = mAdjustLabel

    override val adapter: BaseStyleAdapter<*>
        get() = fontAdapter

    protected val fontAdapter: FontAdapter = FontAdapter()

    override val seekBarLayoutRes: Int
        get() = R.layout.view_custom_button_seek_bar

    private lateinit var mFontsViewModel: FontsViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mFontsViewModel = ViewModelProviders.of(this).get(FontsViewModel::class.java)
    }

    override fun initViews() {
        super.initViews()
        // If the view is null or the layout has no myBar, no listener is set and color changes are
        // not forwarded.
        val viewById = view?.findViewById<ColorfulSeekbar>(R.id.myBar)
        viewById?.setOnColorChangeListener(object :ColorfulSeekbar.OnColorChangeListener{
            override fun onColorChanged(progress: Int, color: Int) {
                // Only the color is used; the progress value is ignored.
                customThemeViewModel.setFontColor(color)
            }
        })
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            setLazyLoaded(true)
            // Each emitted list replaces the adapter's list wholesale and redraws every row; null
            // emissions are skipped.
            mFontsViewModel.getFonts().observe(this, Observer {
                it?.let {
                    fontAdapter.fonts = it
                    fontAdapter.notifyDataSetChanged()
                }
            })
        }
    }

    protected inner class FontAdapter: BaseStyleAdapter<FontAdapter.FontViewHolder>() {
        /**
         * Starts empty, so the list shows no rows until the observer delivers fonts.
         */
        var fonts: List<FontItem> = ArrayList()

        override fun getItemCount(): Int {
            return fonts.size
        }

        override fun onBindViewHolder(holder: FontViewHolder, position: Int) {
            holder.bindFont(fonts[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FontViewHolder {
            return FontViewHolder(parent)
        }

        /**
         * A non-empty payload, such as the false sent from onClick, only repaints selection state
         * and does not reload the typeface.
         */
        override fun onBindViewHolder(holder: FontViewHolder, position: Int, payloads: MutableList<Any>) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder,position)
            } else if (holder.adapterPosition == selectedPosition) {
                holder.stateView.select()
            } else {
                holder.stateView.showLocal()
            }
        }

        inner class FontViewHolder(parent: ViewGroup) : BaseStyleViewHolder<FontItem>(parent) {

            override fun onClick(v: View) {
                // Tapping the row that is already selected does nothing, so the view model is not
                // notified again.
                if (mItem.select) {
                    return
                }
                mItem.select = true
                // Clears the old row's flag in the data and repaints that row through the payload
                // path. For example, with row 2 selected, tapping row 5 sets fonts[2].select
                // false, repaints row 2, and then sets selectedPosition to 5.
                if (selectedPosition != RecyclerView.NO_POSITION) {
                    fonts[selectedPosition].select = false
                    notifyItemChanged(selectedPosition, false)
                }
                selectedPosition = adapterPosition
                stateView.select()

                customThemeViewModel.setFontFace(mItem.settingName)
            }

            override fun bindItem(item: FontItem) {
                bindFont(item)
            }

            fun bindFont(font: FontItem) {
                super.bindItem(font)
                // A font without a path is matched by displayName against five built-in typefaces,
                // and any other name yields null. A font with a path is loaded through its plugin
                // context.
                val typeface: Typeface?
                if (font.mFontPath == null) {
                    // null FontPath
                    typeface = when (font.displayName) {
                        "DEFAULT" -> Typeface.DEFAULT
                        "SERIF" -> Typeface.SERIF
                        "SANS_SERIF" -> Typeface.SANS_SERIF
                        "MONOSPACE" -> Typeface.MONOSPACE
                        "DEFAULT_BOLD" -> Typeface.DEFAULT_BOLD
                        else -> null
                    }
                } else {
                    // custom font
                    typeface = SettingsHelper.loadTypeface(font.pluginContext, font.mFontPath)
                }
                with(centerText) {
                    setTypeface(typeface)
                    visibility = View.VISIBLE
                }

                // The item's select flag drives selection, so after a new list arrives,
                // selectedPosition is re-synced as the selected row binds.
                if (font.select) {
                    // reset selectedPosition here
                    selectedPosition = adapterPosition
                    stateView.select()
                } else {
                    stateView.showLocal()
                }
            }
        }
    }

    /**
     * Creates a new fragment with no arguments.
     */
    companion object Factory {
        fun createFragment(): CustomFontStyleFragment {
            return CustomFontStyleFragment()
        }
    }
}
