/*
 * Holds one screen's pixel width, pixel height and density in dpi, and prints them as
 * Screen(width=…, height=…, density=…).
 */
package com.pelvitix.setting.translateball.manager

data class ScreenInfo(
        val width: Int,
        val height: Int,
        val density: Int
) {

    override fun toString(): String {
        return "Screen(width=$width, height=$height, density=$density)"
    }
}
