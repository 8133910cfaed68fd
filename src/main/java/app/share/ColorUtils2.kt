/*
 * Small shared helpers: conversion between color Ints and "#AARRGGBB" strings, a string POST that
 * reports back through two callbacks, and a server UUID that is fetched lazily and cached in this
 * object's only mutable field.
 */
package app.share

import com.app.application.MainApp
import com.ixlefen.network.ConfigGetter
import com.zhy.http.okhttp.OkHttpUtils as HttpClient
import com.zhy.http.okhttp.callback.Callback as HttpCallback
import okhttp3.Call
import okhttp3.Response as HttpResponse

object ColorUtils2 {

/**
 * 缓存的设备uuid
 */
private var cachedUuid: String = ""

/**
 * Integer 颜色值转 Hex
 */
@JvmStatic fun toHexColorString(colorInt: Int): String {
    val colorR = colorInt shr 16 and 0xFF

    try {
        var colorRHex = colorR.toString(16)
        var colorGHex = (colorInt shr 8 and 0xFF).toString(16)
        var colorBHex = (colorInt and 0xFF).toString(16)

        if (colorRHex.length == 1) {
            colorRHex = "0$colorRHex"
        }

        colorRHex = colorRHex.uppercase()

        if (colorGHex.length == 1) {
            colorGHex = "0$colorGHex"
        }

        colorGHex = colorGHex.uppercase()

        if (colorBHex.length == 1) {
            colorBHex = "0$colorBHex"
        }

        colorBHex = colorBHex.uppercase()

        val builder = StringBuilder()

        // The input's own alpha byte is dropped: the output alpha is 00 only when the whole Int is
        // 0, and FF otherwise. For example, 0x3366CC gives "#FF3366CC" and 0 gives "#00000000".
        if (colorInt == 0) {
            builder
                .append("#")
                .append("00")
        } else {
            builder
                .append("#")
                .append("FF")
        }

        builder
                .append(colorRHex)
                .append(colorGHex)
                .append(colorBHex)

        return builder.toString()

    } catch (e : Exception) {
        e.printStackTrace()
    }

    return "#00FFFFFF"
}

/**
 * Hex 颜色值转 Integer
 */
@JvmStatic fun parseColor(hexColor: String): Int {
    val colorLong: Long

    try {
        // Everything up to the first "#" is dropped and the rest is read as hex. "#FF3366CC" gives
        // 4281558732, which toInt turns into -13408564, while a six-digit "#3366CC" keeps a zero
        // alpha byte and so yields a fully transparent value.
        colorLong = hexColor.substringAfter("#").toLong(16)
    } catch (e : Exception) {
        e.printStackTrace()
        // -1 is also the Int that "#FFFFFFFF" parses to.
        return -1
    }

    return (colorLong shl 0).toInt()
}

/**
 * POST 请求指定的url地址，若有异常则调用onError，成功得到字符串则调用onResponse
 */
@JvmStatic fun postForString(url: String, body: String, onError: () -> Unit, onResponse: (String) -> Unit) {
    val callback = object : HttpCallback<String>() {
        override fun parseNetworkResponse(response: HttpResponse, id: Int): String {
            return response.body()!!.string()
        }

        override fun onResponse(response: String, id: Int) {
            onResponse(response)
        }

        override fun onError(call: Call, e: Exception, id: Int) {
            onError()
        }
    }


    // Connect, read and write timeouts are each 3000 ms. onError receives no details of the
    // failure, and onResponse gets the whole body as read in parseNetworkResponse.
    HttpClient.postString()
            .url(url)
            .content(body)
            .build()
            .connTimeOut(3000)
            .readTimeOut(3000)
            .writeTimeOut(3000)
            .execute(callback)
}

/**
 * 获取设备的uuid
 */
@JvmStatic val serverUuid: String get() {
    if (cachedUuid.isBlank()) {
        cachedUuid = ConfigGetter.getSERVER_UUID(MainApp.getContext())
    }

    return cachedUuid
}
}
