/*
 * Shows a two-column grid of DIY keyboard themes, with a fixed create cell at position 0, and lets
 * the user download, apply, like, share and report them. onCreate gets a view model whose theme
 * list feeds the adapter. Each update recomputes which row matches the currently applied custom
 * theme, counting rows one higher because of the head cell. Item holders send clicks either to the
 * view model (download, like, report) or to CustomThemeManager (apply). They redraw only the
 * selection icons through notifyItemChanged with a false payload. Activity results with request
 * codes 100 and 200, and the quick-setting receiver, both recompute the selection and rebind.
 */
package com.pelvitix.setting.diy.home.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.fenvilin.keyboard.R
import com.library.firebase.FirebaseMessagingServiceImpl
import com.pelvitix.setting.ShowKbActivity
import com.pelvitix.setting.db.ThemeDatabase
import com.pelvitix.setting.diy.edit.activity.CustomBackgroundActivity
import com.pelvitix.setting.diy.edit.view.DownloadProcessBar
import com.pelvitix.setting.diy.home.activity.DiyThemeActionActivity
import com.pelvitix.setting.diy.home.model.DiyThemeViewModel
import com.pelvitix.setting.diy.home.view.ReportDialogFragment
import com.pelvitix.setting.fragments.skin.BaseQuickSettingThemeReceiver
import com.pelvitix.setting.fragments.skin.SkinFragment
import com.umeng.analytics.MobclickAgent

import app.share.CustomThemeManager
import app.share.ToastHelper
import app.theme2.ThemeBean

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import kotlinx.android.synthetic.main.fragment_home_diy_display.*

class DiyFragment : Fragment() {
    // Created with the fragment rather than the view, so the same adapter and its items outlive
    // view recreation and are reattached in setupRecyclerView.
    private val mAdapter = ThemeAdapter()
    // Assigned in onCreate; every use goes through ?. so like, download, report and reload calls
    // do nothing while it is null.
    private var mViewModel: DiyThemeViewModel? = null

