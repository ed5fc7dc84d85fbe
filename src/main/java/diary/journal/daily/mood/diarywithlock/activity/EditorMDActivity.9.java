package diary.journal.daily.mood.diarywithlock.activity;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.actions.ActionItem;
import app.anim.AnimationAdapter;
import app.decoration.DecorationListener;
import app.di.AppComponent;
import app.editor.DateMoodWidget;
import app.editor.FocusTarget;
import app.editor.ImageWidget;
import app.editor.MediaItem;
import app.export.SafePopupWindow;
import app.export.VoiceRecordPage;
import app.font.FontSizeHelper;
import app.ui.adapter.MoodEntryAdapter;
import app.util.AppPrefs;
import app.util.DialogUtils;
import app.util.PromptManager;
import app.util.UiUtils;
import app.util.ViewUtils;
import butterknife.BindView;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.actionMD.ActionMDRecyclerView;
import diary.journal.daily.mood.diarywithlock.actionMD.adapterMD.DecorationPagerAdapter;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDBgViewEditor;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDEmojiView;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDFontView;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDMDNumListView;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDStickerView;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.DiaryTagInfo;
import diary.journal.daily.mood.diarywithlock.entry.StickerEntry;
import diary.journal.daily.mood.diarywithlock.entry.StickerPackage;
import diary.journal.daily.mood.diarywithlock.entry.TypefaceMDEntry;
import diary.journal.daily.mood.diarywithlock.manager.DiaryMDManager;
import diary.journal.daily.mood.diarywithlock.textsticker.ActionTextStickerView;
import diary.journal.daily.mood.diarywithlock.view.ColorPickerMDView;
import diary.journal.daily.mood.diarywithlock.view.EditorMDContainer;
import diary.journal.daily.mood.diarywithlock.view.ShaderMDView;
import editor.style.BaseActivity;
import cylelix.EmojiEntry;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Diary editor screen. Its static helper classes hold the activity through WeakReference so that
 * posted runnables and async callbacks do not keep it alive.
 */
public class EditorMDActivity extends BaseActivity implements View.OnClickListener, DateMoodWidget.DateMoodListener, ComponentCallbacks2 {

    public AppComponent appComponent;
    private View headerView;
    private ViewGroup bottomContainer;
    @BindView(R.ViewId.editorContainer)
    public EditorMDContainer editorMDContainer;
    private View contentView;

    private DiaryEntry diaryEntry;
    private List<TypefaceMDEntry> typefaceEntries = new ArrayList<>();
    private ShaderMDView shaderView;
    private ColorPickerMDView colorPicker;
    private ShaderMDView shaderView2;
    private View bottomBarView;
    private boolean backPressHandled;
    private ActionTextStickerView textStickerView;
    private View toolbarView;
    private ActionMDBgViewEditor backgroundEditorView;
    private View moodContentView;
    private MoodEntryAdapter moodAdapter;
    private ViewGroup pickerContainer;
    private ActionMDRecyclerView actionRecyclerView;
    private ActionMDFontView fontView;
    private ActionMDStickerView stickerView;
    private ActionMDEmojiView emojiView;
    private ActionMDMDNumListView numListView;
    private View bottomBar2;
    private SafePopupWindow tagPopup;
    private MediaItem picsPanel;
    private SafePopupWindow stickerPopup;
    private SafePopupWindow colorPopup;
    public boolean isBgChanged;
    private VoiceRecordPage contentController;
    private int keyboardOffset;
    public FontSizeHelper fontSizeHelper;
    boolean autoFocusRequested = false;
    /**
     * In the shown code contentChanged and contentPending are always set together.
     */
    public boolean contentChanged = false;
    public boolean contentPending = false;
    private int keyboardHeight;
    private boolean isLoaded;
    private int fontIndex;
    /**
     * Holds the start and end of the current emoji insertion as Integers. ResultListener reads it
     * and resets it.
     */
    Pair pendingPair;
    Editable pendingEditable;
    private int colorScheme;
    boolean finishing;
    boolean hasPendingEmoji;
    public long lastCheckTime;
    public boolean hasPendingNumList;
    public boolean isReadOnly;
    private int currentSelectionStart;

