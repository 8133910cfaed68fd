/*
 * Downloads a file over HTTP into a given URI. fetchStream runs a blocking GET and returns the
 * body stream with its length. downloadFile calls it on a background thread, copies the stream
 * into the destination file, and reports progress and the outcome through callbacks run on the UI
 * thread.
 */
package app.share

import android.content.Context
import android.net.Uri
import com.zhy.http.okhttp.OkHttpUtils as HttpClient
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import app.share.FileUtils.deleteFile
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object ThemeDownloader {

/**
 * 下载指定路径的文件，返回输入流和文件长度，失败时返回空
 */
@JvmStatic fun fetchStream(httpUrl: String): Pair<InputStream, Long>? {
    try {
        // execute() blocks, so this must run off the main thread; on success the caller owns the
        // returned stream and must close it.
        val response = HttpClient.get().url(httpUrl).build().execute()

        return if (response.isSuccessful()) {
            // contentLength() is -1 when the length is unknown.
            Pair(response.body()!!.byteStream(), response.body()!!.contentLength())
        } else {
            response.close()
            null
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }

    return null
}

/**
 * 下载指定路径的文件，回调时返回地址参数、文件的地址路径和一个扩展对象
 */
@JvmStatic fun downloadFile(context: Context,
                 httpUrl : String,
                 destinationUri : Uri,
                 extra : Any?,
                 onProgress : ((Int) -> Unit)? = null,
                 onComplete : ((String, Uri?, Any?) -> Unit)? = null) {
    context.doAsync {
        val result = fetchStream(httpUrl)

        if (result == null) {
            // A failed request deletes the destination file and reports a null URI; onComplete is
            // the only signal of the outcome.
            deleteFile(destinationUri)
            uiThread {
                onComplete?.invoke(httpUrl, null, extra)
            }

            return@doAsync
        }

        val inputStream = result.first
        val fileTotalSize = result.second
        val output = try {
            FileOutputStream(File(destinationUri.path))
        } catch (e: IOException) {
            e.printStackTrace()
            inputStream.close()
            uiThread {
                onComplete?.invoke(httpUrl, null, extra)
            }
            return@doAsync
        }

        val b = ByteArray(1024)

        var progress = 0L

        try {
            uiThread {
                onProgress?.invoke(0)
            }
            while (true) {
                val length = inputStream.read(b)
                if (length == -1) {
                    break
                }

                // Percent is posted before the chunk is written: after the first 1024 bytes of a
                // 2048-byte file it is 50.
                progress += length

                if (fileTotalSize > 0) {
                    // Progress is computed in Long because fileTotalSize is Long. An unknown (-1)
                    // or zero length skips the intermediate progress post.
                    val percent = (progress * 100 / fileTotalSize).toInt()
                    uiThread {
                        onProgress?.invoke(percent)
                    }
                }

                output.write(b, 0, length)
            }

            // Success posts 100 and then the destination URI, in that order, within one UI-thread
            // block.
            uiThread {
                onProgress?.invoke(100)
                onComplete?.invoke(httpUrl, destinationUri, extra)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // A read or write failure removes the partly written file and reports null, and
            // finally closes both streams.
            deleteFile(destinationUri)
            uiThread {
                onComplete?.invoke(httpUrl, null, extra)
            }
        } finally {
            inputStream.close()
            output.close()
        }
    }
}
}
