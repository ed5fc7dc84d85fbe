package diary.journal.daily.mood.diarywithlock.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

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

    /** Home's add button opens the editor; a formatted entry with mood, date and tags is saved. */
    @Test
    public void newDiaryWrittenFormattedAndSavedFromHome() throws Exception {
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class).setup().get();
        waitFor(() -> !DiaryManager.getInstance().loading);
        main.findViewById(R.id.imgAdd).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EditorMDActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(1003, request.requestCode);
        EditorMDActivity editor = Robolectric.buildActivity(EditorMDActivity.class, request.intent).setup().get();
        idle();
        EditorMDLayer layer = editor.editorMDContainer.getEditorLayer();

        layer.getTitleWidget().getEditText().setText("A day at the sea");
        EditText body = layer.getFirstContentWidget().getEditText();
        body.requestFocus();
        body.setText("Waves\nSand\nShells");
        body.setSelection(0, 5);
        editor.findViewById(R.id.a49).performClick();
        body.setSelection(6, body.length());
        editor.findViewById(R.id.rteListNumber).performClick();

        // Mood: the mood area opens the sheet; the third mood is picked.
        layer.getDateAndMoodWidget().getItemView().findViewById(R.id.mood_click_area).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView moods = sheet.findViewById(R.id.ub);
        moods.measure(0, 0);
        moods.layout(0, 0, 1000, 1000);
        moods.getChildAt(2).performClick();
        String moodName = ResourceMDManager.getInstance().getCurrentMoodStyle().getMoodEntryList().get(2).getMoodName();

        // Date: the date opens the picker; 5 March 2024 is set.
        layer.getDateAndMoodWidget().getItemView().findViewById(R.id.divider_dm).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, Calendar.MARCH, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Two tags through the tag input.
        layer.getTagWidget().getItemView().findViewById(R.id.btn_create_tag).performClick();
        for (String tag : new String[]{"sea", "summer"}) {
            EditText tagInput = layer.getTagWidget().getTagEditor();
            tagInput.setText(tag);
            tagInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        idle();

        editor.findViewById(R.id.tvSave).performClick();
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        String folder = shadowOf(editor).getResultIntent().getStringExtra("diary_entry_folder");
        assertNotNull(folder);

        // In the database, with its formatting.
        DiaryEntry saved = null;
        for (DiaryEntry e : DiaryManager.getInstance().loadAllFromDb(ResourceMDManager.getInstance())) {
            if (folder.equals(e.getFolder())) {
                saved = e;
            }
        }
        assertNotNull(saved);
        assertEquals("A day at the sea", saved.getDiaryTitle().getTitleText().getContent());
        String html = ((DiaryBodyText) saved.getDiaryBodyList().get(0)).getContentHtml();
        System.out.println("HTML: " + html);
        assertTrue(html, html.contains("<b>Waves</b>"));
        assertTrue(html, html.contains("Sand") && html.contains("Shells"));
        assertEquals(moodName, saved.getDiaryTitle().getMoodEntry().getMoodName());
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(saved.getDiaryTime());
        assertEquals(2024, day.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, day.get(Calendar.MONTH));
        assertEquals(5, day.get(Calendar.DAY_OF_MONTH));
        assertEquals(2, saved.getTagList().size());
        assertEquals("sea", saved.getTagList().get(0).getTag());
        assertEquals("summer", saved.getTagList().get(1).getTag());

        // Back on home, the new entry heads the list.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        waitFor(() -> main.diaryAdapter.getData().size() == 1);
        assertEquals(folder, ((DiaryEntry) main.diaryAdapter.getData().get(0)).getFolder());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, with its clock, while background work finishes; up to 30 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
