/*
 * Checks READ_PHONE_STATE and, when it is missing, starts the system permission request.
 */
package com.quatatec.enter.Utils;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionUtil {
    private static final String PHONE_STATE = "android.permission.READ_PHONE_STATE";

    /**
     * True when the phone state permission is granted; otherwise asks for it with requestCode and
     * returns false.
     */
    public static boolean checkPermission(Activity activity, int requestCode) {
        if (activity.checkSelfPermission(PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The answer arrives later in the activity's onRequestPermissionsResult with this
        // requestCode. Returning false here only means the permission is not granted yet.
        activity.requestPermissions(new String[]{PHONE_STATE}, requestCode);
        return false;
    }
}
