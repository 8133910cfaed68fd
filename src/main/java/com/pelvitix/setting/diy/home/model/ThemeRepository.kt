/*
 * Talks to the theme server for a keyboard theme gallery. It fetches theme lists, sends likes,
 * reports and deletions, uploads a locally built theme as a multipart post, and fetches each
 * theme's four resource files. Network calls run on an Anko background thread, and results come
 * back through the callbacks the caller passes in, mostly on the UI thread. Three boolean flags
 * each allow only one like, one report and one delete to be outstanding at a time, and uploadCall
 * keeps the latest upload so cancelUpload can stop it. downloadThemeResources chains the swipe,
 * button, background and preview downloads in that order and counts a download only after the last
 * one succeeds.
 */
package com.pelvitix.setting.diy.home.model

import android.content.Context
import android.util.Log
import app.share.ColorUtils2
import app.share.CustomThemeManager
import app.share.ThemeDownloader
import app.share.ToastHelper
import app.theme2.FlaggedBean
import app.theme2.IdUuidBean
import app.theme2.LikedBean
import app.theme2.MutableUuidBean
import app.theme2.SourceBean
import app.theme2.ThemePreview
import app.theme2.ThemeBean
import app.theme2.UploadResult
import com.app.application.MainApp
import com.fenvilin.keyboard.R
import com.ixlefen.network.NetworkUtils
import com.ixlefen.network.JsonMapper
import com.ixlefen.network.beans.DiyThemeBean
import com.ixlefen.network.beans.UuidBean
import com.pelvitix.setting.db.CustomTheme
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.Callback
import com.zhy.http.okhttp.request.RequestCall
import okhttp3.Call
import okhttp3.Response
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import app.resources.AppStoreHelper
import java.io.File

class ThemeRepository {

    /**
     * Set before a like request starts and cleared on the background thread once the reply
     * arrives. While it is set, toggleLike returns at once and calls neither callback.
     */
    private var likeInFlight = false

    /**
     * Guards reportTheme the same way likeInFlight guards toggleLike.
     */
    private var reportInFlight = false

    /**
     * Set before a delete request starts and cleared once its reply arrives.
     */
    private var deleteInFlight = false

    /**
     * 主题单元
     */
    fun loadThemes(callback: (List<ThemeBean>) -> Unit) {
        // The request, parsing and mapping all run off the UI thread. On success, callback is
        // called here on the background thread, while the failure toast goes through uiThread.
        doAsync {
            val uuidBean = UuidBean()
            uuidBean.uuid = ColorUtils2.serverUuid
            val json = AppStoreHelper.send(NetworkUtils.themeListUrl(), uuidBean.toString())
            // A null reply or JSON that fails to parse yields null, which is treated as a
            // connection failure, and callback is then never called.
            val bean = runCatching { JsonMapper.getInstance().fromJson(json, DiyThemeBean::class.java) }.getOrNull()
            if (bean == null) {
                uiThread {
                    ToastHelper.showToastResId(MainApp.getContext(), R.string.connection_fail)
                }
                return@doAsync
            }
            // Each server entry is copied field by field into a ThemeBean, and an empty server
            // list gives an empty result.
            val result = bean.list.map { theme ->
                ThemeBean(
                    theme.id, theme.likes, theme.downloads, theme.previewUrl,
                    theme.backgroundUrl, theme.swipeResUrl, theme.swipeColor,
                    theme.buttonResUrl, theme.buttonOpacity, theme.fontSettingName,
                    theme.fontColor, theme.keySound, theme.isLiked, theme.isReported
                )
            }.toMutableList()
            callback(result)
        }
    }

    fun toggleLike(
        theme: ThemeBean,
        like: Boolean,
        failCallback: () -> Unit,
        successCallback: (ThemeBean) -> Unit
    ) {
        // A second call while a like is outstanding is dropped without calling either callback.
        if (likeInFlight) return
        likeInFlight = true
        doAsync {
            val success = AppStoreHelper.send(NetworkUtils.likeUrl(), LikedBean(theme.id, ColorUtils2.serverUuid, like).toString())
            // The flag is cleared before the hop to the UI thread, so a new toggle can start
            // before this one's callbacks have run.
            likeInFlight = false
            uiThread {
                // Any non-null reply counts as success, and its content is not examined.
                if (success != null) {
                    // The theme's current isLiked sets the direction, not like. A liked theme with
                    // 10 likes becomes unliked with 9, and an unliked one with 10 becomes liked
                    // with 11. The same object is changed in place and handed to successCallback.
                    if (theme.isLiked) {
                        theme.likes -= 1
                        theme.isLiked = false
                    } else {
                        theme.likes += 1
                        theme.isLiked = true
                    }
                    successCallback(theme)
                } else {
                    failCallback()
                }
            }
        }
    }

