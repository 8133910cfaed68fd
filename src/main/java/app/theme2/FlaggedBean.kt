/*
 * Network payload pairing a theme id and uuid with an integer flag.
 */
package app.theme2

import com.ixlefen.network.beans.BeanBase

class FlaggedBean(val id: Int, val uuid: String, val flag: Int) : BeanBase()
