/*
 * Recognizes text in a bitmap through an HTTP OCR endpoint and reports the result through
 * callbacks. recognize() makes sure the OCR SDK holds a valid access token, fetching one first if
 * needed. It then encodes the bitmap and posts it with postImage, and parseWords turns the reply
 * into one string. The file-level language variable is shared state that is overwritten on each
 * request. Failure and success callbacks are posted to the UI thread, while
 * finishRecognizeCallback runs on the thread that reported the outcome.
 */
package com.pelvitix.setting.translateball.capture

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import app.ime.AppSingletons
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.pelvitix.setting.translateball.manager.TranslateManager
import analytics.EventTracker
import com.ixlefen.network.JsonMapper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.jetbrains.anko.runOnUiThread
import java.io.ByteArrayOutputStream
import java.io.IOException
import viewnode.OcrResult
import viewnode.ViewNode

//baidu
private var language = "CHN_ENG"

private object BitmapEncoder {
    /**
     * Encodes as PNG and then Base64 with Base64.DEFAULT, which inserts line breaks. Returns null
     * if compressing or encoding throws. In every case the stream is closed and the bitmap is
     * recycled, so the caller's bitmap cannot be used afterwards.
     */
    fun encodeBase64Png(bitmap: Bitmap): String? {
        val output = ByteArrayOutputStream()
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 40, output)
            return Base64.encodeToString(output.toByteArray(), Base64.DEFAULT)
        } catch (e: Exception) {

        } finally {
            output.close()
            bitmap.recycle()
        }
        return null
    }
}

private object LanguageMapper {
    /**
     * Also writes its result into the shared language variable; any label that matches none of the
     * cases maps to CHN_ENG.
     */
    fun toLanguageCode(lag: String): String {
        language = when (lag) {
            "俄文" -> "RUS"
            "德文" -> "GER"
            "日文" -> "JAP"
            "法文" -> "FRE"
            "英文" -> "ENG"
            "中文 (中国)" -> "CHN_ENG"
            "韩文" -> "KOR"
            "意大利文" -> "ITA"
            "葡萄牙文" -> "POR"
            "西班牙文" -> "SPA"
            else -> "CHN_ENG"
        }
        return language
    }
}

/**
 * Sends the image to the general OCR endpoint with the token in the query string, as a multipart
 * body with image_type, image and language_type fields. TranslateManager.srcLanguages must have at
 * least one entry. The call is enqueued, so the callback runs on an OkHttp background thread.
 */
private fun postImage(accessToken: String, image: String, callback: Callback) {
    language = LanguageMapper.toLanguageCode(TranslateManager.srcLanguages[0])
    val client = AppSingletons.getHttpClient()
    // Multipart body written out by hand; the image is sent as Base64 text
    val body = RequestBody.create(MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW"),
            "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; name=\"image_type\"\r\n\r\nBASE64\r\n------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; name=\"image\"\r\n\r\n" +
                    image + "\r\n------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data;  name=\"language_type\"\r\n\r\n" +
                    language + "\r\n------WebKitFormBoundary7MA4YWxkTrZu0gW--")
    val request = Request.Builder()
            .url("https://aip.baidubce.com/rest/2.0/ocr/v1/general_basic?access_token=$accessToken")
            .post(body)
            .header("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
            .header("Content-Type", "application/x-www-form-urlencoded")
            .header("Cache-Control", "no-cache")
            .header("Postman-Token", "67faf09d-9fa0-4c55-b7a4-0526353779b2")
            .build()

    val call = client.newCall(request)
    call.enqueue(callback)
}

/**
 * Returns null for a missing body, a null parse result, a non-zero error_code or an empty words
 * list. Otherwise the lines are joined with no separator: words "Hello" and "World" give
 * "HelloWorld".
 */
private fun parseWords(response: Response?): String? {
    val body = response?.body()?.string() ?: return null
    val result = StringBuilder()
    val ocrResult = JsonMapper.getInstance().fromJson(body, OcrResult::class.java)
    if (ocrResult != null && ocrResult.error_code == 0) {
        val wordsResult = ocrResult.words_result
        if (wordsResult!!.size > 0) {
            for (i in wordsResult.indices) {
                result.append(wordsResult[i].words)
            }
            return result.toString()
        }
    }
    return null
}

fun recognize(context: Context
              , viewNode: ViewNode
              , bitmap: Bitmap
              , failureCallback: (ViewNode, RecognitionError) -> Unit
              , successCallback: (ViewNode, String) -> Unit
              , finishRecognizeCallback: (ViewNode) -> Unit) {

    // Logs the failure kind, posts failureCallback to the UI thread, then calls
    // finishRecognizeCallback directly, which can run before the posted callback.
    val reportError:(ViewNode,RecognitionError) -> Unit = { viewNode, errorCode ->
        when(errorCode){
            RecognitionError.ERROR_NETWORK -> EventTracker.onEvent(context,"translator_detect_networkerror")
            RecognitionError.ERROR_RECOGNITION -> EventTracker.onEvent(context,"translator_detectrequire_fail")
            else -> {}
        }
        context.runOnUiThread {
            failureCallback.invoke(viewNode, errorCode)
        }
        finishRecognizeCallback.invoke(viewNode)
    }
    // Works like reportError, but also passes the text to ScreenCapture.cacheResult before
    // finishing.
    val reportSuccess:(ViewNode,String) -> Unit = { viewNode ,result ->
        EventTracker.onEvent(context,"translator_detectrequire_success")
        context.runOnUiThread {
            successCallback.invoke(viewNode, result)
        }
        ScreenCapture.cacheResult(viewNode, result)
        finishRecognizeCallback.invoke(viewNode)
    }
    // Runs on whichever thread invokes it: the caller's thread when the token is valid, otherwise
    // inside the token listener. Encoding happens on that thread.
    val recognizeTask = {
        val base64Image = BitmapEncoder.encodeBase64Png(bitmap)
        if (base64Image == null) {
            reportError(viewNode, RecognitionError.ERROR_RECOGNITION)
        } else {
            val accessToken = OCR.getInstance(context).accessToken
            postImage(accessToken.accessToken, base64Image, object : Callback {

                override fun onFailure(call: Call, e: IOException) {
                    reportError(viewNode, RecognitionError.ERROR_NETWORK)
                }

                override fun onResponse(call: Call, response: Response) {
                    val result = parseWords(response)
                    if (result == null) {
                        reportError(viewNode, RecognitionError.ERROR_RECOGNITION)
                    } else {
                        reportSuccess(viewNode, result)
                    }
                }
            })
        }
    }
    // When the token is null or expired, a new one is requested and the task runs only after it
    // arrives; a token error is reported as ERROR_NETWORK.
    OCR.getInstance(context).setAutoCacheToken(true)
    if (OCR.getInstance(context).accessToken == null || OCR.getInstance(context).accessToken.hasExpired()) {
        OCR.getInstance(context).initAccessToken(object : OnResultListener<AccessToken> {
            override fun onResult(result: AccessToken) {
                OCR.getInstance(context).accessToken = result
                recognizeTask()
            }

            override fun onError(error: OCRError) {
                reportError(viewNode, RecognitionError.ERROR_NETWORK)
            }
        }, context)
    } else {
        recognizeTask()
    }
}