    public AlertDialog loadingDialog2;
    private Runnable pendingRunnable;
    private Handler mainHandler;


    /**
     * Holds the activity weakly so a save still running cannot keep a finished activity alive.
     */
    private static class WeakDiarySaveListener implements DiaryMDManager.ResultCallback {
        private final WeakReference<EditorMDActivity> activityRef;
        public WeakDiarySaveListener(EditorMDActivity activity) {
            this.activityRef = new WeakReference<EditorMDActivity>(activity);
        }
        @Override
        public void onResult(DiaryEntry entry, String error) {
            EditorMDActivity activity = activityRef.get();
            if(activity == null) return;
            // The pending runnable is removed before the dialog is dismissed so it cannot run
            // after the result has arrived.
            activity.mainHandler.removeCallbacks(activity.pendingRunnable);
            activity.dismissDialogSafely(activity.loadingDialog2);
            // A null entry only closes the loading dialog. The preview opens only after a
            // successful save, with request code 2.
            if(entry != null) {
                Intent intent = new Intent(activity, DiaryPreviewMDActivity.class);
                activity.startActivityForResult(intent, 2);
            }
        }
    }

    /**
     * Once the target size is known, adds the picked images to the editor layer at that width and
     * height.
     */
    private static class ImagePickCallback implements ViewUtils.SizeCallback {
        private final WeakReference<EditorMDActivity> activityRef;
        public final ArrayList images;
        public ImagePickCallback(EditorMDActivity host, ArrayList list) {
            images = list;
            activityRef = new WeakReference<EditorMDActivity>(host);
        }

        @Override
        public void onSizeReady(int expectedWidth, int expectedHeight) {
            activityRef.get().addImagesAsync(images, activityRef.get().editorMDContainer.getEditorLayer(), expectedWidth, expectedHeight);
        }
    }

    /**
     * Same as ImagePickCallback: adds the images to the editor layer once the expected size is
     * reported.
     */
    private static class ImageCallback implements ViewUtils.SizeCallback {
        private final WeakReference<EditorMDActivity> activityRef;
        public final ArrayList images;
        public ImageCallback(EditorMDActivity host, ArrayList list) {
            images = list;
            activityRef = new WeakReference<EditorMDActivity>(host);
        }

        @Override
        public void onSizeReady(int expectedWidth, int expectedHeight) {
            activityRef.get().addImagesAsync(images, activityRef.get().editorMDContainer.getEditorLayer(), expectedWidth, expectedHeight);
        }
    }

    // Type 1 clears the sticker views, any other type removes them.
    private static class DeferredTask implements Runnable {
        private EditorMDActivity activity;
        private int actionType = 0;
        private WeakReference<EditorMDActivity> activityRef;

        public DeferredTask(EditorMDActivity activity, int type) {
            activityRef = new WeakReference<EditorMDActivity>(activity);
            this.activity = activityRef.get();
            actionType = type;
        }

        @Override
        public void run() {
            if(activity == null) return;
            if(actionType == 1) {
                activity.clearStickerViews();
            }else {
                activity.removeStickerViews();
            }
        }
    }

    /**
     * Receives decoration results, emoji, sticker-package and sticker picks, and forwards each one
     * to the activity held weakly.
     */
    private static class ResultListener implements DecorationListener {
        private final WeakReference<EditorMDActivity> activityRef;

        public ResultListener(EditorMDActivity activity) {
            this.activityRef = new WeakReference<EditorMDActivity>(activity);
        }

