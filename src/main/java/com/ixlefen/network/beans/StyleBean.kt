/*
 * Holds a versioned list of style entries, each with a name, image and resource URLs and a colour,
 * plus a shared urlBase.
 */
package com.ixlefen.network.beans

import com.UnProguard
import java.io.Serializable

/**
 * Description: 素材相关
 */
data class StyleBean(
        val ver: Int,
        val urlBase: String,
        val list: List<StyleEntity>) : BeanBase(), UnProguard, Serializable {

    data class StyleEntity(
            val name: String,
            val imgUrl: String,
            val resUrl: String,
            val color: String
    ) : UnProguard, Serializable

}
