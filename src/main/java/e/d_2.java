package e;

import android.content.Context;
import android.content.Intent;

import ic.k_2;

/**
 * Single-permission contract, sent as a one-element array through c_2's intent builder.
 */
public final class d_2 extends a_2<String, Boolean> {
    @Override
    public Intent a(Context context, String input) {
        k_2.f(context, "context");
        k_2.f(input, "input");
        return c_2.a.a(new String[]{input});
    }

    @Override
    public a_2.a_3<Boolean> b(Context context, String input) {
        k_2.f(context, "context");
        k_2.f(input, "input");
        // When the permission already checks as 0, TRUE is returned without launching anything.
        if (androidx.core.content.b_2.a(context, input) == 0) {
            return new a_2.a_3<>(Boolean.TRUE);
        }
        return null;
    }

    @Override
    public Boolean c(int resultCode, Intent intent) {
        boolean granted;
        // A cancelled result or missing data gives FALSE.
        if (intent == null || resultCode != -1) {
            return Boolean.FALSE;
        }
        int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (intArrayExtra != null) {
            int length = intArrayExtra.length;
            int index = 0;
            // TRUE as soon as any grant result is 0; with one requested permission that is its own
            // result. An empty array gives FALSE.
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
        // No results array: false, autoboxed to Boolean.FALSE.
        return false;
    }
}
