/*
 * Stand-in for the host app's PermissionUtil: Android's runtime permission check, then the system request
 * (through the activity's result registry); the callback hears whether all were granted.
 */
package com.jd.dh.common.tools.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PermissionUtil {
    private static final AtomicInteger SEQ = new AtomicInteger();

    public static void requestAudioPermission(Activity activity, PermissionCallback callback) {
        requestPermissionNoDialog(activity, callback, Manifest.permission.RECORD_AUDIO);
    }

    public static void requestCameraAndPicPermission(Activity activity, PermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= 33) {
            requestPermissionNoDialog(activity, callback, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            requestPermissionNoDialog(activity, callback, Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /** Explains why (the rationale) in a dialog before asking; cancelling counts as a denial. */
    public static void requestPermission(final Activity activity, String rationale, final PermissionCallback callback,
                                         final String[] permissions) {
        if (isGranted(activity, permissions) || TextUtils.isEmpty(rationale)) {
            requestPermissionNoDialog(activity, callback, permissions);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setCancelable(false)
                .setNegativeButton("取消", (d, w) -> callback.onGranted(false))
                .setPositiveButton("确定", (d, w) -> requestPermissionNoDialog(activity, callback, permissions))
                .show();
    }

    public static void requestPermissionNoDialog(final Activity activity, final PermissionCallback callback,
                                                 final String... permissions) {
        if (isGranted(activity, permissions)) {
            callback.onGranted(true);
            return;
        }
        if (!(activity instanceof ComponentActivity)) {
            callback.onGranted(false);
            return;
        }
        @SuppressWarnings("unchecked")
        final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = ((ComponentActivity) activity).getActivityResultRegistry().register(
                "host_permission_" + SEQ.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> result) -> {
                    launcher[0].unregister();
                    callback.onGranted(isGranted(activity, permissions)
                            || (!result.isEmpty() && !result.containsValue(Boolean.FALSE)));
                });
        launcher[0].launch(permissions);
    }

    private static boolean isGranted(Activity activity, String[] permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
