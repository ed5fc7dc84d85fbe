package diary.journal.daily.mood.diarywithlock.activity;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.actionMD.ActionMDRecyclerView;
import diary.journal.daily.mood.diarywithlock.actionMD.adapterMD.DecorationPagerAdapter;
import diary.journal.daily.mood.diarywithlock.entry.BackgroundEntryNew;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.MoodEntry;
import diary.journal.daily.mood.diarywithlock.entry.ResourceBgMDManager;
import diary.journal.daily.mood.diarywithlock.entry.ResourceMDManager;
import diary.journal.daily.mood.diarywithlock.entry.StickerPackage;
import diary.journal.daily.mood.diarywithlock.entry.utils.StickerPackManager;
import diary.journal.daily.mood.diarywithlock.manager.DiaryMDManager;
import diary.journal.daily.mood.diarywithlock.module.setting.setting.MoodStyleMDActivity;
import diary.journal.daily.mood.diarywithlock.textsticker.ActionTextStickerView;
import diary.journal.daily.mood.diarywithlock.view.EditorMDContainer;
import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;
import diary.journal.daily.mood.diarywithlock.view.MenuMDEditText;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.actions.ActionItem;
import app.ui.adapter.MoodEntryAdapter;
import editor.style.BaseActivity;
import camera.CameraHelper;
import di.AppComponent;
import app.export.MediaUriItem;
import network.NetworkUtils;
import app.util.AppPrefs;
import app.util.BitmapManager;
import app.util.PromptManager;
import app.util.ThreadPools;
import app.util.UiUtils;
import app.util.ViewUtils;
import widget.AudioPanel;
import app.editor.DateMoodWidget;
import app.editor.MediaItem;
import app.editor.TagWidget;

public class EditorMDActivity extends BaseActivity implements View.OnClickListener, DateMoodWidget.DateMoodListener, ComponentCallbacks2 {

    private boolean initDone;
    private DiaryEntry entry;
    private boolean backPressed;
    private ActionTextStickerView textStickerView;
    private ActionMDRecyclerView actionRecyclerView;
    private CameraHelper cameraHelper;
    private View bottomSheetView;
    private TextView progressText;
    private View popupView;
    private Handler mainHandler2;
    private MediaItem picsPanel;
    private AudioPanel audioPanel;
    private List<View> menuViews;
    Pair pendingResult;
    private int lastHeightDiff;
    private StickerPackage selectedStickerPackage;
    private int lastRootBottom;
    public boolean keyboardShowing;
    int keyboardHeight;
    private int rawKeyboardHeight;
    @BindView(R.id.editorContainer)
    public EditorMDContainer editorMDContainer;
    private View divider;
    private int keyboardHeightSaveCount;
    public boolean hasFirst;
    private View contentRoot;
    private MoodEntryAdapter moodAdapter;
    private View toolbarView;
    private DateMoodWidget currentMoodSelector;
    private BottomSheetDialog bottomSheet;
    public AppComponent appComponent;
    private int navBarOffset;
    private View bottomMenuView;
    private ViewGroup menuContainer;
    private ViewGroup contentLayout;
    boolean isApplyBackground = false;
    private String contentType = "other";
    private int navBarHeight = -1;
    public boolean contentChanged = false;
    public boolean isDirty = false;
    private int lastMenuY;
    private int maxKeyboardHeight;
    private int minKeyboardHeight;
    int selectionStart;
    public long lastCheckTime;
    boolean trackMenuPosition;
    boolean dateMoodChanged;
    private boolean importingMedia;
    private BackgroundEntryNew pendingBackground;
    private StickerPackManager.PackDownloadCallback<BackgroundEntryNew> callback;

    private static class RestoreTranslationTask implements Runnable {
        private WeakReference<EditorMDActivity> activityRef;
        private EditorMDActivity activity;

        public RestoreTranslationTask(EditorMDActivity act) {
            activityRef = new WeakReference<>(act);
            activity = activityRef.get();
        }

        @Override
        public void run() {
            if (activity != null && activity.contentLayout != null) {
                // Retrieve the saved translation offset
                int translationY = (Integer) activity.contentLayout.getTag(R.id.TranslationY);
                activity.contentLayout.setTranslationY(translationY);
            }
        }
    }

    private static class MoodStyleClickListener implements View.OnClickListener {
        public final View anchorView;
        private final WeakReference<EditorMDActivity> ref;

        public MoodStyleClickListener(EditorMDActivity activity, View premiumIcon) {
            this.anchorView = premiumIcon;
            this.ref = new WeakReference<>(activity);
        }

