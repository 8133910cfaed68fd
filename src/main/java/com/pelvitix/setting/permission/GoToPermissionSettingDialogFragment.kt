/*
 * Shows a tip dialog that sends the user toward permission settings. The companion show builds the
 * fragment, attaches a listener that runs the caller's action only for the positive button,
 * formats a message naming the permission, and passes the fragment to showSafely on the activity's
 * support fragment manager. The base class reads the title and button labels through the three
 * overrides.
 */
package com.pelvitix.setting.permission

import android.content.DialogInterface
import android.support.v4.app.FragmentActivity
import com.fenvilin.keyboard.R
import com.app.application.MainApp
import com.pelvitix.widget.fragment.BaseTipDialogFragment

class GoToPermissionSettingDialogFragment : BaseTipDialogFragment() {

    /**
     * Lazy so that getString runs only when the base class first asks for the text, after the
     * fragment has a context. The title is this generic message, and the permission-specific text
     * goes in through setMessage.
     */
    private val mMessage: String by lazy { getString(R.string.require_permission_message) }

    private val mNegativeString: String by lazy { getString(R.string.cancel_string) }

    private val mPositiveString: String by lazy { getString(R.string.setting) }

    override fun getTitle(): String = mMessage

    override fun getNegativeButtonText(): String = mNegativeString

    override fun getPositiveButtonText(): String = mPositiveString

    companion object {
        fun show(activity: FragmentActivity, permission: String,
                 positiveCallback: () -> Unit) {
            val fragment = GoToPermissionSettingDialogFragment().apply {
                setListener(PermissionConfirmClickListener(positiveCallback, permission))
            }
            val message = MainApp.getContext().getString(R.string.require_permission_title, permission)
            fragment.setMessage(message)
            val fm = activity.supportFragmentManager
            fragment.showSafely(fm, "GoToPermissionSettingDialogFragment")
        }

        private class PermissionConfirmClickListener(private val positiveCallback: () -> Unit,
                                                     private val permission: String)
            : DialogInterface.OnClickListener {
            /**
             * The negative button and any other which value fall through without a call.
             */
            override fun onClick(dialog: DialogInterface?, which: Int) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    positiveCallback()
                }
            }
        }
    }
}
