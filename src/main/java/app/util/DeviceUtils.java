/*
 * Reports whether the running SDK level falls in an inclusive range, and whether the device is a
 * Samsung on levels 21 to 22.
 */
package app.util;

import android.os.Build;

public class DeviceUtils {
    public static boolean isSdkVersionInRange(int i, int i2) {
        int i3 = Build.VERSION.SDK_INT;
        return i3 >= i && i3 <= i2;
    }

    public static boolean isSamsungLegacyDevice() {
        return Build.MANUFACTURER.equalsIgnoreCase("samsung") && isSdkVersionInRange(21, 22);
    }
}
