// Stand-in for Android-Image-Cropper's com.theartofdev.edmodo.cropper.CropImage (the library is
// not served to this build): only the members the app calls.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class CropImage {
    /** Intent extra holding the image to crop (a Uri). */
    public static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    /** Intent extra holding the crop options (a Bundle with the OPTION_ keys below). */
    public static final String CROP_IMAGE_EXTRA_BUNDLE = "CROP_IMAGE_EXTRA_BUNDLE";
    /** Result extra holding the Uri of the cropped image (also the result intent's data). */
    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    public static final String OPTION_GUIDELINES = "guidelines";
    public static final String OPTION_CROP_SHAPE = "cropShape";
    public static final String OPTION_ASPECT_X = "aspectRatioX";
    public static final String OPTION_ASPECT_Y = "aspectRatioY";
    public static final String OPTION_REQUEST_WIDTH = "outputRequestWidth";
    public static final String OPTION_REQUEST_HEIGHT = "outputRequestHeight";
    public static final String OPTION_OUTPUT_URI = "outputUri";

    private CropImage() {
    }

    /** Starts building the intent that opens the crop screen for this image. */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** Collects the crop options and builds the intent of the crop activity. */
    public static final class ActivityBuilder {
        private final Uri source;
        private final Bundle options = new Bundle();

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.putString(OPTION_GUIDELINES, guidelines.name());
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            options.putString(OPTION_CROP_SHAPE, cropShape.name());
            return this;
        }

        /** Fixes the crop window to this width:height ratio. */
        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            if (aspectRatioX <= 0 || aspectRatioY <= 0) {
                throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
            }
            options.putInt(OPTION_ASPECT_X, aspectRatioX);
            options.putInt(OPTION_ASPECT_Y, aspectRatioY);
            return this;
        }

        /** The cropped image is scaled down to fit inside this size. */
        public ActivityBuilder setRequestedSize(int reqWidth, int reqHeight) {
            options.putInt(OPTION_REQUEST_WIDTH, reqWidth);
            options.putInt(OPTION_REQUEST_HEIGHT, reqHeight);
            return this;
        }

        public ActivityBuilder setOutputUri(Uri outputUri) {
            options.putParcelable(OPTION_OUTPUT_URI, outputUri);
            return this;
        }

        public Intent getIntent(Context context) {
            return getIntent(context, CropImageActivity.class);
        }

        /** Intent for a custom subclass of CropImageActivity. */
        public Intent getIntent(Context context, Class<?> cls) {
            Intent intent = new Intent();
            intent.setClass(context, cls);
            intent.putExtra(CROP_IMAGE_EXTRA_SOURCE, source);
            intent.putExtra(CROP_IMAGE_EXTRA_BUNDLE, new Bundle(options));
            return intent;
        }
    }

    /** True when the app's manifest requests the permission (it then needs a runtime grant). */
    public static boolean hasPermissionInManifest(Context context, String permissionName) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (permission.equalsIgnoreCase(permissionName)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
