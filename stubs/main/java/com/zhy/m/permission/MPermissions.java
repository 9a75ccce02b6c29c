/*
 * Stand-in for the MPermissions runtime-permission helper, which no registry serves. Written from
 * the app's calls: a request grants at once when every permission is held, else asks the system,
 * and the answer reaches the activity's generated "$$PermissionProxy" class.
 */
package com.zhy.m.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

public class MPermissions {

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                // MPermissions asks only for the permissions not yet held and grants at once below
                // Android 6.0; this stub asks for all of them and has no version check.
                activity.requestPermissions(permissions, requestCode);
                return;
            }
        }
        proxyOf(activity).grant(activity, requestCode);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionProxy<Activity> proxy = proxyOf(activity);
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                proxy.denied(activity, requestCode);
                return;
            }
        }
        if (grantResults.length == 0) {
            proxy.denied(activity, requestCode);
        } else {
            proxy.grant(activity, requestCode);
        }
    }

    @SuppressWarnings("unchecked")
    private static PermissionProxy<Activity> proxyOf(Activity activity) {
        try {
            return (PermissionProxy<Activity>) Class.forName(activity.getClass().getName() + "$$PermissionProxy").newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("no PermissionProxy for " + activity.getClass().getName(), e);
        }
    }
}