        @Override
        public void onClick(View v) {
            // Navigate to style setting
            EditorMDActivity activity = ref.get();
            activity.startActivity(new Intent(activity, MoodStyleMDActivity.class));
            // Opening the style screen counts as having seen the mood hint, so the premium badge
            // is hidden.
            PromptManager.markHintShown("mood");
            activity.setPremiumVisibility(anchorView, false);
        }
    }

    private static class ImagePickCallback implements ViewUtils.SizeCallback {
        public final ArrayList images;
        private final WeakReference<EditorMDActivity> ref;

        public ImagePickCallback(EditorMDActivity editorMDActivity, ArrayList arrayList) {
            this.images = arrayList;
            this.ref = new WeakReference<>(editorMDActivity);
        }

        @Override
        public void onSizeReady(int w, int h) {
            EditorMDActivity activity = ref.get();
            activity.addImagesAsync(images, activity.editorMDContainer.getEditorLayer(), w, h);
        }
    }

    private static class BackgroundDownloadCallback implements StickerPackManager.PackDownloadCallback<BackgroundEntryNew> {
        private final WeakReference<EditorMDActivity> ref;

        public BackgroundDownloadCallback(EditorMDActivity activity) {
            this.ref = new WeakReference<>(activity);
        }

        @Override
        public void onEntryLoaded(BackgroundEntryNew entry) {
            ref.get().onBackgroundDownloaded(entry, false);
        }

        @Override
        public void onEntryLoadedWithFlag(BackgroundEntryNew entry, boolean flag, String message) {
            ref.get().onBackgroundDownloaded(entry, flag);
        }
    }

    // Tracks the soft keyboard height from the visible window frame and keeps the menu above it
    public final void checkKeyboardHeight() {
        Rect visibleFrame = new Rect();
        contentRoot.getWindowVisibleDisplayFrame(visibleFrame);
        Rect hitRect = new Rect();
        contentRoot.getHitRect(hitRect);
        int bottom = hitRect.bottom;
        // Positive when something covers the bottom of the root view; values up to navBarHeight
        // are taken as a navigation bar alone, larger ones as a keyboard.
        int heightDiff = bottom - visibleFrame.bottom;
        int previousDiff = this.lastHeightDiff;
        if (previousDiff != heightDiff || lastRootBottom != bottom) {
            lastRootBottom = bottom;
            int change = heightDiff - previousDiff;
            this.lastHeightDiff = heightDiff;
            int navBar = navBarHeight;
            // While navBarHeight keeps its initial -1, any non-negative difference counts as a
            // keyboard.
            if (heightDiff > navBar) {
                // A jump of exactly one navigation bar height while the keyboard is up is a bar
                // toggle, not a keyboard resize, so it goes into navBarOffset instead of the
                // height.
                if ((change == navBar || change == -navBar) && keyboardShowing) {
                    navBarOffset += change;
                }
                // Keyboard height excludes the bar offset and is floored at minKeyboardHeight,
                // e.g. diff 900 with offset 120 gives 780, and with a floor of 600 stays 780.
                int height = heightDiff - navBarOffset;
                rawKeyboardHeight = height;
                int minHeight = this.minKeyboardHeight;
                if (height < minHeight) {
                    height = minHeight;
                }
                if (this.keyboardHeight != height) {
                    this.keyboardHeight = height;
                    // Only the first two distinct heights are written to preferences; later
                    // changes update the field and listeners but not the stored value.
                    if (keyboardHeightSaveCount < 2) {
                        AppPrefs.setKeyboardHeight(height);
                        keyboardHeightSaveCount++;
                    }
                    onKeyboardHeightChanged();
                }
                if (trackMenuPosition) {
                    if (mainHandler2 == null) {
                        mainHandler2 = new Handler(Looper.getMainLooper());
                    }
                    int[] location = new int[2];
                    menuContainer.getLocationOnScreen(location);
                    int lastY = lastMenuY;
                    // The menu moved on screen while the keyboard is at its largest seen height,
                    // so the gap beyond the keyboard is stored as the translation to apply.
                    if (lastY != -1 && lastY != location[1] && keyboardShowing && this.maxKeyboardHeight == this.keyboardHeight) {
                        // Clearing queued tasks first means only the newest translation is
                        // restored after the 300 ms delay.
                        mainHandler2.removeCallbacksAndMessages(null);
                        int translationY = Math.abs(lastMenuY - location[1]) - this.keyboardHeight;
                        contentLayout.setTag(R.id.TranslationY, Integer.valueOf(translationY));
                        mainHandler2.postDelayed(new RestoreTranslationTask(this), 300L);
                    }
                    // lastMenuY only grows, keeping the lowest menu position seen as the
                    // reference.
                    if (lastMenuY < location[1]) {
                        lastMenuY = location[1];
                    }
                    if (maxKeyboardHeight < keyboardHeight) {
                        maxKeyboardHeight = keyboardHeight;
                    }
                }
                keyboardShowing = true;
                return;
            }
            if ((change == navBar || change == -navBar) && !keyboardShowing) {
                navBarOffset += change;
            }
            // When the hidden-keyboard difference no longer matches the offset, the offset is
            // reset: the bar height on LG-M700, zero elsewhere.
            if (heightDiff != navBarOffset) {
                navBarOffset = isLgM700Device() ? navBarHeight : 0;
            }
            // Any translation left from keyboard tracking is undone once the keyboard is gone, and
            // tracking stops until re-enabled.
            if (contentLayout.getTranslationY() != 0.0F) {
                contentLayout.setTranslationY(0.0F);
                trackMenuPosition = false;
            }
            keyboardShowing = false;
        }
    }

