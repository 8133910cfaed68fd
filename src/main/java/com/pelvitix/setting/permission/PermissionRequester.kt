/*
 * Wraps the AndPermission runtime request flow behind two entry points. Both call granted right
 * away when all the permissions are already held; otherwise they start a request and route its
 * outcome to the granted or denied callbacks. Each outcome handler re-checks hasPermissions, so
 * the branch taken depends on the permissions actually held, not on which library callback fired.
 * The Context overload shows an optional toast on denial. The FragmentActivity overload adds a
 * mode flag that can open a go-to-settings dialog, with repeats limited through ShowCounter.
 */
package com.pelvitix.setting.permission

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.support.annotation.StringRes
import android.support.v4.app.FragmentActivity
import app.share.ToastHelper
import com.fenvilin.keyboard.R
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RequestExecutor
import counter.ShowCounter

object PermissionRequester {

    @JvmStatic
    fun requestPermission(context: Context?,
                          permissions: Array<String>,
                          @StringRes tipRes: Int? = null,
                          denied: (() -> Unit)? = null,
                          granted: (() -> Unit)? = null) {
        // A null context ends the call without invoking either callback.
        if (context == null) return
        if (AndPermission.hasPermissions(context, permissions)) { // check permission was granted
            granted?.invoke()
            return
        }

        AndPermission.with(context).runtime()
                .permission(permissions)
                .onGranted {
                    if (AndPermission.hasPermissions(context, permissions)) {
                        granted?.invoke()
                    } else {
                        denied?.invoke()
                    }
                }
                .onDenied {
                    // Even from onDenied, granted wins if every permission is now held. Only a
                    // real shortfall reaches the toast and denied.
                    if (AndPermission.hasPermissions(context, permissions)) {
                        granted?.invoke()
                    } else {
                        tipRes?.let {
                            val purpose = context.getString(tipRes)
                            val permissionStr = Permission.transformText(context, permissions)
                                    .joinToString()
                            // With tipRes set, the joined names "A, B" give "Grant A, B
                            // permissions to " followed by the purpose text, and a single name
                            // gives the singular word.
                            val permissionWord = if (permissions.size == 1) "permission" else "permissions"

                            ToastHelper.showToast(context, "Grant $permissionStr $permissionWord to $purpose")
                        }
                        denied?.invoke()
                    }
                }.rationale(ImmediateRationale)
                .start()
    }

    /**
     * tip.first picks the mode. True lets the request resume after the rationale step and, on
     * denial, escalates toward the settings dialog. False does not resume the request and shows at
     * most a counted toast. tip.second is an optional string resource appended to the toast.
     */
    @JvmStatic
    fun requestPermission(
            activity: FragmentActivity?,
            permissions: Array<String>,
            tip: Pair<Boolean,Int?>,
            denied: (() -> Unit)? = null,
            granted: (() -> Unit)? = null) {
        if (activity == null) {
            return
        }
        val context = activity

        // check permission was granted
        if (AndPermission.hasPermissions(context, permissions)) {
            granted?.invoke()
        } else {
            // Shared denial handler used by onGranted, onDenied and the rationale. It shows at
            // most one message and then always calls denied.
            val callback = {
                context.run {
                    val permissionStr = Permission.transformText(this, permissions).joinToString()
                    val permissionWord = if (permissions.size == 1) "permission" else "permissions"
                    if (tip.first) {
                        // Determine whether the user has checked 'Don't ask again'
                        val alwaysDenied = AndPermission.hasAlwaysDeniedPermission(context, *permissions)

                        if (alwaysDenied) {
                            // The counter is built from the joined permission names and 4. Once
                            // hasReachedLimit returns true, a plain toast replaces the dialog.
                            val limitReached = ShowCounter(permissionStr, 4).hasReachedLimit(activity)
                            if (limitReached) {
                                ToastHelper.showToastResId(activity, R.string.require_permission_message)
                            } else {
                                // The positive action opens the app's details page in system
                                // settings through ACTION_APPLICATION_DETAILS_SETTINGS and a
                                // package: URI. startActivity runs on the activity because of the
                                // run receiver.
                                GoToPermissionSettingDialogFragment.show(context,
                                        permissionStr,
                                        positiveCallback = {
                                            val intent = Intent()
                                            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                            intent.data = Uri.parse("package:com.fenvilin.keyboard")
                                            startActivity(intent)
                                        })
                            }
                        } else {
                            tip.second?.let{
                                // Unlike the Context overload, no "to" is inserted, so the tip
                                // string follows the permission word directly, as in "Grant A
                                // permission " plus the tip text.
                                ToastHelper.showToast(context,"Grant $permissionStr $permissionWord ${getString(it)}")
                            }
                        }
                    } else {
                        // In this mode the toast is shown only while ShowCounter, built with 1,
                        // reports isWithinLimit. Otherwise nothing is shown before denied.
                        val withinLimit = ShowCounter(permissionStr, 1).isWithinLimit(activity)
                        if (withinLimit) {
                            tip.second?.let{
                                ToastHelper.showToast(context,"Grant $permissionStr $permissionWord ${getString(it)}")
                            }
                        }
                    }
                }
                denied?.invoke()
            }
            AndPermission.with(context).runtime()
                    .permission(permissions)
                    .onGranted {
                        if (AndPermission.hasPermissions(context, permissions)) {
                            granted?.invoke()
                        } else {
                            callback()
                        }
                    }
                    .onDenied {
                        if (AndPermission.hasPermissions(context, permissions)) {
                            granted?.invoke()
                        } else {
                            callback()
                        }
                    }
                    .rationale(object : Rationale<List<String>> {
                        override fun showRationale(context: Context, data: List<String>, executor: RequestExecutor) {
                            // With tip.first true, no explanation is shown and the request resumes
                            // at once. Otherwise the request is not resumed, and the denial
                            // handler runs directly from this step.
                            if (tip.first) {
                                executor.execute()
                            } else {
                                callback()
                            }
                        }
                    })
                    .start()
        }
    }

    /**
     * Rationale for the Context overload. It resumes the pending request immediately without
     * showing any explanation.
     */
    private object ImmediateRationale : Rationale<List<String>> {
        override fun showRationale(context: Context, list: List<String>, executor: RequestExecutor) {
            executor.execute()
        }
    }
}
