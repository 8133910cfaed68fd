/*
 * File helpers for the theme code: they create or look up files in per-type folders, copy and
 * delete files, and load an image as a tinted drawable. createFileUri serves both the internal and
 * the external files directory, but findExistingFileUri searches only the internal one.
 */
package app.share

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.DisplayMetrics
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object FileUtils {

/**
 * 为指定文件名的文件生成一个新的内部存储目录中的uri，生成的时候，注意清空之前的缓存，新建一个新的文件。
 */
@JvmStatic fun getInternalFileUri(context : Context, type : String, fileName : String?): Uri {
    return createFileUri(getFilesDirectory(context), type, fileName)
}

/**
 * 为指定文件名的文件生成一个新的外部存储目录中的uri，生成的时候，注意清空之前的缓存，新建一个新的文件。
 *
 * @param type 类型子目录
 */
@JvmStatic fun getExternalFileUri(context : Context, type: String, rawFileName : String, extensionName : String?): Uri {
    // A non-blank extension is joined with a dot: ("bg", "png") gives "bg.png", and ("bg", null)
    // gives "bg".
    val fileName = rawFileName + "" + (if (extensionName.isNullOrBlank()) "" else ".$extensionName")
    return createFileUri(context.getExternalFilesDir(""), type, fileName)
}

/**
 * 生成文件的方法
 */
private fun createFileUri(root : File, type: String, fileName: String?) : Uri {
    // A null or blank name falls back to the current time in milliseconds.
    val actualFileName = if (fileName == null || fileName.isBlank()) System.currentTimeMillis().toString() else fileName
    val typeDir = File(root, type)

    if (!typeDir.exists()) {
        typeDir.mkdirs()
    }

    val internalFile = File(typeDir, actualFileName)

    // Old contents are removed by deleting the file first. A failed createNewFile is only logged,
    // and the URI is still returned.
    if (internalFile.exists()) {
        internalFile.delete()
    }

    try {
        internalFile.createNewFile()

    } catch (e: IOException) {
        e.printStackTrace()
    }

    return Uri.fromFile(internalFile)
}

/**
 * 获取当前设备中files目录的根目录
 */
@JvmStatic fun getFilesDirectory(context : Context): File {
    return context.filesDir
}

/**
 * 查找文件，寻找不到则返回空
 */
@JvmStatic fun findExistingFileUri(context: Context, type: String, fileName: String?) : Uri? {
    // Returns null for a blank name or a missing file; it never creates folders or files.
    if (fileName == null || fileName.isBlank()) {
        return null
    }

    val typeDir = File(getFilesDirectory(context), type)
    val targetFile = File(typeDir, fileName)

    return if (targetFile.exists()) Uri.fromFile(targetFile) else null
}

/**
 * 将文件复制到指定文件
 */
@JvmStatic fun copyFile(sourceFile: File, destinationFile: File) {
    val sourceFileInputStream = FileInputStream(sourceFile)
    // If the destination cannot be opened, the source stream is closed before the exception is
    // rethrown.
    val destinationFileOutputStream = try {
        FileOutputStream(destinationFile)
    } catch (e: IOException) {
        sourceFileInputStream.close()
        throw e
    }


    val b = ByteArray(1024)

    try {
        while (true) {
            val length = sourceFileInputStream.read(b)
            if (length == -1) {
                break
            }

            destinationFileOutputStream.write(b, 0, length)
        }
    } catch (e: IOException) {
        // Read or write errors are logged and rethrown, and finally closes both streams either
        // way.
        e.printStackTrace()
        throw e
    } finally {
        destinationFileOutputStream.flush()
        sourceFileInputStream.close()
        destinationFileOutputStream.close()
    }
}

/**
 * 删除指定的资源文件
 */
@JvmStatic fun deleteFile(resFile: Uri?) {
    resFile ?: return

    // A null URI or one with a blank path is ignored, and a missing file is left alone.
    if (resFile.path.isBlank()) {
        return
    }

    val actualResFile = File(resFile.path)

    try {
        if (actualResFile.exists()) {
            actualResFile.delete()
        }
    } catch (e : NullPointerException) {
        e.printStackTrace()
    }
}

/**
 * 加载指定文件的资源，并且通过颜色进行着色
 */
@JvmStatic fun loadTintedDrawable(context: Context, drawableFile: File, color: Int): Drawable? {
    val input = FileInputStream(drawableFile)

    var drawable : Drawable? = null

    try {
        val options = BitmapFactory.Options()
        // Marks the decoded bitmap as xhdpi (320 dpi), so the BitmapDrawable built with the app
        // resources is sized against the screen density.
        options.inDensity = DisplayMetrics.DENSITY_XHIGH

        // decodeStream returns null for data it cannot decode, which leaves the result null.
        val bitmap = BitmapFactory.decodeStream(input, null, options)

        if (bitmap != null) {
            val mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            val bitmapCanvas = Canvas(mutableBitmap)
            val paint = Paint()

            // SRC_IN keeps each pixel's alpha and replaces its color with the given one, so the
            // image's shape is filled with that single color; drawing the bitmap onto itself
            // applies this in place.
            paint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
            bitmapCanvas.drawBitmap(mutableBitmap, 0f, 0f, paint)
            drawable = BitmapDrawable(context.resources, mutableBitmap)
        }
    } finally {
        input.close()
    }

    return drawable
}
}
