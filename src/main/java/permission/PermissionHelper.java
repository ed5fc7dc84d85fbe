package permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.AppPrefs;

/**
 * Runtime permission requests. The activity forwards its onRequestPermissionsResult here
 * (BaseActivity does), and the pending callback gets the outcome. Every permission asked for is
 * recorded in AppPrefs, so a later refusal without rationale counts as permanent.
 */
public class PermissionHelper {
    public static final int REQUEST_CODE = 10086;
    private static PermissionHelper instance;
    private PermissionCallback pendingCallback;

    public static synchronized PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    public boolean hasPermissions(Context context, String[] permissions) {
        if (context == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Already granted answers at once; otherwise the system dialog is shown. */
    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        if (activity == null || permissions == null) {
            return;
        }
        if (hasPermissions(activity, permissions)) {
            if (callback != null) {
                callback.onGranted(permissions.length > 0 ? permissions[0] : null);
            }
            return;
        }
        pendingCallback = callback;
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        PermissionCallback callback = pendingCallback;
        if (callback == null || permissions == null || grantResults == null) {
            return;
        }
        pendingCallback = null;
        String denied = null;
        for (int i = 0; i < permissions.length; i++) {
            AppPrefs.setPermissionFirst(permissions[i], false);
            if (denied == null && (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED)) {
                denied = permissions[i];
            }
        }
        // An empty result means the request was cancelled.
        if (permissions.length == 0) {
            callback.onDenied(null);
        } else if (denied != null) {
            callback.onDenied(denied);
        } else {
            callback.onGranted(permissions[0]);
        }
    }
}
