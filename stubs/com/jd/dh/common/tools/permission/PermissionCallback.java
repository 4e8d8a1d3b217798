/* Stand-in for the host app's permission callback: told whether every requested permission was granted. */
package com.jd.dh.common.tools.permission;

public interface PermissionCallback {
    void onGranted(boolean granted);
}
