package diary.journal.daily.mood.diarywithlock.theme;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;

/**
 * Crop step of the custom theme background (ThemeGalleryMDActivity request 1002) and of the home
 * avatar (MainMDActivity). The cropped JPEG is kept in the app's files ("theme" folder) and its
 * path is returned in the "imagePath" extra. Without a ratio from the caller, the crop window
 * keeps the ratio of the home screen's cover (coverWidth x coverHeight, set by MainMDActivity) and
 * the result is scaled down to that size.
 */
public class CropThemeMDActivity extends CropImageActivity {
    /** Size in pixels of the home screen's cover image; 0 until MainMDActivity has measured it. */
    public static int coverWidth;
    public static int coverHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        boolean hasRatio = mOptions.getInt(CropImage.OPTION_ASPECT_X, 0) > 0;
        if (!hasRatio && coverWidth > 0 && coverHeight > 0) {
            mCropImageView.setAspectRatio(coverWidth, coverHeight);
            if (mRequestedWidth == 0 && mRequestedHeight == 0) {
                mRequestedWidth = coverWidth;
                mRequestedHeight = coverHeight;
            }
        }
        if (mRequestedWidth == 0 && mRequestedHeight == 0) {
            // No larger than the screen is wide.
            mRequestedWidth = getResources().getDisplayMetrics().widthPixels;
            mRequestedHeight = getResources().getDisplayMetrics().heightPixels;
        }
    }

    @Override
    protected Uri getOutputUri() {
        File dir = new File(getFilesDir(), "theme");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return Uri.fromFile(new File(dir, "crop_" + System.currentTimeMillis() + ".jpg"));
    }

    @Override
    protected Intent getResultIntent(Uri uri, Exception error, int sampleSize) {
        Intent intent = super.getResultIntent(uri, error, sampleSize);
        if (uri != null && error == null) {
            intent.putExtra("imagePath", uri.getPath());
        }
        return intent;
    }
}
