/*
 * Drives the in-app media picker over a FakeMediaStore holding three images: two in a "Camera"
 * bucket and one in "Trips". The app has the media permissions. The tests cover picking two
 * photos, the album list, the four-item limit, capture through a camera app, and loading forty
 * photos per page. openPickerFromHome starts home and asks it to open the picker. It checks the
 * launch request, then builds the picker from that same intent. photoGrid waits for the first
 * tab's grid to fill, and tapCell binds and clicks a cell without needing layout.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import diary.journal.daily.mood.diarywithlock.FakeMediaStore;
import diary.journal.daily.mood.diarywithlock.R;
import editor.style.BaseActivity;

import static diary.journal.daily.mood.diarywithlock.activity.DiaryDetailMDActivityTest.idle;
import static diary.journal.daily.mood.diarywithlock.activity.DiaryDetailMDActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C11: photos picked in the in-app picker over the device's MediaStore. */
@RunWith(RobolectricTestRunner.class)
public class MediaSelectMDActivityTest {
    /**
     * Installed fresh in setUp; tests may add images before they open the picker.
     */
    private FakeMediaStore store;
    /**
     * Uris in insertion order. Each photo is 1000 ms older than the one before, so sorted newest
     * first they read sea, sand, hill.
     */
    private final List<Uri> photos = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        store = FakeMediaStore.install();
        // Grants both the newer READ_MEDIA_* permissions and the older storage ones, so the
        // permission checks pass at any SDK level the runner uses.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        long now = System.currentTimeMillis();
        photos.add(store.addImage("sea.png", "Camera", Color.BLUE, now));
        photos.add(store.addImage("sand.png", "Camera", Color.YELLOW, now - 1000));
        photos.add(store.addImage("hill.png", "Trips", Color.GREEN, now - 2000));
    }

    /**
     * host is an out parameter that returns the home activity, since the method itself returns the
     * picker.
     */
    private MediaSelectMDActivity openPickerFromHome(Activity[] host) {
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class).setup().get();
        idle();
        BaseActivity.openMediaSelect(main);
        idle();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaSelectMDActivity.class.getName(), request.intent.getComponent().getClassName());
        // 10023 is the request code under which home expects the picker's result.
        assertEquals(10023, request.requestCode);
        host[0] = main;
        // visible() attaches the window, so the picker's fragments get views the grid lookups can
        // reach.
        MediaSelectMDActivity picker = Robolectric.buildActivity(MediaSelectMDActivity.class, request.intent).setup().visible().get();
        idle();
        return picker;
    }

    /** The first tab's grid (photos, load type 10002), once it shows {@code count} cells. */
    private static RecyclerView photoGrid(MediaSelectMDActivity picker, int count) throws Exception {
        // Fragment 0 is the photo tab; its view exists only after setup, so call this after
        // openPickerFromHome.
        View page = picker.fragments.get(0).getView();
        RecyclerView grid = page.findViewById(R.id.recyclerview);
        // Loading is asynchronous, so this polls. Using >= lets a capture cell or a later page
        // push the count past the number asked for.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= count);
        return grid;
    }

    /** Taps the grid cell at {@code position}, as the adapter builds and binds it. */
    @SuppressWarnings("unchecked")
    static void tapCell(RecyclerView grid, int position) {
        // The unchecked cast lets createViewHolder and bindViewHolder take a plain ViewHolder.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) grid.getAdapter();
        // Building a new holder for each tap works even for positions that are not laid out, e.g.
        // the fifth cell.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
    }

    @Test
    public void pickTwoPhotos() throws Exception {
        Activity[] host = new Activity[1];
        MediaSelectMDActivity picker = openPickerFromHome(host);
        // Albums: all photos, then one per bucket.
        waitFor(() -> ((android.widget.Adapter) picker.albumAdapter).getCount() == 3);
        RecyclerView grid = photoGrid(picker, 3);
        // Selects sea and sand, which enables the done view.
        tapCell(grid, 0);
        tapCell(grid, 1);
        assertTrue(picker.bottomDoneView.isEnabled());
        // a0a finishes with RESULT_OK and an item list. The check only needs the first photo's id
        // segment to appear in the list's text.
        picker.findViewById(R.id.a0a).performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<?> items = result.getParcelableArrayListExtra("extra_result_selection_item");
        assertEquals(2, items.size());
        assertTrue(items.toString(), items.toString().contains(String.valueOf(photos.get(0).getLastPathSegment())));
    }

    @Test
    public void albumsAndTheSelectionLimit() throws Exception {
        long now = System.currentTimeMillis();
        // Two more Camera photos make five in all, while the album count stays at three.
        photos.add(store.addImage("lake.png", "Camera", Color.CYAN, now - 3000));
        photos.add(store.addImage("snow.png", "Camera", Color.WHITE, now - 4000));
        MediaSelectMDActivity picker = openPickerFromHome(new Activity[1]);
        waitFor(() -> ((android.widget.Adapter) picker.albumAdapter).getCount() == 3);
        RecyclerView grid = photoGrid(picker, 5);
        // At most 4 items: the fifth tap is refused with a toast; tapping a picked one unpicks it.
        for (int i = 0; i < 5; i++) {
            tapCell(grid, i);
        }
        assertEquals("You can pick up to 4 items", ShadowToast.getTextOfLatestToast());
        assertEquals(4, picker.selectedCollection.count());
        // Tapping a picked cell unpicks it: 4 becomes 3.
        tapCell(grid, 0);
        assertEquals(3, picker.selectedCollection.count());

        // Choosing the "Trips" album shows only its photo.
        int trips = -1;
        // Finds the Trips album by reading bucket_display_name from each cursor row. It must be
        // above 0 because index 0 is the all-photos album.
        for (int i = 0; i < ((android.widget.Adapter) picker.albumAdapter).getCount(); i++) {
            android.database.Cursor c = (android.database.Cursor) ((android.widget.Adapter) picker.albumAdapter).getItem(i);
            if ("Trips".equals(c.getString(c.getColumnIndex("bucket_display_name")))) trips = i;
        }
        assertTrue(trips > 0);
        // Calls the spinner callback directly; the grid then reloads with only the one Trips
        // photo.
        picker.onItemSelected(null, null, trips, trips);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
    }

    @Test
    public void takeAPhotoWithTheCamera() throws Exception {
        // Declares a camera feature and registers a handler for ACTION_IMAGE_CAPTURE, so the
        // picker finds a camera app to launch.
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(pm).addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        MediaSelectMDActivity picker = openPickerFromHome(new Activity[1]);
        // The capture cell leads the photo grid.
        RecyclerView grid = photoGrid(picker, 4);
        tapCell(grid, 0);
        ShadowActivity.IntentForResult capture = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The picker names the output file in EXTRA_OUTPUT, so the camera's empty result intent is
        // enough.
        Uri output = capture.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The camera app writes the photo and answers OK.
        shadowOf(picker).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        idle();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<app.export.MediaUriItem> items = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("extra_result_selection_item");
        assertEquals(1, items.size());
        // The single returned item carries exactly that output Uri.
        assertEquals(output, items.get(0).getUri());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void photosArePagedByForty() throws Exception {
        // 42 more images with tiny timestamps (1000 + i ms), so they sort after the three setUp
        // photos; 45 photos in all.
        for (int i = 0; i < 42; i++) {
            store.addImage("more" + i + ".png", "Camera", Color.GRAY, 1000 + i);
        }
        MediaSelectMDActivity picker = openPickerFromHome(new Activity[1]);
        RecyclerView grid = photoGrid(picker, 40);
        idle();
        // The first page holds exactly 40 photos.
        assertEquals(40, grid.getAdapter().getItemCount());
        // Reaching the end of the grid loads the next page after the 40 shown.
        grid.scrollToPosition(39);
        idle();
        // Reads RecyclerView's private mScrollListeners and calls each listener's onScrolled with
        // dy 10. The list is copied first in case a listener changes the registrations.
        java.lang.reflect.Field f = RecyclerView.class.getDeclaredField("mScrollListeners");
        f.setAccessible(true);
        for (RecyclerView.OnScrollListener l : new ArrayList<>((List<RecyclerView.OnScrollListener>) f.get(grid))) {
            l.onScrolled(grid, 0, 10);
        }
        // 45 = the 40 shown plus the 5 left.
        waitFor(() -> grid.getAdapter().getItemCount() == 45);
    }
}