    public final void postEditorUiTask(boolean showSoftInput) {
        BaseActivity.runOnUiSafely(this, new EditorUiTask(this, showSoftInput));
    }

    public final void bindBottomView() {
        bottomMenuView = findViewById(R.id.a39);
    }

    public final boolean selectStickerPackage(StickerPackage sticker) {
        // Records when the package was picked; always returns false.
        lastCheckTime = SystemClock.elapsedRealtime();
        selectedStickerPackage = sticker;
        return false;
    }

    public final boolean closeTagWidget() {
        hideOverlays();
        EditorMDContainer container = this.editorMDContainer;
        boolean closed = false;
        // Returns true only when an expanded tag widget was collapsed; the action bar is reset
        // only if its selected item is type 107.
        if (container != null && container.getEditorLayer() != null) {
            TagWidget tagWidget = this.editorMDContainer.getEditorLayer().getTagWidget();
            if (tagWidget != null && tagWidget.isExpanded()) {
                tagWidget.collapseTags();
                closed = true;
                if (actionRecyclerView != null) {
                    ActionItem item = actionRecyclerView.getSelectItem();
                    if (item != null && item.getActionType() == 107) {
                        actionRecyclerView.reset();
                    }
                }
            }
        }
        return closed;
    }

    public final boolean hasActionExtra(Intent intent) {
        if (intent == null) {
            return false;
        }

        // True if any one of the four action flags is set.
        return intent.getBooleanExtra("is_action_send", false)
                || intent.getBooleanExtra("is_action_record", false)
                || intent.getBooleanExtra("is_action_camera", false)
                || intent.getBooleanExtra("is_action_mood", false);
    }

    public final void updateDownloadView(BackgroundEntryNew item) {
        // A missing sheet view or entry shows an error toast and hides the sheet.
        if (bottomSheetView == null || item == null) {
            ViewUtils.showToast(this, R.string.f0);
            ViewUtils.setVisibilitySafe(bottomSheetView, View.GONE);
            return;
        }
        ResourceBgMDManager.log("updateView", " " + item.isDownloaded() + " " + item.isDownloading() + " " + item.getProgress());
        if (item.isDownloaded()) {
            ViewUtils.setVisibilitySafe(bottomSheetView, View.GONE);
            progressText.setText("100%");
        } else if (item.isDownloading()) {
            ViewUtils.setVisibilitySafe(bottomSheetView, View.VISIBLE);
            // Progress is formatted with the device locale, e.g. 42 becomes "42%".
            progressText.setText(String.format(Locale.getDefault(), "%d%%", item.getProgress()));
        } else {
            ViewUtils.setVisibilitySafe(bottomSheetView, View.GONE);
            progressText.setText("0%");
        }
    }

    public final boolean isLgM700Device() {
        return "LG-M700".equals(Build.MODEL);
    }

