/*
 * Network payload stating whether the item with this id and uuid is liked.
 */
package app.theme2

import com.ixlefen.network.beans.BeanBase

class LikedBean(val id: Int, val uuid: String, val isLiked: Boolean) : BeanBase()
