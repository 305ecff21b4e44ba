/*
 * Receives a permission result: onGranted, or onDenied with the names of the denied permissions.
 */
package com.fenlatro.hochat.interfaces;

import java.util.List;

public interface PermissionListener {
    void onGranted();

    void onDenied(List<String> deniedPermissions);
}
