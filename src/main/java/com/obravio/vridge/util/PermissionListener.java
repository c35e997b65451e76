package com.obravio.vridge.util;

/**
 * Told by the activity which permissions were granted after a permission request.
 */
public interface PermissionListener {
    void onPermissionsResult(String[] permissions);
}
