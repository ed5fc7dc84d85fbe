// Stand-in for Matisse's com.zhihu.matisse.internal.utils.Platform (Matisse is not served by any
// reachable registry): platform level checks used by the picker's album spinner.
package com.zhihu.matisse.internal.utils;

import android.os.Build;

public final class Platform {
    private Platform() {
    }

    /** True from Android 4.0 (ICS), where view property animations exist. */
    public static boolean hasICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
