/*
 * A single-permission form of c_2. It wraps the one name in an array so it can reuse c_2's request
 * intent, and it answers true at once when the permission is already held. Otherwise it reads the
 * returned grant codes and answers true if any of them is 0.
 */
package e;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;
import androidx.activity.result.contract.ActivityResultContract;

public final class d_2 extends ActivityResultContract<String, Boolean> {
    @Override
    public Intent createIntent(Context context, String input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        return c_2.a.a(new String[]{input});
    }

    @Override
    public ActivityResultContract.SynchronousResult<Boolean> getSynchronousResult(Context context, String input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, input) == 0) {
            return new ActivityResultContract.SynchronousResult<>(Boolean.TRUE);
        }
        // Null makes the launcher start the permission request intent.
        return null;
    }

    @Override
    public Boolean parseResult(int resultCode, Intent intent) {
        boolean granted;
        // A cancelled request (result code not -1) or missing data counts as a denial.
        if (intent == null || resultCode != -1) {
            return Boolean.FALSE;
        }
        int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (intArrayExtra != null) {
            int length = intArrayExtra.length;
            int index = 0;
            // Scans for any grant code of 0. With one permission this is that permission's result,
            // and an empty array gives false.
            while (true) {
                if (index >= length) {
                    granted = false;
                    break;
                } else if (intArrayExtra[index] == 0) {
                    granted = true;
                    break;
                } else {
                    index++;
                }
            }
            if (granted) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }
        // A missing result array also counts as a denial.
        return false;
    }
}
