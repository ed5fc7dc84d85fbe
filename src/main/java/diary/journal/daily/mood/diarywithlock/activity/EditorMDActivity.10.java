package diary.journal.daily.mood.diarywithlock.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.actionMD.ActionMDRecyclerView;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDFontView;
import diary.journal.daily.mood.diarywithlock.entry.BackgroundEntryNew;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.MediaInfo;
import diary.journal.daily.mood.diarywithlock.entry.StickerEntry;
import diary.journal.daily.mood.diarywithlock.entry.TypefaceMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.utils.StickerPackManager;
import diary.journal.daily.mood.diarywithlock.manager.DiaryMDManager;
import diary.journal.daily.mood.diarywithlock.manager.ThemeWidgetUpdater;
import diary.journal.daily.mood.diarywithlock.module.setting.setting.MoodStyleMDActivity;
import diary.journal.daily.mood.diarywithlock.view.BgScreenViewMDEditor;
import diary.journal.daily.mood.diarywithlock.view.ColorPickerMDView;
import diary.journal.daily.mood.diarywithlock.view.EditorMDContainer;
import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;
import diary.journal.daily.mood.diarywithlock.view.ShaderMDView;
import editor.style.BaseActivity;
import app.editor.DateMoodWidget;
import app.event.EventMessage;
import app.export.MediaUriItem;
import app.media.MediaFile;
import app.model.DiaryItem;
import app.tools.AppComponent;
import app.tools.BorderHelper;
import app.tools.DrawHelper;
import app.util.AppPrefs;
import app.util.BitmapManager;
import app.util.DialogUtils;
import app.util.PromptManager;
import app.util.UiUtils;
import app.util.ViewUtils;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

public class EditorMDActivity extends BaseActivity implements View.OnClickListener, DateMoodWidget.DateMoodListener, ComponentCallbacks2 {

    public boolean isReadOnly;
    private boolean entrySaved;
    public boolean isTextChanged;
    private AlertDialog exitDialog;

    public AlertDialog loadingDialog2;

    /**
     * Milliseconds from System.currentTimeMillis(), compared against the 10 s and 20 s auto-save
     * intervals.
     */
    public long lastSaveTime;

    @BindView(R.id.editorContainer)
    public EditorMDContainer editorMDContainer;

    public DrawHelper drawHelper;
    public BorderHelper borderHelper;

    public AppComponent appComponent;

    private View toolbarView;

    private int keyboardOffset;
    private int keyboardHeight;

    private ViewGroup pickerContainer;
    private ColorPickerMDView colorPicker;

    private diary.journal.daily.mood.diarywithlock.aretool.alignment.AlignTool alignLeftTool;
    private diary.journal.daily.mood.diarywithlock.aretool.alignment.AlignTool alignmentTool;

    /**
     * Auto-save runs only while both this and contentPending are true.
     */
    public boolean contentChanged = false;
    public boolean contentPending = false;

    private View divider;

    private DiaryEntry folderEntry;
    private ArrayList<DiaryItem> diaryItems;

    private DiaryEntry diaryEntry;
    private String currentType = "other";
    private int resultCode;
    private boolean isLoaded;

    /**
     * Clearing this cancels a running media import and suppresses its insertion.
     */
    private boolean importingMedia;
    private int accentColor;
    private int colorScheme;

    private boolean backPressHandled;

    private AlertDialog confirmDialog;
    private TypefaceMDEntry pendingTypeface;


    private BgScreenViewMDEditor bgScreenView2;
    private ShaderMDView shaderView2;

    int contentOffset;



    private ActionMDFontView fontView;
    private ActionMDRecyclerView actionRecyclerView;




    private Runnable pendingRunnable;


    boolean finishing;






    /**
     * Holds the editor weakly so a queued save does not keep the activity alive. It saves only
     * when the entry is editable, not yet saved, changed and pending, and no auto-save is already
     * running.
     */
    private static class AutoSaveTask implements Runnable {
        private final WeakReference<EditorMDActivity> editorRef;
        public final boolean immediate;
        public final boolean shortInterval;
        public final DiaryMDManager.ResultCallback callback;

        public AutoSaveTask(EditorMDActivity editor, boolean immediate, boolean shortInterval, DiaryMDManager.ResultCallback cb) {
            this.immediate = immediate;
            this.shortInterval = shortInterval;
            this.callback = cb;
            editorRef = new WeakReference<>(editor);
        }

