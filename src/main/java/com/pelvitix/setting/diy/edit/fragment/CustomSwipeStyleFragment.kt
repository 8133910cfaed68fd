/*
 * Shows a list of swipe styles and applies the chosen one to the shared customThemeViewModel as a
 * swipe image plus a color. The style list is observed only once, the first time the fragment
 * becomes visible. Each update replaces the adapter's list, resets the seekbar mark to white and
 * redraws the list. Tapping a downloaded style selects it at once. Tapping a remote style
 * downloads it first, and it is selected only if no other tap has replaced it as the pending
 * download. Seekbar color changes go straight to the view model, and the reset icon resets the
 * seekbar.
 */
package com.pelvitix.setting.diy.edit.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.fenvilin.keyboard.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.pelvitix.setting.diy.edit.model.StyleDownloadViewModel
import com.pelvitix.setting.diy.edit.model.StyleType
import com.pelvitix.setting.diy.edit.model.ThemeItem
import com.pelvitix.setting.diy.edit.view.ColorfulSeekbar
import com.pelvitix.setting.diy.edit.view.StyleStateView
import app.share.CustomThemeManager
import app.share.ThemeDownloader
import app.share.ToastHelper

class CustomSwipeStyleFragment : BaseCustomStyleFragment() {
    private val mAdjustLabel by lazy { getString(R.string.custom_style_color) }

    override val adjustLabel: String get() = mAdjustLabel

    override val seekBarLayoutRes: Int get() = R.layout.view_custom_button_seek_bar

    private lateinit var mStyleDownloadViewModel: StyleDownloadViewModel