    /**
     * Returns the pending background only when it is the same entry as bg and the manager reports
     * it still downloading for this callback; otherwise null. bg must be non-null whenever a
     * background is pending.
     */
    public BackgroundEntryNew syncPendingBackground(BackgroundEntryNew bg,
            StickerPackManager.PackDownloadCallback<BackgroundEntryNew> downloadCallback) {
        BackgroundEntryNew pending = pendingBackground;
        if (pending == null) {
            return null;
        }
        // The downloaded flag is copied even when the identifiers differ.
        pending.setDownloaded(bg.getDownloaded());
        if (pendingBackground != null && pendingBackground.getIdentify().equals(bg.getIdentify())
                && ResourceBgMDManager.getInstance().isEntryDownloading(pendingBackground.getIdentify(), downloadCallback)) {
            pendingBackground.setDownloading(bg.isDownloading());
            pendingBackground.setProgress(bg.getProgress());
            return pendingBackground;
        }
        return null;
    }

    public final boolean hasUnsavedChanges(boolean shouldSave) {
        return false;
    }

    public final void addImageFromPopup() {
        if (cameraHelper != null && !isDestroyed() && !isFinishing()) {
            addImageUri(cameraHelper.getPhotoUri());
        }
    }

    public final void refreshToolbar() {}

