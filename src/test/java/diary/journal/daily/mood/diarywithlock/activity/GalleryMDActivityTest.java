/*
 * Opens the gallery on two images from a fake media store and saves the one shown.
 * BaseActivity.openGallery is called from the home screen, and the gallery is built from the
 * intent it starts. The test then checks the page count and the start page, taps download, and
 * waits for the success toast. Last, it looks up the saved picture in the store.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import diary.journal.daily.mood.diarywithlock.FakeMediaStore;
import diary.journal.daily.mood.diarywithlock.R;
import editor.style.BaseActivity;

import static diary.journal.daily.mood.diarywithlock.activity.DiaryDetailMDActivityTest.idle;
import static diary.journal.daily.mood.diarywithlock.activity.DiaryDetailMDActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D12: a diary's images opened in the gallery, one saved to the device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryMDActivityTest {

    @Test
    public void openTheGalleryOnTheImagesAndSaveOne() throws Exception {
        // The fake store is installed before the images are added and before any activity reads
        // media, and the read and write permissions are granted up front.
        FakeMediaStore store = FakeMediaStore.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ArrayList<Uri> images = new ArrayList<>();
        images.add(store.addImage("a.png", "Camera", Color.RED, 1));
        images.add(store.addImage("b.png", "Camera", Color.BLUE, 2));
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class).setup().get();
        idle();
        // The index 1 passed here is the page the gallery must open on, which is checked against
        // the view pager below.
        BaseActivity.openGallery(main, images, 1, "detail");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryMDActivity.class.getName(), open.getComponent().getClassName());

        GalleryMDActivity gallery = Robolectric.buildActivity(GalleryMDActivity.class, open).setup().get();
        idle();
        assertEquals(2, gallery.adapter.getItemCount());
        assertEquals(1, gallery.viewPager.getCurrentItem());

        gallery.findViewById(R.id.btn_download).performClick();
        // The save runs in the background, and the lu_ toast text marks that it has finished.
        waitFor(() -> gallery.getString(R.string.lu_).equals(ShadowToast.getTextOfLatestToast()));
        try (Cursor c = gallery.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"_id", "_data"}, "_display_name LIKE ?", new String[]{"picture_%.png"}, null)) {
            assertTrue(c.moveToFirst());
            assertTrue(new java.io.File(c.getString(1)).length() > 0);
        }
    }
}
