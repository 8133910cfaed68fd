/*
 * Fills the base style screen with button styles. The style list comes from a fragment-scoped
 * download view model each time the page becomes visible, and the seek bar sets button opacity
 * from 0 to 255 on the shared theme view model. Each tile shows whether its resource is already
 * stored locally, can be downloaded, or is selected. Tapping a local tile selects it at once.
 * Tapping a remote tile downloads it and selects it on completion, but only if no later tap has
 * replaced it as the pending download. Selecting a style also resets opacity to 255.
 */
package com.pelvitix.setting.diy.edit.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

import app.share.CustomThemeManager
import app.share.ThemeDownloader
import app.share.ToastHelper

import com.fenvilin.keyboard.R
import com.pelvitix.setting.diy.edit.model.StyleDownloadViewModel
import com.pelvitix.setting.diy.edit.model.StyleType
import com.pelvitix.setting.diy.edit.model.ThemeItem
import com.pelvitix.setting.diy.edit.view.StyleStateView

import kotlinx.android.synthetic.main.view_custom_button_other_seek_bar.*

class CustomButtonStyleFragment : BaseCustomStyleFragment() {
    companion object {
        fun create() = CustomButtonStyleFragment()
    }

    private val opacityLabel: String by lazy { getString(R.string.custom_style_opacity) }

    // Created with the fragment, so the adapter exists before the base initViews attaches it.
    private val buttonAdapter = ButtonStyleAdapter()

    override val adapter: BaseStyleAdapter<*>
        get() = buttonAdapter

    override val adjustLabel: String
        get() = opacityLabel

    override val seekBarLayoutRes: Int
        get() = R.layout.view_custom_button_other_seek_bar

