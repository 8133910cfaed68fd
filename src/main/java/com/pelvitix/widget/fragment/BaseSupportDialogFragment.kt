/*
 * Dialog fragment base whose show and dismiss calls swallow exceptions instead of crashing, such
 * as after the host state is saved.
 */
package com.pelvitix.widget.fragment

import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager

open class BaseSupportDialogFragment : DialogFragment() {

    /**
     * 安全展示
     */
    fun showSafely(manager: FragmentManager, tag: String): Boolean {
        // Returns false if the fragment manager throws IllegalStateException, so callers can tell
        // the dialog was not shown.
        try {
            show(manager, tag)
        } catch (e: IllegalStateException) {
            return false
        }

        return true
    }
    /**
     * 优雅退出
     */
    override fun dismiss() {
        try {
            super.dismiss()
        } catch (ignore: Exception) {

        }

    }

    override fun dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss()
        } catch (ignore: Exception) {
        }

    }
}
