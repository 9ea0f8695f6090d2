/*
 * Turns Android permission strings into names people read for the permission explanation; several
 * storage permissions share one name, so getPermissionString drops repeats after mapping and joins
 * the rest with the Chinese enumeration comma.
 */
package com.zendarel.media.picker.utils.permission

import android.Manifest

/** The names people read for Android permissions, as shown in the permission explanation. */
object PermissionNameConvert {
    /** The names of [permissions], each once, joined: e.g. "存储权限、相机权限". */
    fun getPermissionString(permissions: List<String>): String =
        permissions.map { getPermissionName(it) }.distinct().joinToString("、")

    /**
     * A permission not listed falls back to the text after its last dot, so
     * android.permission.RECORD_AUDIO gives RECORD_AUDIO.
     */
    private fun getPermissionName(permission: String): String = when (permission) {
        Manifest.permission.CAMERA -> "相机权限"
        Manifest.permission.READ_MEDIA_IMAGES -> "照片权限"
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.MANAGE_EXTERNAL_STORAGE -> "存储权限"
        else -> permission.substringAfterLast('.')
    }
}
