package e;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import ic.g_2;
import ic.k_2;

/**
 * Pass-through contract: the given intent is launched unchanged, and code and data come back
 * wrapped in an ActivityResult.
 */
public final class e_2 extends e.a_2<Intent, ActivityResult> {
    public static final a_2 a = new a_2((g_2) null);

    @Override
    public Intent a(Context context, Intent input) {
        k_2.f(context, "context");
        k_2.f(input, "input");
        return input;
    }

    @Override
    public ActivityResult c(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }

    public static final class a_2 {
        private a_2() {
        }

        public a_2(g_2 marker) {
            this();
        }
    }
}
