/*
 * Robolectric tests that add media to a new diary entry through EditorMDActivity: picked photos, a
 * camera photo, a drawing and a voice recording. After saving, they check the database copy and
 * the files in the entry's folders. setUp clears the manager singletons, installs a FakeMediaStore
 * that tests fill with images, grants the media, camera and audio permissions, marks the app as
 * having an external volume, registers a handler for the image capture intent, and starts
 * MainMDActivity. Robolectric records child activity starts without launching them, so the helpers
 * find the recorded intent, build and drive the child activity, and hand its result back to the
 * editor with receiveResult. save and stored then read the outcome from the result intent and the
 * database.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.editor.ImageWidget;
import app.export.VoiceRecordPage;
import diary.journal.daily.mood.diarywithlock.FakeMediaStore;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.actionMD.ActionMDRecyclerView;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBody;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyAudio;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyImage;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyText;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.ResourceMDManager;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;
import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;
import app.editor.BaseListItem;

import static diary.journal.daily.mood.diarywithlock.activity.EditorMDActivityTest.idle;
import static diary.journal.daily.mood.diarywithlock.activity.EditorMDActivityTest.openNewEditor;
import static diary.journal.daily.mood.diarywithlock.activity.EditorMDActivityTest.waitFor;
import static diary.journal.daily.mood.diarywithlock.activity.MediaSelectMDActivityTest.tapCell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C11 through the editor: picked photos, a camera photo, a drawn sticker and a voice recording land in the saved entry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorMDActivityMediaTest {
    /**
     * Each test fills this with the images that the photo picker then lists.
     */
    private FakeMediaStore store;
    /**
     * The main screen that every test opens the editor from; setUp builds a new one for each test.
     */
    private MainMDActivity main;

    @Before
    public void setUp() throws Exception {
        DiaryManager.instance = null;
        ResourceMDManager.instance = null;
        store = FakeMediaStore.install();
        // Granting these up front lets the editor's permission checks pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // A device with its primary external volume (Robolectric lists none) and a camera app.
        diary.journal.daily.mood.diarywithlock.MvpMDApp.getInstance().hasExternalVolume = true;
        // Registering this ResolveInfo for ACTION_IMAGE_CAPTURE makes package manager queries for
        // that intent find an activity, so the camera path has a target to start.
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
        main = Robolectric.buildActivity(MainMDActivity.class).setup().get();
        waitFor(() -> !DiaryManager.getInstance().loading);
    }

    /** Taps the editor's bottom bar action of the given type, as its adapter's click does. */
    private static void action(EditorMDActivity editor, int type) {
        ActionMDRecyclerView bar = editor.findViewById(R.id.ke);
        app.actions.ActionItem item = bar.findItemByType(type);
        assertNotNull("action " + type + " in the bar", item);
        // The position passed is the item's index in actionItems and the view is the bar itself,
        // matching the adapter's call; idle() then runs the work the click posts.
        bar.actionClickListener.onActionClick(item, bar.actionItems.indexOf(item), bar);
        idle();
    }

    private static ShadowActivity.IntentForResult started(Activity activity, Class<?> target) throws Exception {
        // A one-element array holds the match because a lambda can only capture effectively final
        // locals.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            // Each poll drains every recorded start and keeps the last one whose component class
            // is the target; starts for other classes are consumed and dropped, so a later call
            // cannot see them.
            for (ShadowActivity.IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(target.getName())) found[0] = r;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String save(EditorMDActivity editor) throws Exception {
        editor.findViewById(R.id.tvSave).performClick();
        waitFor(editor::isFinishing);
        // The finished editor returns the entry folder; the helper waits until DiaryManager finds
        // the entry by that folder and then returns the folder.
        String folder = shadowOf(editor).getResultIntent().getStringExtra("diary_entry_folder");
        waitFor(() -> DiaryManager.getInstance().findByFolder(folder) != null);
        return folder;
    }

    /** The entry as stored in the database. */
    private static DiaryEntry stored(String folder) {
        // Reloading from the database instead of the manager's list makes the assertions check
        // what was persisted; the method returns null when no entry has the folder.
        for (DiaryEntry e : DiaryManager.getInstance().loadAllFromDb(ResourceMDManager.getInstance())) {
            if (folder.equals(e.getFolder())) return e;
        }
        return null;
    }

    private static ImageWidget imageWidget(EditorMDLayer layer) {
        // Returns the first ImageWidget among the layer's input widgets, or null before one is
        // added.
        for (BaseListItem w : layer.inputWidgets) {
            if (w instanceof ImageWidget) return (ImageWidget) w;
        }
        return null;
    }

    /** Picks the first n photos through the editor's picker button and waits until the image widget shows them. */
    private static void pickPhotos(EditorMDActivity editor, int n) throws Exception {
        // Action 102 starts MediaSelectMDActivity for result, and its request code is asserted to
        // be 10023.
        action(editor, 102);
        ShadowActivity.IntentForResult request = started(editor, MediaSelectMDActivity.class);
        assertEquals(10023, request.requestCode);
        // visible() attaches the picker's window, so its grid lays out cells that tapCell can tap.
        MediaSelectMDActivity picker = Robolectric.buildActivity(MediaSelectMDActivity.class, request.intent).setup().visible().get();
        RecyclerView grid = picker.fragments.get(0).getView().findViewById(R.id.recyclerview);
        // Waits for at least n items from the fake store before tapping cells 0 to n - 1.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= n);
        for (int i = 0; i < n; i++) tapCell(grid, i);
        picker.findViewById(R.id.a0a).performClick();
        // The picker's result code and intent are handed to the editor by hand, together with the
        // original request intent, because Robolectric does not deliver results between activities
        // itself.
        shadowOf(editor).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        EditorMDLayer layer = editor.editorMDContainer.getEditorLayer();
        // The helper returns only once the image widget shows exactly n images.
        waitFor(() -> imageWidget(layer) != null && imageWidget(layer).imageView.getImageInfoList().size() == n);
    }

    private static int files(File dir) {
        // listFiles returns null for a missing folder, which counts as zero files.
        File[] list = dir.listFiles();
        return list == null ? 0 : list.length;
    }

    /** Two photos picked through the editor's picker button are saved as images copied into the entry's folder; a deleted one is removed again. */
    @Test
    public void pickedPhotosSavedIntoTheEntrysFolder() throws Exception {
        long now = System.currentTimeMillis();
        store.addImage("sea.png", "Camera", Color.BLUE, now);
        store.addImage("sand.png", "Camera", Color.YELLOW, now - 1000);
        EditorMDActivity editor = openNewEditor(main);
        pickPhotos(editor, 2);
        EditorMDLayer layer = editor.editorMDContainer.getEditorLayer();

        String folder = save(editor);
        DiaryEntry saved = stored(folder);
        DiaryBodyImage images = null;
        for (DiaryBody b : saved.getDiaryBodyList()) {
            if (b instanceof DiaryBodyImage) images = (DiaryBodyImage) b;
        }
        assertNotNull(images);
        assertEquals(2, images.getImageList().size());
        // Both photos are expected as copies in the entry's pictures folder, and each saved Info
        // URI must parse to the path of an existing file.
        File pics = DiaryManager.picsDir(saved.getBookName(), folder);
        assertEquals(2, files(pics));
        for (DiaryBodyImage.Info info : images.getImageList()) {
            assertTrue(info.getUri(), new File(Uri.parse(info.getUri()).getPath()).exists());
        }

        // Edit again: the image menu's delete removes one photo; its file goes on save.
        main.openEditor(DiaryManager.getInstance().findByFolder(folder));
        EditorMDActivity again = Robolectric.buildActivity(EditorMDActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        EditorMDLayer layer2 = again.editorMDContainer.getEditorLayer();
        waitFor(() -> imageWidget(layer2) != null && imageWidget(layer2).imageView.getImageInfoList().size() == 2);
        ImageWidget widget = imageWidget(layer2);
        // removeImageWidget is called directly with the widget and its first image info.
        layer2.removeImageWidget(widget, widget.imageView.getImageInfoList().get(0));
        save(again);
        // The pictures folder is polled until it holds exactly one file.
        waitFor(() -> files(pics) == 1);
    }

    /** A photo taken through the camera action's intent is saved in the entry. */
    @Test
    public void cameraPhotoSavedInTheEntry() throws Exception {
        // The main screen's add button records the editor intent; the is_action_camera extra added
        // to it makes the editor ask for a camera photo, which the loop below looks for.
        main.findViewById(R.id.imgAdd).performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        open.putExtra("is_action_camera", true);
        EditorMDActivity editor = Robolectric.buildActivity(EditorMDActivity.class, open).setup().get();
        idle();
        Intent capture = null;
        // Drains all recorded plain starts and keeps the last one with the ACTION_IMAGE_CAPTURE
        // action.
        for (Intent i; (i = shadowOf(editor).getNextStartedActivity()) != null; ) {
            if (android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction())) capture = i;
        }
        assertNotNull("the camera is asked for a photo", capture);
        // EXTRA_OUTPUT carries the Uri the photo must be written to, and the test writes a red 40
        // by 30 JPEG at quality 90 there before answering.
        Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The camera app writes its photo to the output Uri and answers OK.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (OutputStream out = editor.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with an empty intent is enough, because the photo is at the output Uri rather
        // than in the result.
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, new Intent());
        EditorMDLayer layer = editor.editorMDContainer.getEditorLayer();
        waitFor(() -> imageWidget(layer) != null && imageWidget(layer).imageView.getImageInfoList().size() == 1);
        String folder = save(editor);
        DiaryEntry saved = stored(folder);
        boolean hasImage = false;
        for (DiaryBody b : saved.getDiaryBodyList()) {
            // hasImage turns true if any body block is an image block holding exactly one image.
            hasImage |= b instanceof DiaryBodyImage && ((DiaryBodyImage) b).getImageList().size() == 1;
        }
        assertTrue(hasImage);
        // The camera photo must be the only file in the entry's pictures folder.
        assertEquals(1, files(DiaryManager.picsDir(saved.getBookName(), folder)));
    }

    /** A stroke drawn from the editor's draw button comes back as a sticker and is saved with the entry. */
    @Test
    public void drawingReturnsAsAStickerSaved() throws Exception {
        EditorMDActivity editor = openNewEditor(main);
        // Action 106 starts DrawMDActivity for result, and its request code is asserted to be
        // 1015.
        action(editor, 106);
        ShadowActivity.IntentForResult request = started(editor, DrawMDActivity.class);
        assertEquals(1015, request.requestCode);
        DrawMDActivity draw = Robolectric.buildActivity(DrawMDActivity.class, request.intent).setup().visible().get();
        idle();
        draw.findViewById(R.id.jt).performClick();
        View root = draw.getWindow().getDecorView();
        // The decor view is measured and laid out at 1080 by 1920 so the brush view has a real
        // size when the touch events arrive.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View brush = draw.currentBrushView();
        // The stroke goes down at (20, 20), then moves ten times, 15 px right and 10 px down every
        // 10 ms, to (170, 120), and lifts there at 120 ms.
        long t = SystemClock.uptimeMillis();
        brush.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 10; i++) {
            brush.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20 + i * 15, 20 + i * 10, 0));
        }
        brush.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 170, 120, 0));
        draw.findViewById(R.id.k3).performClick();
        // The draw screen's result goes back to the editor, which must then show exactly one
        // sticker view.
        shadowOf(editor).receiveResult(request.intent, shadowOf(draw).getResultCode(), shadowOf(draw).getResultIntent());
        idle();
        EditorMDLayer layer = editor.editorMDContainer.getEditorLayer();
        assertEquals(1, layer.getStickerViews().size());

        String folder = save(editor);
        DiaryEntry saved = stored(folder);
        assertEquals(1, saved.getStickerList().size());
        // The drawing is copied into the entry's own sticker folder.
        assertTrue(new File(DiaryManager.customStickerDir(saved.getBookName(), folder), saved.getStickerList().get(0).getFileNameOrPath()).exists());
    }

    /** Text, then a photo with the caret at the text's end, then a voice recording: saved in that order, the photo kept, the recording's file in the entry's folder. */
    @Test
    public void voiceRecordingSavedAsAudioAfterTextAndPhoto() throws Exception {
        store.addImage("tree.png", "Camera", Color.GREEN, System.currentTimeMillis());
        EditorMDActivity editor = openNewEditor(main);
        EditText body = editor.editorMDContainer.getEditorLayer().getFirstContentWidget().getEditText();
        body.requestFocus();
        body.setText("Tree and cloud");
        // With the caret at the end of the text, the photo and then the recording are expected
        // after it, as the order checks below assert.
        body.setSelection(body.length());
        pickPhotos(editor, 1);
        action(editor, 108);
        // The voice page is read by reflection from the private contentController field and cast
        // to VoiceRecordPage.
        java.lang.reflect.Field f = EditorMDActivity.class.getDeclaredField("contentController");
        f.setAccessible(true);
        VoiceRecordPage page = (VoiceRecordPage) f.get(editor);
        waitFor(page::isPanelShown);
        editor.findViewById(R.id.yf).performClick();
        // After the click, the test waits for the page's state field to reach 3 before writing the
        // output file.
        waitFor(() -> page.state == 3);
        // Robolectric's MediaRecorder writes nothing: the microphone's bytes are put in its output file.
        java.nio.file.Files.write(page.outputFile.toPath(), new byte[]{0, 1, 2, 3, 4, 5});
        // Because the saved copy must later be exactly 6 bytes long, the check shows that these
        // bytes were copied into the entry.
        editor.findViewById(R.id.yj).performClick();
        idle();
        // After the second click the panel must be hidden.
        assertFalse(page.isPanelShown());

        String folder = save(editor);
        DiaryEntry saved = stored(folder);
        DiaryBodyAudio audio = null;
        for (DiaryBody b : saved.getDiaryBodyList()) {
            if (b instanceof DiaryBodyAudio) audio = (DiaryBodyAudio) b;
        }
        assertNotNull(audio);
        // Order is checked by index: the text at 0, the image at 1 and the audio at 2.
        List<DiaryBody> bodies = saved.getDiaryBodyList();
        assertTrue(bodies.get(0) instanceof DiaryBodyText);
        assertTrue(((DiaryBodyText) bodies.get(0)).getContentHtml().contains("Tree and cloud"));
        assertTrue(bodies.get(1) instanceof DiaryBodyImage);
        assertEquals(1, ((DiaryBodyImage) bodies.get(1)).getImageList().size());
        assertTrue(bodies.get(2) instanceof DiaryBodyAudio);
        // The pictures folder still holds only the photo, so the recording is not stored there.
        assertEquals(1, files(DiaryManager.picsDir(saved.getBookName(), folder)));
        // The recording's copy is named by getAudioName inside the entry's audios folder and keeps
        // the 6 bytes written earlier.
        File copy = new File(DiaryManager.audiosDir(saved.getBookName(), folder), audio.getAudioName());
        assertTrue(copy.getPath(), copy.exists());
        assertEquals(6, copy.length());

        // Opened again for edit, the recording shows as an audio widget.
        main.openEditor(DiaryManager.getInstance().findByFolder(folder));
        EditorMDActivity again = Robolectric.buildActivity(EditorMDActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // The wait ends once any input widget of the reopened editor is a widget.AudioWidget.
        waitFor(() -> {
            for (BaseListItem w : again.editorMDContainer.getEditorLayer().inputWidgets) {
                if (w instanceof widget.AudioWidget) return true;
            }
            return false;
        });
    }
}