    /**
     * Set on the first visible call, so later visibility changes never register a second observer
     * on the same LiveData.
     */
    private var mStylesObserved = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mStyleDownloadViewModel = ViewModelProviders.of(this).get(StyleDownloadViewModel::class.java)
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        super.onVisibilityChanged(isVisible)
        if (isVisible && !mStylesObserved) {
            mStylesObserved = true
            setLazyLoaded(true)
            // The observer is tied to this fragment's lifecycle. A null emission is ignored, and
            // each non-null list replaces the whole list, so the adapter is fully redrawn.
            mStyleDownloadViewModel.getStyles(context, StyleType.SWIPE)
                    .observe(this, Observer {
                        if (it != null) {
                            mAdapter.styles = it
                            view!!.findViewById<ColorfulSeekbar>(R.id.myBar).setMarkColor(Color.WHITE)
                            mAdapter.notifyDataSetChanged()
                        }
                    })
        }
    }

    /**
     * Created with the fragment, so it already exists before the style list arrives and starts
     * empty until then.
     */
    protected val mAdapter = StyleAdapter()

    override val adapter: BaseStyleAdapter<*> get() = mAdapter

    override fun initViews() {
        super.initViews()
        // Each time the views are set up, the view model starts with no swipe image and a white
        // color, before any style or seekbar change is made.
        customThemeViewModel.setSwipeImage(null)
        customThemeViewModel.setSwipeColor(Color.WHITE)
        view!!.findViewById<ImageView>(R.id.custom_style_reset_iv).apply {
            setOnClickListener(this@CustomSwipeStyleFragment)
            visibility = View.VISIBLE
        }
        view!!.findViewById<ColorfulSeekbar>(R.id.myBar).setOnColorChangeListener(object : ColorfulSeekbar.OnColorChangeListener {
            override fun onColorChanged(currentMarkPosition: Int, currentMarkColor: Int) {
                customThemeViewModel.setSwipeColor(currentMarkColor)
            }
        })
    }

    override fun onClick(view: View) {
        super.onClick(view)
        // The clicked view is matched by finding the reset icon by id again, because other clicks
        // also reach this method through the super call.
        if (view == this.view!!.findViewById<ImageView>(R.id.custom_style_reset_iv)) {
            this.view!!.findViewById<ColorfulSeekbar>(R.id.myBar).reset()
        }
    }

    protected inner class StyleAdapter : BaseStyleAdapter<StyleAdapter.StyleViewHolder>() {
        var styles: List<ThemeItem> = arrayListOf()

        init {
            // The first item starts selected, so it binds as selected until another item is
            // picked.
            selectedPosition = 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StyleViewHolder = StyleViewHolder(parent)

        override fun onBindViewHolder(holder: StyleViewHolder, position: Int) = holder.bindStyle(styles[position])

        /**
         * A non-empty payload comes from notifyItemChanged(pos, false) in this adapter. Only the
         * state view is updated in that case, so the background image is not loaded again.
         */
        override fun onBindViewHolder(holder: StyleViewHolder, position: Int, payloads: MutableList<Any>) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position)
            } else {
                if (holder.adapterPosition == selectedPosition) {
                    holder.stateView.select()
                } else {
                    holder.stateView.showLocal()
                }
            }
        }

        override fun getItemCount(): Int = styles.size

        /**
         * Holds the position of the most recently started download. For example, tap remote item 3
         * and then local item 1: this becomes NO_POSITION, so when item 3 finishes it is only
         * shown as local and does not take the selection.
         */
        private var downloadingPosition = RecyclerView.NO_POSITION

        inner class StyleViewHolder(parent: ViewGroup) : BaseStyleViewHolder<ThemeItem>(parent) {
            /**
             * A tap on the item that is already selected does nothing. Taps in any state other
             * than LOCAL or REMOTE, such as during a download, are ignored.
             */
            override fun onClick(v: View) {
                if (adapterPosition == selectedPosition) {
                    return
                }
                when (stateView.mState) {
                    StyleStateView.State.LOCAL -> {
                        val style = mItem
                        // The old position is saved before selectedPosition changes, so
                        // notifyItemChanged can redraw that item as local through the payload
                        // path.
                        val pos = selectedPosition
                        selectedPosition = adapterPosition
                        downloadingPosition = RecyclerView.NO_POSITION
                        notifyItemChanged(pos, false)
                        stateView.select()
                        style.colorValue?.let {
                            view!!.findViewById<ColorfulSeekbar>(R.id.myBar).setMarkColor(it)
                        }
                        // The view model receives the resUrl, which is null for styles that need
                        // no download.
                        customThemeViewModel.setSwipeImage(style.resUrl)
                    }
                    StyleStateView.State.REMOTE -> {
                        stateView.showDownload(0)
                        downloadingPosition = adapterPosition
                        val context = stateView.context
                        // Only items with a non-null resUrl can reach the REMOTE state, since
                        // bindStyle shows items without one as local or selected.
                        val resUrl = mItem.resUrl!!
                        val fileUri = CustomThemeManager.getSwipeResFileUri(context, resUrl)
                        // The adapter position goes in as the download's index and comes back as
                        // index, which is then compared with downloadingPosition to decide whether
                        // to select the item.
                        ThemeDownloader.downloadFile(context, resUrl, fileUri, adapterPosition, { progress: Int ->
                            stateView.showDownload(progress)
                        }, { url: String, downloadedUri: Uri?, index: Any? ->
                            if (downloadedUri == null) {// 下载失败
                                // The holder may have been recycled for another item while
                                // downloading; the tag (set to resUrl in bindStyle) confirms
                                // it still shows this URL before its state is changed.
                                if (stateView.tag == url) {
                                    stateView.showRemote()
                                }
                                ToastHelper.showToastResId(stateView.context, R.string.connection_fail)
                            } else {
                                if (stateView.tag == url) {
                                    stateView.showLocal()
                                }
                                // 正在被选中,显示为selected
                                if (index == downloadingPosition) {
                                    val pos = selectedPosition
                                    selectedPosition = downloadingPosition
                                    notifyItemChanged(pos, false)
                                    if (stateView.tag == url) {
                                        stateView.select()
                                    }
                                    // The style is read from the list by position and not from
                                    // mItem, because this holder may have been rebound to another
                                    // item while the download ran.
                                    val style = styles[downloadingPosition]
                                    style.colorValue?.let {
                                        view!!.findViewById<ColorfulSeekbar>(R.id.myBar).setMarkColor(it)
                                    }
                                    customThemeViewModel.setSwipeImage(style.resUrl)
                                }
                            }
                        })
                    }
                    else -> {
                    }
                }
            }

            /**
             * Delegates to bindStyle, which also calls the base bindItem.
             */
            override fun bindItem(item: ThemeItem) {
                bindStyle(item)
            }

            fun bindStyle(item: ThemeItem) {
                super.bindItem(item)
                Glide.with(backgroundImage.context).load(item.imageUrl)
                        .centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).into(backgroundImage)
                val resUrl = item.resUrl
                stateView.tag = resUrl
                // An item without a resUrl has nothing to download, so it is always shown as
                // local or selected.
                if (resUrl == null) {
                    if (adapterPosition == selectedPosition) {
                        stateView.select()
                    } else {
                        stateView.showLocal()
                    }
                    return
                }
                val context = stateView.context
                // A null result means the resource is not stored locally yet, so the item shows as
                // remote and needs a download before it can be selected.
                val localUri = CustomThemeManager.getSwipeResUri(context, resUrl)
                if (localUri == null) {
                    stateView.showRemote()
                } else {
                    if (adapterPosition == selectedPosition) {
                        stateView.select()
                    } else {
                        stateView.showLocal()
                    }
                }
            }

        }
    }

    companion object {
        /**
         * Creates the fragment without arguments, so all of its setup happens in its lifecycle
         * methods.
         */
        fun newInstance(): CustomSwipeStyleFragment {
            return CustomSwipeStyleFragment()
        }
    }
}
