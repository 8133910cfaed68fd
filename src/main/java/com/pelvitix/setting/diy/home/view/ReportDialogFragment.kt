/*
 * Shows a multi-choice dialog of report reasons and packs the checked ones into a single bit-flag
 * integer passed to a callback on Submit. show() creates the fragment, stores the callback and
 * displays it. The callback is only reachable from that call, so the guard in the submit handler
 * keeps a recreated dialog from crashing.
 */
package com.pelvitix.setting.diy.home.view

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import com.fenvilin.keyboard.R
import com.pelvitix.widget.fragment.BaseSupportDialogFragment

class ReportDialogFragment : BaseSupportDialogFragment() {

    /**
     * Assigned only in show(); it is not set again when the fragment is recreated.
     */
    private lateinit var mCallback:(response:Int) -> Unit

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val checkedItems = arrayOf(
            getString(R.string.home_theme_diy_report_copyright_violation),
            getString(R.string.home_theme_diy_report_sexual_content),
            getString(R.string.home_theme_diy_report_graphic_violence),
            getString(R.string.home_theme_diy_report_spam),
            getString(R.string.home_theme_diy_report_other_reason),
        )

        // Must match the item count; only "other reason" starts checked, so submitting untouched
        // sends 16.
        val checkedBooleans = booleanArrayOf(false,false,false,false,true)

        return AlertDialog.Builder(activity as AppCompatActivity)
            .setTitle(getString(R.string.report_string))
            .setMultiChoiceItems(checkedItems, checkedBooleans) { _, which, isChecked -> checkedBooleans[which] = isChecked }
            .setNegativeButton(getString(R.string.cancel_string),null)
            .setPositiveButton(getString(R.string.submit_string),{ _, _ ->
                // each checked reason sets the bit at its index
                var response = 0;
                for(index in checkedBooleans.indices) {
                    if (checkedBooleans[index]) {
                        response += 1 shl index;
                    }
                }
                // When the callback was never assigned, the Submit press is dropped and no
                // response is delivered.
                if (::mCallback.isInitialized) {
                    mCallback.invoke(response)
                }
            })
            .create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {
        /**
         * A null activity shows nothing and never calls the callback.
         */
        fun show(activity: FragmentActivity?, callback:(code:Int) -> Unit) {
            activity?.let {
                ReportDialogFragment().apply {
                    mCallback = callback
                }.showSafely(
                    it.supportFragmentManager,
                    "CustomStyleExitTipDialogFragment"
                )
            }
        }
    }

}