    @Override
    public void showMoodDialog(DateMoodWidget widget) {
        if (shouldSkipSave(false) || isFinishing() || isDestroyed()) {
            return;
        }

        if (bottomSheet != null && bottomSheet.isShowing()) {
            return;
        }

        // The dialog is built once and reused; later calls only refresh the overlay and show it.
        if (bottomSheet == null) {
            bottomSheet = new BottomSheetDialog(this);

            View view = getLayoutInflater().inflate(R.layout.mood_dialog_new, null);
            RecyclerView recycler = view.findViewById(R.id.ub);
            View btnMore = view.findViewById(R.id.llMore);
            View premiumIcon = view.findViewById(R.id.uj);
            View btnClose = view.findViewById(R.id.btnClose);

            // The arrow icon is mirrored for right-to-left layouts.
            if (isRtl(getResources())) {
                view.findViewById(R.id.ic_arrow).setRotation(180f);
            }

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isFinishing() && !isDestroyed() && bottomSheet != null && bottomSheet.isShowing()) {
                        bottomSheet.dismiss();
                    }
                }
            });

            setPremiumVisibility(premiumIcon, true);
            MoodStyleClickListener moreListener = new MoodStyleClickListener(this, premiumIcon);
            btnMore.setOnClickListener(moreListener);

            recycler.setLayoutManager(new GridLayoutManager(this, 5));
            moodAdapter = new MoodEntryAdapter();
            moodAdapter.setPack(ResourceMDManager.getInstance().getCurrentMoodStyle());
            recycler.setAdapter(moodAdapter);

            moodAdapter.setMoodClickListener(new DecorationPagerAdapter.ItemClickListener<MoodEntry>() {
                @Override
                public void onItemClick(MoodEntry item, int position) {
                    if (!isFinishing() && !isDestroyed()) {
                        // Binds the mood, marks the note changed and dirty, refreshes state, then
                        // closes the sheet.
                        currentMoodSelector.bindMood(item);
                        refreshDateAndMood();
                        contentChanged = true;
                        isDirty = true;
                        refreshEditorState();
                        shouldSkipSave(false);

                        if (bottomSheet != null && bottomSheet.isShowing()) {
                            bottomSheet.dismiss();
                        }
                    }
                }
            });

            bottomSheet.setOnDismissListener(dialog -> hideSoftInput(view));
            bottomSheet.setContentView(view);
        }

        // Refreshed on every show so the eye-protection filter follows the current setting.
        View filterOverlay = bottomSheet.findViewById(R.id.xt);
        if (filterOverlay != null) {
            BaseActivity.setFilterOverlay(filterOverlay, AppPrefs.isProtectEyesEnabled());
        }

        bottomSheet.show();
        // Set on each show so a picked mood goes to the widget that opened the dialog last.
        currentMoodSelector = widget;
    }

    public final void addImageUri(Uri uri) {
        if (isDestroyed() || isFinishing()) {
            return;
        }

        if (uri == null || editorMDContainer == null) {
            return;
        }

        final ArrayList<MediaUriItem> uris = new ArrayList<>();
        // Camera captures are added as JPEG.
        uris.add(new MediaUriItem(uri, "image/jpeg"));

        final EditorMDLayer layer = editorMDContainer.getEditorLayer();
        if (layer == null) {
            return;
        }

        // Import waits for the layer to be measured so images are sized to the available space.
        ViewUtils.measureViewSize(layer, new ImagePickCallback(this, uris));
    }

    public final void handleIncomingIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        boolean isSticker = intent.getBooleanExtra("draw_sticker", false);
        // A sticker intent adds its file and never falls through to the media path; a blank path
        // is ignored.
        if (isSticker) {
            String path = intent.getStringExtra("file_path");
            if (!UiUtils.isNullOrBlank(path)) {
                addStickerFile(path);
            }
            return;
        }

        // This extra is read as a single file path; a missing extra or missing file adds nothing.
        String filePath = intent.getStringExtra("uri_item_list");
        if (filePath == null) {
            return;
        }

        File file = new File(filePath);
        if (file.exists()) {
            ArrayList<MediaUriItem> uris = new ArrayList<>();
            uris.add(new MediaUriItem(Uri.fromFile(file), "image/*", file.length(), true));
            editorMDContainer.getEditorLayer().insertMediaInfos(uris);
        }
    }

    public final void addStickerFile(String path) {
        if (editorMDContainer == null) {
            return;
        }
        editorMDContainer.getEditorLayer().addStickerView(path, BitmapManager.getInstance().loadBitmapFromPath(this, path, true));
        contentChanged = true;
        isDirty = true;
        refreshEditorState();
    }

    public final void addImagesAsync(ArrayList<MediaUriItem> uris, EditorMDLayer layer, int availW, int availH) {
        ViewUtils.setVisibilitySafe(divider, View.VISIBLE);
        // Images are 40 dp narrower than the measured width and as tall as one page of content.
        int width = availW - ViewUtils.dpToPxInt(40);
        int height = layer.getPageContentHeight();
        // Marked as importing before the background task starts on the cached pool.
        importingMedia = true;
        ThreadPools.cachedExecutor.execute(new MediaImportTask(this, uris, width, height));
    }

    @Override
    public void onDateMoodChanged() {
        dateMoodChanged = true;
    }

    public void openPicker(Activity activity) {
        BaseActivity.launchPicker(activity);
        onPickerOpened();
    }

    public final void handleBack() {
        // hasUnsavedChanges always returns false here, so back always closes the screen and resets
        // the app's editor state to 0.
        if (!(backPressed = hasUnsavedChanges(true))) {
            super.onBackPressed();
            MvpMDApp.getInstance().editorState = 0;
        }
    }

    /**
     * Returns true only when the background was applied now; false while it is downloading,
     * offline, or still to be downloaded.
     */
    public boolean setUpBackgroundEntry(BackgroundEntryNew bg, boolean fromEditor) {
        if (bg != null && bg.isPremium()) {
            AppPrefs.isBackgroundFree(bg);
        }
        boolean useButton = AppPrefs.isAlwaysEnabled();
        // Locked premium background: the panel closes and the entry is applied as a preview; if it
        // is already downloaded the full apply below still runs.
        if (!useButton && bg != null && bg.isPremium() && !AppPrefs.isBackgroundFree(bg)) {
            dismissToolPanel();
            applyBackgroundEntry(bg);
            if (!bg.isDownloaded()) {
                return false;
            }
        }

        if (bg != null && !bg.isDownloaded()) {
            if (!NetworkUtils.isConnected(this)) {
                ViewUtils.showToast(this, R.string.wnum_lp);
                return false;
            }
            // Remembered so download progress can be matched to it in syncPendingBackground; one
            // callback instance is reused for all downloads.
            pendingBackground = bg;
            if (callback == null) {
                callback = new BackgroundDownloadCallback(this);
            }
            ResourceBgMDManager.getInstance().downloadBG(bg, callback);
            return false;
        }
        pendingBackground = null;
        applyBackground(bg);
        // The note is marked changed only for a usable background picked outside the editor's own
        // restore.
        if ((useButton || bg == null || !bg.isPremium() || AppPrefs.isBackgroundFree(bg)) && !fromEditor) {
            contentChanged = true;
            isDirty = true;
        }
        updateEyeProtectIcon(AppPrefs.isProtectEyesEnabled());
        return true;
    }

    public void flushEditorChanges(boolean markDirty) {
        // Empty stickers are always removed; the note is marked dirty only when asked.
        editorMDContainer.getEditorLayer().removeEmptyStickers();
        if (markDirty) {
            contentChanged = true;
            isDirty = true;
            refreshEditorState();
        }
    }

    public final void saveAndExit() {
        if (entry == null) {
            return;
        }
        // Does nothing without an entry; the result carries the entry folder for the caller.
        releaseEventsAndState();
        // contentType starts as "other", so the toast shows unless it was cleared.
        if (!TextUtils.isEmpty(contentType)) {
            ViewUtils.showToast(this, R.string.fc);
        }
        Intent result = new Intent();
        result.putExtra("diary_entry_folder", entry.getFolder());
        setResult(Activity.RESULT_OK, result);
        // The keyboard is hidden before finishing so it does not stay open over the previous
        // screen.
        hideSoftInput(editorMDContainer);
        if (!isFinishing()) {
            finish();
        }
    }

    public final void refreshEditorState() {
        runSaveOnUi(false, false, null);
    }

    public void openDrawing(Activity activity) {
        // The drawing screen gets the current page background through the manager before it is
        // launched.
        EditorMDLayer layer = editorMDContainer.getEditorLayer();
        if (layer != null) {
            DiaryMDManager.getInstance().setDrawBackground(layer.getBackgroundEntry());
        }
        startActivityForResultClass(activity, DrawMDActivity.class, 1015);
    }

    public void focusTextInput() {
        editorMDContainer.getEditorLayer().clearTags();
        final TagWidget tagWidget = editorMDContainer.getEditorLayer().getTagWidget();
        // The action bar is reset only when the tag list is collapsed.
        if (!tagWidget.isExpanded()) {
            actionRecyclerView.reset();
        }

        showSoftInput(editorMDContainer);
        contentChanged = true;
        isDirty = true;
        refreshEditorState();
    }

    public void onToolSelected(MenuMDEditText.ToolType type, Object extra) {
        // Tool changes are ignored while the text sticker editor is showing.
        if (ViewUtils.isVisible(textStickerView)) {
            return;
        }
        setFontPanelVisible(false);
        if (type == MenuMDEditText.ToolType.STICKER) {
            dismissToolPanel();
        } else {
            closeTagWidget();
        }
        // With the keyboard hidden, PARENT closes whichever panel is open; only when none was open
        // does focus return to the last edited field with the keyboard.
        if (!keyboardShowing) {
            if (type == MenuMDEditText.ToolType.PARENT) {
                boolean restoreFocus;
                if (picsPanel != null) {
                    picsPanel = null;
                    closePicsPanel();
                    restoreFocus = false;
                } else {
                    restoreFocus = true;
                }
                if (dismissToolPanel()) {
                    restoreFocus = false;
                }
                if (audioPanel != null) {
                    closeAudioPanel();
                    restoreFocus = false;
                }
                if (restoreFocus) {
                    View lastFocusEdit = editorMDContainer.getEditorLayer().getLastFocusEdit();
                    if (lastFocusEdit != null) {
                        lastFocusEdit.requestFocus();
                        showSoftInput(lastFocusEdit);
                    }
                }
            } else if (type == MenuMDEditText.ToolType.TEXT) {
                if (actionRecyclerView != null) {
                    actionRecyclerView.reset();
                }
            }
        } else if (type != MenuMDEditText.ToolType.TEXT) {
            dismissToolPanel();
            hideSoftInput(editorMDContainer);
        } else {
            if (actionRecyclerView != null) {
                actionRecyclerView.reset();
            }
        }
        // Pictures and audio panels stay open only while their own tool is the selected one.
        if (type != MenuMDEditText.ToolType.PICS && picsPanel != null) {
            closePicsPanel();
            picsPanel = null;
        }
        if (type != MenuMDEditText.ToolType.AUDIO && audioPanel != null) {
            closeAudioPanel();
        }
    }

    public final void updateTextToolState() {
        EditorMDLayer layer = editorMDContainer != null ? editorMDContainer.getEditorLayer() : null;
        if (layer != null) {
            View lastFocusEdit = layer.getLastFocusEdit();
            if (lastFocusEdit != null) {
                // Item 104 is shown selected exactly while the last edited field has focus.
                actionRecyclerView.setItemSelected(104, lastFocusEdit.isFocused());
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Hide the popup when the user touches outside of it
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (popupView != null && popupView.getVisibility() == View.VISIBLE) {
                Rect rect = new Rect();
                popupView.getGlobalVisibleRect(rect);
                if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    popupView.setVisibility(View.GONE);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public void takePhoto() {
        // The helper is created once and reused so getPhotoUri refers to the capture that was
        // requested.
        if (cameraHelper == null) {
            cameraHelper = createCameraHelper(this);
        }
        requestCapture(cameraHelper, 1014, () -> addImageFromPopup());
    }

    public void hideTextSticker() {
        if (ViewUtils.isVisible(textStickerView)) {
            textStickerView.setVisibility(View.GONE);
            textStickerView.resetState();
            contentLayout.setVisibility(View.VISIBLE);
        }
    }
}
