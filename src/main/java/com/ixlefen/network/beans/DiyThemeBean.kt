/*
 * Holds a list of custom theme entries from the network layer. Each entry carries resource URLs,
 * colours, button opacity, font and sound keys, and like/report state.
 */
package com.ixlefen.network.beans

import com.UnProguard
import java.io.Serializable

data class DiyThemeBean(
        val list: List<DiyTHemeEntity>
) : BeanBase(), UnProguard, Serializable {
    data class DiyTHemeEntity(
            val id: Int,
            val likes: Int = 0,//点赞数
            val downloads: Int = 0,//下载数
            val previewUrl: String,//预览图下载地址
            val backgroundUrl: String,//背景图下载地址
            val swipeResUrl: String?,//滑动图下载地址
            val swipeColor: String,//滑动图颜色
            val buttonResUrl: String?,//按钮图下载地址
            val buttonOpacity: Int,//按钮透明度
            val fontSettingName: String?,//字体键
            val fontColor: String,//字体颜色
            val keySound: String?,//按键音
            val isLiked: Boolean = false,//是否已点赞
            val isReported: Boolean = false//是否已举报
    ) : UnProguard, Serializable

}
