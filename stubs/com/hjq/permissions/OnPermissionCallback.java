// Stand-in for XXPermissions' OnPermissionCallback (com.hjq.permissions, not served): the result of a request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** {@code all}: every requested permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** {@code never}: a denied permission can no longer be asked for by dialog (only on the settings page). */
    void onDenied(List<String> permissions, boolean never);
}