    // onDestroy calls recycle on this without a check, so it relies on onCreate having assigned
    // it.
    private lateinit var mQuickSettingThemeReceiver: QuickSettingThemeReceiver
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home_diy_display, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The synthetic diy_display_recycler reference only resolves once the view exists, so
        // setup runs here and not in onCreate.
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        // Change animations are switched off so the many notifyItemChanged calls for selection
        // icons rebind in place instead of cross-fading. With no span size lookup, the head cell
        // takes one of the two columns like any theme.
        diy_display_recycler.let {
            it.adapter = mAdapter
            it.layoutManager = GridLayoutManager(context, 2)
            (it.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the same view model and its live data are returned across
        // configuration changes.
        mViewModel = ViewModelProviders.of(this).get(DiyThemeViewModel::class.java)
        val data = mViewModel?.observeThemes()

        // The observer is tied to the fragment's lifecycle, not the view's, so updates only
        // replace adapter data and rebind whatever view is attached.
        data?.observe(this, Observer { themes ->
            if (themes != null) {
                mAdapter.items = themes
                // Must run after items is replaced: selectedPosition is an index into the new list
                // (plus one), so a stale value would highlight the wrong row.
                mAdapter.updateSelection()
                mAdapter.notifyDataSetChanged()

                // A pending new-theme count is consumed once: it is reset to zero and the parent
                // is scrolled to the bottom. The cast assumes any parent fragment is a
                // SkinFragment.
                if (FirebaseMessagingServiceImpl.pushState.getNewThemeCount() != 0) {
                    FirebaseMessagingServiceImpl.pushState.setNewThemeCount(0)
                    parentFragment?.let {
                        val skinFragment = it as SkinFragment
                        skinFragment.scrollToBottom()
                    }
                }
            }
        })
        mQuickSettingThemeReceiver = QuickSettingThemeReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()

        mQuickSettingThemeReceiver.recycle()
    }

    // Both request codes are handled the same way and the result code and data are ignored. The
    // selection is recomputed from CustomThemeManager at once, and loadThemes later delivers a
    // fresh list through the observer, which does it again.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            100 -> {
                mAdapter.updateSelection()
                mAdapter.notifyDataSetChanged()
                mViewModel?.loadThemes()
            }
            200 -> {
                mAdapter.updateSelection()
                mAdapter.notifyDataSetChanged()
                mViewModel?.loadThemes()
            }
        }
    }

    // Clears only the highlight, not the applied theme. For example, with row 3 selected, rows 3
    // and 0 get a payload rebind, so only their state icons change. The next updateSelection
    // recomputes the highlight from CustomThemeManager.
    fun clearSelection() {
        val pos = mAdapter.selectedPosition
        if (pos != -1) {
            mAdapter.selectedPosition = -1
            mAdapter.notifyItemChanged(pos, false)
            mAdapter.notifyItemChanged(0, false)
        }
    }

    // Reloads through the view model; the result arrives in the observer set up in onCreate.
    fun refreshData() {
        mViewModel?.loadThemes()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    // Position 0 is always the head cell; theme items[i] sits at adapter position i + 1.
    private inner class ThemeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var mHeadViewType = 0
        private val mItemViewType = 1
        /**
         * Adapter position of the row whose theme is applied, head offset included, or -1 when
         * none matches.
         */
        var selectedPosition = -1
        var items: List<ThemeBean> = ArrayList()

        /**
         * Scans items for the first id equal to the current custom theme's id. For example, a
         * match at items[2] gives selectedPosition 3. With no current theme or no match it stays
         * -1.
         */
        fun updateSelection() {
            val theme = CustomThemeManager.getCurrentCustomTheme(context)
            val currentThemeId = theme?.themeId ?: null

            selectedPosition = -1

            for ((index, item) in items.withIndex()) {
                val themeId = item.id
                if (currentThemeId != null && themeId == currentThemeId) {
                    // position 0 is the head item
                    selectedPosition = index + 1
                    break
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == mHeadViewType) {
                return HeadItemHolder(parent)
            }
            return ThemeItemHolder(parent)
        }

        override fun getItemCount(): Int {
            // One extra slot for the head, so an empty list still shows the create cell.
            return items.size + 1
        }

        /**
         * Full bind: the head only reflects whether any custom theme is selected, and theme rows
         * get a full bindItem with the head offset removed.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val type = getItemViewType(position)
            if (type == mHeadViewType) {
                (holder as HeadItemHolder).stateImage.isSelected = CustomThemeManager.hasCustomThemeSelected(context)
            } else if (type == mItemViewType) {
                val theme = items[position - 1]
                (holder as ThemeItemHolder).bindItem(theme)
            }
        }

        /**
         * Any non-empty payload (the code always sends false) takes the light path: only the state
         * icon is updated, leaving the preview, the likes and any running progress bar alone.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position)
            } else {
                val type = getItemViewType(position)
                if (type == mHeadViewType) {
                    (holder as HeadItemHolder).stateImage.isSelected = CustomThemeManager.hasCustomThemeSelected(context)
                } else if (type == mItemViewType) {
                    val itemHolder = holder as ThemeItemHolder
                    // Compared with the holder's current adapterPosition, the same index space as
                    // selectedPosition.
                    if (selectedPosition == itemHolder.adapterPosition)
                        itemHolder.stateImage.setImageResource(R.drawable.btn_dic_installed)
                    else
                        itemHolder.stateImage.setImageResource(R.drawable.ic_themes_checkoff)
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0) mHeadViewType else mItemViewType
        }

        private inner class HeadItemHolder(parent: ViewGroup) :
            RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.recycler_item_home_diy_head, parent, false)
            ) {
            /**
             * Selected state shows whether some custom theme is in use; it is refreshed on every
             * full and payload bind of position 0.
             */
            private val mStateImage = itemView.findViewById<ImageView>(R.id.home_theme_diy_head_state_im)
            val stateImage get() = mStateImage

            init {
                // Any tap on the head logs an analytics event and opens the background editor,
                // launched from this fragment.
                itemView.setOnClickListener {
                    MobclickAgent.onEvent(context, "store_theme_DIY_create")
                    CustomBackgroundActivity.launch(this@DiyFragment)

                }
            }
        }

        /**
         * One listener serves the whole cell and three icons; onClick tells them apart by
         * comparing the clicked view.
         */
        private inner class ThemeItemHolder(parent: ViewGroup) :
            RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.recycler_item_home_diy_normal, parent, false)
            ),
            View.OnClickListener {

            /**
             * Set on every bind; bindItem checks isInitialized to tell a first bind from a rebind.
             */
            private lateinit var mItem: ThemeBean
            private val mPreviewImage = itemView.findViewById<ImageView>(R.id.home_theme_diy_head_preview_im)
            private val mMoreImage = itemView.findViewById<ImageView>(R.id.home_theme_diy_more_im)
            private val mLikeImage = itemView.findViewById<ImageView>(R.id.home_theme_diy_like_im)
            private val mStateImage = itemView.findViewById<ImageView>(R.id.home_theme_diy_state_im)
            val stateImage get() = mStateImage
            private val mLikeText = itemView.findViewById<TextView>(R.id.home_theme_diy_like_tv)
            private val mProgressBar = itemView.findViewById<DownloadProcessBar>(
                R.id.home_theme_diy_download_process_bar
            )


            init {
                itemView.setOnClickListener(this)
                mMoreImage.setOnClickListener(this)
                mLikeImage.setOnClickListener(this)
                mStateImage.setOnClickListener(this)
            }

            /**
             * Rebinding the same theme keeps any visible progress bar. Binding a different theme
             * hides it, so a recycled cell does not show another theme's download.
             */
            fun bindItem(item: ThemeBean) {
                // A recycled cell may still show another theme's download. The same theme keeps its
                // progress bar, because its download callbacks still restore the icon.
                if (!::mItem.isInitialized || mItem.id != item.id) {
                    mProgressBar.visibility = View.GONE
                    mStateImage.visibility = View.VISIBLE
                }
                mItem = item
                // The last requested URL is kept as a view tag so rebinds of the same theme (for
                // example after notifyDataSetChanged) do not restart Glide. With disk caching off,
                // a restart would refetch and flash the placeholder.
                if (mPreviewImage.getTag(R.id.diy_preview_url) != item.previewUrl) {
                    mPreviewImage.setTag(R.id.diy_preview_url, item.previewUrl)
                    Glide.with(context)
                        .load(item.previewUrl)
                        .centerCrop()
                        .placeholder(R.drawable.image_placeholder_loading)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(mPreviewImage)
                }
                mLikeText.text = item.likes.toString()
                if (item.isLiked) {
                    mLikeImage.setImageResource(R.drawable.custom_theme_like_00026)
                } else {
                    mLikeImage.setImageResource(R.drawable.ic_home_theme_diy_like_unselected)
                }

                //下载状态
                if (!CustomThemeManager.isCustomThemeSaved(context, item.id)) {
                    val drawable = ContextCompat.getDrawable(context!!, R.drawable.ic_download)!!
                    drawable.setColorFilter(ContextCompat.getColor(context!!, R.color.primary_color), PorterDuff.Mode.MULTIPLY)
                    mStateImage.setImageDrawable(drawable)
                } else {
                    if (selectedPosition == adapterPosition)
                        mStateImage.setImageResource(R.drawable.btn_dic_installed)
                    else
                        mStateImage.setImageResource(R.drawable.ic_themes_checkoff) // 未选中

                }
            }

            /** Applies this saved theme unless it is already selected, then opens the keyboard preview. */
            private fun applyAndPreview() {
                //apply background
                if (selectedPosition != adapterPosition) {
                    // Tapping row 5 while row 2 is selected sets selectedPosition to 5. It swaps
                    // this icon directly, rebinds row 2 with a payload so it turns unchecked,
                    // applies the theme, and rebinds the head, whose selected state depends on it.
                    val old = selectedPosition
                    selectedPosition = adapterPosition
                    mStateImage.setImageResource(R.drawable.btn_dic_installed)
                    if (old != -1) this@ThemeAdapter.notifyItemChanged(old, false)
                    CustomThemeManager.applyDiyTheme(context, mItem)
                    this@ThemeAdapter.notifyItemChanged(0, false)
                }
                // The keyboard preview opens even when the tapped theme was already applied.
                activity?.let {
                    it.startActivity(Intent(it, ShowKbActivity::class.java))
                }
            }

            override fun onClick(v: View) {
                if (v == itemView) {
                    MobclickAgent.onEvent(context, "theme_DIY_click")
                    // An unsaved theme opens the action screen for it; a saved one is applied and
                    // previewed.
                    if (!CustomThemeManager.isCustomThemeSaved(context, mItem.id))
                        DiyThemeActionActivity.start(this@DiyFragment, mItem)
                    else {
                        applyAndPreview()
                    }
                } else if (v == mLikeImage) {
                    // like
                    mViewModel?.apply {
                        // Requests the opposite of the current liked state. The callbacks can
                        // arrive after this holder was rebound, so the views are touched only when
                        // the returned theme still has this holder's id.
                        updateLike(mItem, !mItem.isLiked,
                            {
                                //网络问题
                                ToastHelper.showToastResId(context, R.string.connection_fail)
                            },
                            {
                                //success
                                if (it.id == mItem.id) {
                                    if (it.isLiked) {
                                        mLikeImage.setImageResource(R.drawable.anim_home_theme_diy_like_selecting)
                                        (mLikeImage.drawable as AnimationDrawable).start()
                                    } else {
                                        mLikeImage.setImageResource(R.drawable.ic_home_theme_diy_like_unselected)
                                    }
                                    // The count is read from mItem, not from the returned bean.
                                    mLikeText.text = mItem.likes.toString()
                                }
                            }
                        )
                    }
                } else if (v == mStateImage) {
                    //stateImage
                    if (!CustomThemeManager.isCustomThemeSaved(context, mItem.id)) {
                        // The progress bar replaces the state icon until the success or failure
                        // callback swaps them back.
                        mStateImage.visibility = View.GONE
                        mProgressBar.visibility = View.VISIBLE
                        mViewModel?.downloadTheme(
                            context,
                            mItem.downloadNode,
                            mItem,
                            { theme, process ->
                                //progress
                                if (theme.themeId == mItem.id) {
                                    // Progress is only drawn if this holder still shows the
                                    // downloading theme; otherwise the update is dropped, and
                                    // bindItem hides the bar for the new theme.
                                    mProgressBar.mProgress = process
                                }
                            },
                            { theme ->
                                //failed
                                if (theme.themeId == mItem.id) {
                                    mStateImage.visibility = View.VISIBLE
                                    // The connection-failure toast below is shown even when the
                                    // holder now shows another theme.
                                    mProgressBar.visibility = View.GONE
                                }
                                //网络问题
                                ToastHelper.showToastResId(context, R.string.connection_fail)
                            },
                            { theme, downloadedTheme ->
                                //success
                                if (theme.themeId == mItem.id) {
                                    mProgressBar.visibility = View.GONE
                                    mStateImage.visibility = View.VISIBLE
                                    mStateImage.setImageResource(R.drawable.ic_themes_checkoff)
                                }
                                // update the stored custom theme if there is one, otherwise save the downloaded theme
                                val customTheme = ThemeDatabase.getInstance().findByDiyThemeId(theme.themeId)
                                if (customTheme == null) {
                                    CustomThemeManager.saveDiyTheme(context, downloadedTheme!!, false, true)
                                } else {
                                    context?.let { tempContext ->
                                        customTheme.isEnabled = true
                                        customTheme.keyboardBgName = CustomThemeManager.getPreviewUri(tempContext, theme.previewUrl)?.path
                                        customTheme.keyboardBgUrl = CustomThemeManager.getBackgroundUri(tempContext, theme.backgroundUrl)?.path
                                        customTheme.keyboardBgPath = customTheme.keyboardBgUrl
                                        CustomThemeManager.saveCustomTheme(tempContext, customTheme)
                                    }
                                }
                            }
                        )
                    } else {
                        // Same path as tapping the cell of a saved theme.
                        applyAndPreview()
                    }

                } else if (v == mMoreImage) {
                    // The popup needs a host activity, so nothing happens once the fragment is
                    // detached.
                    if (activity == null) return
                    val popupMenu = PopupMenu(activity!!, mMoreImage)
                    val menuInflater = popupMenu.menuInflater
                    val menu = popupMenu.getMenu()
                    menuInflater.inflate(R.menu.menu_home_theme_diy_more, menu)
                    popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                        override fun onMenuItemClick(item: MenuItem): Boolean {
                            when (item.itemId) {
                                R.id.diy_display_share -> {
                                    //theme share
                                    DiyThemeActionActivity.start(this@DiyFragment, mItem)
                                }
                                R.id.diy_display_report -> {
                                    //theme report
                                    if (mItem.isReported) {
                                        ToastHelper.showToastResId(activity, R.string.diy_theme_already_report)
                                    } else {
                                        // The dialog hands back the chosen reason flags, which are
                                        // sent with the theme id; only a successful report marks
                                        // the bean.
                                        ReportDialogFragment.show(activity)
                                        { reasonFlags ->
                                            mViewModel?.reportTheme(mItem.id, reasonFlags,
                                                {
                                                    //失败
                                                    ToastHelper.showToastResId(context, R.string.connection_fail)
                                                },
                                                {
                                                    //成功
                                                    mItem.isReported = true
                                                    ToastHelper.showToastResId(context, R.string.diy_theme_report_succeed)
                                                })
                                        }
                                    }
                                }
                            }
                            // Every menu item, known or not, counts as handled.
                            return true
                        }
                    })
                    // Anchored to the more icon that was tapped.
                    popupMenu.show()
                }
            }
        }
    }


    // Each intent delivered to this receiver recomputes the highlighted row from
    // CustomThemeManager and rebinds the whole list, head included.
    inner class QuickSettingThemeReceiver : BaseQuickSettingThemeReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            mAdapter.updateSelection()
            mAdapter.notifyDataSetChanged()
        }
    }
}
