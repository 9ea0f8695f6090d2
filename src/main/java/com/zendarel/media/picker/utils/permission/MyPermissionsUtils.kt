/*
 * Both overloads feed one private request, differing only in whether XXPermissions is bound to an
 * activity or a fragment. request records whether everything was already granted before asking. On
 * a full grant it tells the listener, adding requestPermissionSuccess only when the grant is new.
 */
package com.zendarel.media.picker.utils.permission

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

/**
 * Asks for permissions through [PermissionInterceptor], which explains them with the caller's description while
 * the request is on and leads to the settings page when they are refused for good.
 */
object MyPermissionsUtils {
    fun requestPermissionsTurn(activity: Activity, description: String, listener: HavePermissionListener, vararg permissions: String) =
        request(XXPermissions.with(activity), activity, description, listener, permissions)

    fun requestPermissionsTurn(fragment: Fragment, description: String, listener: HavePermissionListener, vararg permissions: String) =
        request(XXPermissions.with(fragment), fragment.requireContext(), description, listener, permissions)

    private fun request(
        request: XXPermissions, context: Context, description: String, listener: HavePermissionListener,
        permissions: Array<out String>
    ) {
        // Checked before the request, because afterwards a fresh grant can't be told from an old
        // one.
        val had = XXPermissions.isGranted(context, *permissions)
        request.permission(*permissions)
            .interceptor(PermissionInterceptor(PermissionNameConvert.getPermissionString(permissions.toList()), description))
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // A partial grant calls nothing, so havePermission means every requested
                    // permission is held.
                    if (!all) return
                    if (!had) listener.requestPermissionSuccess()
                    listener.havePermission()
                }

                // A refusal calls nothing on the listener, so the caller stays in its current
                // state.
                override fun onDenied(permissions: MutableList<String>, never: Boolean) {}
            })
    }

    interface HavePermissionListener {
        /** All the permissions are granted (already, or just now). */
        fun havePermission()

        /** They were granted just now, by this request (called before [havePermission]). */
        fun requestPermissionSuccess() {}
    }
}
