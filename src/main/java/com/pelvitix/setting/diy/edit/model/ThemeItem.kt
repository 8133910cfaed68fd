/*
 * Holds one theme entry: the image and optional resource paths get urlBase prefixed, and the
 * optional hex color is parsed; null inputs stay null.
 */
package com.pelvitix.setting.diy.edit.model

import app.share.ColorUtils2

class ThemeItem (name: String, urlBase: String, imgUrl: String, resPath: String?, colorHex: String?){
    val name: String
    val imageUrl: String
    val resUrl: String?
    val colorValue: Int?

    init {
        this.name = name
        this.imageUrl = urlBase + imgUrl
        this.resUrl = if (resPath != null) urlBase + resPath else null
        this.colorValue = if (colorHex != null) ColorUtils2.parseColor(colorHex) else null
    }

}
