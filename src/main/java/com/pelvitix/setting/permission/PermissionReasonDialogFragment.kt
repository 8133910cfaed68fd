/*
 * Builds a non-cancelable alert dialog that lists four runtime permissions: contacts, storage,
 * camera and microphone. Each row has an icon, a readable permission name and a reason string.
 * onCreateDialog assembles the PermissionNode list, inflates a layout holding a ListView, and
 * binds the list through PermissionReasonAdapter. The single positive button has a null listener,
 * so tapping it only closes the dialog.
 */
package com.pelvitix.setting.permission

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.fenvilin.keyboard.R
import com.pelvitix.widget.fragment.BaseSupportDialogFragment
import com.yanzhenjie.permission.Permission

/**
 * Dialog fragment that displays why each permission is needed.
 */
class PermissionReasonDialogFragment : BaseSupportDialogFragment() {

    /**
     * One row of the list. The drawable and the reason are resource IDs resolved when the row is
     * bound, while permissionStr is text already resolved against the builder's context.
     */
    private data class PermissionNode(val iconRes: Int,
                                      val permissionStr: String,
                                      val permissionReasonRes: Int)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        /**
         * The cast throws if the fragment is not attached to an AppCompatActivity, so this dialog
         * can only be shown from one.
         */
        val activity = activity as AppCompatActivity

        val builder = AlertDialog.Builder(activity)

        builder.setTitle(R.string.permission_reason_title)
        builder.setPositiveButton(R.string.permission_reason_positive, null)


        /**
         * transformText returns a list of readable names for the permission, and joinToString
         * joins them with ", ". One name stays as it is, and several become a comma-separated
         * line.
         */
        val permissions = listOf(
                PermissionNode(R.drawable.ic_permission_contacts,
                        Permission.transformText(builder.context, Manifest.permission.READ_CONTACTS).joinToString(),
                        R.string.permission_reason_contract),
                PermissionNode(R.drawable.ic_permission_storage,
                        Permission.transformText(builder.context, Manifest.permission.READ_EXTERNAL_STORAGE).joinToString(),
                        R.string.permission_reason_storage),
                PermissionNode(R.drawable.ic_permission_camera,
                        Permission.transformText(builder.context, Manifest.permission.CAMERA).joinToString(),
                        R.string.permission_reason_camera),
                PermissionNode(R.drawable.ic_permission_mic,
                        Permission.transformText(builder.context, Manifest.permission.RECORD_AUDIO).joinToString(),
                        R.string.permission_reason_mic))

        /**
         * The content view is set only when an activity is present. Without one, the dialog keeps
         * just its title and button.
         */
        this.activity?.let {
            val contentView = it.layoutInflater.inflate(R.layout.permission_reason_view, null)
            val listView: ListView = contentView.findViewById(R.id.permission_reason_list)

            listView.adapter = PermissionReasonAdapter(builder.context, permissions)

            builder.setView(contentView)
        }

        /**
         * Both flags are off, so back presses and outside taps do not dismiss the dialog, and the
         * positive button is the only way to close it.
         */
        return builder.create().apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }

    private class PermissionReasonAdapter(private val context: Context,
                                          private val permissions: List<PermissionNode>)
        : BaseAdapter() {
        /**
         * getItem and getItemId both key off position, so item IDs are simply the indexes 0 to 3
         * into permissions.
         */
        override fun getItem(position: Int): Any? {
            return getPermissionNode(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        fun getPermissionNode(position: Int) = permissions[position]

        override fun getCount(): Int {
            return permissions.size
        }

        /**
         * Each call inflates a fresh row rather than reusing convertView. It then fills the icon,
         * name text and reason from the node at that position.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            return LayoutInflater.from(context).inflate(R.layout.item_permission_reason_view,
                    null, false).apply {
                getPermissionNode(position).also {
                    findViewById<ImageView>(R.id.permission_iv).setImageResource(it.iconRes)
                    findViewById<TextView>(R.id.permission_name_tv).text = it.permissionStr
                    findViewById<TextView>(R.id.permission_reason_tv).setText(it.permissionReasonRes)
                }
            }
        }

    }

    companion object
}