    fun reportTheme(
        themeId: Int,
        reasonFlags: Int,
        failCallback: () -> Unit,
        successCallback: () -> Unit
    ) {
        // A report made while another report is outstanding is ignored, and neither callback is
        // called.
        if (reportInFlight) return
        reportInFlight = true
        doAsync {
            // reasonFlags is passed through unchanged inside a FlaggedBean together with the
            // server uuid.
            val success = AppStoreHelper.send(NetworkUtils.rateUrl(), FlaggedBean(themeId, ColorUtils2.serverUuid, reasonFlags).toString())
            reportInFlight = false
            uiThread {
                if (success != null) {
                    successCallback()
                } else {
                    failCallback()
                }
            }
        }
    }

    fun deleteUploadedTheme(
        themeId: Int,
        failCallback: () -> Unit,
        successCallback: () -> Unit
    ) {
        // deleteUploadedTheme shares the deleteInFlight flag with no other method. A second delete while
        // one is outstanding returns without calling either callback.
        if (deleteInFlight) return
        deleteInFlight = true
        doAsync {
            // The request pairs the theme id with the server uuid, and only a null reply counts as
            // failure.
            val success = AppStoreHelper.send(NetworkUtils.collectUrl(), IdUuidBean(themeId, ColorUtils2.serverUuid).toString())
            deleteInFlight = false
            uiThread {
                if (success != null) {
                    successCallback()
                } else {
                    failCallback()
                }
            }
        }
    }

    /**
     * Holds the most recent upload request so cancelUpload can stop it. Each uploadTheme call
     * replaces it, and it stays set after the upload ends.
     */
    private var uploadCall: RequestCall? = null

    fun cancelUpload() {
        // Does nothing before the first upload. A cancelled upload ends in onError and so in
        // failCallback.
        uploadCall?.cancel()
    }

    /**
     * 上传主题
     */
    fun uploadTheme(
        customTheme: CustomTheme,
        processCallback: (Int) -> Unit,
        failCallback: () -> Unit,
        successCallback: (Int) -> Unit
    ) {
        // Without a preview there is nothing to send, so a toast is shown and neither callback is
        // called.
        if (customTheme.previewPath == null) {
            ToastHelper.showToastResId(MainApp.getContext(), R.string.connection_fail)
            return
        }
        Log.i("mika-upload", "postUpload")
        // Builds a multipart post with preview and background files plus text fields. Optional
        // fields are left out rather than sent empty.
        val request = OkHttpUtils.post().url(NetworkUtils.uploadUrl())
            .addParams("uuid", ColorUtils2.serverUuid)
        val previewFile = File(customTheme.previewPath)
        request.addFile("preview", previewFile.name, previewFile)
        // When there is no local background path, backgroundUrl is used as the file path.
        val backgroundFile = if (customTheme.backgroundPath != null) File(customTheme.backgroundPath) else File(customTheme.backgroundUrl)
        request.addFile("background", backgroundFile.name, backgroundFile)
        if (customTheme.swipeResUrl != null) {
            request.addParams("swipeResUrl", customTheme.swipeResUrl)
        }
        // Colors are sent as hex strings produced by ColorUtils2.toHexColorString.
        request.addParams("swipeColor", ColorUtils2.toHexColorString(customTheme.swipeColor))
        if (customTheme.buttonResUrl != null) {
            request.addParams("buttonResUrl", customTheme.buttonResUrl)
        }
        request.addParams("buttonOpacity", customTheme.buttonOpacity.toString())
        if (!customTheme.fontSettingName.isNullOrBlank()) {
            request.addParams("fontSettingName", customTheme.fontSettingName)
        }
        request.addParams("fontColor", ColorUtils2.toHexColorString(customTheme.fontColor))
        // A null keySound sends no field, a blank one sends "default", and any other value is sent
        // as it is.
        customTheme.keySound?.let {
            if (it.isBlank()) {
                request.addParams("keySound", "default")
            } else {
                request.addParams("keySound", customTheme.keySound)
            }
        }

        val callback = object : Callback<String>() {

            override fun parseNetworkResponse(response: Response, requestCode: Int): String {
                // Runs before onResponse and reads the whole body as text.
                return response.body()!!.string()
            }

            // Only a response that parses into an UploadResult reaches successCallback. A null or
            // unparsable body is a failure.
            override fun onResponse(json: String?, requestCode: Int) {
                val bean = runCatching { JsonMapper.getInstance().fromJson(json, UploadResult::class.java) }.getOrNull()
                if (bean != null) {
                    successCallback(bean.id)
                } else {
                    failCallback()
                }
            }

            // Every error, a cancel through cancelUpload included, reports failure.
            override fun onError(call: Call, error: Exception?, requestCode: Int) {
                failCallback()
            }

            override fun inProgress(progress: Float, total: Long, requestCode: Int) {
                // progress is a fraction from 0 to 1, turned into a truncated whole percent: 0.376
                // gives 37.
                processCallback((progress * 100).toInt())
            }

        }
        // buildCall attaches the callback, and the built call is stored in uploadCall before
        // execute starts it, so cancelUpload can reach it right away.
        uploadCall = request.build().apply { buildCall(callback) }
        OkHttpUtils.getInstance().execute(uploadCall, callback)
    }

