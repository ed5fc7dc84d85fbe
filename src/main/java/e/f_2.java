package e;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ic.k_2;

public class f_2 extends a_2<Uri, Boolean> {
    @Override
    public Intent a(Context context, Uri input) {
        k_2.f(context, "context");
        k_2.f(input, "input");
        // "output" is MediaStore.EXTRA_OUTPUT. The camera writes the picture to this URI, so the
        // result carries no image.
        Intent putExtra = new Intent("android.media.action.IMAGE_CAPTURE").putExtra("output", input);
        k_2.e(putExtra, "Intent(MediaStore.ACTION\u2026tore.EXTRA_OUTPUT, input)");
        return putExtra;
    }

    @Override
    public final a_2.a_3<Boolean> b(Context context, Uri input) {
        k_2.f(context, "context");
        k_2.f(input, "input");
        // Never answers at once, so the camera is always launched.
        return null;
    }

    @Override
    public final Boolean c(int resultCode, Intent intent) {
        // Success is only resultCode -1 (RESULT_OK); the returned intent is ignored.
        return Boolean.valueOf(resultCode == -1);
    }
}
