package diary.journal.daily.mood.diarywithlock.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.actionMD.ActionMDRecyclerView;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDStickerView;
import diary.journal.daily.mood.diarywithlock.entry.BackgroundEntryNew;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.MoodEntry;
import diary.journal.daily.mood.diarywithlock.entry.MoodPack;
import diary.journal.daily.mood.diarywithlock.entry.NumListMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.ResourceMDManager;
import diary.journal.daily.mood.diarywithlock.manager.DiaryMDManager;
import diary.journal.daily.mood.diarywithlock.view.ColorPickerMDView;
import diary.journal.daily.mood.diarywithlock.view.EditorMDContainer;
import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;
import diary.journal.daily.mood.diarywithlock.view.MenuMDEditText;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import app.ui.adapter.MoodEntryAdapter;
import editor.style.BaseActivity;
import app.export.AnalyticsLogger;
import app.export.MediaUriItem;
import app.export.SafePopupWindow;
import app.export.ThemeColors;
import app.export.VoiceRecordPage;
import cylelix.EmojiManager;
import event.MoodEvent;
import model.DiaryItem;
import app.editor.spans.NumListStyle;
import app.editor.spans.NumberedBulletSpan;
import tools.ColorTool;
import app.util.AppPrefs;
import app.util.TextPositions;
import app.util.UiUtils;
import app.util.ViewUtils;
import app.editor.BulletSpanInfo;
import app.editor.DateMoodWidget;
import app.editor.SpanHelper;
import app.editor.TodoWidget;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditorMDActivity extends BaseActivity implements View.OnClickListener,
        DateMoodWidget.DateMoodListener, ComponentCallbacks2 {
    @BindView(R.id.editorContainer) public EditorMDContainer editorMDContainer;
    NumListState numListState;
    public ColorTool bgColorTool;
    private DiaryEntry diaryEntry, folderEntry;
    private VoiceRecordPage contentController;
    private SafePopupWindow editorPopup;
    private MoodEntryAdapter moodAdapter;
    private BottomSheetDialog bottomSheet;
    private View bottomBar;
    private DateMoodWidget currentMoodSelector;
    private ColorPickerMDView colorPicker;
    private SafePopupWindow colorPopup;
    private ActionMDRecyclerView actionRecyclerView;
    private ActionMDStickerView stickerView;
    boolean autoFocusRequested = false;
    private SafePopupWindow stickerPopup;
    private View menuButton;
    private AdView adView;
    BroadcastReceiver widgetReceiver;
    boolean isNewEntry = true;
    boolean focusApplied = false;
    long diaryId = -1L;
    private boolean autoFocus = true;
    private ArrayList<DiaryItem> diaryItems;
    private String currentType = "other";
    private int lastTagIndex;
    private NumListMDEntry currentNumList2;
    private int currentSelectionStart;
    private int currentSelectionEnd;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new GlobalLayoutListener(this);
    public boolean contentPending = false;
    private boolean isVisible;
    private boolean actionSendHandled;
    private HashMap<String, Integer> tagIndexMap;
    private AlertDialog confirmDialog;
    private boolean backPressHandled;
    public boolean isReadOnly;
    boolean isDirty;
    private boolean entrySaved;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MoodEvent event) {
        if (event.type == MoodEvent.EventType.CHOOSE_MOOD_STYLE) {
            if ((editorPopup != null && editorPopup.isShowing() || moodAdapter != null)) {
                moodAdapter.setPack(ResourceMDManager.getInstance().getCurrentMoodStyle());
                moodAdapter.notifyDataSetChanged();
                currentMoodSelector.refreshMoodStyle();
            }
        }
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any result for request 2011 reopens the mood picker.
        if (requestCode == 2011) {
            openMoodPicker();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // The flag is reset before saveAndExit, so a later onStart or onResume does not run it
        // again.
        if (backPressHandled) {
            backPressHandled = false;
            saveAndExit();
        }
        ViewUtils.setVisibilitySafe(bottomBar, View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        if (autoFocus && folderEntry == null) {
            AppPrefs.isMoodDisabled();
        }
        updateEyeProtectIcon(AppPrefs.isProtectEyesEnabled());
        clearPendingState();
        if (backPressHandled) {
            backPressHandled = false;
            saveAndExit();
        } else {
            ViewUtils.setVisibilitySafe(bottomBar, View.GONE);
        }
        // The adapter is rebound only while the mood popup or bottom sheet is showing and the
        // current mood style differs from the adapter's pack.
        MoodPack currentMoodStyle = ResourceMDManager.getInstance().getCurrentMoodStyle();
        if (currentMoodStyle != null && ((editorPopup != null && editorPopup.isShowing()) || (bottomSheet != null && bottomSheet.isShowing()))) {
            if (!currentMoodStyle.equals(moodAdapter.getPack())) {
                moodAdapter.setPack(currentMoodStyle);
                moodAdapter.notifyDataSetChanged();
            }
        }
        if (contentController != null) {
            contentController.refresh();
        }
        // isVisible is a one-shot flag, so the action list scroll is posted at most once for each
        // time it is set.
        if (isVisible) {
            isVisible = false;
            actionRecyclerView.post(new ActionListScrollTask(this));
        }

        if (stickerView != null && stickerView.isAttachedToWindow()) {
            ActionMDStickerView stickerView = this.stickerView;
            stickerView.refreshIfAccountChanged();
        }
        // focusApplied makes the saved focus apply only once per activity instance, and only after
        // the editor layer exists.
        if (autoFocusRequested && !focusApplied) {
            if (editorMDContainer != null) {
                EditorMDLayer editorLayer = editorMDContainer.getEditorLayer();
                if (editorLayer != null) {
                    editorLayer.focusEditById(diaryId);
                    focusApplied = true;
                }
            }
        }
        // isDirty is cleared before the dialog update so that the update runs once for each time
        // the flag is set.
        if (isDirty) {
            isDirty = false;
            updateDialogVisibility();
        }
        if (unlockPending) {
            shouldSkipSave(true);
            hideToolPopup();
            hideStickerPopup();
            dismissTagPopup();
            hideOverlays();
            closeTagWidget();
            isLockEnabled();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (diaryEntry != null) {
            try {
                boolean autoSave = diaryEntry.isAutoSave();
                boolean draft = diaryEntry.isDraft();
                // buildEntry replaces diaryEntry. The autoSave and draft flags are read before the
                // rebuild and set again afterwards, so the rebuilt entry keeps the values the old
                // one had.
                diaryEntry = DiaryMDManager.getInstance().buildEntry(diaryEntry, editorMDContainer.getEditorLayer(), DiaryMDManager.getInstance().currentBookName, null, true, true);
                diaryEntry.setAutoSave(autoSave);
                diaryEntry.setDraft(draft);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            Object focusTag = null;
            if ((editorMDContainer != null) && editorMDContainer.getEditorLayer() != null) {
                focusTag = editorMDContainer.getEditorLayer().getLastFocusEdit().getTag();
            }
            if (focusTag != null) {
                // The tag of the last focused edit must be a Long. Any other type throws
                // ClassCastException here.
                outState.putLong("diary_entry_id_focus_edittext", (Long) focusTag);
            }
            // The id key is written only for an entry that has an id, so a restore must treat a
            // missing key as "no id".
            if (diaryEntry.getId() != null) {
                outState.putLong("diary_entry", diaryEntry.getId());
            }
            outState.putBoolean("isnew_diary_entry", isNewEntry);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * This overload only passes on to super. The editor's keys are written by the one-argument
     * overload.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (backPressHandled) {
            backPressHandled = false;
            saveAndExit();
        }
        ViewUtils.setVisibilitySafe(bottomBar, View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();

        hideSoftInput(editorMDContainer);
        // A draft is saved only when the activity stops without finishing, for example when it
        // goes to the background.
        if (!isFinishing()) {
            saveDraftInBackground(false, true);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        String description = "The device is running low on memory while the app is running.";
        String type;
        // Levels not listed return without logging. UI_HIDDEN and COMPLETE replace the default
        // description with their own.
        switch (level) {
            case TRIM_MEMORY_RUNNING_MODERATE:
                type = "ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE";
                break;
            case TRIM_MEMORY_RUNNING_LOW:
                type = "ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW";
                break;
            case TRIM_MEMORY_RUNNING_CRITICAL:
                type = "ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL";
                break;
            case TRIM_MEMORY_UI_HIDDEN:
                type = "ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN";
                description = "Release any UI objects that currently hold memory.";
                break;
            case TRIM_MEMORY_BACKGROUND:
                type = "ComponentCallbacks2.TRIM_MEMORY_BACKGROUND";
                break;
            case TRIM_MEMORY_MODERATE:
                type = "ComponentCallbacks2.TRIM_MEMORY_MODERATE";
                break;
            case TRIM_MEMORY_COMPLETE:
                type = "ComponentCallbacks2.TRIM_MEMORY_COMPLETE";
                description = "The app is on the LRU list and the system is running low on memory.";
                break;
            default:
                return;
        }
        AnalyticsLogger.logEvent(MvpMDApp.getInstance(), "EditorActivity", type, description);
    }

    public ArrayList<DiaryItem> getMoodEntries() {
        return diaryItems;
    }

    /**
     * Keeps the target field and the caret position between applyNumList calls. A position of -1
     * means none has been captured yet.
     */
    class NumListState {
        public int position = -1;
        public int startIndex, endIndex;
        EditText editText;
    }

    /**
     * Closes the tag widget and the keyboard. It then shows either a saving toast (when there are
     * unsaved changes) or a saving dialog, marks the editor read-only, and hands the entry to
     * DiaryMDManager with a callback that also receives shouldFinish.
     */
    public final void saveDiary(boolean shouldFinish) {
        if (editorMDContainer == null) {
            return;
        }
        closeTagWidget();

        hideSoftInput(editorMDContainer);
        if (!shouldFinish) {
            if ("detail".equals(currentType) || "home".equals(currentType) || "calendar".equals(currentType)) {
            }
        } else {
            if ("detail".equals(currentType) || "home".equals(currentType) || "calendar".equals(currentType)) {
            } else if ("mine".equals(currentType)) {
            }
        }

        // This flag is consumed by onStart, onRestart and onResume. Each of them resets it before
        // calling saveAndExit, so one save request leads to only one exit, even when several
        // lifecycle callbacks follow.
        backPressHandled = hasUnsavedChanges(false);
        if (backPressHandled) {
            ViewUtils.showToastSafe(this, R.string.str_saving_diary);
        } else {
            confirmDialog = createSavingDialog();
        }
        contentPending = false;
        isReadOnly = true;
        entrySaved = false;
        DiaryMDManager.getInstance().saveEntry(diaryEntry, editorMDContainer.getEditorLayer(), shouldFinish, false, new EntryLoadedCallback(this, shouldFinish));

        collectSpans();

    }

    public final void handleActionIntent(Intent intent) {
        if (editorMDContainer == null || isFinishing() || isDestroyed()) {
            return;
        }
        //for ACTION_SEND and others
        if (intent != null && intent.getBooleanExtra("is_action_send", false)) {
            // The flag is cleared on the intent right after it is read, so calling this method
            // again with the same Intent does not insert the shared title, text and images a
            // second time.
            intent.putExtra("is_action_send", false);
            ArrayList<MediaUriItem> mediaUriItems = null;
            String title = intent.getStringExtra("title");
            String text = intent.getStringExtra("text");
            ArrayList<Uri> uris = intent.getParcelableArrayListExtra("uri_list");
            if (!UiUtils.isNullOrBlank(title)) {
                editorMDContainer.getEditorLayer().getTitleWidget().getEditText().setText(EmojiManager.toSpannable(title));
            }
            if (!UiUtils.isNullOrBlank(text)) {
                TodoWidget todoWidget = editorMDContainer.getEditorLayer().getFirstContentWidget();
                if (todoWidget != null) {
                    SpannableStringBuilder ssb = EmojiManager.toSpannable(text);
                    MenuMDEditText menuEditText = todoWidget.getEditText();
                    menuEditText.setText(ssb);
                    // The cursor goes to the end of the shared text so that typing continues after
                    // it.
                    menuEditText.setSelection(menuEditText.getText().length(), menuEditText.getText().length());
                }
            }
            if (uris != null && uris.size() > 0) {
                mediaUriItems = new ArrayList<>();
                for (Uri uri : uris) {
                    mediaUriItems.add(new MediaUriItem(uri, "image/*"));
                }
                editorMDContainer.getEditorLayer().insertMediaInfos(mediaUriItems);
            }
            actionSendHandled = true;
        }
        //for ACTION RECORD
        if (intent != null && intent.getBooleanExtra("is_action_record", false)) {
            // The flag is cleared on the intent so this action is handled only once per Intent.
            intent.putExtra("is_action_record", false);
            dismissPopups();
        }
        if (intent != null && intent.getBooleanExtra("is_action_camera", false)) {
            // The flag is cleared first, so a repeated call with the same Intent neither adds the
            // photo again nor reopens the picker.
            intent.putExtra("is_action_camera", false);
            if (intent.hasExtra("PHOTO_URI")) {
                addImageUri(Uri.parse(intent.getStringExtra("PHOTO_URI")));
                MvpMDApp.getInstance().startedCount = 0;
            } else {

                openMoodPicker();
            }

        }

        //for ACTION WIDGET
        if (intent != null && intent.getBooleanExtra("is_action_mood", false)) {
            // The flag is cleared so the widget mood and day are applied only once per Intent.
            intent.putExtra("is_action_mood", false);
            String mood = intent.getStringExtra("widget_mood_name");
            if (!UiUtils.isNullOrBlank(mood)) {
                MoodPack moodPack = ResourceMDManager.getInstance().getCurrentMoodStyle();
                MoodEntry moodEntry = null;
                for (MoodEntry entry : moodPack.getMoodEntryList()) {
                    if (mood.equals(entry.getMoodName())) {
                        moodEntry = entry;
                        break;
                    }
                }
                if (editorMDContainer != null && moodEntry != null) {
                    editorMDContainer.getEditorLayer().getDateAndMoodWidget().bindMood(moodEntry);
                }
            }
            String calendarDay = intent.getStringExtra("widget_calendar_day");
            if (!UiUtils.isNullOrBlank(calendarDay)) {
                // The widget day is split on "-". The first three parts are read as year, month
                // and day, and any further parts are ignored. With fewer than three parts the date
                // stays unchanged. A part that is not a number makes parseInt throw, and nothing
                // here catches it.
                String translateDay[] = calendarDay.split("-");
                if (translateDay != null && translateDay.length >= 3) {
                    int year = Integer.parseInt(translateDay[0]);
                    int month = Integer.parseInt(translateDay[1]);
                    int day = Integer.parseInt(translateDay[2]);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    // calendar was set to the current time first, so set(year, month, day) changes
                    // only the date fields and keeps the current time of day. The month value is
                    // passed as parsed, with no adjustment.
                    calendar.set(year, month, day);
                    if (editorMDContainer != null) {
                        editorMDContainer.getEditorLayer().getDateAndMoodWidget().setTimestamp(calendar.getTimeInMillis());
                    }
                }

            }
        }
    }

    /**
     * runOnUiThread runs the task at once when called on the UI thread; otherwise it queues the
     * task there.
     */
    public final void runSaveOnUi(boolean background, boolean shouldDelay, DiaryMDManager.ResultCallback callback) {
        runOnUiThread(new AutoSaveTask(this, shouldDelay, background, callback));
    }

    /**
     * Holds the activity weakly so that a posted scroll does not keep a finished activity in
     * memory.
     */
    private static class ActionListScrollTask implements Runnable {
        private final WeakReference<EditorMDActivity> activityRef;

        public ActionListScrollTask(EditorMDActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            activityRef.get().actionRecyclerView.scrollToAction(108);
        }
    }

    /**
     * Returns true whenever the popup was showing, even if the dismiss itself is skipped because
     * the activity is finishing or destroyed.
     */
    public boolean hideStickerPopup() {
        if (stickerPopup != null && stickerPopup.isShowing()) {
            if (!isFinishing() && !isDestroyed() && stickerPopup.isShowing()) {
                stickerPopup.dismiss();
            }
            return true;
        } else {
            return false;
        }

    }

    public final void saveDraftInBackground(boolean shouldFinish, boolean shouldDelay) {
        runSaveOnUi(false, false, null);
    }

    public final void hideKeyboardForFocus() {
        EditText lastEdit = editorMDContainer.getEditorLayer().getLastFocusEdit();
        if (lastEdit != null) {
            hideSoftInput(lastEdit);
        } else {
            hideSoftInput(editorMDContainer);
        }
    }

    /**
     * finish is called right after the save starts. The receiver is unregistered and set to null
     * so that a second call does not unregister it again, which would throw
     * IllegalArgumentException.
     */
    public void saveAndFinish() {
        diaryEntry.isAutoCheckContentAndSave = true;
        saveDiary(true);
        finish();
        if (widgetReceiver != null) {
            unregisterReceiver(widgetReceiver);
            widgetReceiver = null;
        }
    }

    public boolean shouldSkipSave(boolean isPasting) {
        return false;
    }

    /**
     * Only the "md_Dots" style is available without AppPrefs.isAlwaysEnabled(); any other style
     * opens the premium screen instead. The first call picks the last focused field, and later
     * calls keep using the field stored in numListState.
     */
    public void applyNumList(NumListMDEntry numlistEntry) {
        if (numlistEntry == null) return;
        if (!"md_Dots".equals(numlistEntry.getName()) && !AppPrefs.isAlwaysEnabled()) {
            openPremiumFeature(this, "numlist");
            return;
        }

        EditText editText;
        if (numListState == null) {
            numListState = new NumListState();
            editText = editorMDContainer.getEditorLayer().getLastFocusEdit();
        } else {
            editText = numListState.editText;
        }
        if (editText == null) return;
        Editable text = editText.getEditableText();
        if (text == null) return;
        numListState.editText = editText;
        try {
            // For an empty field a level 1 item in group 1 is inserted at offset 0.
            if (text.length() <= 0) {
                NumberedBulletSpan span = new NumberedBulletSpan(editText, numlistEntry.getName(), 1, 1);
                span.setMargins(0, 1);
                NumListStyle.insertSpanAndTab(editText, text, span, 0);
                return;
            }
            int listLevel = 1;
            int currentListNum = -1;
            // The caret position is captured only once and reused on later calls until it is reset
            // to -1.
            if (numListState.position == -1) {
                numListState.position = TextPositions.selectionStart(editText);
            }
            BulletSpanInfo currentLine = SpanHelper.lineAt(editText, numListState.position);
            if (currentLine == null) {
                return;
            }
            // empty line: continue the list of the previous line or start a new one
            if (currentLine.getLineStart() == currentLine.getLineEnd()) {
                BulletSpanInfo prevLine = SpanHelper.previousLine(editText, currentLine.getLine());
                // If the previous line has the same list style, its level and group are continued.
                // Otherwise a new group number comes from nextListNumber.
                if (prevLine != null && prevLine.matchesText(numlistEntry.getName())) {
                    NumberedBulletSpan span = prevLine.getBulletSpan();
                    if (span != null) {
                        listLevel = span.getLevel();
                        currentListNum = span.getGroup();
                    }
                }
                if (currentListNum == -1) {
                    currentListNum = SpanHelper.nextListNumber(editText);
                }
                NumberedBulletSpan span = new NumberedBulletSpan(editText, numlistEntry.getName(), listLevel, currentListNum);
                span.setMargins(currentLine.getLineStart(), currentLine.getLineEnd());
                NumListStyle.insertSpanAndTab(editText, text, span, currentLine.getLineStart());
                numListState.startIndex = currentLine.getLineStart();
                numListState.endIndex = currentLine.getLineEnd();
                return;
            }
            NumberedBulletSpan bulletSpan = currentLine.getBulletSpan();
            // A non-empty line without a bullet is numbered the same way as an empty line, and
            // then the item text of its group is updated.
            if (bulletSpan == null) {
                BulletSpanInfo listLine = SpanHelper.previousLine(editText, currentLine.getLine());
                if (listLine != null && listLine.matchesText(numlistEntry.getName())) {
                    NumberedBulletSpan span = listLine.getBulletSpan();
                    if (span != null) {
                        listLevel = span.getLevel();
                        currentListNum = span.getGroup();
                    }
                }
                if (currentListNum == -1) {
                    currentListNum = SpanHelper.nextListNumber(editText);
                }
                NumberedBulletSpan span = new NumberedBulletSpan(editText, numlistEntry.getName(), listLevel, currentListNum);
                span.setMargins(currentLine.getLineStart(), currentLine.getLineEnd());
                NumListStyle.insertSpanAndTab(editText, text, span, currentLine.getLineStart());

                numListState.startIndex = currentLine.getLineStart();
                numListState.endIndex = currentLine.getLineEnd();

                SpanHelper.clearListItemText(editText, text, currentListNum);
            } else {
                // Applying the style the line already has removes the bullet. Applying a different
                // style changes the whole group to the new style.
                if (numlistEntry.getName().equals(bulletSpan.getName())) {
                    NumListStyle.removeSpanAndTab(editText, text, bulletSpan);
                    SpanHelper.clearListItemText(editText, text, bulletSpan.getGroup());
                    currentNumList2 = null;
                } else {
                    SpanHelper.setListItemText(editText, text, numlistEntry.getName(), bulletSpan.getGroup());

                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getThemeId(BackgroundEntryNew backgroundEntry) {
        // The color map is built lazily and rebuilt whenever its "themeId" entry differs from
        // lastTagIndex.
        if (tagIndexMap == null) {
            tagIndexMap = ThemeColors.buildThemeColors(lastTagIndex);
        }
        Integer themeId = tagIndexMap.get("themeId");
        if (themeId == null || themeId != lastTagIndex) {
            tagIndexMap = ThemeColors.buildThemeColors(lastTagIndex);
        }
        String identifyTag = backgroundEntry == null ? null : backgroundEntry.getIdentify();
        Integer id = !UiUtils.isNullOrBlank(identifyTag) ? tagIndexMap.get(identifyTag) : null;
        // Returns -1 when there is no background, its identify tag is blank, or the map has no
        // entry for that tag.
        if (id == null) {
            return -1;
        }
        return id.intValue();
    }

    public boolean hideToolPopup() {
        // menuButton is hidden on every call, whether or not the color popup is showing.
        ViewUtils.setVisibilitySafe(menuButton, View.GONE);
        if (colorPopup != null && colorPopup.isShowing()) {
            if (!isFinishing() && !isDestroyed() && colorPopup.isShowing()) {
                colorPopup.dismiss();
            }
            return true;
        } else {
            return false;
        }
    }
}
