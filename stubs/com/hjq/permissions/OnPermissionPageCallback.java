// Stand-in for XXPermissions' OnPermissionPageCallback (com.hjq.permissions, not served): the state after the
// app's settings page is left.
package com.hjq.permissions;

public interface OnPermissionPageCallback {
    void onGranted();

    void onDenied();
}
