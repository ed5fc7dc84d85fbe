package camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Camera capture into a new JPEG file shared through the app's FileProvider (like Matisse's
 * MediaStoreCompat). The editor, the widget camera shortcut and the media picker each hold one;
 * getCaptureUri() gives the file of the last capture intent built.
 */
public class CaptureHelper {
    private final WeakReference<Activity> activityRef;
    private CaptureStrategy captureStrategy;
    private Uri captureUri;

    public CaptureHelper(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /** True when the device has any camera. */
    public static boolean isCaptureEnabled(Context context) {
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public void setCaptureStrategy(CaptureStrategy strategy) {
        this.captureStrategy = strategy;
    }

    /**
     * Builds the camera intent writing into a new file, or null when no camera app can take it or
     * the file cannot be created. requestCode is the caller's, who launches the intent.
     */
    public Intent createCaptureIntent(Context context, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (context == null || intent.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }
        Uri uri = createImageUri();
        if (uri == null) {
            return null;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** Creates the next capture file and returns its content URI (also kept as the capture URI). */
    public Uri createImageUri() {
        Activity activity = activityRef.get();
        if (activity == null) {
            return null;
        }
        CaptureStrategy strategy = captureStrategy != null ? captureStrategy
                : new CaptureStrategy(false, activity.getPackageName() + ".provider");
        try {
            File file = createImageFile(activity, strategy);
            if (file == null) {
                return null;
            }
            captureUri = FileProvider.getUriForFile(activity, strategy.authority, file);
            return captureUri;
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static File createImageFile(Context context, CaptureStrategy strategy) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String fileName = String.format("JPEG_%s.jpg", timeStamp);
        File storageDir = strategy.isPublic
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir == null) {
            return null;
        }
        if (strategy.directory != null) {
            storageDir = new File(storageDir, strategy.directory);
        }
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            return null;
        }
        File file = new File(storageDir, fileName);
        return file.exists() || file.createNewFile() ? file : null;
    }

    public Uri getCaptureUri() {
        return captureUri;
    }
}