    /**
     * 下载主题
     */
    fun downloadSwipeResource(
        context: Context,
        downloadNode: ThemePreview,
        processCallback: (Int) -> Unit,
        failCallback: () -> Unit,
        successCallback: () -> Unit
    ) {
        // A theme with no swipe resource counts as done, so a chain moves on to the next step.
        if (downloadNode.swipeResUrl.isNullOrBlank()) {
            successCallback()
            return
        }
        // A resource already found locally is not fetched again.
        val resUri = CustomThemeManager.getSwipeResUri(context, downloadNode.swipeResUrl)
        if (resUri != null) {
            successCallback()
            return
        }
        val swipeResUrl = downloadNode.swipeResUrl!!
        val localSwipeUri = CustomThemeManager.getSwipeResFileUri(context, swipeResUrl)
        // Downloads into the local file uri. A null uri in the completion calls failCallback, and
        // any other uri calls successCallback.
        ThemeDownloader.downloadFile(context, downloadNode.swipeResUrl!!, localSwipeUri, null,
            {
                processCallback(it)
            }, { _, uri, _ ->
                if (uri == null) {
                    failCallback()
                } else {
                    successCallback()
                }
            })
    }

    fun downloadButtonResource(
        context: Context,
        downloadNode: ThemePreview,
        processCallback: (Int) -> Unit,
        failCallback: () -> Unit,
        successCallback: () -> Unit
    ) {
        // Follows the same flow as downloadSwipeResource: a blank url is a success, an existing
        // resource is a success, and otherwise the file is downloaded.
        if (downloadNode.buttonResUrl.isNullOrBlank()) {
            successCallback()
            return
        }
        val resUri = CustomThemeManager.ensureButtonResource(context, downloadNode.buttonResUrl)
        if (resUri != null) {
            successCallback()
            return
        }
        val buttonResUrl = downloadNode.buttonResUrl!!
        val localButtonUri = CustomThemeManager.getButtonResFileUri(context, buttonResUrl)
        ThemeDownloader.downloadFile(context, downloadNode.buttonResUrl!!, localButtonUri, null,
            {
                processCallback(it)
            }, { _, uri, _ ->
                if (uri == null) {
                    failCallback()
                } else {
                    successCallback()
                }
            })
    }

    fun downloadBackgroundResource(
        context: Context,
        downloadNode: ThemePreview,
        processCallback: (Int) -> Unit,
        failCallback: () -> Unit,
        successCallback: () -> Unit
    ) {
        // There is no empty-url shortcut here. A background that is already found skips the
        // download; otherwise the url is downloaded.
        val uri = CustomThemeManager.getBackgroundUri(context, downloadNode.backgroundUrl)
        if (uri != null) {
            successCallback()
            return
        }
        val backgroundUrl = downloadNode.backgroundUrl!!
        val localBackgroundUri = CustomThemeManager.getBackgroundFileUri(context, backgroundUrl)
        ThemeDownloader.downloadFile(context, downloadNode.backgroundUrl!!, localBackgroundUri, null,
            {
                processCallback(it)
            }, { _, fileUri, _ ->
                if (fileUri == null) {
                    failCallback()
                } else {
                    successCallback()
                }
            })
    }

    private fun downloadPreview(
        context: Context,
        downloadNode: ThemePreview,
        processCallback: (Int) -> Unit,
        failCallback: () -> Unit,
        successCallback: () -> Unit
    ) {
        // Uses the same check-then-download pattern for the preview. It is private and is called
        // only as the last step of downloadThemeResources.
        val existUri = CustomThemeManager.getPreviewUri(context, downloadNode.previewUrl)
        if (existUri != null) {
            successCallback()
            return
        }
        val previewUrl = downloadNode.previewUrl!!
        val localPreviewUri = CustomThemeManager.getPreviewFileUri(context, previewUrl)
        ThemeDownloader.downloadFile(context, downloadNode.previewUrl!!, localPreviewUri, null,
            {
                processCallback(it)
            }, { _, uri, _ ->
                if (uri == null) {
                    failCallback()
                } else {
                    successCallback()
                }
            })
    }

