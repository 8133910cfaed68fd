/*
 * Builds an AlertDialog from a message plus title and button texts supplied by subclass overrides,
 * with one shared click listener for both buttons. The message is saved in onSaveInstanceState and
 * restored in onCreateDialog so a recreated dialog keeps it; the listener is not saved.
 */
package com.pelvitix.widget.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity

abstract class BaseTipDialogFragment : BaseSupportDialogFragment(){

    private var message: String = ""
    protected open fun getTitle():String{ return "" }
    protected open fun getPositiveButtonText():String{ return "" }//positionButtonText
    protected open fun getNegativeButtonText():String{ return "" }//negativeButtonText
    lateinit var mListener: DialogInterface.OnClickListener

    fun setListener(listener: DialogInterface.OnClickListener) {
        mListener = listener
    }

    fun setMessage(message: String) {
        this.message = message
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("tip_message", message)
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val act = activity as AppCompatActivity
        savedInstanceState?.getString("tip_message")?.let { message = it }
        // mListener is lateinit, so this check avoids an exception when setListener was never
        // called; buttons then simply dismiss.
        val listener = if (::mListener.isInitialized) mListener else null
        val builder = AlertDialog.Builder(act)
        // Blank strings, the defaults, leave that part out, so a subclass overriding nothing gets
        // an empty dialog.
        if (message.isNotBlank()){
            builder.setMessage(message)
        }
        if (getTitle().isNotBlank()){
            builder.setTitle(getTitle())
        }
        if (getPositiveButtonText().isNotBlank()){
            builder.setPositiveButton(getPositiveButtonText(), listener)
        }
        if (getNegativeButtonText().isNotBlank()){
            builder.setNegativeButton(getNegativeButtonText(), listener)
        }
        return builder.create()
    }
}
