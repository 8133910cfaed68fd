/*
 * Network payload that identifies an item by both numeric id and uuid.
 */
package app.theme2

import com.ixlefen.network.beans.BeanBase

class IdUuidBean(val id: Int, val uuid: String) : BeanBase()
