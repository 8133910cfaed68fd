/*
 * Shows a saved custom theme's preview, lets the user share its image URL or upload it, and hands
 * the outcome back to the screen that opened it. start() packs the theme and an optional list
 * position into the intent; initView reads them back and uses the stored database record to pick
 * the uploaded or not-uploaded state. The upload card's click listener is swapped between upload
 * and cancel handlers as progress, failure or success callbacks arrive from the view model, and
 * success writes the new uploadId to the database. finishWithResult, reached from the toolbar home
 * button or the back key, returns the position and uploadId when a position was given.
 */
package com.pelvitix.setting.diy.edit.activity

import com.bumptech.glide.Glide
import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.fenvilin.keyboard.R
import com.app.activity.base.BaseToolbarActivity
import com.pelvitix.setting.db.CustomTheme
import com.pelvitix.setting.db.ThemeDatabase
import com.pelvitix.setting.diy.edit.view.ProgressButton
import com.pelvitix.setting.diy.home.model.DiyThemeViewModel
import app.share.ShareHelper
import analytics.EventTracker

class CustomThemeSavedActivity : BaseToolbarActivity(), View.OnClickListener{

    private var destroyed = false
    /**
     * Filled in initView from the intent extra; its uploadId is later overwritten from the
     * database record or an upload success, and finishWithResult and the share handlers read it.
     */
    private lateinit var customTheme: CustomTheme
    private lateinit var diyThemeViewModel: DiyThemeViewModel

    companion object {

        /**
         * Lives in the companion object, so the flag is shared by every instance in the process
         * and is reached only through isDirty and setDirty.
         */
        private var sDirty = false

        const val THEME_POSITION = "theme_position"

        const val THEME_ID = "theme_id"

        /**
         * When position is null the extra is left out, so later getIntExtra calls fall back to -1,
         * which this class treats as "no position".
         */
        fun start(activity: Activity, customTheme: CustomTheme, position: Int? = null) {
            val intent = Intent(activity, CustomThemeSavedActivity::class.java).apply {
                // The cast picks the Parcelable overload of putExtra; initView reads the theme
                // back under the same key.
                putExtra("saved_custom_theme", customTheme as Parcelable)
                if (position != null) {
                    putExtra(THEME_POSITION, position)
                }
            }
            // The caller's onActivityResult gets whatever finishWithResult sets, under this
            // request code.
            activity.startActivityForResult(intent, 202)
        }

        fun isDirty() = sDirty
        fun setDirty(dirty: Boolean) {
            sDirty = dirty
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_theme_saved)
        initView()
    }

    private fun initView() {
        diyThemeViewModel = ViewModelProviders.of(this).get(DiyThemeViewModel::class.java)
        setupToolbar()

        findViewById<ImageView>(R.id.share_facebook_iv).setOnClickListener(this)
        findViewById<ImageView>(R.id.share_whatsapp_iv).setOnClickListener(this)
        findViewById<ImageView>(R.id.share_instagram_iv).setOnClickListener(this)
        findViewById<ImageView>(R.id.share_more_iv).setOnClickListener(this)
        // Must run before the Glide load and the database query below, since both read
        // customTheme.
        customTheme = intent.getParcelableExtra<Parcelable>("saved_custom_theme") as CustomTheme
        // Disk caching is turned off, so each load fetches the image from imageUrl again.
        Glide.with(this).load(customTheme.imageUrl).placeholder(R.drawable.image_placeholder_loading).centerCrop().
                diskCacheStrategy(DiskCacheStrategy.NONE).into(findViewById<ImageView>(R.id.custom_theme_saved_preview))
        // The stored record, not the intent copy, decides the state: an uploadId of 0 shows the
        // upload prompt and installs the upload listener, and any other value shows the uploaded
        // state.
        ThemeDatabase.getInstance().queryThemesById(customTheme.id)[0].apply {
            if(uploadId == 0){
                findViewById<TextView>(R.id.custom_theme_saved_tip_tv).setText(R.string.custom_saved_not_upload)
                findViewById<TextView>(R.id.custom_theme_saved_upload_text_tv).setText(R.string.upload)
                setUploadClick()
            } else{
                // Copied onto the intent copy so finishWithResult can return it; this branch sets
                // no listener, so the card does nothing when tapped.
                customTheme.uploadId = uploadId
                findViewById<TextView>(R.id.custom_theme_saved_tip_tv).setText(R.string.custom_saved_uploaded)
                findViewById<TextView>(R.id.custom_theme_saved_upload_text_tv).setText(R.string.uploaded)
                findViewById<CardView>(R.id.custom_theme_saved_upload_cv).setCardBackgroundColor(
                        ContextCompat.getColor(this@CustomThemeSavedActivity, R.color.diy_theme_action_apply_color))

            }
        }

    }