    /**
     * tag is the text that recoverTheme sends to the server inside a SourceBean.
     */
    enum class ThemeSource(val tag: String) {
        MINE("mine"),
        DOWNLOAD("download")

    }

    fun recoverTheme(context: Context?, source: ThemeSource, failCallback: () -> Unit, successCallback: (List<ThemeBean>) -> Unit) {
        // With no context the method returns quietly, and neither callback runs.
        if (context == null) return
        Log.i("mika-", "recoverTheme")
        doAsync {
            val data = SourceBean(ColorUtils2.serverUuid, source.tag).toString()
            Log.i("mika-", data)
            val json = AppStoreHelper.send(NetworkUtils.recoverUrl(), data)
            // Unlike loadThemes, parsing happens on the UI thread here. A null reply or bad JSON
            // calls failCallback, and the mapping matches loadThemes.
            uiThread {
                val bean = runCatching { JsonMapper.getInstance().fromJson(json, DiyThemeBean::class.java) }.getOrNull()
                if (bean == null) {
                    failCallback()
                    return@uiThread
                }
                val result = bean.list.map { theme ->
                    ThemeBean(
                        theme.id, theme.likes, theme.downloads, theme.previewUrl,
                        theme.backgroundUrl, theme.swipeResUrl, theme.swipeColor,
                        theme.buttonResUrl, theme.buttonOpacity, theme.fontSettingName,
                        theme.fontColor, theme.keySound, theme.isLiked, theme.isReported
                    )
                }.toMutableList()
                successCallback(result)
            }
        }
    }

    /**
     * Fire-and-forget: the reply is ignored, and no callback reports the outcome.
     */
    private fun countDownload(themeId: Int) {
        doAsync {
            AppStoreHelper.send(NetworkUtils.reportUrl(), MutableUuidBean(themeId, ColorUtils2.serverUuid).toString())
        }
    }

    fun <T> downloadThemeResources(
        context: Context,
        downloadNode: ThemePreview,
        source: T,
        processCallback: (ThemePreview, Int) -> Unit,
        failCallback: (ThemePreview) -> Unit,
        successCallback: (ThemePreview, T) -> Unit
    ) {
        // Four resources, each reporting 0..100, offset by 100 per step and scaled to 0..100 overall
        var totalProgress = 0
        // Reports 0 at once, before any download starts.
        processCallback(downloadNode, totalProgress)
        // The chain starts on a background thread with downloadNode as receiver, and each uiThread
        // inside hops to the UI thread to call the caller's callbacks.
        downloadNode.doAsync {
            downloadSwipeResource(context, downloadNode, {
                // The step offsets are 0 for swipe, 100 for button, 200 for background and 300 for
                // preview. With the button at 40, totalProgress is 140 and the caller sees 140 *
                // 100 / 400 = 35.
                totalProgress = it
                uiThread {
                    processCallback(downloadNode, totalProgress * 100 / 400)
                }
            }, {
                // Any failing step calls failCallback once and stops the chain, so the later
                // resources are not fetched.
                uiThread {
                    failCallback(downloadNode)
                }
            }, {
                // Each next download starts only from the previous step's success callback, so the
                // order is fixed.
                downloadButtonResource(context, downloadNode, {
                    totalProgress = it + 100
                    uiThread {
                        processCallback(downloadNode, totalProgress * 100 / 400)
                    }
                }, {
                    uiThread {
                        failCallback(downloadNode)
                    }
                }, {
                    downloadBackgroundResource(context, downloadNode, {
                        totalProgress = it + 200
                        uiThread {
                            processCallback(downloadNode, totalProgress * 100 / 400)
                        }
                    }, {
                        uiThread {
                            failCallback(downloadNode)
                        }
                    }, {
                        downloadPreview(context, downloadNode, {
                            totalProgress = it + 300
                            uiThread {
                                processCallback(downloadNode, totalProgress * 100 / 400)
                            }
                        }, {
                            uiThread {
                                failCallback(downloadNode)
                            }
                        }, {
                            // This runs only after all four resources have succeeded, and
                            // countDownload is called only when isDownloaded is false for this theme
                            // id, so it fires at most once per completed download chain.
                            if (!CustomThemeManager.isCustomThemeSaved(context, downloadNode.themeId)) {
                                // countDownload runs on its own background thread, and its result
                                // is not awaited before success is reported.
                                countDownload(downloadNode.themeId)
                            }
                            uiThread {
                                // source is handed back unchanged together with the node.
                                successCallback(downloadNode, source)
                            }
                        })
                    })
                })
            })
        }
    }

    companion object {

    }

}
