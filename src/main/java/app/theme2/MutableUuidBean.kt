/*
 * Id and uuid payload whose uuid can be reassigned after construction.
 */
package app.theme2

import com.ixlefen.network.beans.BeanBase

class MutableUuidBean(val id: Int, var uuid: String) : BeanBase()