        @Override
        public void onActionResult(boolean success) {
            EditorMDActivity activity = activityRef.get();
            if (success) {
                // finishing is set by onStickerSelected before the bitmap load starts. On success
                // the sticker views are cleared and the entry is marked changed. On failure below
                // they are removed without marking a change.
                if (activity.finishing) {
                    activity.finishing = false;
                    activity.contentChanged = true;
                    activity.contentPending = true;
                    activity.runOnUiThread(new DeferredTask(activity, 1));
                }

                // A pending emoji is cleared and marked changed on both paths. Only the failure
                // path also drops pendingEditable; success keeps it.
                if (activity.hasPendingEmoji) {
                    activity.hasPendingEmoji = false;
                    activity.contentChanged = true;
                    activity.contentPending = true;
                    activity.pendingPair = null;
                }
            } else {
                if (activity.finishing) {
                    activity.finishing = false;
                    activity.runOnUiThread(new DeferredTask(activity, 2));
                }

                if (activity.hasPendingEmoji) {
                    activity.hasPendingEmoji = false;
                    activity.contentChanged = true;
                    activity.contentPending = true;
                    activity.pendingEditable = null;
                    activity.pendingPair = null;
                }
            }

            activity.isLockEnabled();
        }

        /**
         * A null entry is ignored. Nothing is inserted unless an edit field last had focus.
         */
        @Override
        public void onEmojiSelected(EmojiEntry entry) {
            EditorMDActivity activity = activityRef.get();
            if (entry == null) return;

            EditText currentEdit = activity.editorMDContainer.getEditorLayer().getLastFocusEdit();
            if (currentEdit != null) {
                Editable edits = currentEdit.getEditableText();
                int selStart = currentEdit.getSelectionStart();

                // Resource-based emojis are inserted as spannables and return here. The plain code
                // path below runs only for a non-blank code.
                if (entry.isResourceBased()) {
                    activity.hasPendingEmoji = true;
                    CharSequence symbol = entry.toSpannable(currentEdit);
                    // The range only ever grows: the start stays at the first insertion and the
                    // end moves by each inserted length. For example, a 2-char symbol at position
                    // 5 gives (5, 7), and a second 2-char symbol makes it (5, 9). This assumes the
                    // cursor sits at the end of the previous insertion.
                    activity.pendingPair = activity.pendingPair == null
                            ? new Pair<>(selStart, selStart + symbol.length())
                            : new Pair<>(activity.pendingPair.first, (Integer) activity.pendingPair.second + symbol.length());
                    if (currentEdit.getId() == R.ViewId.diaryEdit) {
                        int length = edits.length();
                    }
                    edits.insert(selStart, symbol);
                    activity.pendingEditable = edits;
                    return;
                }

                String code = entry.getCode();
                if (!UiUtils.isNullOrBlank(code)) {
                    activity.hasPendingEmoji = true;
                    activity.pendingPair = activity.pendingPair == null
                            ? new Pair<>(selStart, selStart + code.length())
                            : new Pair<>(activity.pendingPair.first, (Integer) activity.pendingPair.second + code.length());
                    edits.insert(selStart, code);
                    activity.pendingEditable = edits;
                }
            }
        }

        @Override
        public void onPackageChanged(StickerPackage entry) {
            activityRef.get().selectStickerPackage(entry);
        }

        @Override
        public void onStickerSelected(StickerEntry sticker) {
            EditorMDActivity host = activityRef.get();
           // Set before the async load so the next onActionResult knows a sticker was in flight.
           // The bitmap itself reaches the editor only through postStickerAdd.
           host.finishing = true;
            sticker.loadBitmapAsync(new StickerLoadListener(activityRef.get(), sticker));
        }

        @Override
        public void onPackageClicked(StickerPackage pack) {

        }
    }

    private static class ActionClickListener implements ActionMDRecyclerView.OnActionClickListener {
        private final WeakReference<EditorMDActivity> activityRef;
        public final FocusTarget actionTarget;

        public ActionClickListener(EditorMDActivity host, FocusTarget target) {
            activityRef = new WeakReference<EditorMDActivity>(host);
            actionTarget = target;
        }

        @Override
        public void onActionClick(ActionItem item, int position, View anchor) {
            EditorMDActivity activity = activityRef.get();
            if (activity.editorMDContainer == null) return;

            // 330 plays the target's audio, 331 removes it from the editor and stops playback, and
            // 332 shares its content Uri.
            switch (item.getActionType()) {
                case 330:
                    activity.playAudio(actionTarget);
                    activity.hideStickerPopup();
                    break;
                case 331:
                    activity.hideStickerPopup();
                    activity.editorMDContainer.getEditorLayer().removeAudio(actionTarget);
                    activity.stopAudio();
                    break;
                case 332:
                    Uri shareUri = actionTarget.getAttachment().getMediaInfo().parseContentUri();
                    activity.shareAudio(shareUri);
                    break;
            }
            // Marked changed for any action type, even one not matched above.
            activity.contentChanged = true;
            activity.contentPending = true;
            activity.refreshEditorState();
        }
    }