        @Override
        public void run() {
            EditorMDActivity editor = editorRef.get();
            if (editor.isReadOnly || editor.entrySaved || !editor.contentChanged
                    || !editor.contentPending || editor.isTextChanged) {
                return;
            }
            // Skip unless forced or the save interval has passed
            if (!immediate && (System.currentTimeMillis() - editor.lastSaveTime)
                    <= (shortInterval ? 10000 : 20000)) {
                // With a last save at t, a run at t+15000 ms proceeds with the short interval
                // (15000 > 10000) but returns here with the long one (15000 <= 20000). A
                // lastSaveTime of 0 always counts as past the interval.
                return;
            }
            if (editor.editorMDContainer == null) {
                return;
            }
            // Clear the pending flag before saving so that edits made while the save runs mark
            // content pending again and get picked up by a later run.
            editor.contentPending = false;
            // This flag blocks overlapping auto-saves. It stays true until AutoSaveCallback clears
            // it, whether or not the save succeeded.
            editor.isTextChanged = true;

            DiaryMDManager.getInstance().saveEntry(editor.diaryEntry,
                    editor.editorMDContainer.getEditorLayer(),
                    true, true, new AutoSaveCallback());
        }

        public class AutoSaveCallback implements DiaryMDManager.ResultCallback {
            @Override
            public void onResult(DiaryEntry result, String error) {
                EditorMDActivity editor = editorRef.get();
                if (editor == null) return;

                // Only a successful save replaces the held entry and restarts the interval. The
                // extra callback is forwarded only on success. The first success after isLoaded
                // also dismisses popups, once.
                if (result != null) {
                    editor.diaryEntry = result;
                    editor.lastSaveTime = System.currentTimeMillis();
                    if (callback != null) {
                        callback.onResult(result, error);
                    }
                    if (editor.isLoaded) {
                        editor.dismissPopups();
                        editor.isLoaded = false;
                    }
                }
                // Reset even on failure, so the next run can retry.
                editor.isTextChanged = false;
            }
        }
    }

    /**
     * onEntryLoaded always reports a non-local entry; the flagged variant forwards isLocal.
     */
    private static class BackgroundDownloadCallback implements StickerPackManager.PackDownloadCallback<BackgroundEntryNew> {
        private final WeakReference<EditorMDActivity> editorRef;

        public BackgroundDownloadCallback(EditorMDActivity editor) {
            editorRef = new WeakReference<>(editor);
        }

        @Override
        public void onEntryLoaded(BackgroundEntryNew result) {
            editorRef.get().handleBackgroundEntry(result, false);
        }

        @Override
        public void onEntryLoadedWithFlag(BackgroundEntryNew result, boolean isLocal, String path) {
            editorRef.get().handleBackgroundEntry(result, isLocal);
        }
    }

    private static class DateUpdateTask implements Runnable {
        private final WeakReference<EditorMDActivity> editorRef;
        private final WeakReference<DateMoodWidget> entryRef;
        private final WeakReference<Context> contextRef;
        public final Calendar calendar;
        private final int hour;
        private final int minute;

        public DateUpdateTask(WeakReference<EditorMDActivity> editorRef, WeakReference<DateMoodWidget> entryRef,
                              WeakReference<Context> contextRef, Calendar cal, int hour, int minute) {
            this.editorRef = editorRef;
            this.entryRef = entryRef;
            this.contextRef = contextRef;
            calendar = cal;
            this.hour = hour;
            this.minute = minute;
        }

