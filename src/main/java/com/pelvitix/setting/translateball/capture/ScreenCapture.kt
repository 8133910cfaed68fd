/*
 * Runs a screen-to-OCR pipeline for one view node at a time. It asks once for screen-capture
 * permission, mirrors the screen into an image reader, keeps one full-screen bitmap, crops the
 * node's bounds from it and hands the crop to recognize. captureAndRecognize is the entry point:
 * it answers from the per-node result cache when it can, otherwise registers a CaptureTask in
 * pendingTasks and runs it on a background thread. Three shared holders carry state between calls:
 * projectionState (permission result, projection, reader), resultCache (frame and strings) and
 * pendingTasks (nodes in flight). initImageReader must run before a capture, because without a
 * reader captureImage gets no image and the frame counts as failed.
 */
package com.pelvitix.setting.translateball.capture

import analytics.EventTracker
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.support.v4.util.ArrayMap
import android.util.Log
import com.baidu.ocr.sdk.OCR
import com.pelvitix.setting.translateball.manager.SystemHelper
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.runOnUiThread
import viewnode.ViewNode

/**
 * 管理ViewNode的截取
 * 包括ViewNode截取-&gt;OCR的流程
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
object ScreenCapture {
    private val projectionState = ProjectionState()
    private val resultCache = ResultCache()
    private val pendingTasks = PendingTasks()

    /**
     * Drops all cached strings and recycles the shared frame, so the next task captures a fresh
     * screen.
     */
    fun resetCache() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            resultCache.onTerminate()
        }
    }

    /**
     * Stops the projection and closes the reader first, then clears in-flight tasks, then the
     * cache. The stored permission result survives, so later calls skip the permission request.
     */
    fun release(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            projectionState.onTerminate()
            pendingTasks.onTerminate()
            resetCache()
            // A failure while releasing OCR is only printed, so release never throws from this
            // step.
            try {
                OCR.getInstance(context).release()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Results are keyed by ViewNode equality. A later captureAndRecognize for an equal node
     * returns this string straight away, with no capture.
     */
    fun cacheResult(node: ViewNode, resultString: String) {
        resultCache.putResult(node, resultString)
    }

    /**
     * The lock covers only this call. When permission must be asked for, runCapture runs later
     * from the listener callback, outside the lock.
     */
    @Synchronized
    fun captureAndRecognize(context: Context,
                            viewNode: ViewNode,
                            onCaptureCallback: (Boolean) -> Unit,
                            recognizeCallback: (Boolean) -> Unit,
                            failureCallback: (ViewNode, RecognitionError) -> Unit,
                            successCallback: (ViewNode, String) -> Unit) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }

        fun runCapture() {
            //有缓存
            resultCache.getResult(viewNode)?.let {
                EventTracker.onEvent(context, "translator_detect")
                context.runOnUiThread {
                    successCallback(viewNode, it)
                }
                // On a cache hit the method returns here, so recognizeCallback and
                // onCaptureCallback are never fired and no task is created.
                return
            }

            //识别回调。识别过程刚开始的时候调用
            context.runOnUiThread { recognizeCallback(true) }

            //如果有相同的任务在执行中则返回
            if (pendingTasks.hasTask(viewNode)) {
                Log.i("devlog-", "${pendingTasks.tasks}")
                return
            }

            EventTracker.onEvent(context, "translator_detect")

            val captureTask = CaptureTask(context, viewNode, onCaptureCallback, recognizeCallback, failureCallback, successCallback)
            // The map is also changed from worker threads by finishRecognizeCallback and by
            // release, so every put, remove and clear locks on it.
            synchronized(pendingTasks.tasks) {
                pendingTasks.tasks.put(viewNode, captureTask)
            }
            doAsync { captureTask.run() }
        }

        if (projectionState.isEnabled()) {
            runCapture()
        } else {
            // If the user cancels, onCaptureCancelled does nothing, so no callback reaches the
            // caller for this request.
            projectionState.requestPermission(context) {
                runCapture()
            }
        }

    }

    fun initImageReader() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The reader matches the screen size in RGBA_8888 and holds at most 2 images, which is
            // why captureImage closes each image it takes.
            projectionState.imageReader = ImageReader.newInstance(
                    SystemHelper.getScreenInfo().width,
                    SystemHelper.getScreenInfo().height, PixelFormat.RGBA_8888, 2)
        }
    }

    /**
     * Builds the projection from the stored permission result and mirrors the default display into
     * the reader's surface. The virtual display is not kept; it lives only as long as the
     * projection that captureImage stops.
     */
    private fun createVirtualDisplay(context: Context) {
        val mediaProjection = (context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager)
                .getMediaProjection(projectionState.resultCode, projectionState.resultIntent)
        mediaProjection.createVirtualDisplay("screen-mirror",
                SystemHelper.getScreenInfo().width,
                SystemHelper.getScreenInfo().height,
                SystemHelper.getScreenInfo().density,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                projectionState.imageReader?.surface, null, null)
        projectionState.projection = mediaProjection
    }

    class ResultCache {
        var bitmap: Bitmap? = null
        /**
         * Plain HashMap with no locking; all reads and writes go through getResult, putResult and
         * onTerminate.
         */
        private val results = HashMap<ViewNode, String>()

        fun onTerminate() {
            results.clear()
            bitmap?.recycle()
            bitmap = null
        }

        fun getResult(node: ViewNode): String? {
            return results[node]
        }

        fun putResult(node: ViewNode, resultString: String) {
            results[node] = resultString
        }

    }

    class ProjectionState {
        //一个截屏的请求
        var resultCode: Int = 0
        var resultIntent: Intent? = null

        var projection: MediaProjection? = null
        var imageReader: ImageReader? = null

        /**
         * On grant, the code and intent are stored before grantCallback runs, so isEnabled is
         * already true when the capture starts.
         */
        fun requestPermission(context: Context, grantCallback: () -> Unit) {
            ScreenCaptureRequestActivity.start(context, object : ScreenCaptureRequestActivity.ScreenCaptureListener {
                override fun onCaptureResult(code: Int, resultIntent: Intent) {
                    resultCode = code
                    this@ProjectionState.resultIntent = resultIntent
                    grantCallback()
                }

                override fun onCaptureCancelled() {

                }
            })
        }

        /**
         * onTerminate does not clear resultIntent, so permission is still taken as granted after
         * release.
         */
        fun isEnabled(): Boolean {
            return resultIntent != null
        }

        /**
         * Stops any running projection and closes the reader, so initImageReader must run again
         * before the next capture.
         */
        fun onTerminate() {
            projection?.stop()
            projection = null
            imageReader?.close()
            imageReader = null
        }
    }

    //截图的请求
    class PendingTasks {
        val tasks = ArrayMap<ViewNode, CaptureTask>()

        fun hasTask(node: ViewNode): Boolean {
            return tasks.containsKey(node)
        }

        fun onTerminate() {
            synchronized(tasks) {
                tasks.clear()
            }
        }
    }


    class CaptureTask(val context: Context,
                      private val viewNode: ViewNode,
                      val onCaptureCallback: (Boolean) -> Unit,
                      private val recognizeCallback: (Boolean) -> Unit,
                      private var failureCallback: (ViewNode, RecognitionError) -> Unit,
                      private var successCallback: (ViewNode, String) -> Unit) : Runnable {

        override fun run() {
            // One full-screen bitmap is shared by every task until resetCache or release clears
            // it. Only the first task after that opens a projection and grabs a frame.
            if (resultCache.bitmap == null) {
                context.runOnUiThread { onCaptureCallback(true) }
                // The 50 ms pause follows the posted onCaptureCallback(true). The 200 ms pause
                // gives the new display time to deliver a frame; with no frame, acquireLatestImage
                // returns null and captureImage takes the error path.
                Thread.sleep(50)
                createVirtualDisplay(context)
                Thread.sleep(200)
                captureImage(context)
            }
            try {
                // No frame (capture failed, or the cache was reset meanwhile): free the node on the
                // UI thread and report the failure instead of dropping the request silently.
                val bitmap = resultCache.bitmap ?: run {
                    finishRecognizeCallback(viewNode)
                    context.runOnUiThread { failureCallback(viewNode, RecognitionError.ERROR_RECOGNITION) }
                    return
                }
                cropAndRecognize(context, viewNode, failureCallback, successCallback, bitmap)
            } finally {
                // Posted on every path, including the early return for a missing frame, so the
                // caller's capture state is always reset.
                context.runOnUiThread { onCaptureCallback(false) }
            }
        }

        private fun captureImage(context: Context) {

            val image = projectionState.imageReader?.acquireLatestImage()

            // Runs on the worker thread: only drops the frame and the projection. run() then
            // removes the task and resets the ball on the UI thread.
            fun doCaptureError() {
                Log.i("devlog", "doCaptureError")
                resultCache.bitmap = null
                projectionState.projection?.stop()
                projectionState.projection = null
            }

            if (image == null) {
                doCaptureError()
                return
            }
            val width = image.width
            val height = image.height
            val planes = image.planes
            if (planes.isNullOrEmpty()) {
                doCaptureError()
                return
            }
            val byteBuffer = planes[0].buffer

            val pixelStride = planes[0].pixelStride
            val rowStride = planes[0].rowStride
            // Rows may be padded past the visible width. Example: width 1080, pixelStride 4,
            // rowStride 4352 gives rowPadding 32 bytes, so the bitmap is 1080 + 32/4 = 1088 pixels
            // wide.
            val rowPadding = rowStride - pixelStride * width
            val bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888)
            // The padded width makes the bitmap's byte size match the buffer row for row. Columns
            // start at the left edge, so node bounds still line up when cropping.
            bitmap.copyPixelsFromBuffer(byteBuffer)
            resultCache.bitmap = bitmap
            // The projection is stopped after every frame, so each fresh capture builds a new
            // virtual display from the stored permission.
            projectionState.projection?.stop()
            projectionState.projection = null
            image.close()
        }

        /**
         * Posts recognizeCallback(false) and removes the node from pendingTasks, so a later
         * request for it can start a new task. It is also handed to recognize to run when
         * recognition ends.
         */
        private val finishRecognizeCallback: (ViewNode) -> Unit = {
            context.runOnUiThread { recognizeCallback(false) }
            synchronized(pendingTasks.tasks) {
                pendingTasks.tasks.remove(it)
            }
        }

        /**
         * 将Capture的图像截取出来，然后做OCR
         */
        fun cropAndRecognize(context: Context,
                             viewNode: ViewNode,
                             failureCallback: (ViewNode, RecognitionError) -> Unit,
                             successCallback: (ViewNode, String) -> Unit,
                             srcBitmap: Bitmap) {
            // Bounds are used as pixel coordinates in the captured frame. Width is right minus
            // left, e.g. left 100 and right 400 give a 300-pixel crop.
            val rect = viewNode.bound
            val resultBitmap = try {
                Bitmap.createBitmap(srcBitmap,
                        rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top)
            } catch (e: IllegalArgumentException) {
                finishRecognizeCallback(viewNode)
                return
            }
            // finishRecognizeCallback is passed along so the node stays pending until recognition
            // itself finishes.
            recognize(context, viewNode, resultBitmap,
                    failureCallback, successCallback, finishRecognizeCallback)
        }


    }

}
