package permission;

/**
 * Result of one PermissionHelper request: onGranted when every requested permission is held,
 * otherwise onDenied with the first permission that was refused.
 */
public abstract class PermissionCallback {
    public abstract void onGranted(String permission);

    public abstract void onDenied(String permission);
}
