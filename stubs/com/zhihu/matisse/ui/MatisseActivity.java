// Stand-in for the product fork's com.zhihu.matisse.ui.MatisseActivity (Matisse is not served by
// any reachable registry). The app's own MediaSelectMDActivity is the picker screen; the app only
// calls this class's static capture check.
package com.zhihu.matisse.ui;

import android.content.Context;
import android.content.pm.PackageManager;

import entity.FilterSettings;

public final class MatisseActivity {
    private MatisseActivity() {
    }

    /** True when the picker spec asks for capture and the device has a camera. */
    public static boolean isCaptureEnabled(Context context) {
        return context != null && FilterSettings.getInstance().captureEnabled
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
