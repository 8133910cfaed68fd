/*
 * Asks for confirmation before deleting a theme through BaseTipDialogFragment, using the delete
 * question as the title and cancel and delete as button labels, each read lazily once. The
 * companion show method creates a new instance, passes the click listener to the base class, and
 * shows it on the activity's support fragment manager under a fixed tag.
 */
package com.pelvitix.setting.diy.edit.view

import android.content.DialogInterface
import android.support.v7.app.AppCompatActivity
import com.fenvilin.keyboard.R
import com.pelvitix.widget.fragment.BaseTipDialogFragment

class DeleteCustomDialogFragment: BaseTipDialogFragment() {
    private val mMessage: String by lazy {
        getString(R.string.delete_this_theme)
    }

    private val mNegativeString: String by lazy {
        getString(R.string.cancel)
    }

    private val mPositiveString: String by lazy {
        getString(R.string.delete)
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
        fun show(activity: AppCompatActivity, listener: DialogInterface.OnClickListener) {
            val tag = "DeleteCustomDialogFragment"
            val fragment = DeleteCustomDialogFragment()
            fragment.setListener(listener)
            fragment.showSafely(activity.supportFragmentManager, tag)
        }
    }
}
