package media;

import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

/**
 * Shared media query arguments. contentUri is the MediaStore files URI the media queries use;
 * MvpMDApp points it at a secondary volume when the device has no primary external volume.
 */
public class MediaArgs {
    public static Uri contentUri = MediaStore.Files.getContentUri(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            ? MediaStore.VOLUME_EXTERNAL_PRIMARY : "external");
}
