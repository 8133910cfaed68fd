/*
 * Payload pairing a uuid with a source string, both private and mutable.
 */
package app.theme2

import com.ixlefen.network.beans.BeanBase

class SourceBean(private var uuid: String, private var source: String) : BeanBase()