    private static class StickerLoadListener implements RequestListener<Bitmap> {
        public final StickerEntry sticker;
        private final WeakReference<EditorMDActivity> activityRef;

        public StickerLoadListener(EditorMDActivity host, StickerEntry entry) {
            this.activityRef = new WeakReference<EditorMDActivity>(host);
            sticker = entry;
        }

        /**
         * Returning false lets Glide still deliver the bitmap to its target. The sticker is added
         * as a side effect.
         */
        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            activityRef.get().postStickerAdd(resource, sticker);
            return false;
        }

        /**
         * Returning false leaves failure handling to Glide. No sticker is added on failure.
         */
        @Override
        public boolean onLoadFailed(GlideException error, Object model, Target<Bitmap> target, boolean isFirstResource) {
            return false;
        }
    }

    private static class TagClickListener implements DecorationPagerAdapter.ItemClickListener<DiaryTagInfo> {
        private final WeakReference<EditorMDActivity> activityRef;

        public TagClickListener(EditorMDActivity activity) {
            activityRef = new WeakReference<EditorMDActivity>(activity);
        }

        @Override
        public void onItemClick(DiaryTagInfo item, int position) {
            activityRef.get().editorMDContainer.getEditorLayer().getTagWidget().selectTag(item);
        }
    }

    /**
     * Adds the loaded sticker bitmap. It does nothing if the activity has already been collected.
     */
    private static class StickerAddTask implements Runnable {
        private final WeakReference<EditorMDActivity> activityRef;
        private StickerEntry stickerEntry;
        public final Bitmap bitmap;
        public StickerAddTask(EditorMDActivity activity, Bitmap bmp, StickerEntry entry) {
            this.activityRef = new WeakReference<EditorMDActivity>(activity);
            this.bitmap = bmp;
            this.stickerEntry = entry;
        }

        @Override
        public void run() {
            EditorMDActivity host = activityRef.get();
            if (host == null) return;
            host.addStickerView(bitmap, stickerEntry);
        }
    }

    /**
     * Shows the image tool popup next to the image's view if it exists, or else below the given
     * anchor with the given y offset.
     */
    private static class ImagePopupRunnable implements Runnable {
        private final WeakReference<EditorMDActivity> activityRef;
        private final View anchorView;
        private final int yOffset;

        private final WeakReference<ImageWidget> imageWidgetRef;
        private final MediaItem mediaItem;
        private final boolean locked;

        public ImagePopupRunnable(EditorMDActivity activity, View view, int offsetY, ImageWidget imageWidget, MediaItem mediaItem, boolean locked) {
            anchorView = view;
            yOffset = offsetY;
            this.imageWidgetRef = new WeakReference<ImageWidget>(imageWidget);
            this.mediaItem = mediaItem;
            this.locked = locked;
            this.activityRef = new WeakReference<EditorMDActivity>(activity);
        }

        @Override
        public void run() {
            EditorMDActivity activity = activityRef.get();
            // showAsDropDown needs a live window and an attached anchor. The runnable may run
            // after the activity or the anchor is gone, so it returns early in that case.
            if (activity.isFinishing() || activity.isDestroyed()) return;
            if (!anchorView.isAttachedToWindow()) return;

            try {
                View mediaView = imageWidgetRef.get().getMediaView(mediaItem);
                if (mediaView != null) {
                    // For example, with a 2000px screen and a 60dp threshold of 180px at density
                    // 3, a top of 1500 plus 400 gives 1900, which is at least 1820. The offset is
                    // then -400 - 180 = -580.
                    int threshold = ViewUtils.dpToPxInt(60);
                    int[] location = new int[2];
                    mediaView.getLocationOnScreen(location);
                    // Show the popup above the image when it would run off the bottom of the screen
                    int adjustedY = (location[1] + mediaItem.resizeMode >= ViewUtils.getAppScreenHeight() - threshold)
                            ? -mediaItem.resizeMode - threshold
                            : 0;
                    // The x offset is the panel's offset plus 20dp.
                    activity.colorPopup.showAsDropDown(mediaView, (int) activity.picsPanel.getOffsetX() + ViewUtils.dpToPxInt(20), adjustedY);
                } else {
                    activity.colorPopup.showAsDropDown(anchorView, (int) activity.picsPanel.getOffsetX() + ViewUtils.dpToPxInt(20), yOffset);
                }

                // The item is locked only after the popup has actually been shown. If showing
                // throws, the lock is skipped.
                imageWidgetRef.get().setLocked(mediaItem, true);
                BaseActivity.setPopupOverlay(activity.colorPopup, AppPrefs.isProtectEyesEnabled());
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Shows the diary in the content controller, saving first when there is no entry yet.
     */
    private static class EditorUiTask implements Runnable {
        private final WeakReference<EditorMDActivity> activityRef;
        public final boolean reopen;

        public EditorUiTask(EditorMDActivity activity, boolean forceReopen) {
            activityRef = new WeakReference<EditorMDActivity>(activity);
            reopen = forceReopen;
        }
        /**
         * This is an inner class, not a static one, so it reads activityRef and reopen from the
         * enclosing task.
         */
        public class SaveResultCallback implements DiaryMDManager.ResultCallback {
            @Override
            public void onResult(DiaryEntry diary, String error) {
                EditorMDActivity host = activityRef.get();
                if (host == null) return;
                if (host.isFinishing() || host.isDestroyed()) return;
                if (host.contentController == null) return;

                if (host.contentController != null) {
                    host.contentController.show(diary, reopen);
                    host.hideRecordViews(true);
                    host.isLoaded = false;
                }
            }
        }

        @Override
        public void run() {
            EditorMDActivity activity = activityRef.get();
            if(activity == null) return;
            // With no entry yet, the diary is saved first and shown from SaveResultCallback.
            // Otherwise the existing entry is shown at once. isLoaded blocks a second save while
            // one is outstanding.
            if (activity.diaryEntry == null) {
                if (!activity.isLoaded) {
                    activity.contentChanged = true;
                    activity.contentPending = true;
                    activity.runSaveOnUi(false, true, new SaveResultCallback());
                }
            } else if (activity.contentController != null) {
                activity.contentController.show(activity.diaryEntry, reopen);
                activity.hideRecordViews(true);
                activity.isLoaded = false;
            }

            // Runs on every path, including when nothing is shown.
            activity.hideSoftInput(null);
        }
    }

    /**
     * Shows the audio action popup below the anchor, moves focus to the edit text below the
     * target, and highlights the target.
     */
    private static class PopupShowRunnable implements Runnable {
        private final WeakReference<EditorMDActivity> activityRef;
        public final View anchorView;
        public final int xOffset;
        public final int yOffset;
        public final FocusTarget actionTarget;

        public PopupShowRunnable(EditorMDActivity activity, View view, int offsetX, int offsetY, FocusTarget target) {
            activityRef = new WeakReference<EditorMDActivity>(activity);
            anchorView = view;
            xOffset = offsetX;
            yOffset = offsetY;
            actionTarget = target;
        }

        @Override
        public void run() {
            EditorMDActivity activity = activityRef.get();
            if (activity.isFinishing() || activity.isDestroyed()) return;
            if (!anchorView.isAttachedToWindow()) return;
            try {
                // The x offset is measured from the anchor's right side. For example, a width of
                // 300 and an xOffset of 40 give 300 - 120 = 180.
                activity.stickerPopup.showAsDropDown(anchorView, anchorView.getWidth() - xOffset * 3, yOffset);
                activity.editorMDContainer.getEditorLayer().setFocusEditTextBelow(actionTarget);
                BaseActivity.setPopupOverlay(activity.stickerPopup, AppPrefs.isProtectEyesEnabled());
                // The target is highlighted last, so a failed show leaves it unhighlighted.
                actionTarget.setHighlighted(true);
            } catch (Exception e) {
                return;
            }
        }
    }

    private static class RefreshTask implements Runnable {
        private final WeakReference<EditorMDActivity> activityRef;

        public RefreshTask(EditorMDActivity host) {
            activityRef = new WeakReference<EditorMDActivity>(host);
        }

        @Override
        public void run() {
            activityRef.get().saveAndPreview();
        }
    }

    /**
     * Creates the loading dialog that WeakDiarySaveListener later dismisses.
     */
    private static class DialogCreator implements Runnable {
        private final WeakReference<EditorMDActivity> activityRef;
        public DialogCreator(EditorMDActivity activity) {
            this.activityRef = new WeakReference<EditorMDActivity>(activity);
        }

        @Override
        public void run() {
            EditorMDActivity activity = activityRef.get();
            activity.loadingDialog2 = DialogUtils.showProgressDialogIfActive(activity, "");
        }
    }

    private static class ImageActionClickListener implements ActionMDRecyclerView.OnActionClickListener {
        private final WeakReference<EditorMDActivity> activityRef;

        public final ImageWidget imageWidget;
        public final MediaItem mediaItem;
        public final boolean locked;
        public final ActionMDRecyclerView actionRecyclerView;

        public ImageActionClickListener(EditorMDActivity activity, ImageWidget imgWidget, MediaItem item, boolean locked, ActionMDRecyclerView recyclerView) {
            imageWidget = imgWidget;
            mediaItem = item;
            this.locked = locked;
            actionRecyclerView = recyclerView;
            activityRef = new WeakReference<EditorMDActivity>(activity);
        }

        @Override
        public void onActionClick(ActionItem item, int position, View anchor) {
            EditorMDActivity activity = activityRef.get();
            boolean isRtl = BaseActivity.isRtl(null);

            switch (item.getActionType()) {
                // 231 and 230 move the image by -1 and +1. 236 scales it back to 1.0. 232 removes
                // it and closes the tool popup.
                case 231:
                    imageWidget.onImageMove(mediaItem, -1);
                    break;

                case 230:
                    imageWidget.onImageMove(mediaItem, 1);
                    break;

                case 234:
                    // Under RTL the two resize actions swap direction, so each button keeps its
                    // on-screen meaning.
                    if (isRtl) {
                        imageWidget.onImageResize(mediaItem, -1);
                    } else {
                        imageWidget.onImageResize(mediaItem, 1);
                    }
                    break;

                case 233:
                    if (isRtl) {
                        imageWidget.onImageResize(mediaItem, 1);
                    } else {
                        imageWidget.onImageResize(mediaItem, -1);
                    }
                    break;

                case 236:
                    imageWidget.scaleMedia(mediaItem, 1.0f);
                    break;

                case 232:
                    activity.editorMDContainer.getEditorLayer().removeImage(imageWidget, mediaItem);
                    activity.hideToolPopup();
                    break;

                case 235:
                    // Toggles fit. Any value other than 1 switches it on, and 1 switches it off.
                    // The checked state of action 235 and the toast follow the new value.
                    if (mediaItem.getMedia().getFit() != 1) {
                        imageWidget.onImageDelete(mediaItem, 1);
                        actionRecyclerView.setActionChecked(235, true);
                        ViewUtils.showToastSafe(activity, R.string.fit_enabled);
                    } else {
                        imageWidget.onImageDelete(mediaItem, 0);
                        actionRecyclerView.setActionChecked(235, false);
                        ViewUtils.showToastSafe(activity, R.string.fit_disabled);
                    }
                    break;
            }

            // Runs for every action type, including ones with no case above.
            activity.contentChanged = true;
            activity.contentPending = true;
            activity.refreshEditorState();
        }
    }

    private static class ActionMenuClickListener implements ActionMDRecyclerView.OnActionClickListener {
        private final WeakReference<EditorMDActivity> activityRef;

        public ActionMenuClickListener(EditorMDActivity activity) {
            activityRef = new WeakReference<EditorMDActivity>(activity);
        }

        @Override
        public void onActionClick(ActionItem item, int position, View anchor) {
            EditorMDActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;

            // Unlocks the number-list action once and records that in preferences, so later clicks
            // skip this.
            if (item.getActionType() == 109 && !AppPrefs.checkNumberListPoint()) {
                item.setLocked(false);
                AppPrefs.setNumberListPoint(true);
            }

            // The selection is set before dispatch. Actions 102 and 106 reset it again because
            // they move away from the editor.
            activity.actionRecyclerView.setSelectIndex(position);
            int actionType = item.getActionType();

            // Every action except 107 closes the tag widget.
            if (actionType != 107) {
                activity.closeTagWidget();
            }

            switch (actionType) {
                case 103:
                    PromptManager.markHintShown("sticker");
                    break;

                case 102:
                    activity.hideSoftInput(activity.editorMDContainer);
                    activity.restartActivity(activity);
                    activity.actionRecyclerView.resetSelection();
                    break;
                case 108:
                    if (activity.colorPopup != null && activity.colorPopup.isShowing()) {
                        activity.colorPopup.dismiss();
                    }
                    activity.editorMDContainer.getEditorLayer().clearImageSelection();
                    activity.postKeyboardAction(false);
                    break;

                case 107:
                    activity.focusTextInput();
                    break;

                case 106:
                    activity.hideSoftInput(activity.editorMDContainer);
                    activity.openDrawing(activity);
                    activity.actionRecyclerView.resetSelection();
                    activity.stopAudio();
                    break;
            }

            // Action 100 opens the text sticker editor in place of the bottom container and counts
            // as a change. All other actions hide the keyboard and refresh the panels instead.
            if (actionType != 100) {
                activity.hideKeyboardForFocus();
                activity.updateEditorPanels();
            } else {
                activity.editorMDContainer.getEditorLayer().prepareTextSticker(activity, activity.diaryEntry, activity.isBgChanged);
                activity.textStickerView.setVisibility(View.VISIBLE);
                activity.bottomContainer.setVisibility(View.GONE);
                activity.textStickerView.startEditing(activity.isBgChanged);
                activity.markChanged();
            }

            // Checked after the switch so bottomBar2 reflects any panel that was just opened or
            // closed. It is visible only while one of these five panels is visible.
            if (!ViewUtils.isViewVisible(activity.backgroundEditorView)
                    && !ViewUtils.isViewVisible(activity.stickerView)
                    && !ViewUtils.isViewVisible(activity.fontView)
                    && !ViewUtils.isViewVisible(activity.emojiView)
                    && !ViewUtils.isViewVisible(activity.numListView)) {
                ViewUtils.setVisibilitySafe(activity.bottomBar2, View.GONE);
            } else {
                ViewUtils.setVisibilitySafe(activity.bottomBar2, View.VISIBLE);
            }
        }
    }

    private static class RestoreTranslationTask implements Runnable {
        private WeakReference<EditorMDActivity> activityRef;
        private EditorMDActivity currentActivity;

        public RestoreTranslationTask(EditorMDActivity activity) {
            activityRef = new WeakReference<EditorMDActivity>(activity);
            currentActivity = activityRef.get();
        }

        @Override
        public void run() {
            if (currentActivity == null || currentActivity.bottomContainer == null) return;

            // The tag must hold an Integer set earlier. If it is unset, unboxing fails.
            int savedTranslationY = (Integer) currentActivity.bottomContainer.getTag(R.ViewId.TranslationY);
            currentActivity.bottomContainer.setTranslationY(savedTranslationY);
        }
    }

    /**
     * position stays -1 until a list position is assigned.
     */
    class NumListState {
        EditText editText;
        public int startIndex;
        public int endIndex;
        public int position = -1;
    }

    /**
     * After the animation ends, the bottom bar is visible only while the background has changed.
     */
    private static class AnimationEndListener extends AnimationAdapter {
        private final WeakReference<EditorMDActivity> activityRef;

        public AnimationEndListener(EditorMDActivity activity) {
            activityRef = new WeakReference<EditorMDActivity>(activity);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            activityRef.get().bottomBarView.setVisibility(activityRef.get().isBgChanged ? View.VISIBLE : View.GONE);
        }
    }
}
