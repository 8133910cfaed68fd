/*
 * Supplies the exit confirmation texts for BaseTipDialogFragment: the tip message is used as the
 * title, and cancel and exit are the button labels. Each string is read through getString on first
 * request and then cached.
 */
package com.pelvitix.setting.diy.edit.view

import com.fenvilin.keyboard.R
import com.pelvitix.widget.fragment.BaseTipDialogFragment

class CustomStyleExitTipDialogFragment: BaseTipDialogFragment() {

    private val mMessage: String by lazy {
        getString(R.string.custom_style_exit_tip)
    }

    private val mNegativeString: String by lazy {
        getString(R.string.cancel_string)
    }

    private val mPositiveString: String by lazy {
        getString(R.string.exit_string)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getTitle(): String {
        return mMessage
    }

    override fun getNegativeButtonText(): String {
        return mNegativeString
    }

    override fun getPositiveButtonText(): String {
        return mPositiveString
    }

    companion object {
    }
}
