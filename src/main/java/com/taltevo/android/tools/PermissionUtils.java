package com.taltevo.android.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions: checks by group, the request, and the result handed to a listener.
 */
public class PermissionUtils {

    public static final String[] PERMISSION_CAMERA = {Manifest.permission.CAMERA};
    public static final String[] PERMISSION_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public interface PermissionListener {
        void onPermissionGranted(int requestCode);

        void onPermissionDenied(int requestCode);
    }

    public static boolean hasPermissionForLocation(Context context) {
        return hasPermissions(context, PERMISSION_LOCATION);
    }

    public static boolean hasPermissionForStorage(Context context) {
        return hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean hasPermissionForPhone(Context context) {
        return hasPermissions(context, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean hasPermissionForCamera(Context context) {
        return hasPermissions(context, PERMISSION_CAMERA);
    }

    public static boolean hasPermissionForContacts(Context context) {
        return hasPermissions(context, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    public static boolean hasPermissionForAudio(Context context) {
        return hasPermissions(context, Manifest.permission.RECORD_AUDIO);
    }

    private static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions; the result comes to the activity's onRequestPermissionsResult,
     * which hands it to {@link #onRequestPermissionResult}. The callers pass null for the third
     * and fourth arguments, and nothing reads them.
     */
    public static void requestPermissions(Activity activity, String[] permissions, Object title, Object message, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Tells the listener whether every asked permission was granted (an empty result, e.g. a
     * cancelled dialog, counts as denied). Every result is handled here, so it returns true.
     */
    public static boolean onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults, PermissionListener listener) {
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            listener.onPermissionGranted(requestCode);
        } else {
            listener.onPermissionDenied(requestCode);
        }
        return true;
    }
}
