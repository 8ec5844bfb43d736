/*
 * Callback for a runtime permission request, told whether the permissions were granted or denied.
 */
package cn.m4399.common.permission;

public interface PermissionCallback {
    void onGranted();

    void onDenied();
}
