/*
 * Serializable view of a theme id and its resource URLs; the swipe and button URLs may be null.
 */
package app.theme2

import java.io.Serializable

interface ThemePreview : Serializable {
    val themeId: Int
        get

    val previewUrl: String
        get

    val backgroundUrl: String
        get

    val swipeResUrl: String?
        get

    val buttonResUrl: String?
        get
}
