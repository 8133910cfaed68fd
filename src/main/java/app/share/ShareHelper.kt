/*
 * Sends theme previews and images to other apps through Android's share intents. The public entry
 * points drop null input and pass either a fixed app package or null, meaning any app. sendText
 * and sendImage check that the package is installed, or show a toast. The content is then drawn
 * into the custom_share_item layout and saved as a JPEG. An ACTION_SEND intent goes out through
 * the system chooser with a FileProvider Uri and read permission.
 */
package app.share

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.fenvilin.keyboard.R
import com.ixlefen.panel.views.tabs.gif.NetworkUtils

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

object ShareHelper {

    /**
     * Every platform-specific method follows this pattern. The generic shareText and shareImage
     * pass null instead of a package name, so the chooser may list any app.
     */
    fun shareTextToWhatsApp(activity: Activity?, text: String?) {
        if (activity == null || text == null) {
            return
        }

        sendText(activity, "com.whatsapp", text)
    }

    fun shareImageToWhatsApp(activity: Activity?, bitmap: Bitmap?) {
        if (activity == null || bitmap == null) {
            return
        }

        sendImage(activity, "com.whatsapp", bitmap)
    }

    fun shareTextToFacebook(activity: Activity?, text: String?) {
        if (activity == null || text == null) {
            return
        }

        sendText(activity, "com.facebook.katana", text)
    }

    fun shareImageToFacebook(activity: Activity?, bitmap: Bitmap?) {
        if (activity == null || bitmap == null) {
            return
        }

        sendImage(activity, "com.facebook.katana", bitmap)
    }

    fun shareTextToInstagram(activity: Activity?, text: String?) {
        if (activity == null || text == null) {
            return
        }

        sendText(activity, "com.instagram.android", text)
    }

    fun shareImageToInstagram(activity: Activity?, bitmap: Bitmap?) {
        if (activity == null || bitmap == null) {
            return
        }

        sendImage(activity, "com.instagram.android", bitmap)
    }

    fun shareText(activity: Activity?, text: String?) {
        if (activity == null || text == null) {
            return
        }

        sendText(activity, null, text)
    }

    fun shareImage(activity: Activity?, bitmap: Bitmap?) {
        if (activity == null || bitmap == null) {
            return
        }

        sendImage(activity, null, bitmap)
    }

    /** Shares a custom theme's preview file, framed as a share card. */
    fun shareToFacebook(activity: Activity?, previewPath: String?) {
        // renderPreview returns null for a missing activity, a missing path or an undecodable
        // file, and the null guard in shareImageToFacebook then turns the whole call into a no-op.
        shareImageToFacebook(activity, renderPreview(activity, previewPath))
    }

    fun shareToWhatsApp(activity: Activity?, previewPath: String?) {
        shareImageToWhatsApp(activity, renderPreview(activity, previewPath))
    }

    fun shareToInstagram(activity: Activity?, previewPath: String?) {
        shareImageToInstagram(activity, renderPreview(activity, previewPath))
    }

    fun shareToOthers(activity: Activity?, previewPath: String?) {
        shareImage(activity, renderPreview(activity, previewPath))
    }

    private fun renderPreview(activity: Activity?, previewPath: String?): Bitmap? {
        if (activity == null || previewPath == null) {
            return null
        }
        return renderShareBitmapFromFile(activity, previewPath)
    }


    /**
     * The install check comes first, so a missing app shows the install prompt instead of the
     * failure toast. A null package always passes this check.
     */
    private fun sendText(activity: Activity, packageName: String?, text: String) {
        if (isPackageInstalled(activity, packageName)) {
            if (!shareTextToPackage(activity, packageName, text)) {
                ToastHelper.showToastResId(activity, R.string.share_fail)
            }
        } else {
            ToastHelper.showToastResId(activity, R.string.share_install_app)
        }
    }

    private fun sendImage(activity: Activity, packageName: String?, bitmap: Bitmap) {
        if (isPackageInstalled(activity, packageName)) {
            shareImageToPackage(activity, packageName, bitmap)
        } else {
            ToastHelper.showToastResId(activity, R.string.share_install_app)
        }
    }

    // 分享到具体app
    private fun shareTextToPackage(activity: Activity?, packageName: String?, text: String): Boolean {
        if (activity == null) {
            return false
        }

        val bitmap = renderShareBitmapFromFile(activity, text)
        return if (bitmap != null) {
            saveAndShareImage(activity, packageName, bitmap)
        } else {
            false
        }
    }

