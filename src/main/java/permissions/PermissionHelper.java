package permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

/**
 * Runtime permission checks and requests of the screens and receivers, handed on to
 * Context.checkSelfPermission and Activity.requestPermissions.
 */
public final class PermissionHelper {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static int checkPermission(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }

    public static int checkStoragePermission(Context context) {
        return checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Without a code, the result comes back under the one that the asking screen's
     * onRequestPermissionsResult acts on: 12 for storage (NFC_ReTAG imports the first-start
     * backup), 4789 for the rest (NFC_ReTAG_trigger_handler lists the Bluetooth devices).
     */
    public static void requestPermissions(Activity activity, String[] permissions) {
        requestPermissions(activity, permissions,
                Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0]) ? 12 : 4789);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
