package com.pelvitix.setting.diy.edit.model

/**
 * Each tag string is sent as the type field of StyleDownloadRequest.
 */
enum class StyleType(val tag: String) {
    BACKGROUND("background"),
    BUTTON("button"),
    SWIPE("swipe");

}
