/*
 * Immutable screen-node record of bounds, text, description and a big-node flag, with a lazily
 * built placeholder.
 */
package viewnode

import android.graphics.Rect

data class ViewNode(
    val bound: Rect,
    val content: String?,
    val description: String?,
    val isBigNode: Boolean
) {
    companion object {
        val EMPTY_NODE: ViewNode by lazy { ViewNode(Rect(-1, -1, -1, -1), "", "", false) }
    }
}
