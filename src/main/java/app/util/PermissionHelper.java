package app.util;

import android.app.Activity;
import android.content.Context;

/** Checks and asks for runtime permissions. */
public final class PermissionHelper {

    public static final int REQUEST_CODE = 1;

    /** PackageManager.PERMISSION_GRANTED when the permission is granted. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, REQUEST_CODE);
    }
}
