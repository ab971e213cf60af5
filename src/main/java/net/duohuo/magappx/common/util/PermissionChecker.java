/*
 * hasCameraPermission returns true when CAMERA is already granted. Otherwise it requests CAMERA
 * with REQUEST_CODE and returns false at once, so the outcome arrives later in the activity's
 * onRequestPermissionsResult, not in this return value.
 */
package net.duohuo.magappx.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** Asks for a permission the screen lacks, with request code 100 (onRequestPermissionsResult). */
public class PermissionChecker {

    public static final int REQUEST_CODE = 100;

    public PermissionChecker(Activity activity) {
    }

    public boolean hasCameraPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
        return false;
    }
}
