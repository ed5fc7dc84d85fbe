/*
 * A contract for taking a photo with a camera app. The input URI is passed as the output location
 * of an image-capture intent. The result is only whether the camera returned RESULT_OK (-1),
 * because the image is written to that URI rather than returned in the intent.
 */
package e;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;
import androidx.activity.result.contract.ActivityResultContract;

public class f_2 extends ActivityResultContract<Uri, Boolean> {
    @Override
    public Intent createIntent(Context context, Uri input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        Intent putExtra = new Intent("android.media.action.IMAGE_CAPTURE").putExtra("output", input);
        Intrinsics.checkNotNullExpressionValue(putExtra, "Intent(MediaStore.ACTION\u2026tore.EXTRA_OUTPUT, input)");
        return putExtra;
    }

    @Override
    public final ActivityResultContract.SynchronousResult<Boolean> getSynchronousResult(Context context, Uri input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        // Always null, so each launch opens the camera and no cached answer is used.
        return null;
    }

    @Override
    public final Boolean parseResult(int resultCode, Intent intent) {
        // True only for -1; the returned intent is ignored.
        return Boolean.valueOf(resultCode == -1);
    }
}
