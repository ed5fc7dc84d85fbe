/*
 * Tells whether the device runs API 28 or later, and supplies a constant true for branch
 * conditions.
 */
package app.biometric;

import android.os.Build;

public class ApiLevels {

    public static boolean isApi28OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean alwaysTrue() {
        return true;
    }

}