    private lateinit var styleDownloadViewModel: StyleDownloadViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this fragment, unlike the theme view model, so its style list is not shared
        // with other pages.
        styleDownloadViewModel = ViewModelProviders.of(this).get(StyleDownloadViewModel::class.java)
    }

    override fun initViews() {
        super.initViews()

        custom_style_seek_bar.max = 255
        // Progress is set before the listener is attached, so the default opacity of 128 must also
        // be pushed to the view model by hand.
        custom_style_seek_bar.progress = 128
        customThemeViewModel.setOpacity(128)
        customThemeViewModel.setButtonImage("http://proxy.themes.example/res/plus_res/custom_theme/button/normal_white_rounded_btn_res.zip")
        custom_style_seek_bar.setOnSeekBarChangeListener(
                object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        // Also fires when code sets the progress, because SeekBar reports every
                        // change, with fromUser false.
                        customThemeViewModel.setOpacity(progress)
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    }
                }
        )
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)

        // Runs on every change to visible: it marks the lazy load done and observes the list
        // again. A null list is ignored; a new list replaces all items and redraws every tile.
        if (visible) {
            setLazyLoaded(true)
            styleDownloadViewModel.getStyles(context, StyleType.BUTTON).observe(
                    this, Observer { items ->
                items?.let {
                    buttonAdapter.items = it
                    buttonAdapter.notifyDataSetChanged()
                }
            }
            )
        }
    }

    protected inner class ButtonStyleAdapter : BaseStyleAdapter<ButtonStyleAdapter.ButtonStyleViewHolder>() {
        var items: List<ThemeItem> = arrayListOf()

        // Position whose resource download was started most recently
        private var downloadingPosition: Int = RecyclerView.NO_POSITION

        init {
            // The first tile starts out selected, even before any list has arrived.
            selectedPosition = 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ButtonStyleViewHolder {
            return ButtonStyleViewHolder(parent)
        }

        override fun onBindViewHolder(holder: ButtonStyleViewHolder, position: Int) {
            holder.bindItem(items[position])
        }

        override fun onBindViewHolder(
            holder: ButtonStyleViewHolder,
            position: Int,
            payloads: MutableList<Any>
        ) {
            // A non-empty payload comes from notifyItemChanged(position, false) on a selection
            // change. Only the selected or local state is then redrawn, without reloading the
            // image or checking the file again.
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

        override fun getItemCount(): Int {
            return items.size
        }

        inner class ButtonStyleViewHolder(parent: ViewGroup) :
                BaseStyleViewHolder<ThemeItem>(parent) {

            override fun bindItem(item: ThemeItem) {
                super.bindItem(item)

                com.bumptech.glide.Glide.with(backgroundImage.context)
                        .load(item.imageUrl)
                        .centerCrop()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .into(backgroundImage)

                // The tag records which resource this recycled holder now shows, so download
                // callbacks can check it before touching the view.
                stateView.tag = item.resUrl
                // A null result means the resource is not stored yet, so the tile offers a
                // download. resUrl must not be null, or this throws.
                val fileUri = CustomThemeManager.ensureButtonResource(
                        stateView.context,
                        item.resUrl!!
                )
                if (fileUri == null) {
                    stateView.showRemote()
                } else if (adapterPosition == selectedPosition) {
                    stateView.select()
                } else {
                    stateView.showLocal()
                }
            }

            override fun onClick(v: View) {
                // Tapping the tile that is already selected does nothing.
                if (adapterPosition == selectedPosition) {
                    return
                }

                val view = stateView
                // States other than LOCAL and REMOTE fall to the empty branch, so taps on such
                // tiles do nothing.
                when (view.mState) {
                    StyleStateView.State.LOCAL -> {
                        val lastPosition = selectedPosition
                        selectedPosition = adapterPosition
                        // Clearing the pending position keeps an unfinished download from taking
                        // the selection away from this tap.
                        downloadingPosition = RecyclerView.NO_POSITION
                        // The old tile gets a payload rebind, which shows it as local.
                        notifyItemChanged(lastPosition, false)

                        view.select()
                        // Each newly chosen style starts fully opaque. Setting progress already
                        // reaches onProgressChanged, and the explicit call below sets the same
                        // value.
                        custom_style_seek_bar.progress = 255
                        customThemeViewModel.setOpacity(255)
                        customThemeViewModel.setButtonImage(mItem.resUrl)
                    }
                    StyleStateView.State.REMOTE -> {
                        view.showDownload(0)
                        // Only the latest download may claim the selection. For example, tap
                        // remote tile 3, then remote tile 5 before 3 finishes: downloadingPosition
                        // becomes 5, so tile 3 ends as local, and tile 5 is selected when it
                        // completes.
                        downloadingPosition = adapterPosition
                        ThemeDownloader.downloadFile(
                                view.context,
                                mItem.resUrl!!,
                                CustomThemeManager.getButtonResFileUri(
                                        view.context,
                                        mItem.resUrl!!
                                ),
                                adapterPosition,
                                {
                                    // Progress updates go to the view captured at tap time, even
                                    // if the holder has since been recycled.
                                    view.showDownload(it)
                                },
                                { url, uri, tag ->
                                    if (uri == null) {
                                        // The holder may have been rebound to another item during
                                        // the download, so the view changes only if it still shows
                                        // this url. The failure toast is shown either way.
                                        if (view.tag == url) {
                                            view.showRemote()
                                        }
                                        ToastHelper.showToastResId(
                                                view.context,
                                                R.string.connection_fail
                                        )
                                    } else {
                                        if (view.tag == url) {
                                            view.showLocal()
                                        }
                                        // tag is the adapterPosition passed to downloadFile above,
                                        // so this matches only if no later tap has changed
                                        // downloadingPosition.
                                        if (tag == downloadingPosition) {
                                            val lastPosition = selectedPosition
                                            selectedPosition = tag as Int
                                            notifyItemChanged(lastPosition, false)
                                            if (view.tag == url) {
                                                view.select()
                                            }

                                            // downloadingPosition equals tag here, so this is the
                                            // item whose download just finished.
                                            val themeItem = items[downloadingPosition]
                                            // The ?. skips the seek bar when the fragment's view
                                            // is gone by the time the download finishes.
                                            custom_style_seek_bar?.progress = 255
                                            customThemeViewModel.setOpacity(255)
                                            customThemeViewModel.setButtonImage(themeItem.resUrl)
                                        }
                                    }
                                }
                        )
                    }
                    else -> {
                    }
                }
            }
        }
    }
}
