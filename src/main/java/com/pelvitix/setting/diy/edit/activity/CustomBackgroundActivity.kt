/*
 * Lets the user build a custom keyboard background from a camera photo, a gallery image, a solid
 * colour or a preset style, and manages two grids of saved custom themes, one downloaded and one
 * user-made. Camera and gallery results are copied to an internal origin_ file and passed to
 * UCrop. A successful crop, the colour dialog and the preset tiles all end in openStyleEditor,
 * which reads the shared originalImageUri and imageUri; these are set before each external
 * activity starts and kept across recreation. The two ThemeListAdapter instances share the editing
 * flag, and together they mark at most one theme, matched against the KEY_KB_BG preference.
 */
package com.pelvitix.setting.diy.edit.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.ActivityNotFoundException
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.android.inputmethod.latin.utils.ScreenUtils
import com.app.activity.base.BaseToolbarActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.pelvitix.setting.FileUtils as FileHelper
import com.pelvitix.setting.ShowKbActivity
import com.pelvitix.setting.db.CustomTheme
import com.pelvitix.setting.db.ThemeDatabase
import com.pelvitix.setting.diy.edit.model.StyleDownloadViewModel
import com.pelvitix.setting.diy.edit.model.StyleType
import com.pelvitix.setting.diy.edit.model.ThemeItem
import com.pelvitix.setting.diy.edit.view.DeleteCustomDialogFragment
import com.pelvitix.setting.diy.edit.view.DownloadProcessBar
import com.pelvitix.setting.diy.home.model.DiyThemeViewModel
import com.pelvitix.setting.diy.home.model.ThemeRepository
import com.pelvitix.setting.fragments.skin.BaseQuickSettingThemeReceiver
import com.pelvitix.setting.permission.PermissionRequester
import com.pelvitix.setting.views.ColorPicker
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import com.yanzhenjie.permission.AndPermission
import com.fenvilin.keyboard.R

import app.resources.PrefUtils
import app.share.CustomThemeManager
import app.share.FileUtils
import app.share.ShareHelper
import app.share.ThemeDownloader
import app.share.ToastHelper