        @Override
        public void run() {
            EditorMDActivity editor = editorRef.get();
            if (editor == null || contextRef.get() == null) {
                return;
            }
            // Any styling failure is swallowed. If it happens after show(), the picker stays open
            // with default colors.
            try {
                TimePickerDialog timePicker = new TimePickerDialog(contextRef.get(),
                        UiUtils.getTimePickerTheme(editor.getResources(), editor.themeType),
                        new TimePickedListener(), hour, minute, AppPrefs.is24HourFormat());
                timePicker.show();
                int accentColor = app.util.UiUtils.getPrimaryColorOrDefault(
                        editor.getResources(), editor.themeType);

                // Tint the system time picker's header views, looked up by their framework ids
                int titleId = Resources.getSystem().getIdentifier("time_header", "id", "android");
                View titleView = timePicker.findViewById(titleId);
                if (titleView != null) {
                    // An accent of 0 means no primary color, so the background falls back to the
                    // theme attribute gn.
                    if (accentColor != 0) {
                        titleView.setBackgroundColor(accentColor);
                    } else {
                        titleView.setBackgroundColor(
                                app.util.UiUtils.getColorAttr(editor, R.attr.gn));
                    }
                }

                int timeInputId = Resources.getSystem().getIdentifier("input_header", "id", "android");
                View timeInputView = timePicker.findViewById(timeInputId);
                if (timeInputView != null) {
                    if (accentColor != 0) {
                        timeInputView.setBackgroundColor(accentColor);
                    } else {
                        timeInputView.setBackgroundColor(
                                app.util.UiUtils.getColorAttr(editor, R.attr.gn));
                    }
                }

                int labelErrorId = Resources.getSystem().getIdentifier("label_error", "id", "android");
                View labelError = timePicker.findViewById(labelErrorId);
                // The error label gets no fallback color when the accent is 0.
                if (labelError != null && accentColor != 0) {
                    ((TextView) labelError).setTextColor(accentColor);
                }

                // Buttons are black in night mode and white otherwise.
                boolean nightMode = editor.computeNightMode();
                Button posButton = timePicker.getButton(DialogInterface.BUTTON_POSITIVE);
                posButton.setTextColor(editor.getResources().getColor(
                        nightMode ? R.color.black : R.color.white));
                Button negButton = timePicker.getButton(DialogInterface.BUTTON_NEGATIVE);
                negButton.setTextColor(editor.getResources().getColor(
                        nightMode ? R.color.black : R.color.white));
            } catch (Exception ignored) {
            }
        }

