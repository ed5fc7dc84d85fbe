/*
 * A pass-through contract for starting any activity for its result. The caller's intent is
 * launched unchanged, and the result code and data come back wrapped in an ActivityResult. There
 * is no synchronous shortcut, so every launch starts the activity.
 */
package e;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import androidx.activity.result.contract.ActivityResultContract;

public final class e_2 extends ActivityResultContract<Intent, ActivityResult> {
    public static final a_2 a = new a_2((DefaultConstructorMarker) null);

    @Override
    public Intent createIntent(Context context, Intent input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        return input;
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        // The result code is not interpreted here; callers check it themselves, as
        // WidgetMessageMDActivity compares it with -1.
        return new ActivityResult(resultCode, intent);
    }

    public static final class a_2 {
        private a_2() {
        }

        public a_2(DefaultConstructorMarker marker) {
            this();
        }
    }
}