import analytics.EventTracker

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class CustomBackgroundActivity : BaseToolbarActivity() {

	/**
	 * Both view models come from ViewModelProviders, so they are scoped to this activity and
	 * survive configuration changes.
	 */
	private lateinit var backgroundDownViewModel : StyleDownloadViewModel
	private lateinit var diyThemeViewModel : DiyThemeViewModel

	/**
	 * Created at the end of onCreate and recycled in onDestroy; being lateinit, onDestroy relies
	 * on onCreate having reached that line.
	 */
	private lateinit var quickSettingThemeReceiver : ThemeReceiver
	/**
	 * Timestamp name set only by the camera flow; onRestoreInstanceState uses it to rebuild both
	 * URIs.
	 */
	private var imageName : String? = null
	/**
	 * Uncropped source image handed to the style editor; openStyleEditor and onSaveInstanceState
	 * check isInitialized before reading it.
	 */
	private lateinit var originalImageUri: Uri
	/**
	 * UCrop output target; stays null until the camera or gallery flow sets it, and startCrop does
	 * nothing while it is null.
	 */
	private var imageUri: Uri? = null

	/**
	 * Delete mode; bindItem reads it to show delete buttons, and item taps and shares are ignored
	 * while it is true.
	 */
	private var editing = false
	private var menu : Menu? = null
	private val backgroundAdapter = BackgroundAdapter()
	private val downloadAdapter = ThemeListAdapter(false)
	private val mineAdapter = ThemeListAdapter(true)

	/**
	 * Both theme lists are fully rebound so every visible row re-reads the flag and shows or hides
	 * its delete button.
	 */
	private fun setEditing(editing : Boolean) {
		this.editing = editing
		this.downloadAdapter.notifyDataSetChanged()
		this.mineAdapter.notifyDataSetChanged()
	}

	override fun onCreate(savedInstanceState : Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_custom_background)
		initViewModel()
		loadThemes()
		initRecyclerViews()
		// The receiver is built only after the adapters and lists are ready, because its callback
		// rewrites both adapters' selection.
		quickSettingThemeReceiver = ThemeReceiver()
	}

	override fun onDestroy() {
		super.onDestroy()
		quickSettingThemeReceiver.recycle()
	}

	/**
	 * originalImageUri is lateinit, so reading it before the first flow sets it would throw;
	 * imageUri may be null and is stored as such.
	 */
	override fun onSaveInstanceState(outState : Bundle) {
		super.onSaveInstanceState(outState)
		outState.putString("ImageName", imageName)
		if (this::originalImageUri.isInitialized) {
			outState.putParcelable("OriginalImageUri", originalImageUri)
		}
		outState.putParcelable("ImageUri", imageUri)
	}

	override fun onRestoreInstanceState(savedInstanceState : Bundle?) {
		super.onRestoreInstanceState(savedInstanceState)
		// Runs only when there is saved state. It first rebuilds the camera-flow URIs from
		// imageName, then lets any saved URIs override them.
		savedInstanceState?.run {
			val imageName = savedInstanceState.getString("ImageName")
			imageName?.let {
				this@CustomBackgroundActivity.imageName = imageName
				// From the name, the original is the external origin_ file the camera
				// wrote (found, not recreated); the crop target is rebuilt as an internal file.
				// Saved URIs, when present, take precedence below.
				originalImageUri = Uri.fromFile(File(File(getExternalFilesDir(""), "custom_theme_background_res"), "origin_" + imageName))
				imageUri = FileUtils.getInternalFileUri(this@CustomBackgroundActivity, "custom_theme_background_res", imageName)
			}
			// After a gallery pick imageName is still null, so only these saved URIs restore the
			// in-progress state.
			getParcelable<Uri>("OriginalImageUri")?.let { originalImageUri = it }
			getParcelable<Uri>("ImageUri")?.let { imageUri = it }
		}
	}

	/**
	 * Returns true for every item id, including ones not handled here.
	 */
	override fun onOptionsItemSelected(item : MenuItem) : Boolean {
		when (item.itemId) {
			android.R.id.home -> {
				handleBack()
			}
			R.id.action_close -> handleBack()
			R.id.action_delete -> enterDeleteMode()
		}
		return true
	}

	/**
	 * The code treats menu item 0 as the entry into delete mode and item 1 as its exit; both
	 * indices depend on the item order in menu_custom_theme.
	 */
	override fun onCreateOptionsMenu(menu : Menu?) : Boolean {
		menu?.let {
			menuInflater.inflate(R.menu.menu_custom_theme, it)
			this.menu = it
			updateMenuState()
			// The exit item stays hidden until enterDeleteMode shows it.
			it.getItem(1).isVisible = false
		} ?: return false
		return super.onCreateOptionsMenu(menu)
	}

	override fun onKeyDown(keyCode : Int, event : KeyEvent) : Boolean {
		// The back key is consumed here, so the default back handling never runs and handleBack
		// decides what happens.
		if (event.keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack()
			return true
		}
		return super.onKeyDown(keyCode, event)
	}

	/**
	 * In delete mode, back only leaves that mode. Otherwise the screen closes with RESULT_OK for
	 * the caller that used request code 200.
	 */
	private fun handleBack() {
		if (editing) {
			exitEditMode()
		} else {
			setResult(Activity.RESULT_OK)
			finish()
		}
	}

	/**
	 * refreshLists recomputes the visibility of menu item 0, which enterDeleteMode had hidden,
	 * from the current list contents.
	 */
	private fun exitEditMode() {
		setEditing(false)
		findViewById<TextView>(R.id.custom_bg_label).visibility = View.VISIBLE
		findViewById<RecyclerView>(R.id.custom_bg_recycler).visibility = View.VISIBLE
		menu?.getItem(1)?.isVisible = false
		refreshLists()
	}

	/**
	 * The source grid and its label are hidden, so only the theme lists, with their delete
	 * buttons, stay on screen.
	 */
	private fun enterDeleteMode() {
		setEditing(true)
		findViewById<TextView>(R.id.custom_bg_label).visibility = View.GONE
		findViewById<RecyclerView>(R.id.custom_bg_recycler).visibility = View.GONE
		menu?.getItem(0)?.isVisible = false
		menu?.getItem(1)?.isVisible = true
		EventTracker.onEvent(this@CustomBackgroundActivity, "store_theme_DIY_save_delete")
	}

	private fun refreshLists() {
		updateDownloadVisibility()
		updateMineVisibility()
		updateMenuState()
	}

	/**
	 * Shows either the download grid or its empty tip, never both.
	 */
	private fun updateDownloadVisibility() {
		if (!downloadAdapter.items.isEmpty()) {
			findViewById<RecyclerView>(R.id.custom_bg_download_recycler).visibility = View.VISIBLE
			findViewById<LinearLayout>(R.id.custom_bg_empty_tip_download_ll).visibility = View.GONE
		} else {
			findViewById<RecyclerView>(R.id.custom_bg_download_recycler).visibility = View.GONE
			findViewById<LinearLayout>(R.id.custom_bg_empty_tip_download_ll).visibility = View.VISIBLE
		}
	}

	private fun updateMineVisibility() {
		if (!mineAdapter.items.isEmpty()) {
			findViewById<RecyclerView>(R.id.custom_bg_mine_recycler).visibility = View.VISIBLE
			findViewById<LinearLayout>(R.id.custom_bg_empty_tip_mine_ll).visibility = View.GONE
		} else {
			findViewById<RecyclerView>(R.id.custom_bg_mine_recycler).visibility = View.GONE
			findViewById<LinearLayout>(R.id.custom_bg_empty_tip_mine_ll).visibility = View.VISIBLE
		}
	}

	private fun updateMenuState() {
		// The delete entry is offered only when at least one of the two lists holds a theme.
		menu?.getItem(0)?.isVisible = !downloadAdapter.items.isEmpty() || !mineAdapter.items.isEmpty()
	}

	/**
	 * Source tiles use a five-column grid, and each theme list uses two columns.
	 */
	private fun initRecyclerViews() {
		setupToolbar()
		findViewById<RecyclerView>(R.id.custom_bg_recycler).apply {
			layoutManager = GridLayoutManager(context, 5)
			adapter = backgroundAdapter
			itemAnimator = DefaultItemAnimator()
		}
		findViewById<RecyclerView>(R.id.custom_bg_download_recycler).apply {
			layoutManager = GridLayoutManager(context, 2)
			adapter = downloadAdapter
		}
		findViewById<RecyclerView>(R.id.custom_bg_mine_recycler).apply {
			layoutManager = GridLayoutManager(context, 2)
			adapter = mineAdapter
		}
	}

	private fun initViewModel() {
		backgroundDownViewModel = ViewModelProviders.of(this).get(StyleDownloadViewModel::class.java)
		// Null emissions are ignored, so the grid keeps its previous styles. The adapter adds its
		// three fixed tiles in front of whatever arrives.
		backgroundDownViewModel.getStyles(this, StyleType.BACKGROUND).observe(this, Observer {
			it?.let {
				backgroundAdapter.items = it
				backgroundAdapter.notifyDataSetChanged()
			}
		})
	}

	/**
	 * Lazy, so it is evaluated once per activity instance; both recovery checks in loadThemes get
	 * the same answer even if the first recovery has since saved themes.
	 */
	private val needRecoverTheme: Boolean by lazy {
		ThemeDatabase.getInstance().allThemes.isEmpty()
	}

	private fun loadThemes() {
		diyThemeViewModel = ViewModelProviders.of(this).get(DiyThemeViewModel::class.java)
		// Themes are fetched from the server only when the local database is empty and this
		// source's recovery flag is unset. On failure the flag stays false, so recovery is tried
		// again on a later launch, and the local list is shown in the meantime.
		if (!PrefUtils.getBooleanPref("has_recover_theme_download", false) && needRecoverTheme) {
			diyThemeViewModel.loadThemesFrom(this, ThemeRepository.ThemeSource.DOWNLOAD, {
				loadDownloadList()
				ToastHelper.showToastResId(this, R.string.connection_fail)
			}, {
				PrefUtils.setBooleanPref("has_recover_theme_download", true)
				// Fetched themes are saved from the last to the first; the false argument is the
				// only difference from the MINE branch below.
				for (i in it.size - 1 downTo 0) {
					val theme = it[i]
					CustomThemeManager.saveDiyTheme(this, theme, false, false)
				}
				loadDownloadList()
			})
		} else {
			loadDownloadList()
		}

		if (!PrefUtils.getBooleanPref("has_recover_theme_mine", false) && needRecoverTheme) {
			diyThemeViewModel.loadThemesFrom(this, ThemeRepository.ThemeSource.MINE, {
				loadMineList()
				ToastHelper.showToastResId(this, R.string.connection_fail)
			}, {
				PrefUtils.setBooleanPref("has_recover_theme_mine", true)
				for (i in it.size - 1 downTo 0) {
					val theme = it[i]
					CustomThemeManager.saveDiyTheme(this, theme, true, false)
				}
				loadMineList()
			})
		} else {
			loadMineList()
		}
	}

	/**
	 * The adapter keeps the database list object itself, reversed in place. The theme matching
	 * KEY_KB_BG is then moved to the front and selected. Example: stored [A, B, C] with B active
	 * becomes [C, B, A] and then [B, C, A], with selectedIndex 0.
	 */
	private fun loadDownloadList() {
		val list = ThemeDatabase.getInstance().downloadedThemes
		Log.i("jdoe-down", list.size.toString())
		downloadAdapter.items = list
		val items = downloadAdapter.items
		items.reverse()
		val selectedThemeKey = PrefUtils.getStringPref("KEY_KB_BG", "")
		// The loop breaks right after changing the list, so the iterator is never advanced over a
		// modified list. selectedIndex is written only when a match is found.
		for (item in items) {
			if (TextUtils.equals(item.settingName, selectedThemeKey)) {
				items.remove(item)
				items.add(0, item)
				downloadAdapter.selectedIndex = 0
				break
			}
		}
		updateDownloadVisibility()
		updateMenuState()
		downloadAdapter.notifyDataSetChanged()
	}

	/**
	 * Same steps as loadDownloadList, applied to the user's own themes and mineAdapter.
	 */
	private fun loadMineList() {
		val list = ThemeDatabase.getInstance().myThemes
		Log.i("jdoe-mine", list.size.toString())
		mineAdapter.items = list
		val items = mineAdapter.items
		items.reverse()
		val selectedThemeKey = PrefUtils.getStringPref("KEY_KB_BG", "")
		for (item in items) {
			if (TextUtils.equals(item.settingName, selectedThemeKey)) {
				items.remove(item)
				items.add(0, item)
				mineAdapter.selectedIndex = 0
				break
			}
		}
		updateMineVisibility()
		updateMenuState()
		mineAdapter.notifyDataSetChanged()
	}

	/**
	 * Does nothing when no source was ever chosen. For the colour and preset sources imageUri is
	 * not reassigned, so it carries whatever an earlier camera or gallery flow left, or null.
	 */
	private fun openStyleEditor(themeName : String) {
		if (this::originalImageUri.isInitialized) {
			CustomStyleActivity.start(this, originalImageUri, imageUri, themeName)
		}
	}

	override fun onActivityResult(requestCode : Int, resultCode : Int, data : Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Codes 1 and 2 come from the camera and gallery intents, 3 and 4 from UCrop started by
		// startCrop, 202 from CustomThemeSavedActivity, and 201 finishes this screen.
		when (requestCode) {
			// photo taken with the camera
			1 -> {
				originalImageUri.path?.let {
					if (Activity.RESULT_OK == resultCode) {
						try {
							// The decoded bitmap is discarded. The call surfaces an Error, such as
							// running out of memory on a huge photo, before any copy or crop
							// starts.
							BitmapFactory.decodeFile(originalImageUri.path)
							// The media scanner is asked to index the external photo the camera
							// wrote.
							val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, originalImageUri)
							sendBroadcast(scanIntent)
							// The photo is copied to an internal origin_ file with the same name,
							// and originalImageUri is switched to it, so the crop reads the
							// internal copy.
							val originUri = FileUtils.getInternalFileUri(this, "custom_theme_background_res", "origin_" + imageName)
							FileUtils.copyFile(File(originalImageUri.path), File(originUri.path))
							originalImageUri = originUri
							startCrop(3)
						} catch (error : Error) {
							Toast.makeText(this, "The picture is too large", Toast.LENGTH_SHORT).show()
						} catch (e : IOException) {
							// The copy failed; the crop is not started on a partial file.
							e.printStackTrace()
						}
					} else {
						// A cancelled capture leaves no files: both the external photo target and
						// the crop target are deleted.
						FileUtils.deleteFile(originalImageUri)
						FileUtils.deleteFile(imageUri)
					}
				}
			}
			// image picked from the gallery
			2 -> {
				if (Activity.RESULT_OK == resultCode) {
					data?.let {
						getImagePath(data)?.let {
							val photoFile = File(it)
							// Gallery picks are named by timestamp, and imageName is left
							// untouched.
							val uuid = System.currentTimeMillis().toString()
							// This return leaves onActivityResult entirely when the resolved path
							// no longer exists.
							if (!photoFile.exists()) {
								return
							} else {
								originalImageUri = FileUtils.getInternalFileUri(this, "custom_theme_background_res", "origin_" + uuid)
								imageUri = FileUtils.getInternalFileUri(this, "custom_theme_background_res", uuid)
								try {
									FileUtils.copyFile(photoFile, File(originalImageUri.path))
								} catch (e : IOException) {
									// The copy failed; the crop is not started on a partial file.
									e.printStackTrace()
									return
								}
							}
							try {
								// Decoded only to trigger an Error on images too large to load, in
								// the same way as the camera branch.
								BitmapFactory.decodeFile(originalImageUri.path)
								startCrop(4)
							} catch (error : Error) {
								Toast.makeText(this, "The picture is too large", Toast.LENGTH_SHORT).show()
							}
						}
					}
				}
			}
			// crop of a camera photo finished
			3 -> {
				if (Activity.RESULT_OK == resultCode) {
					// Camera and gallery crops open the editor with the same theme name; only the
					// analytics event differs.
					openStyleEditor("background_type_camera")
					EventTracker.onEvent(this@CustomBackgroundActivity, "store_theme_DIY_cam")
				} else {
					// A cancelled crop removes both the source copy and any partial crop output.
					FileUtils.deleteFile(originalImageUri)
					FileUtils.deleteFile(imageUri)
				}
			}
			// crop of a gallery image finished
			4 -> {
				if (Activity.RESULT_OK == resultCode) {
					openStyleEditor("background_type_camera")
					EventTracker.onEvent(this@CustomBackgroundActivity, "store_theme_DIY_pic")
				} else {
					FileUtils.deleteFile(originalImageUri)
					FileUtils.deleteFile(imageUri)
				}
			}
			201 -> {
				if (Activity.RESULT_OK == resultCode) {
					setResult(Activity.RESULT_OK)
				}
				finish()
			}
			202 -> {
				// The extras come from the upload screen started by the upload button. Passing the
				// id as a payload makes the adapter run its partial bind, which stores the id and
				// hides or shows the upload icon.
				data?.let {
					val themePosition = data.getIntExtra("theme_position", -1)
					if (themePosition != -1) {
						val themeId = data.getIntExtra("theme_id", 0)
						mineAdapter.notifyItemChanged(themePosition, themeId)
					}
				}
			}
		}
	}

	private fun requestCameraCapture() {
		// Every step after this runs only once camera permission is granted.
		PermissionRequester.requestPermission(this, arrayOf(Manifest.permission.CAMERA),
				(true to R.string.diy_background_need_permission)) {
			try {
				imageName = System.currentTimeMillis().toString()
				// The camera writes to an external origin_ file, while the crop result goes to an
				// internal file with the same timestamp.
				originalImageUri = FileUtils.getExternalFileUri(this, "custom_theme_background_res", "origin_" + imageName, null)
				imageUri = FileUtils.getInternalFileUri(this, "custom_theme_background_res", imageName)
				startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
					// The output file is shared through a FileProvider content URI, because newer
					// Android versions reject file URIs passed to another app.
					putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this@CustomBackgroundActivity,
							"com.fenvilin.keyboard.fileprovider", File(originalImageUri.path)))
				}, 1)
			} catch (error : ActivityNotFoundException) {
				error.printStackTrace()
				FileUtils.deleteFile(originalImageUri)
				FileUtils.deleteFile(imageUri)
			}
		}
	}

	/**
	 * Kept across dialog openings, so pressing OK without touching the picker saves white, or the
	 * last colour picked.
	 */
	private var selectedColor = Color.WHITE

	private fun showColorPicker() {
		val colorPickerView = LayoutInflater.from(this).inflate(R.layout.layout_color_picker, null)
		val previewText = colorPickerView.findViewById<View>(R.id.preview_tv) as TextView
		(colorPickerView.findViewById<View>(R.id.color_picker) as ColorPicker)
				.setOnColorChangeLister(object : ColorPicker.OnColorChangeListener {
					override fun onColorChanged(color : Int) {
						selectedColor = color
						previewText.setBackgroundColor(color)
					}
				})
		val colorPickerDialog = AlertDialog.Builder(this)
				.setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { _, _ ->
					val uri = saveColorImage(selectedColor)
					uri?.let {
						originalImageUri = uri
						openStyleEditor("background_type_camera")
						EventTracker.onEvent(this@CustomBackgroundActivity, "store_theme_DIY_diycolor")
					}
				})
				.setNegativeButton(android.R.string.cancel, DialogInterface.OnClickListener { _, _ -> })
				.create()
		colorPickerDialog.setView(colorPickerView)
		colorPickerDialog.show()
	}

	// Fills a bitmap with the picked colour and stores it as a JPEG background file
	private fun saveColorImage(color : Int): Uri? {
		val colorBitmap = Bitmap.createBitmap(PrefUtils.dpToPx(this, 360),
				PrefUtils.dpToPx(this, 262), Bitmap.Config.RGB_565)
		Canvas(colorBitmap).drawColor(color)
		val uri = CustomThemeManager.getBackgroundFileUri(this, System.currentTimeMillis().toString())
		val fileOutputStream = FileOutputStream(uri.path)
		val bufferedOutputStream = BufferedOutputStream(fileOutputStream, 2 * 1024)
		try {
			colorBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bufferedOutputStream)
			bufferedOutputStream.flush()
		} catch (error: java.lang.Exception) {
			error.printStackTrace()
			return null
		} finally {
			fileOutputStream.close()
			bufferedOutputStream.close()
		}
		return uri
	}

	/**
	 * The picker's result arrives in onActivityResult as request 2. Without an app that can handle
	 * it, the exception is only logged.
	 */
	private fun requestGalleryAndPick() {
		PermissionRequester.requestPermission(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), (true to null)) {
			try {
				startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).apply {
					type = "image/*"
				}, 2)
			} catch (error : ActivityNotFoundException) {
				error.printStackTrace()
			}
		}
	}

	/**
	 * The crop box ratio is the screen width to hi, where hi is the status-bar height plus the
	 * navigation-bar height as ScreenUtils reports them. Output is capped at wi by hi pixels; for
	 * example wi 1080 and hi 63 + 126 = 189 give a 1080:189 box.
	 */
	private fun startCrop(requestCode : Int) {
		imageUri?.let {
			val hi = ScreenUtils.getStatusBarHeight(this) + ScreenUtils.getNavigationBarHeight(this)
			val wi = ScreenUtils.getScreenWidth(this)

			UCrop.of(originalImageUri, it).withAspectRatio(wi.toFloat(), hi.toFloat())
					.withOptions(UCrop.Options().apply {
						setToolbarColor(ContextCompat.getColor(this@CustomBackgroundActivity, R.color.primary_color))
						setStatusBarColor(ContextCompat.getColor(this@CustomBackgroundActivity, R.color.primary_color_dark))
						setHideBottomControls(true)
						// All three gesture slots are SCALE, so every tab allows scaling only, and
						// the hidden bottom controls leave no other way to change the crop.
						setAllowedGestures(UCropActivity.SCALE, UCropActivity.SCALE, UCropActivity.SCALE)
						setToolbarTitle(getString(R.string.crop))
					})
					.withMaxResultSize(wi, hi)
					.start(this@CustomBackgroundActivity, requestCode)
		}
	}

	/**
	 * Turns the picked URI into a file-system path that copyFile can read. The result is null when
	 * the path cannot be resolved.
	 */
	@SuppressLint("NewApi")
	private fun getImagePath(data : Intent): String? {
		// Reads the MediaStore DATA column of the first matching row. It returns null without the
		// read permission, when there are no rows, or when the query throws IllegalStateException.
		fun getImagePath(uri : Uri, selection : String?): String? {
			var path: String? = null
			if (AndPermission.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
				try {
					val cursor = contentResolver.query(uri, null, selection, null, null)
					cursor?.let {
						try {
							if (cursor.moveToFirst()) {
								path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
							}
						} finally {
							cursor.close()
						}
					}
				} catch (error: IllegalStateException) {
					error.printStackTrace()
				}
			}
			return path
		}

		fun getImagePathOnKitKat(data : Uri): String? {
			var imagePath: String? = null
			data.let {
				if (DocumentsContract.isDocumentUri(this, it)) {
					val docId = DocumentsContract.getDocumentId(it)
					when {
						"com.android.providers.media.documents" == it.authority -> {
							// A media document id has the form type:number, for example image:42.
							// The number after the colon becomes the selection _id=42 against
							// external images.
							val id = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
							val selection = "${MediaStore.Images.Media._ID}=$id"
							imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection)
						}
						"com.android.providers.downloads.documents" == it.authority -> {
							try {
								// Download document ids are parsed as a long. Any exception, such
								// as a non-numeric id, is swallowed and leaves the path null.
								val uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
										java.lang.Long.valueOf(docId))
								imagePath = getImagePath(uri, null)
							} catch (error : Exception) {
							}
						}
					}
				} else if ("content".equals(it.scheme, ignoreCase = true)) {
					imagePath = getImagePath(it, null)
				} else if ("file".equals(it.scheme, ignoreCase = true)) {
					imagePath = it.path
				}
			}
			Log.d("CustomBackground", "getImagePathOnKitKat: imagePath:" + imagePath)
			return imagePath
		}

		fun getImagePathBelowKitKat(data : Uri): String? {
			val imagePath = getImagePath(data, null)
			Log.d("CustomBackground", "getImagePathOnKitKat: imagePath:" + imagePath)
			return imagePath
		}

		// DocumentsContract exists only from KitKat on, hence this version branch and the NewApi
		// suppression.
		return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getImagePathOnKitKat(data.data)
		} else {
			getImagePathBelowKitKat(data.data)
		}
	}

	/**
	 * Positions 0 to 2 are the camera, gallery and colour tiles, and style i sits at position i +
	 * 3. Example: four styles give seven cells, and position 5 shows items[2].
	 */
	inner class BackgroundAdapter : RecyclerView.Adapter<BackgroundAdapter.BackgroundHolder>() {

		var items : List<ThemeItem> = ArrayList()
		/**
		 * Set while a preset file downloads so that taps on any tile are ignored; both download
		 * outcomes clear it.
		 */
		private var clickLocked : Boolean = false

		override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) =
				BackgroundHolder(LayoutInflater.from(parent.context)
						.inflate(R.layout.recycler_item_custom_background, parent, false))

		override fun getItemCount() = items.size + 3

		override fun onBindViewHolder(holder : BackgroundHolder, position : Int) {
			when (position) {
				0 -> {
					holder.centerView.setImageResource(R.drawable.ic_custom_background_camera)
					holder.itemView.setOnClickListener {
						if (clickLocked) return@setOnClickListener
						requestCameraCapture()
					}
				}
				1 -> {
					holder.centerView.setImageResource(R.drawable.ic_custom_background_album)
					holder.itemView.setOnClickListener {
						if (clickLocked) return@setOnClickListener
						requestGalleryAndPick()
					}
				}
				2 -> {
					holder.centerView.setImageResource(R.drawable.ic_color_picker)
					holder.itemView.setOnClickListener {
						if (clickLocked) return@setOnClickListener
						showColorPicker()
					}
				}
				else -> {
					holder.centerView.setImageDrawable(null)
					val item = items[position - 3]
					Glide.with(holder.backgroundView.context)
							.load(item.imageUrl)
							.dontAnimate()
							.diskCacheStrategy(DiskCacheStrategy.NONE)
							.into(holder.backgroundView)
					holder.itemView.setOnClickListener {
						if (clickLocked) return@setOnClickListener
						clickLocked = true
						// A null URI means the preset file is not stored locally yet, so it is
						// downloaded into the target file first. A null resUrl throws here.
						val uri = CustomThemeManager.getBackgroundResUri(this@CustomBackgroundActivity, item.resUrl!!)
						if (uri == null) {
							val downloadedFile = CustomThemeManager.getBackgroundResFileUri(this@CustomBackgroundActivity, item.resUrl)
							ThemeDownloader.downloadFile(this@CustomBackgroundActivity, item.resUrl, downloadedFile, null) { _, downloadFileUri, _ ->
								if (downloadFileUri == null) {
									clickLocked = false
									ToastHelper.showToastResId(this@CustomBackgroundActivity, R.string.connection_fail)
								} else {
									clickLocked = false
									originalImageUri = downloadFileUri
									openStyleEditor("background_type_camera")
									EventTracker.onEvent(this@CustomBackgroundActivity, "store_theme_DIY_defaultcolor", item.name)
								}
							}
						} else {
							clickLocked = false
							originalImageUri = uri
							openStyleEditor("background_type_camera")
							EventTracker.onEvent(this@CustomBackgroundActivity, "store_theme_DIY_defaultcolor", item.name)
						}
					}
				}
			}
		}

		inner class BackgroundHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {

			val centerView = itemView.findViewById<ImageView>(R.id.ivCenter)
			val backgroundView = itemView.findViewById<ImageView>(R.id.ivBackground)
		}
	}

	/**
	 * isMine decides three things: whether the upload button is used, whether payload ids are
	 * stored, and which other adapter's selection a tap clears.
	 */
	private inner class ThemeListAdapter(private val isMine : Boolean) : RecyclerView.Adapter<ThemeListAdapter.ThemeListHolder>() {

		var items = mutableListOf<CustomTheme>()
		/**
		 * Position of the theme marked active, or -1 for none. loadDownloadList, loadMineList,
		 * item taps, deleteItem and ThemeReceiver all keep it.
		 */
		var selectedIndex = -1
		private var downloading = false
		/**
		 * The preview URL of the latest share tap; a finished download shares only if it matches.
		 */
		private var pendingUrl: String? = null

		override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) = ThemeListHolder(parent)

		override fun onBindViewHolder(holder : ThemeListHolder, position : Int) {
			holder.bindItem(items[position])
		}

		/**
		 * Non-empty payloads come from notifyItemChanged(position, themeId). They refresh only the
		 * state icon and, for the user's own list, store payload[0] as the theme id; the download
		 * list ignores the id.
		 */
		override fun onBindViewHolder(holder : ThemeListHolder, position : Int, payload : MutableList<Any>) {
			if (payload.isEmpty()) {
				onBindViewHolder(holder, position)
			} else {
				if (selectedIndex == holder.adapterPosition) {
					holder.stateView.setImageResource(R.drawable.btn_dic_installed)
				} else {
					holder.stateView.setImageResource(R.drawable.ic_themes_checkoff)
				}
				if (isMine) {
					val id = payload[0] as Int
					items[position].setThemeId(id)
					if (id != 0) {
						holder.uploadView.visibility = View.GONE
					} else {
						holder.uploadView.visibility = View.VISIBLE
					}
				}
			}
		}

		override fun getItemCount() = items.size

		inner class ThemeListHolder(parent : ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
				.inflate(R.layout.recycler_item_custom_exist, parent, false)), View.OnClickListener {

			private lateinit var item : CustomTheme
			private val previewView = itemView.findViewById<ImageView>(R.id.custom_exist_preview_iv)
			private val deleteView = itemView.findViewById<ImageView>(R.id.custom_exist_delete_iv)
			private val shareView = itemView.findViewById<ImageView>(R.id.custom_exist_share_iv)
			val stateView = itemView.findViewById<ImageView>(R.id.custom_exist_state_iv)
			val uploadView = itemView.findViewById<ImageView>(R.id.custom_exist_upload_iv)
			val progressBar = itemView.findViewById<DownloadProcessBar>(R.id.home_theme_diy_download_process_bar)

			/**
			 * Taps on the row, delete, share and upload views all route here and are told apart by
			 * the view.
			 */
			override fun onClick(v : View) {
				if (v == itemView) {
					if (!editing) {
						// A saved theme is applied at once. An unsaved one is first downloaded,
						// with the row showing a progress bar in place of the state icon.
						if (CustomThemeManager.isCustomThemeSaved(this@CustomBackgroundActivity, item.themeId)) {
							val previousIndex = selectedIndex
							selectedIndex = adapterPosition
							if (-1 != previousIndex) {
								// The previous row is refreshed through the payload path, so only
								// its state icon changes rather than the whole row rebinding.
								notifyItemChanged(previousIndex, items[previousIndex].themeId)
							}
							// Selecting in one list clears the other list's mark, so at most one
							// theme across both lists shows as active.
							if (isMine) {
								val lastIndex = downloadAdapter.selectedIndex
								downloadAdapter.selectedIndex = -1
								if (lastIndex != -1) downloadAdapter.notifyItemChanged(lastIndex, downloadAdapter.items[lastIndex].themeId)
							} else {
								val lastIndex = mineAdapter.selectedIndex
								mineAdapter.selectedIndex = -1
								if (lastIndex != -1) mineAdapter.notifyItemChanged(lastIndex, mineAdapter.items[lastIndex].themeId)
							}
							stateView.setImageResource(R.drawable.btn_dic_installed)
							CustomThemeManager.applyCustomTheme(this@CustomBackgroundActivity, item)
							startActivity(Intent(this@CustomBackgroundActivity, ShowKbActivity::class.java))
						} else {
							stateView.visibility = View.GONE
							progressBar.visibility = View.VISIBLE
							diyThemeViewModel.downloadTheme(this@CustomBackgroundActivity, item, item, { theme, process ->
								if (theme.themeId == item.themeId) {
									progressBar.mProgress = process
								}
							}, { theme ->
								if (theme.themeId == item.themeId) {
									stateView.visibility = View.VISIBLE
									progressBar.visibility = View.GONE
								}
							}, { theme, customTheme ->
								if (theme.themeId == item.themeId) {
									progressBar.visibility = View.GONE
									stateView.visibility = View.VISIBLE
									stateView.setImageResource(R.drawable.ic_themes_checkoff)
								}

								// The downloaded theme is saved with local preview and background
								// file paths in place of remote URLs.
								customTheme!!.isEnabled = true
								val previewUri = CustomThemeManager.getPreviewUri(this@CustomBackgroundActivity, theme.previewUrl)
								customTheme.keyboardBgName = previewUri?.path
								val backgroundUri = CustomThemeManager.getBackgroundUri(this@CustomBackgroundActivity, theme.backgroundUrl)
								customTheme.keyboardBgUrl = backgroundUri?.path
								customTheme.keyboardBgPath = customTheme.keyboardBgUrl
								CustomThemeManager.saveCustomTheme(this@CustomBackgroundActivity, customTheme)
							})
						}
					}
				} else if (v == deleteView) {
					DeleteCustomDialogFragment.show(this@CustomBackgroundActivity,
							DialogInterface.OnClickListener { dialog, which ->
								if (DialogInterface.BUTTON_POSITIVE == which) {
									// adapterPosition is read when the user confirms, so it
									// reflects any shifts since the dialog opened.
									removeTheme(this@ThemeListAdapter, adapterPosition, item)
								}
							})
				} else if (v == shareView) {
					// Sharing is ignored in delete mode and while this adapter already has a
					// preview download running.
					if (editing || downloading) return
					pendingUrl=item.previewUrl
					if (CustomThemeManager.isCustomThemeSaved(this@CustomBackgroundActivity, item.themeId)) {
						ShareHelper.shareText(this@CustomBackgroundActivity, item.keyboardBgName)
					} else {
						val previewUri = CustomThemeManager.getPreviewUri(this@CustomBackgroundActivity, item.previewUrl)
						if (previewUri == null) {
							val downloadFileUri = CustomThemeManager.getPreviewFileUri(this@CustomBackgroundActivity, item.previewUrl!!)
							downloading = true
							ThemeDownloader.downloadFile(this@CustomBackgroundActivity, item.previewUrl!!, downloadFileUri, null, null) { httpUrl, downloadFileUri, _ ->
								if (downloadFileUri != null && pendingUrl == httpUrl) {
									ShareHelper.shareText(this@CustomBackgroundActivity, downloadFileUri.path)
								}
								downloading = false
							}
						} else {
							ShareHelper.shareText(this@CustomBackgroundActivity, previewUri.path)
						}
					}
				} else if (v == uploadView) {
					// The upload screen reports back as request 202 with this position and the new
					// theme id.
					CustomThemeSavedActivity.start(this@CustomBackgroundActivity, item, adapterPosition)
					EventTracker.onEvent(this@CustomBackgroundActivity, "store_theme_DIY_upload")
				}
			}

			/**
			 * Non-own lists never show the upload button. For own lists, its listener is attached
			 * or cleared in bindItem depending on the theme id.
			 */
			init {
				itemView.setOnClickListener(this)
				deleteView.setOnClickListener(this)
				shareView.setOnClickListener(this)
				if (!isMine) {
					uploadView.visibility = View.GONE
				}
			}

			/**
			 * Every full bind resets the progress bar, since a recycled holder may have been
			 * showing another row's download.
			 */
			fun bindItem(item : CustomTheme) {
				this.item = item
				progressBar.visibility = View.GONE
				stateView.visibility = View.VISIBLE
				// Without a local preview file the remote preview URL is loaded. For a local file
				// the disk cache is skipped, so a rewritten file under the same name shows fresh.
				if (item.keyboardBgName.isNullOrEmpty()) {
					Glide.with(this@CustomBackgroundActivity)
							.load(item.previewUrl)
							.placeholder(R.drawable.image_placeholder_loading)
							.dontAnimate()
							.into(previewView)
				} else {
					Glide.with(this@CustomBackgroundActivity)
							.load(File(item.keyboardBgName))
							.placeholder(R.drawable.image_placeholder_loading)
							.dontAnimate()
							.diskCacheStrategy(DiskCacheStrategy.NONE)
							.into(previewView)
				}
				if (editing) {
					deleteView.visibility = View.VISIBLE
				} else {
					deleteView.visibility = View.GONE
				}

				// Saved themes show a checked or unchecked icon based on selectedIndex; unsaved
				// ones show a download icon tinted with the primary colour.
				if (CustomThemeManager.isCustomThemeSaved(this@CustomBackgroundActivity, item.themeId)) {
					if (selectedIndex == adapterPosition) {
						stateView.setImageResource(R.drawable.btn_dic_installed)
					} else {
						stateView.setImageResource(R.drawable.ic_themes_checkoff)
					}
				} else {
					val downloadDrawable = ContextCompat.getDrawable(this@CustomBackgroundActivity, R.drawable.ic_download)!!
					downloadDrawable.setColorFilter(ContextCompat.getColor(this@CustomBackgroundActivity, R.color.primary_color),
							PorterDuff.Mode.MULTIPLY)
					stateView.setImageDrawable(downloadDrawable)
				}

				if (isMine) {
					// A theme id of 0 marks a theme not yet uploaded, so only those rows offer the
					// upload button.
					if (item.themeId == 0) {
						uploadView.visibility = View.VISIBLE
						uploadView.setOnClickListener(this)
					} else {
						uploadView.visibility = View.GONE
						uploadView.setOnClickListener(null)
					}
				}
			}
		}
	}

	// Themes that were never uploaded are removed locally; uploaded ones are deleted on the server first
	private fun removeTheme(adapter : ThemeListAdapter, position : Int, customTheme : CustomTheme) {
		if (customTheme.themeId == 0) {
			deleteItem(adapter, position, customTheme)
		} else {
			// If the server delete fails, a toast is shown and the row and its files are kept.
			diyThemeViewModel.deleteTheme(customTheme.themeId, {
				ToastHelper.showToastResId(this, R.string.connection_fail)
			}, {
				deleteItem(adapter, position, customTheme)
			})
		}
	}

	/**
	 * Removes the theme's three files, its database row and its list entry, then shifts the
	 * selection to match. Example: with selectedIndex 3, deleting position 1 makes it 2, and
	 * deleting position 3 makes it -1.
	 */
	private fun deleteItem(adapter : ThemeListAdapter, position : Int, customTheme : CustomTheme) {
		FileHelper.deleteFile(customTheme.keyboardBgUrl)
		FileHelper.deleteFile(customTheme.keyboardBgPath)
		FileHelper.deleteFile(customTheme.keyboardBgName)
		ThemeDatabase.getInstance().deleteTheme(customTheme.id)
		adapter.items.remove(customTheme)
		if (adapter.selectedIndex == position) {
			adapter.selectedIndex = -1
		} else if (adapter.selectedIndex > position) {
			adapter.selectedIndex--
		}
		adapter.notifyItemRemoved(position)
		updateDownloadVisibility()
		updateMineVisibility()
		// If the deleted theme was the active background, the keyboard falls back to this
		// package's theme.
		val selectedTheme = PrefUtils.getStringPref("KEY_KB_BG", "")
		if (TextUtils.equals(customTheme.settingName, selectedTheme)) {
			PrefUtils.setStringPref("KEY_KB_BG", "")
			PrefUtils.setStringPref("KEY_THEME", packageName)
		}
		// With both lists empty there is nothing left to delete, so delete mode is left
		// automatically.
		if (downloadAdapter.items.isEmpty() && mineAdapter.items.isEmpty()) {
			exitEditMode()
			updateMenuState()
			// 没有自定义主题
			PrefUtils.setStringPref("KEY_KB_BG", "")
			PrefUtils.setStringPref("KEY_THEME", packageName)
		}
	}

	/**
	 * On each broadcast, the active row in both lists is found again by matching settingName
	 * against KEY_KB_BG, and the whole list is rebound.
	 */
	private inner class ThemeReceiver : BaseQuickSettingThemeReceiver() {

		override fun onReceive(context : Context, intent : Intent) {
			markSelected(downloadAdapter)
			markSelected(mineAdapter)
		}

		fun markSelected(adapter : ThemeListAdapter) {
			adapter.selectedIndex = -1
			val selectedTheme = PrefUtils.getStringPref("KEY_KB_BG", "")
			var index = 0
			for (customTheme in adapter.items) {
				if (TextUtils.equals(customTheme.settingName, selectedTheme)) {
					adapter.selectedIndex = index
					break
				}
				index++
			}
			adapter.notifyDataSetChanged()
		}
	}

	companion object {

		/**
		 * Does nothing for a null fragment. The caller sees request code 200, with RESULT_OK when
		 * the screen is closed through handleBack.
		 */
		fun launch(fragment : Fragment?) {
			fragment?.apply {
				startActivityForResult(Intent(context, CustomBackgroundActivity::class.java), 200)
			}
		}
	}
}
