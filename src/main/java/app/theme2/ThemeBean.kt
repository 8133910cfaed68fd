/*
 * Serializable theme record. The swipe and font colour strings are converted once by parseColor
 * into properties of the same names, while likes and the liked and reported flags stay mutable.
 * downloadNode lazily exposes the id and resource URLs as a ThemePreview.
 */
package app.theme2

import app.share.ColorUtils2.parseColor

import java.io.Serializable

class ThemeBean(val id: Int,
                var likes : Int,
                private var downloads : Int,
                val previewUrl : String,
                val backgroundUrl : String,
                val swipeResUrl: String?,
                swipeColor : String,
                val buttonResUrl: String?,
                val buttonOpacity : Int,
                val fontSettingName : String?,
                fontColor : String,
                val keySound : String?,
                var isLiked : Boolean,
                var isReported : Boolean) : Serializable {
    /**
     * The constructor parameters shadow these properties, so only the parsed values are kept, not
     * the raw strings.
     */
    val swipeColor = parseColor(swipeColor)
    val fontColor = parseColor(fontColor)

    val downloadNode: ThemePreview by lazy {
        object : ThemePreview {
            override val themeId = this@ThemeBean.id
            override val previewUrl = this@ThemeBean.previewUrl
            override val backgroundUrl = this@ThemeBean.backgroundUrl
            override val buttonResUrl = this@ThemeBean.buttonResUrl
            override val swipeResUrl = this@ThemeBean.swipeResUrl
        }
    }
}