    /**
     * Installed at the first progress callback; tapping restores the not-uploaded labels, hides
     * the bar and reinstalls the upload listener before asking the view model to cancel.
     */
    private fun setCancelClick(){
        findViewById<CardView>(R.id.custom_theme_saved_upload_cv).setOnClickListener{
            setUploadClick()
            findViewById<TextView>(R.id.custom_theme_saved_tip_tv).setText(R.string.custom_saved_not_upload)
            findViewById<TextView>(R.id.custom_theme_saved_upload_text_tv).setText(R.string.upload)
            findViewById<ProgressButton>(R.id.custom_theme_saved_upload_process_bar).visibility = View.GONE
            diyThemeViewModel.cancelUpload()

        }

    }

    private fun setUploadClick() {
        // upload takes a progress callback, a failure callback and a trailing success callback
        // that receives the new uploadId.
        findViewById<CardView>(R.id.custom_theme_saved_upload_cv).setOnClickListener {
            diyThemeViewModel.apply {
                upload(customTheme, { progress ->
                    if (findViewById<ProgressButton>(R.id.custom_theme_saved_upload_process_bar).visibility == View.GONE) {
                        setCancelClick()
                        findViewById<TextView>(R.id.custom_theme_saved_upload_text_tv).setText(R.string.uploading)
                        findViewById<TextView>(R.id.custom_theme_saved_tip_tv).setText(R.string.custom_saved_uploaded)
                        findViewById<ProgressButton>(R.id.custom_theme_saved_upload_process_bar).visibility = View.VISIBLE

                    }
                    // The shown value is shifted down by 25 and clamped at 0: a progress of 60
                    // shows 35, and a progress of 10 shows 0.
                    var progress = progress - 25
                    if(progress < 0) {
                        progress = 0
                    }
                    findViewById<ProgressButton>(R.id.custom_theme_saved_upload_process_bar).progress = progress

                }, {
                    // On failure the card turns back to the primary color and the upload labels
                    // return; the upload listener is put back in place, so tapping retries.
                    setUploadClick()
                    findViewById<TextView>(R.id.custom_theme_saved_tip_tv).setText(R.string.custom_saved_not_upload)
                    findViewById<TextView>(R.id.custom_theme_saved_upload_text_tv).setText(R.string.upload)
                    findViewById<ProgressButton>(R.id.custom_theme_saved_upload_process_bar).visibility = View.GONE
                    findViewById<CardView>(R.id.custom_theme_saved_upload_cv).setCardBackgroundColor(ContextCompat.getColor(this@CustomThemeSavedActivity, R.color.primary_color))

                }){uploadId ->
                    findViewById<CardView>(R.id.custom_theme_saved_upload_cv).setOnClickListener(null)
                    findViewById<ProgressButton>(R.id.custom_theme_saved_upload_process_bar).visibility = View.GONE
                    findViewById<TextView>(R.id.custom_theme_saved_upload_text_tv).setText(R.string.uploaded)
                    findViewById<CardView>(R.id.custom_theme_saved_upload_cv).setCardBackgroundColor(ContextCompat.getColor(this@CustomThemeSavedActivity, R.color.diy_theme_action_apply_color))

                    customTheme.uploadId = uploadId
                    // Persisting the id makes initView show the uploaded state when the theme is
                    // reopened.
                    ThemeDatabase.getInstance().updateTheme(customTheme.id, customTheme)
                    // The event is logged only when the screen was opened with a position.
                    if (intent.getIntExtra(THEME_POSITION, -1) != -1) {
                        EventTracker.onEvent(this@CustomThemeSavedActivity, "store_theme_DIY_upload_done")
                    }
                }
            }

        }

    }

    /**
     * Returns true for every item, including ones that are not the home button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finishWithResult()
        }
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is consumed so the result is set before finishing, instead of leaving
        // through the default back handling.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    private fun finishWithResult() {
        // For example, if the screen was started with position 3 and the upload returned id 57,
        // the result carries THEME_POSITION 3 and THEME_ID 57. Without a position, the result is
        // RESULT_OK with no data.
        val position = intent.getIntExtra(THEME_POSITION, -1)
        if(position != -1){
            // This local intent shadows the activity's intent property inside the if block.
            val intent = Intent().apply {
                putExtra(THEME_POSITION, position)
                putExtra(THEME_ID, customTheme.uploadId)
            }
            setResult(Activity.RESULT_OK, intent)
        } else {
            setResult(Activity.RESULT_OK)
        }
        finish()
    }

    override fun onClick(v: View) {
        // Each share button sends the theme's image URL as text through ShareHelper; clicks on any
        // other view id are ignored.
        when (v.id) {
            R.id.share_facebook_iv -> ShareHelper.shareTextToFacebook(this, customTheme.imageUrl)
            R.id.share_whatsapp_iv -> ShareHelper.shareTextToWhatsApp(this, customTheme.imageUrl)
            R.id.share_instagram_iv -> ShareHelper.shareTextToInstagram(this, customTheme.imageUrl)
            R.id.share_more_iv -> ShareHelper.shareText(this, customTheme.imageUrl)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        destroyed = true
    }
}
