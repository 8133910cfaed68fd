package app.theme2

import com.ixlefen.network.beans.BeanBase

/**
 * The theme server's answer to an upload: the server id of the uploaded theme.
 */
class UploadResult(val id: Int) : BeanBase()
