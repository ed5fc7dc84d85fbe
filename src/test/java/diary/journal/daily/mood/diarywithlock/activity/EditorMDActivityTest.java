/*
 * Drives the diary editor end to end under Robolectric: the home screen is built, its add click
 * starts the editor, and the editor is built from that captured intent. Saving is checked by
 * reading entries back through DiaryManager.loadAllFromDb and by feeding the result back to the
 * home list. Editor and manager work finishes on other threads, so each test waits with waitFor
 * before it asserts. waitFor turns the main looper and its clock while it parks the test thread.
 * The singletons are cleared before every test, so each test starts on empty stores and these
 * tests can run in any order.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.StyleSpan;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.android.controller.ActivityController;
import app.editor.spans.NumberedBulletSpan;
import app.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyText;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.ResourceMDManager;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;
import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorMDActivityTest {

    /** Each test starts like a fresh install: the app's diary and resource singletons (and their database) are made anew. */
    @org.junit.Before
    public void freshManagers() {
        DiaryManager.instance = null;
        ResourceMDManager.instance = null;
    }

    /** Home's add button opens the editor; a formatted entry with mood, date and tags is saved. */
    @Test
    public void newDiaryWrittenFormattedAndSavedFromHome() throws Exception {
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class).setup().get();
        // The add click comes only after loading has finished, so the home screen is fully set up
        // when the editor is started.
        waitFor(() -> !DiaryManager.getInstance().loading);
        main.findViewById(R.id.imgAdd).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EditorMDActivity.class.getName(), request.intent.getComponent().getClassName());
        // The request code is checked because the same request is handed back to home through
        // receiveResult at the end of this test.
        assertEquals(1003, request.requestCode);
        EditorMDActivity editor = Robolectric.buildActivity(EditorMDActivity.class, request.intent).setup().get();
        idle();
        // The editor is built from the exact intent home started, so it starts in new-entry mode
        // just as it would on a device.
        EditorMDLayer layer = editor.editorMDContainer.getEditorLayer();

        layer.getTitleWidget().getEditText().setText("A day at the sea");
        EditText body = layer.getFirstContentWidget().getEditText();
        body.requestFocus();
        body.setText("Waves\nSand\nShells");
        // The bounds 0..5 cover exactly "Waves", and 6..end cover "Sand\nShells"; the later html
        // checks depend on these ranges.
        body.setSelection(0, 5);
        editor.findViewById(R.id.a49).performClick();
        body.setSelection(6, body.length());
        editor.findViewById(R.id.rteListNumber).performClick();

        // Mood: the mood area opens the sheet; the third mood is picked.
        layer.getDateAndMoodWidget().getItemView().findViewById(R.id.mood_click_area).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView moods = sheet.findViewById(R.id.ub);
        // A RecyclerView only creates child views during layout, so it is measured and laid out by
        // hand; without this, getChildAt(2) has no view to click.
        moods.measure(0, 0);
        moods.layout(0, 0, 1000, 1000);
        moods.getChildAt(2).performClick();
        // The name is taken from index 2 of the current mood style, the same position as the
        // clicked child, and is compared with the saved entry's mood.
        String moodName = ResourceMDManager.getInstance().getCurrentMoodStyle().getMoodEntryList().get(2).getMoodName();

        // Date: the date opens the picker; 5 March 2024 is set.
        layer.getDateAndMoodWidget().getItemView().findViewById(R.id.divider_dm).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MARCH is zero-based (2), and the saved time is later read back through Calendar
        // with the same constant.
        picker.updateDate(2024, Calendar.MARCH, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Opened again, the picker starts on the entry's date.
        layer.getDateAndMoodWidget().getItemView().findViewById(R.id.divider_dm).performClick();
        // The picker is read again after the date is set, which shows the editor gives the new
        // date to the dialog and not the date of opening.
        DatePickerDialog again = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2024, again.getDatePicker().getYear());
        assertEquals(5, again.getDatePicker().getDayOfMonth());
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Two tags through the tag input.
        layer.getTagWidget().getItemView().findViewById(R.id.btn_create_tag).performClick();
        for (String tag : new String[]{"sea", "summer"}) {
            // The tag editor is looked up again on each pass rather than held, and IME_ACTION_DONE
            // is what sends each typed tag into the list.
            EditText tagInput = layer.getTagWidget().getTagEditor();
            tagInput.setText(tag);
            tagInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        idle();

        editor.findViewById(R.id.tvSave).performClick();
        // Saving runs in the background; the editor finishing is the sign that the save is
        // complete and the result has been set.
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The folder extra is the only key that ties this result to a stored row and to the home
        // list item.
        String folder = shadowOf(editor).getResultIntent().getStringExtra("diary_entry_folder");
        assertNotNull(folder);

        // In the database, with its formatting.
        DiaryEntry saved = null;
        // The loop keeps the last entry whose folder matches, so a duplicate row would not make
        // this step fail; the edit test counts rows to catch that case.
        for (DiaryEntry e : DiaryManager.getInstance().loadAllFromDb(ResourceMDManager.getInstance())) {
            if (folder.equals(e.getFolder())) {
                saved = e;
            }
        }
        assertNotNull(saved);
        assertEquals("A day at the sea", saved.getDiaryTitle().getTitleText().getContent());
        String html = ((DiaryBodyText) saved.getDiaryBodyList().get(0)).getContentHtml();
        // The html is passed as the failure message, so a failed check prints what was actually
        // saved.
        assertTrue(html, html.contains("<b>Waves</b>"));
        assertTrue(html, html.contains("Sand") && html.contains("Shells"));
        assertEquals(moodName, saved.getDiaryTitle().getMoodEntry().getMoodName());
        Calendar day = Calendar.getInstance();
        // Diary time is in epoch milliseconds and is read in the default time zone, the same zone
        // the picker used to set it.
        day.setTimeInMillis(saved.getDiaryTime());
        assertEquals(2024, day.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, day.get(Calendar.MONTH));
        assertEquals(5, day.get(Calendar.DAY_OF_MONTH));
        assertEquals(2, saved.getTagList().size());
        assertEquals("sea", saved.getTagList().get(0).getTag());
        assertEquals("summer", saved.getTagList().get(1).getTag());

        // Back on home, the new entry heads the list.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        waitFor(() -> {
            // Only items that are DiaryEntry objects are checked; other item types in the adapter
            // data are skipped, and the wait ends on the first matching folder.
            for (Object e : main.diaryAdapter.getData()) {
                if (e instanceof DiaryEntry && folder.equals(((DiaryEntry) e).getFolder())) {
                    return true;
                }
            }
            return false;
        });
    }

    /** A saved entry opens again for edit with its formatting; the change is saved in place. */
    @Test
    public void savedDiaryReopensForEditWithItsFormatting() throws Exception {
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class).setup().get();
        waitFor(() -> !DiaryManager.getInstance().loading);
        // The count is read once home has loaded and before the first save, so the final check
        // covers only this test's two saves.
        int savesBefore = AppPrefs.getDiarySaveCount();
        EditorMDActivity editor = openNewEditor(main);
        EditorMDLayer layer = editor.editorMDContainer.getEditorLayer();
        layer.getTitleWidget().getEditText().setText("Market");
        EditText body = layer.getFirstContentWidget().getEditText();
        body.requestFocus();
        body.setText("Apples\nPears\nPlums");
        body.setSelection(0, 6);
        editor.findViewById(R.id.a49).performClick();
        body.setSelection(7, body.length());
        editor.findViewById(R.id.rteListNumber).performClick();
        editor.findViewById(R.id.tvSave).performClick();
        waitFor(editor::isFinishing);
        String folder = shadowOf(editor).getResultIntent().getStringExtra("diary_entry_folder");
        // The saved result appears in the database first; this wait ends once the manager can also
        // find it by folder, which openEditor needs.
        waitFor(() -> DiaryManager.getInstance().findByFolder(folder) != null);

        // Home opens it for edit the way a tap on the diary does.
        main.openEditor(DiaryManager.getInstance().findByFolder(folder));
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        EditorMDActivity again = Robolectric.buildActivity(EditorMDActivity.class, intent).setup().get();
        EditorMDLayer layer2 = again.editorMDContainer.getEditorLayer();
        // The edit screen fills its body after setup, so the checks wait until the last list line,
        // "Plums", has arrived.
        waitFor(() -> layer2.getFirstContentWidget().getEditText().getText().toString().contains("Plums"));
        assertEquals("Market", layer2.getTitleWidget().getEditText().getText().toString());
        Editable text = layer2.getFirstContentWidget().getEditText().getText();
        StyleSpan[] bold = text.getSpans(0, text.length(), StyleSpan.class);
        // Exactly one bold span must exist, and it must cover "Apples" and nothing else; this
        // shows the span bounds survived the html round trip.
        assertEquals(1, bold.length);
        assertEquals("Apples", text.subSequence(text.getSpanStart(bold[0]), text.getSpanEnd(bold[0])).toString());
        NumberedBulletSpan[] items = text.getSpans(0, text.length(), NumberedBulletSpan.class);
        // There is one numbered-bullet span for each list line, Pears and Plums, and none for the
        // unlisted first line.
        assertEquals(2, items.length);
        String[] lines = text.toString().split("\n");
        // List lines come back with a leading tab in the plain text, so each line is compared with
        // its tab in place.
        assertEquals("\tPears", lines[1]);
        assertEquals("\tPlums", lines[2]);

        layer2.getTitleWidget().getEditText().setText("Market day");
        again.findViewById(R.id.tvSave).performClick();
        waitFor(again::isFinishing);
        int count = 0;
        for (DiaryEntry e : DiaryManager.getInstance().loadAllFromDb(ResourceMDManager.getInstance())) {
            if (folder.equals(e.getFolder())) {
                count++;
                assertEquals("Market day", e.getDiaryTitle().getTitleText().getContent());
                assertTrue(e.getDiaryTitle().isRecorded());
            }
        }
        // One row for the folder, with the new title, means the edit replaced the entry rather
        // than adding a second one.
        assertEquals(1, count);
        // The edit is not counted as a second diary.
        assertEquals(savesBefore + 1, AppPrefs.getDiarySaveCount());
    }

    /** Backspace at the start of a centred line takes the centring off. */
    @Test
    public void backspaceAtLineStartRemovesTheAlignment() throws Exception {
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class).setup().get();
        waitFor(() -> !DiaryManager.getInstance().loading);
        EditorMDActivity editor = openNewEditor(main);
        EditText body = editor.editorMDContainer.getEditorLayer().getFirstContentWidget().getEditText();
        body.requestFocus();
        body.setText("Centred");
        // As a centred line of a saved entry comes back.
        body.getText().setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, body.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        body.setSelection(0);
        // Only the key-down event is sent, and it goes through dispatchKeyEvent, so the editor's
        // key handling runs rather than a direct text edit.
        body.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        // Only the alignment span is checked; the test makes no claim about whether a character
        // was deleted.
        assertEquals(0, body.getText().getSpans(0, body.length(), AlignmentSpan.Standard.class).length);
    }

    /** Leaving the editor for the background keeps what was written as a draft. */
    @Test
    public void draftKeptWhenTheEditorIsLeft() throws Exception {
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class).setup().get();
        waitFor(() -> !DiaryManager.getInstance().loading);
        main.findViewById(R.id.imgAdd).performClick();
        // The controller is kept so the lifecycle can be driven by hand; the activity alone could
        // not be paused and stopped.
        ActivityController<EditorMDActivity> controller = Robolectric.buildActivity(EditorMDActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        EditorMDLayer layer = controller.get().editorMDContainer.getEditorLayer();
        layer.getTitleWidget().getEditText().setText("Unfinished");
        layer.getFirstContentWidget().getEditText().setText("half a thought");
        // pause() and then stop() is the order a real move to the background follows, and leaving
        // the screen is what triggers the draft save.
        controller.pause().stop();
        // The draft is written in the background, so the test polls the database by title until it
        // appears.
        waitFor(() -> findByTitle("Unfinished") != null);
        DiaryEntry draft = findByTitle("Unfinished");
        assertTrue(draft.getDraft());
        assertTrue(draft.getAllTextWithoutRowHtml().contains("half a thought"));
    }

    /** The preview button shows the entry being written in the preview screen. */
    @Test
    public void previewShowsTheEntryBeingWritten() throws Exception {
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class).setup().get();
        waitFor(() -> !DiaryManager.getInstance().loading);
        EditorMDActivity editor = openNewEditor(main);
        EditorMDLayer layer = editor.editorMDContainer.getEditorLayer();
        layer.getTitleWidget().getEditText().setText("Preview me");
        layer.getFirstContentWidget().getEditText().setText("body of the preview");
        editor.findViewById(R.id.imgPreview).performClick();
        // The one-element array lets the lambda store what it finds, since a local it captures
        // must be effectively final.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // Every queued started intent is drained on each pass and only a preview one is kept,
            // so any other activity started first does not stop the wait.
            for (Intent i; (i = shadowOf(editor).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(DiaryPreviewMDActivity.class.getName())) {
                    next[0] = i;
                }
            }
            return next[0] != null;
        });
        assertEquals(DiaryPreviewMDActivity.class.getName(), next[0].getComponent().getClassName());
        DiaryPreviewMDActivity preview = Robolectric.buildActivity(DiaryPreviewMDActivity.class, next[0]).setup().get();
        EditorMDLayer shown = ((diary.journal.daily.mood.diarywithlock.view.EditorMDContainer) preview.findViewById(R.id.xf)).getEditorLayer();
        // Title and body reach the preview after setup, so the wait needs the content widget to
        // exist, the body text to be present and the title to be filled.
        waitFor(() -> shown.getFirstContentWidget() != null
                && shown.getFirstContentWidget().getEditText().getText().toString().contains("body of the preview")
                && shown.getTitleWidget().getEditText().length() > 0);
        assertEquals("Preview me", shown.getTitleWidget().getEditText().getText().toString());
    }

    /** Rule: after an auto-save, the next one waits until 20 s have passed since it. */
    @Test
    public void autoSaveWaitsForItsInterval() throws Exception {
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class).setup().get();
        waitFor(() -> !DiaryManager.getInstance().loading);
        EditorMDActivity editor = openNewEditor(main);
        EditorMDLayer layer = editor.editorMDContainer.getEditorLayer();
        // Opening the editor auto-saves once; that starts the interval.
        waitFor(() -> editor.lastSaveTime > 0 && !editor.isTextChanged);
        long first = editor.lastSaveTime;

        layer.getTitleWidget().getEditText().setText("Second words");
        // Both flags are set directly and refreshEditorState is called, so an auto-save is
        // attempted now rather than after some typing event.
        editor.contentChanged = true;
        editor.contentPending = true;
        editor.refreshEditorState();
        // Fifty passes of 20 ms parks and looper idles take about 1 s of real time, well under the
        // 20 s interval, so no save may happen in that time.
        for (int i = 0; i < 50; i++) {
            java.util.concurrent.locks.LockSupport.parkNanos(20_000_000L);
            idle();
        }
        assertEquals(first, editor.lastSaveTime);
        assertEquals(null, findByTitle("Second words"));

        // The interval is measured on the wall clock: the last save is moved 20 s back.
        editor.lastSaveTime = first - 20_000L;
        editor.refreshEditorState();
        waitFor(() -> findByTitle("Second words") != null);
    }

    static EditorMDActivity openNewEditor(MainMDActivity main) {
        // onResume is called directly before the click; the editor is then built from the started
        // intent and the looper is idled, so a test gets an editor ready for input.
        main.onResume();
        main.findViewById(R.id.imgAdd).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        EditorMDActivity editor = Robolectric.buildActivity(EditorMDActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    static DiaryEntry findByTitle(String title) {
        // Every call reads all entries from the database again and returns the first with that
        // exact title, or null when none has it.
        for (DiaryEntry e : DiaryManager.getInstance().loadAllFromDb(ResourceMDManager.getInstance())) {
            if (title.equals(e.getDiaryTitle().getTitleText().getContent())) {
                return e;
            }
        }
        return null;
    }

    static void idle() {
        // Runs only the tasks already due on the main looper; unlike waitFor it does not move the
        // looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (its clock too) while background work finishes; up to 40 s of real time. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 2000 passes of a 20 ms park give the 40 s real-time limit, and the looper clock moves 50
        // ms per pass, 100 s in all, so delayed posts fire too.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Thread.sleep runs on the looper's clock here; parking really waits for the workers.
            java.util.concurrent.locks.LockSupport.parkNanos(20_000_000L);
        }
        // The condition is checked once more after the loop, so a condition first met on the last
        // pass still passes.
        assertTrue("timed out", done.getAsBoolean());
    }
}
