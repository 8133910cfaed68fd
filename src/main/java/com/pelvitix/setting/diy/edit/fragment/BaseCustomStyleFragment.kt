/*
 * Provides the shared screen for editing one custom style: a five-column grid of style tiles, a
 * label with an adjust icon, and a seek bar layout chosen by the subclass and inflated into a
 * container. Subclasses supply the adapter, the label and the seek bar layout, and initViews wires
 * them in. The theme view model comes from the host activity, so every fragment of that activity
 * edits the same theme state. Tapping the adjust icon hands control to the activity, which can
 * call toggleAdjustPanel back.
 */
package com.pelvitix.setting.diy.edit.fragment

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.fenvilin.keyboard.R
import com.pelvitix.setting.diy.edit.activity.CustomStyleActivity
import com.pelvitix.setting.diy.edit.model.CustomThemeViewModel
import com.pelvitix.setting.diy.edit.view.StyleStateView
import com.pelvitix.widget.fragment.BaseLazyFragment

import kotlinx.android.synthetic.main.fragment_custom_style.*

abstract class BaseCustomStyleFragment : BaseLazyFragment(), View.OnClickListener {
    // Scoped to the activity, not the fragment, and set in onCreate; subclasses push their opacity
    // and image choices through it.
    protected lateinit var customThemeViewModel: CustomThemeViewModel

    override fun getLayoutResource() = R.layout.fragment_custom_style

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws IllegalStateException when the fragment has no activity, so this must run only
        // while the fragment is attached.
        customThemeViewModel = (activity?.let { ViewModelProviders.of(it) }
                ?: throw IllegalStateException()).get(CustomThemeViewModel::class.java)
    }

    protected abstract val adapter: BaseStyleAdapter<*>
    abstract val adjustLabel: String
    protected abstract val seekBarLayoutRes: Int


    override fun initViews() {
        custom_style_recycler.apply {
            layoutManager = GridLayoutManager(context, 5)
            adapter = this@BaseCustomStyleFragment.adapter
            (itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        }

        custom_style_adjust_tv.text = adjustLabel
        custom_style_adjust_iv.setOnClickListener(this)

        // Inflated without a parent, so the container receives explicit full-size, centered layout
        // params.
        LayoutInflater.from(context).inflate(seekBarLayoutRes, null, false).also {
            custom_style_seek_bar_container_fl.addView(
                    it,
                    FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    ).apply {
                        gravity = Gravity.CENTER
                    }
            )
        }
    }

    override fun onClick(view: View) {
        when (view) {
            // Only the adjust icon is handled here, and the activity decides what happens to
            // focus; if the host is a different activity, nothing happens.
            custom_style_adjust_iv -> {
                (activity as? CustomStyleActivity)?.toggleInputFocus()
            }
        }
    }

    fun toggleAdjustPanel() {
        // The view is null when the layout is gone, and the call then does nothing. isShown is
        // also false when an ancestor is hidden, and in that case the panel is made visible.
        val adjustPanel = custom_style_adjust_linear ?: return
        if (adjustPanel.isShown) {
            adjustPanel.visibility = View.GONE
        } else {
            adjustPanel.visibility = View.VISIBLE
        }
    }

    protected abstract class BaseStyleAdapter<T : BaseStyleViewHolder<*>> : RecyclerView.Adapter<T>() {
        /**
         * Starts with no selection; subclasses set it and compare it with adapterPosition to draw
         * the selected tile.
         */
        protected var selectedPosition: Int = RecyclerView.NO_POSITION
    }

    abstract class BaseStyleViewHolder<I : Any>(parent: ViewGroup) :
            RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(
                    R.layout.recycler_item_custom_style, parent, false
            )), View.OnClickListener {

        val backgroundImage: ImageView = itemView.findViewById(R.id.custom_style_item_background_iv)
        val centerText: TextView = itemView.findViewById(R.id.custom_style_item_center_tv)
        val centerImage: ImageView = itemView.findViewById(R.id.custom_style_item_center_iv)
        val stateView: StyleStateView = itemView.findViewById(R.id.custom_style_item_state_view)

        /**
         * Set only by bindItem, so overrides must call super first, and click handling must not
         * run before the first bind.
         */
        protected lateinit var mItem: I

        init {
            itemView.setOnClickListener(this)
        }

        open fun bindItem(item: I) {
            mItem = item
        }
    }
}
