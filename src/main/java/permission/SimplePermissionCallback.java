package permission;

/**
 * A callback for requests whose outcome the caller does not act on.
 */
public class SimplePermissionCallback extends PermissionCallback {
    @Override
    public void onGranted(String permission) {
    }

    @Override
    public void onDenied(String permission) {
    }
}
