/*
 * Network payload that carries only a numeric id, built on BeanBase.
 */
package app.theme2

import com.ixlefen.network.beans.BeanBase

class IdBean(val id: Int) : BeanBase()