    private fun shareImageToPackage(activity: Activity?, packageName: String?, image: Bitmap): Boolean {
        if (activity == null) {
            return false
        }

        // The image is drawn into the share card layout here. A null result, from an empty drawing
        // cache, makes this return false.
        val bitmap = renderShareBitmap(activity, image)
        return if (bitmap != null) {
            saveAndShareImage(activity, packageName, bitmap)
        } else {
            false
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 50 to a new external file named after the current
     * time in milliseconds. It then launches the chooser. It returns false when no matching
     * activity is found or when a step inside the inner try throws. The outer catch only rethrows.
     */
    private fun saveAndShareImage(activity: Activity?, packageName: String?, bitmap: Bitmap): Boolean {
        val file: Uri
        try {
            ///存储到本地
            if (activity == null) {
                return false
            }
            file = FileUtils.getExternalFileUri(activity, "share", System.currentTimeMillis().toString(), "jpg")

            // This step relies on the returned Uri's path being a writable filesystem path.
            val fos = FileOutputStream(file.path)
            val bos = BufferedOutputStream(fos, 2 * 1024)
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos)
                bos.flush()
                val intent: Intent?
                intent = if (packageName != null) {
                    findShareTargetIntent(activity, packageName)
                } else {
                    Intent(Intent.ACTION_VIEW)
                }
                if (intent == null) {
                    return false
                }
                intent.action = Intent.ACTION_SEND
                intent.type = "image/*"
                intent.putExtra(Intent.EXTRA_SUBJECT, activity.getText(R.string.app_name)) //subject 是邮件的主题
                intent.putExtra(Intent.EXTRA_TITLE, activity.getText(R.string.app_name))

                // a file:// uri may not leave the app (targetSdk 24+): hand it through the app's FileProvider
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.packageName + NetworkUtils.FILE_PROVIDER_SUFFIX, File(file.path))) //添加图片
                // Without this flag, the receiving app cannot open the content Uri that
                // FileProvider issues.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                activity.startActivity(Intent.createChooser(intent, activity.getText(R.string.app_name)))
            } catch (e: Exception) {
                return false
            } finally {
                fos.close()
                bos.close()
            }
            return true
        } catch (e: Throwable) {
            throw e
        }

    }

    /**
     * Returns null when BitmapFactory cannot decode the path, for example for a missing file or
     * content that is not an image.
     */
    private fun renderShareBitmapFromFile(context: Context, originFilePath: String): Bitmap? {
        val origin = BitmapFactory.decodeFile(originFilePath)
        return if (origin != null) {
            createShareBitmap(context, origin)
        } else {
            null
        }
    }

    private fun renderShareBitmap(context: Context, origin: Bitmap): Bitmap? {
        return createShareBitmap(context, origin)
    }

    /**
     * Draws the card by putting the bitmap into the layout's ImageView. It measures with
     * UNSPECIFIED specs so the view takes its natural size, lays it out at that size, then
     * snapshots the drawing cache.
     */
    private fun createShareBitmap(context: Context, origin: Bitmap): Bitmap? {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.custom_share_item, null, false)

        val contentIm = view.findViewById<ImageView>(R.id.custom_theme_share_content_im)
        val originDrawable = BitmapDrawable(context.resources, origin)
        contentIm.setImageDrawable(originDrawable)

        view.isDrawingCacheEnabled = true
        val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(measureSpec, measureSpec)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)

        view.buildDrawingCache()
        val bitmap = view.drawingCache
        return if (bitmap != null) {
            // The cache bitmap belongs to the view and is released by destroyDrawingCache, so a
            // copy is made before that call.
            val createdBitmap = Bitmap.createBitmap(bitmap)
            view.destroyDrawingCache()
            view.isDrawingCacheEnabled = false
            createdBitmap
        } else {
            null
        }
    }

    /**
     * Lists every activity that accepts an image ACTION_SEND and builds an explicit intent for the
     * first one whose package matches, or returns null. Only the component is set, so the caller
     * adds the action, type and extras.
     */
    private fun findShareTargetIntent(context: Context, packageName: String): Intent? {
        val share = Intent(Intent.ACTION_SEND)
        share.type = "image/*"
        val resInfo = context.packageManager.queryIntentActivities(share, 0)
        var shareIntent: Intent? = null
        for (info in resInfo) {
            val activityInfo = info.activityInfo
            if (TextUtils.equals(packageName, activityInfo.packageName)) {
                shareIntent = Intent()
                shareIntent.component = ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name)
                break
            }
        }
        return shareIntent
    }

    private fun isPackageInstalled(context: Context, packageName: String?): Boolean {

        val pm = context.packageManager


        if (packageName == null) {
            // no target package: the share goes through the system chooser
            return true
        } else {
            // Walks the full installed-package list for an exact name match on each call. A null
            // list counts as not installed.
            val packages = pm.getInstalledPackages(0)

            packages?.let {
                for (pi in it) {
                    if (packageName == pi.packageName) {
                        return true
                    }
                }
            }
            return false
        }

    }
}
