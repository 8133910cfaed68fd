/*
 * Declares an empty class; StyleDownloadViewModel uses an instance as the receiver for its doAsync
 * background work.
 */
package com.pelvitix.setting.diy.edit.model

class StyleDownloadModel