        /**
         * Time picked listener
         */
        public class TimePickedListener implements TimePickerDialog.OnTimeSetListener {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                // This calendar already carries the date chosen in DatePickedListener, so only the
                // time changes before the entry date is set again.
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                editorRef.get().setEntryDate(entryRef.get(), calendar);
            }
        }
    }

    private static class DatePickedListener implements DatePickerDialog.OnDateSetListener {
        private final WeakReference<EditorMDActivity> editorRef;
        private final WeakReference<DateMoodWidget> entryRef;
        public final DateMoodWidget entry;
        private final WeakReference<Context> contextRef;
        public final int hour;
        public final int minute;

        public DatePickedListener(EditorMDActivity editor, DateMoodWidget entry,
                                  Context ctx, int hour, int minute) {
            entryRef = new WeakReference<>(entry);
            this.entry = entryRef.get();
            contextRef = new WeakReference<>(ctx);
            this.hour = hour;
            this.minute = minute;
            editorRef = new WeakReference<>(editor);
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            Calendar cal = Calendar.getInstance();
            int currentHour = cal.get(Calendar.HOUR_OF_DAY);
            int currentMinute = cal.get(Calendar.MINUTE);
            // The month is zero-based, as DatePicker reports it and Calendar expects. Seconds and
            // milliseconds stay those of the moment the date was picked.
            cal.set(year, month, day, hour, minute);
            DateUpdateTask dateUpdateTask = new DateUpdateTask(editorRef, entryRef, contextRef, cal, currentHour, currentMinute);
            editorRef.get().setEntryDate(entry, cal);
            if (AppPrefs.isDiaryDateFormatOne()) {
                editorRef.get().runOnUiThread(dateUpdateTask);
            }
        }
    }

    private static class DialogResultListener extends app.util.DialogUtils.DialogCallback {
        private final WeakReference<EditorMDActivity> editorRef;

        public DialogResultListener(EditorMDActivity editor) {
            editorRef = new WeakReference<>(editor);
        }

        @Override
        public void onButtonPressed(int button) {
            EditorMDActivity editor = editorRef.get();
            editor.dismissDialogSafely(editor.exitDialog);
            // Buttons 1 and 2 discard the edit and button 0 saves. Any other value only dismisses
            // the dialog.
            if (button != 1 && button != 2) {
                if (button == 0) {
                    editor.saveDiary(true);
                }
            } else {
                editor.entrySaved = true;
                Intent resultIntent = new Intent();
                // With a folder entry, its cached copy is refreshed and its folder is returned to
                // the caller. Otherwise the draft entry is removed from the cache.
                if (editor.folderEntry != null) {
                    DiaryMDManager.getInstance().updateEntryInCache(editor.folderEntry);
                    resultIntent.putExtra("diary_entry_folder", editor.folderEntry.getFolder());
                } else if (editor.diaryEntry != null) {
                    DiaryMDManager.getInstance().removeEntry(editor.diaryEntry);
                }
                ThemeWidgetUpdater.update(MvpMDApp.getInstance());
                editor.setResult(Activity.RESULT_OK, resultIntent);
                editor.hideSoftInput(editor.editorMDContainer);
                // Finish only when hasUnsavedChanges(true) reports false and the activity is not
                // already finishing. resultCode is set to 2 before state is released.
                editor.backPressHandled = editor.hasUnsavedChanges(true);
                if (!editor.backPressHandled && !editor.isFinishing()) {
                    editor.resultCode = 2;
                    editor.releaseEventsAndState();
                    editor.finish();
                }
            }
        }
    }

    private static class EntryLoadedCallback implements DiaryMDManager.ResultCallback {
        public final boolean reopen;
        private final WeakReference<EditorMDActivity> editorRef;

        public EntryLoadedCallback(EditorMDActivity editor, boolean reopen) {
            this.reopen = reopen;
            editorRef = new WeakReference<>(editor);
        }

        @Override
        public void onResult(DiaryEntry result, String error) {
            EditorMDActivity editor = editorRef.get();
            if (editor == null || result == null) {
                return;
            }
            // Once the activity is finishing, an empty auto-checked result is dropped from the
            // cache, both the editor's entry and the result. Any other result is only announced
            // through EventMessage 1002 carrying reopen.
            if (editor.isFinishing() || editor.isDestroyed()) {
                if (!result.isHasContent && result.isAutoCheckContentAndSave) {
                    editor.currentType = null;
                    if (editor.folderEntry != null) {
                        DiaryMDManager.getInstance().updateEntryInCache(editor.folderEntry);
                    } else if (editor.diaryEntry != null) {
                        DiaryMDManager.getInstance().removeEntry(editor.diaryEntry);
                    }
                    DiaryMDManager.getInstance().removeEntry(result);
                } else {
                    le.c_2.c().k(new EventMessage(1002, reopen));
                }
                return;
            }
            editor.dismissDialogSafely(editor.confirmDialog);
            // Keep the typeface, gravity and font height last used here as the stored defaults.
            if (editor.pendingTypeface != null) {
                AppPrefs.setTypefaceName(editor.pendingTypeface.getFontName());
            }
            if (editor.fontView != null) {
                AppPrefs.setTextGravity(editor.fontView.getCurGravity());
                AppPrefs.setFontHeightIndex(editor.fontView.getCurFontHIndex());
            }
            editor.diaryEntry = result;
            // 2 when reopening, 1 otherwise.
            editor.resultCode = reopen ? 2 : 1;
            if (reopen ? !"detail".equals(editor.currentType) && !"home".equals(editor.currentType)
                    : !"detail".equals(editor.currentType) && !"home".equals(editor.currentType)) {
                "calendar".equals(editor.currentType);
            }
            // An empty auto-checked entry is not kept: currentType is cleared and the entry is
            // removed, or the folder's cached copy is refreshed.
            if (!result.isHasContent && result.isAutoCheckContentAndSave) {
                editor.currentType = null;
                if (editor.folderEntry != null) {
                    DiaryMDManager.getInstance().updateEntryInCache(editor.folderEntry);
                } else if (editor.diaryEntry != null) {
                    DiaryMDManager.getInstance().removeEntry(editor.diaryEntry);
                }
            }
            editor.isReadOnly = false;
            editor.entrySaved = true;
            // If back press was already handled, stop here unless the entry is auto-checked;
            // otherwise save and exit.
            if (editor.backPressHandled && !result.isAutoCheckContentAndSave) {
                return;
            }
            editor.saveAndExit();
        }
    }

    private static class ActionListScrollTask implements Runnable {
        private final WeakReference<EditorMDActivity> editorRef;

        public ActionListScrollTask(EditorMDActivity editor) {
            editorRef = new WeakReference<>(editor);
        }

        @Override
        public void run() {
            editorRef.get().actionRecyclerView.scrollToTab(108);
        }
    }

    /**
     * Once the container size is known, images are added sized to it.
     */
    private static class ImageCallback implements ViewUtils.SizeCallback {
        public final ArrayList images;
        private final WeakReference<EditorMDActivity> editorRef;

        public ImageCallback(EditorMDActivity editor, ArrayList images) {
            this.images = images;
            editorRef = new WeakReference<>(editor);
        }

        @Override
        public void onSizeReady(int width, int height) {
            editorRef.get().addImagesAsync(images, editorRef.get().editorMDContainer.getEditorLayer(), width, height);
        }
    }

    /**
     * Same handling as ImageCallback: images are added once the container size is known.
     */
    private static class ImagePickCallback implements ViewUtils.SizeCallback {
        public final ArrayList images;
        private final WeakReference<EditorMDActivity> editorRef;

        public ImagePickCallback(EditorMDActivity editor, ArrayList images) {
            this.images = images;
            editorRef = new WeakReference<>(editor);
        }

        @Override
        public void onSizeReady(int width, int height) {
            editorRef.get().addImagesAsync(images, editorRef.get().editorMDContainer.getEditorLayer(), width, height);
        }
    }

    private static class MediaImportTask implements Runnable {
        public final ArrayList items;
        public final int width;
        public final int height;
        public final EditorMDLayer layer;
        private final WeakReference<EditorMDActivity> editorRef;

        public MediaImportTask(EditorMDActivity editor, ArrayList items, int width, int height) {
            this.items = items;
            this.width = width;
            this.height = height;
            // The layer is captured on the constructing thread, so the background run never reads
            // the container.
            layer = editor.editorMDContainer.getEditorLayer();
            editorRef = new WeakReference<>(editor);
        }

        @Override
        public void run() {
            ArrayList<MediaInfo> mediaList = new ArrayList<>();
            // Items must be MediaUriItem or MediaFile; any other type fails the cast.
            for (Object item : items) {
                MediaInfo mediaInfo = item instanceof MediaUriItem
                        ? new MediaInfo((MediaUriItem) item)
                        : new MediaInfo((MediaFile) item);
                mediaList.add(mediaInfo);
            }
            // Stops early once the import has been cancelled
            for (MediaInfo mediaInfo : mediaList) {
                // Covers are prepared at the shorter side, e.g. 1080 for a 1080x1920 area.
                // Clearing importingMedia cancels the import after at most one more decode.
                BitmapManager.getInstance().getCoverBitmap(mediaInfo,
                        Math.min(width, height), true);
                if (!editorRef.get().importingMedia) return;
            }
            // View changes must happen on the UI thread.
            editorRef.get().runOnUiThread(new MediaImportDoneTask(mediaList));
        }

        public class MediaImportDoneTask implements Runnable {
            public final ArrayList items;

            public MediaImportDoneTask(ArrayList items) {
                this.items = items;
            }

            @Override
            public void run() {
                EditorMDActivity editor = editorRef.get();
                try {
                    // Checked again because the import may be cancelled between posting and
                    // running. Clearing the flag makes insertion happen once.
                    if (editor.importingMedia) {
                        ViewUtils.setVisibilitySafe(editor.divider, View.GONE);
                        layer.insertImagesAtCursor(items);
                        editor.importingMedia = false;
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Opens the mood style screen, records the "mood" hint as shown and hides the anchor view's
     * premium marker.
     */
    private static class MoodStyleClickListener implements View.OnClickListener {
        public final View anchorView;
        private final WeakReference<EditorMDActivity> editorRef;

        public MoodStyleClickListener(EditorMDActivity editor, View anchorView) {
            this.anchorView = anchorView;
            editorRef = new WeakReference<>(editor);
        }

        @Override
        public void onClick(View view) {
            EditorMDActivity editor = editorRef.get();
            editor.startActivity(new Intent(editor, MoodStyleMDActivity.class));
            PromptManager.markHintShown("mood");
            editor.setPremiumVisibility(anchorView, false);
        }
    }

    private static class StickerLoadListener implements RequestListener<Bitmap> {
        private final WeakReference<EditorMDActivity> editorRef;
        public final StickerEntry sticker;

        public StickerLoadListener(EditorMDActivity editor, StickerEntry sticker) {
            editorRef = new WeakReference<>(editor);
            this.sticker = sticker;
        }

        /**
         * Returning false lets Glide continue its normal delivery to the target.
         */
        @Override
        public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            editorRef.get().postStickerAdd(bitmap, sticker);
            return false;
        }

        /**
         * A failed load adds no sticker.
         */
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            return false;
        }
    }

}
