/*
 * Checks whether the running process holds a permission, and asks an activity to request several
 * permissions at once under one fixed request code.
 */
package com.tapsdk.tapad.internal.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.List;

public class PermissionUtils {
    private static final int REQUEST_CODE = 0x7a;

    public static boolean hasPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The activity shows the system dialog; the answer goes to its onRequestPermissionsResult.
     */
    public static void requestPermissions(Activity activity, List<String> permissions) {
        // The answer comes back tagged with REQUEST_CODE, which lets the activity tell this
        // request apart from its own requests.
        activity.requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
    }
}
