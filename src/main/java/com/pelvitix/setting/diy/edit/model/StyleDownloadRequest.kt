/*
 * Request bean carrying the package name, the style type tag and a version number for the style
 * list query.
 */
package com.pelvitix.setting.diy.edit.model

import com.ixlefen.network.beans.BeanBase

class StyleDownloadRequest(val pg: String, val type: String, val ver: Int) : BeanBase()
