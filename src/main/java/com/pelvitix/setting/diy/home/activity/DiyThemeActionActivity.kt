/*
 * Shows one DIY theme: a preview image, a like toggle, a single card that either downloads or
 * applies the theme, and four share icons. The item arrives as a serializable intent extra from
 * start(), which opens this screen for a result with request code 100. Back and toolbar-home both
 * finish with RESULT_OK. The card swaps between a download listener and an apply listener as the
 * download moves from idle to progress to done, and a finished download is written to
 * ThemeDatabase through CustomThemeManager. Share taps fetch the preview bitmap off the UI thread,
 * then dispatch on the tapped view's id.
 */
package com.pelvitix.setting.diy.home.activity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.share.CustomThemeManager
import app.share.ShareHelper
import app.share.ToastHelper
import app.resources.PrefUtils
import com.app.activity.base.BaseToolbarActivity
import com.fenvilin.keyboard.R
import com.pelvitix.setting.ShowKbActivity
import com.pelvitix.setting.db.ThemeDatabase
import com.pelvitix.setting.diy.edit.view.ProgressButton
import app.theme2.ThemeBean as DiyThemeItem
import com.pelvitix.setting.diy.home.model.DiyThemeViewModel
import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class DiyThemeActionActivity: BaseToolbarActivity(), View.OnClickListener{

    private lateinit var diyThemeItem: DiyThemeItem

    private lateinit var viewModel: DiyThemeViewModel


    companion object {
        fun start(fragment: Fragment, diyThemeItem: DiyThemeItem){
            val intent = Intent(fragment.context, DiyThemeActionActivity::class.java)
            // The key "diy_theme" must match the one onCreate reads back.
            intent.putExtra("diy_theme", diyThemeItem)
            fragment.startActivityForResult(intent, 100)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diy_theme_action)
        viewModel = ViewModelProviders.of(this).get(DiyThemeViewModel::class.java)

        // Requires the intent to carry the item under "diy_theme"; if the extra is absent, this
        // non-null cast throws.
        diyThemeItem = intent.getSerializableExtra("diy_theme") as DiyThemeItem

        initViews()
    }

    private fun initViews() {
        setupToolbar()

        findViewById<ImageView>(R.id.share_facebook_iv).setOnClickListener(this)
        findViewById<ImageView>(R.id.share_whatsapp_iv).setOnClickListener(this)
        findViewById<ImageView>(R.id.share_instagram_iv).setOnClickListener(this)
        findViewById<ImageView>(R.id.share_more_iv).setOnClickListener(this)



        // Sends the opposite of the current like flag. The label is redrawn only in the success
        // callback, from diyThemeItem's own isLiked and likes fields. On failure the view is left
        // as it was and a toast appears.
        findViewById<CardView>(R.id.diy_theme_action_like_btn).setOnClickListener {
            val like = diyThemeItem.isLiked
            viewModel.updateLike(diyThemeItem, !like, {
                ToastHelper.showToastResId(this, R.string.connection_fail)
            }){
                updateLikeView()
            }
        }

        // Replaces the card's only listener. Once it is bound, a tap applies the theme and no
        // longer downloads it.
        fun bindApply(){

            findViewById<CardView>(R.id.diy_theme_action_download_btn).setOnClickListener {

                MobclickAgent.onEvent(this, "theme_DIY_click_download_apply")
                CustomThemeManager.applyDiyTheme(this@DiyThemeActionActivity, diyThemeItem)

                // After the theme is applied, opens the keyboard preview screen.
                startActivity(Intent(this, ShowKbActivity::class.java))
            }

        }


        fun bindDownload(){
            findViewById<CardView>(R.id.diy_theme_action_download_btn).setOnClickListener {

                MobclickAgent.onEvent(this, "theme_DIY_click_download")
                // Removes the listener so that taps during a download cannot start a second one.
                // It is restored on failure or replaced on success.
                findViewById<CardView>(R.id.diy_theme_action_download_btn).setOnClickListener(null)

                findViewById<TextView>(R.id.diy_theme_action_download_tv).visibility = View.GONE
                findViewById<ImageView>(R.id.diy_theme_action_download_iv).visibility = View.GONE
                findViewById<ProgressButton>(R.id.diy_theme_action_download_process_bar).visibility = View.VISIBLE
                findViewById<CardView>(R.id.diy_theme_action_download_btn).setCardBackgroundColor(ContextCompat.getColor(this, R.color.emoji_key_pressed_background_color))
                // The three lambdas, in order, handle progress updates, failure, and success.
                viewModel.downloadTheme(this, diyThemeItem.downloadNode, null, {_, process ->
                    findViewById<ProgressButton>(R.id.diy_theme_action_download_process_bar).setProgress(process)
                }, {
                    // Re-binding from inside itself restores the listener removed above, so the
                    // user can retry after a failed download.
                    bindDownload()
                    findViewById<ProgressButton>(R.id.diy_theme_action_download_process_bar).visibility = View.GONE
                    // Hidden as well, in case an earlier state had shown the apply label.
                    findViewById<TextView>(R.id.diy_theme_action_apply_tv).visibility = View.GONE
                    findViewById<TextView>(R.id.diy_theme_action_download_tv).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.diy_theme_action_download_iv).visibility = View.VISIBLE
                    findViewById<CardView>(R.id.diy_theme_action_download_btn).setCardBackgroundColor(ContextCompat.getColor(this, R.color.primary_color))
                    ToastHelper.showToastResId(this, R.string.connection_fail)
                }, {theme, _ ->

                    findViewById<TextView>(R.id.diy_theme_action_apply_tv).visibility = View.VISIBLE
                    findViewById<ProgressButton>(R.id.diy_theme_action_download_process_bar).visibility = View.GONE
                    bindApply()
                    // Looks up by the downloaded theme's themeId. If no record exists, a new one
                    // is saved; otherwise the existing record is marked downloaded and given fresh
                    // file paths.
                    val ct = ThemeDatabase.getInstance().findByDiyThemeId(theme.themeId)
                    if(ct == null){
                        CustomThemeManager.saveDiyTheme(this, diyThemeItem, false, true)
                    }else{
                        ct.setDownloaded(true)
                        val previewUri = CustomThemeManager.getPreviewUri(this, theme.previewUrl)
                        val backgroundUri = CustomThemeManager.getBackgroundUri(this, theme.backgroundUrl)
                        // If getPreviewUri returns null, the stored path becomes null.
                        ct.setPreviewPath(previewUri?.path)
                        ct.setBackgroundPath(backgroundUri?.path)
                        // Must follow setBackgroundPath so that the original path copies the newly
                        // downloaded background, not the old one.
                        ct.setOriginalBackgroundPath(ct.getBackgroundPath())

                        CustomThemeManager.saveCustomTheme(this, ct)
                    }
                })
            }

        }


        // Picks the card's starting mode from whether a theme with this item's id is already
        // saved. Saved means the apply label and the apply listener; otherwise the download
        // listener.
        if(CustomThemeManager.isCustomThemeSaved(this, diyThemeItem.id)) {
            findViewById<TextView>(R.id.diy_theme_action_apply_tv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.diy_theme_action_download_tv).visibility = View.GONE
            findViewById<ImageView>(R.id.diy_theme_action_download_iv).visibility = View.GONE
            bindApply()

        }else{
            bindDownload()
        }

        updateLikeView()

        // With disk caching off, the preview is not kept on disk between visits to this screen.
        Glide.with(this)
                .load(diyThemeItem.previewUrl)
                .placeholder(R.drawable.image_placeholder_loading)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(findViewById<ImageView>(R.id.diy_theme_action_preview_im))

    }


    /**
     * When liked, the label shows the like count: likes = 12 shows "12". When not liked, it shows
     * the plain like label.
     */
    private fun updateLikeView() {
        findViewById<CardView>(R.id.diy_theme_action_like_btn).isSelected = diyThemeItem.isLiked
        if(diyThemeItem.isLiked){
            findViewById<TextView>(R.id.diy_theme_action_like_tv).setText("${diyThemeItem.likes}")

        }else{
            findViewById<TextView>(R.id.diy_theme_action_like_tv).setText(getString(R.string.diy_theme_action_like))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home){
            // Still falls through to super after finishing.
            finishWithResult()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Skips super, so every back press ends with RESULT_OK rather than the default result.
        finishWithResult()
    }

    private fun finishWithResult() {
        setResult(Activity.RESULT_OK)

        finish()
    }


    /**
     * Serves all four share icons. The preview is loaded on every tap, before the id is checked.
     */
    override fun onClick(v: View) {

        // Load the preview bitmap in the background, then share it on the UI thread
        doAsync {

            // The target size is 262 by 190 dp, converted to pixels for this device.
            val width = PrefUtils.dpToPx(this@DiyThemeActionActivity, 262)
            val height = PrefUtils.dpToPx(this@DiyThemeActionActivity, 190)

            // get() blocks until the bitmap is ready, which is why this runs inside doAsync.
            val bitmap = Glide.with(this@DiyThemeActionActivity)
                    .load(diyThemeItem.previewUrl)
                    .asBitmap()
                    .into(width, height)
                    .get()

            uiThread {
                // All four branches log the same analytics event and differ only in the share
                // target. Any other id shares nothing.
                when (v.id) {
                    R.id.share_more_iv -> {
                        MobclickAgent.onEvent(this@DiyThemeActionActivity, "theme_DIY_click_share")
                        ShareHelper.shareImage(this@DiyThemeActionActivity,bitmap)

                    }
                    R.id.share_facebook_iv -> {
                        MobclickAgent.onEvent(this@DiyThemeActionActivity, "theme_DIY_click_share")
                        ShareHelper.shareImageToFacebook(this@DiyThemeActionActivity, bitmap)
                    }

                    R.id.share_whatsapp_iv -> {
                        MobclickAgent.onEvent(this@DiyThemeActionActivity, "theme_DIY_click_share")
                        ShareHelper.shareImageToWhatsApp(this@DiyThemeActionActivity, bitmap)
                    }

                    R.id.share_instagram_iv -> {
                        MobclickAgent.onEvent(this@DiyThemeActionActivity, "theme_DIY_click_share")
                        ShareHelper.shareImageToInstagram(this@DiyThemeActionActivity, bitmap)
                    }

                }
            }

        }

    }
}
