/*
 * When the permission check reports that permission is granted, saves the activity's doodle view,
 * if one exists.
 */
package com.rendarix.mone.activity

import com.rendarix.mone.util.MyPermissionsUtils

internal class AdCloseCallBackPermissionListener(
    val outer: AdCloseCallBackTask,
) :
    MyPermissionsUtils.HavePermissionListener {
    override fun havePermission() {
        outer.activity.mDoodleView?.save()
    }
}
