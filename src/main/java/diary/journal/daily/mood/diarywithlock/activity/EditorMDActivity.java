package diary.journal.daily.mood.diarywithlock.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import editor.style.BaseActivity;
import app.camera.ScreenUtils;
import app.capture.CameraConfig;
import app.color.BgColorTool;
import app.diary.DiaryItem;
import app.diary.FontSizeHelper;
import app.editor.AudioPanel;
import app.editor.BulletSpanInfo;
import app.editor.DateMoodWidget;
import app.editor.MediaItem;
import app.editor.SpanHelper;
import app.editor.TagWidget;
import app.editor.spans.NumListStyle;
import app.editor.spans.NumberedBulletSpan;
import app.event.EventMessage;
import app.export.PopupHelper;
import app.export.SafePopupWindow;
import app.export.VoiceRecordPage;
import app.style.AppComponent;
import app.style.BorderHelper;
import app.style.DrawHelper;
import app.style.ShadowHelper;
import app.style.StyleTool;
import app.ui.adapter.MoodEntryAdapter;
import app.ui.adapter.TagListAdapter;
import app.util.AppPrefs;
import app.util.DialogUtils;
import app.util.TextPositions;
import app.util.ViewUtils;

import ads.AdUtils;

import butterknife.BindView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.actionMD.ActionMDRecyclerView;
import diary.journal.daily.mood.diarywithlock.actionMD.adapterMD.DecorationPagerAdapter;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDBgViewEditor;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDEmojiView;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDFontView;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDMDNumListView;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDStickerView;
import diary.journal.daily.mood.diarywithlock.aretool.alignment.AlignmentTool;
import diary.journal.daily.mood.diarywithlock.entry.BackgroundEntryNew;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.DiaryTagInfo;
import diary.journal.daily.mood.diarywithlock.entry.FontHEntry;
import diary.journal.daily.mood.diarywithlock.entry.MediaInfo;
import diary.journal.daily.mood.diarywithlock.entry.NumListMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.StickerEntry;
import diary.journal.daily.mood.diarywithlock.entry.StickerPackage;
import diary.journal.daily.mood.diarywithlock.entry.TypefaceMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.utils.StickerPackManager;
import diary.journal.daily.mood.diarywithlock.textsticker.ActionTextStickerView;
import diary.journal.daily.mood.diarywithlock.view.BgScreenViewMDEditor;
import diary.journal.daily.mood.diarywithlock.view.ColorPickerMDView;
import diary.journal.daily.mood.diarywithlock.view.EditorMDContainer;
import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;
import diary.journal.daily.mood.diarywithlock.view.ShaderMDView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditorMDActivity extends BaseActivity implements View.OnClickListener, DateMoodWidget.DateMoodListener, ComponentCallbacks2 {
    /**
     * Zero means no suggestion row has been measured yet. Because the field is static, once it is
     * set every later popup in any instance skips the hidden measuring pass.
     */
    static int cachedItemHeight;
    private boolean actionPanelShown;
    private ShaderMDView shaderOverlay;
    private DiaryEntry diaryEntry;
    private View bottomBarView;
    private boolean backPressHandled;
    private View bottomPanel;
    private boolean audioChanged;
    private View bottomView;
    private ActionTextStickerView textStickerView;
    private AlertDialog confirmDialog;
    private ActionMDBgViewEditor backgroundEditorView;
    private TypefaceMDEntry pendingTypeface;
    private ActionMDRecyclerView actionRecyclerView;
    private ActionMDFontView fontView;
    private ImageView customImageView;
    private ActionMDStickerView stickerView;
    private TypefaceMDEntry currentTypeface;
    private ActionMDEmojiView emojiView;
    private BackgroundEntryNew pendingBackground;
    private ActionMDMDNumListView numListView;
    private RelativeLayout adContainer;
    private ScreenUtils cameraHelper;
    private View bottomSheetView;
    BroadcastReceiver widgetReceiver;
    private TextView progressText;
    private SafePopupWindow tagPopup;
    private BgScreenViewMDEditor bgScreenView;
    private View overlayView2;
    FontHEntry fontEntry;
    private NativeAd nativeAd;
    TypefaceMDEntry pendingTypefaceEntry;
    private AdView adView;
    private HashMap<String, Integer> tagIndexMap;
    Integer pendingIndex;
    private Handler mainHandler2;
    private int lastTagIndex;
    private MediaItem picsPanel;
    private AudioPanel audioPanel;
    private List<View> stickerViews;
    private SafePopupWindow stickerPopup;
    private SafePopupWindow colorPopup;
    private SafePopupWindow colorPopup2;
    Pair selectionPair;
    private RelativeLayout contentLayout;
    Editable pendingEditable;
    private Toolbar toolbar3;
    private int screenMode;
    private int currentSelectionStart;
    private StickerPackage selectedStickerPackage;
    private View emptyView;
    private int lastBottom;
    private BgScreenViewMDEditor bgScreenView2;
    public boolean isBgChanged;
    private NumListMDEntry currentNumList;
    int contentOffset;
    private int keyboardOffset;
    public transient NumberedBulletSpan activeTagWidget;
    @BindView(R.id.editorContainer)
    public EditorMDContainer editorMDContainer;
    private NumListMDEntry currentNumList2;
    private View divider;
    private int keyboardHeight;
    NumListState numListState;
    private View contentView;
    private ViewGroup pickerContainer;
    public boolean hasChanges;
    private View headerView;
    private ColorPickerMDView colorPicker;
    @BindView(R.id.imgEyeprotecter)
    public ImageView imgEyeprotect;
    private View footerView;
    public AlertDialog loadingDialog2;
    private ShaderMDView shaderView;
    public FontSizeHelper fontSizeHelper;
    private DatePickerDialog datePicker;
    private VoiceRecordPage contentController;
    public BgColorTool bgColorTool;
    public long lastSaveTime;
    private View bottomBar;
    private AlignmentTool alignLeftTool;
    public boolean isTextChanged;
    private List<TypefaceMDEntry> typefaceEntries = new ArrayList();
    private AlignmentTool alignCenterTool;
    private View toolbarView;
    private AlignmentTool alignmentTool;
    private MoodEntryAdapter moodAdapter;
    private View moodContentView;
    private NumListStyle listTool;
    private DateMoodWidget currentMoodSelector;
    private View dividerView;
    public StyleTool boldTool;
    private BottomSheetDialog bottomSheet;
    private boolean isVisible;
    public DrawHelper drawHelper;
    public AppComponent appComponent;
    private int keyboardThreshold = -1;
    private int barHeight;
    public BorderHelper borderHelper;
    /**
     * Both listener and runnable helpers keep only weak references, so registering them on the
     * view tree or a handler does not by itself keep the activity alive.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new GlobalLayoutListener(this);
    public ShadowHelper shadowHelper;
    private View closeButton;
    private View menuButton;
    private View bottomMenuView;
    private SafePopupWindow editorPopup2;
    @BindView(R.id.e_)
    public View viewActionBottom;
    private View bottomBar2;
    private AlertDialog confirmDialog2;
    private ImageView backButton;
    private ViewGroup contentGroup;
    private AlertDialog exitDialog;
    private ViewGroup bottomContainer;
    private ShaderMDView shaderView2;
    private DiaryEntry folderEntry;
    boolean autoFocusRequested = false;
    boolean isNewEntry = true;
    boolean focusApplied = false;
    long diaryId = -1;
    private int accentColor2 = -1;
    private boolean autoFocus = true;
    private String currentType = "other";
    private boolean isTagEditing = false;
    private boolean isPaused = false;
    private boolean finishRequested = false;
    public boolean contentChanged = false;
    public boolean contentPending = false;
    /**
     * Fixed layout mode values. They are final and never change.
     */
    private final int layoutModeA = 1;
    private final int layoutModeB = 2;
    private int resultCode = 0;
    boolean hasFocusEdit = false;
    int lastCursorPos = -1;
    private boolean actionSendHandled = false;
    private boolean isLoaded = false;
    public ActivityResultLauncher<Intent> mediaPickerLauncher = registerForActivityResult(new e.e_2(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // -1 is Activity.RESULT_OK. Any other result, or a missing selection item, is ignored.
            if (result.getResultCode() == -1) {
                Intent intent = result.getData();
                try {
                    MediaInfo item = intent.getParcelableExtra("extra_result_selection_item");
                    if (item == null) {
                        return;
                    }
                    onMediaInfoSelected(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    });
    private PopupHelper actionState = new PopupHelper();
    private int colorIndex2 = -1;
    private int fontIndex = 0;
    private int colorScheme = 0;
    private ArrayList<DiaryItem> diaryItems = new ArrayList<>();
    boolean alignmentChanged = false;
    boolean hasPendingColor = false;
    boolean fontEntryChanged = false;
    boolean hasPendingTypeface = false;
    int lastTotal = -1;
    boolean finishing = false;
    boolean hasPendingEmoji = false;
    ResultListener decorationListener = new ResultListener(this);
    public long lastCheckTime = 0;
    public boolean hasPendingNumList = false;
    private Runnable pendingRunnable = new DialogCreator(this);
    public boolean isReadOnly2 = false;
    boolean isToolbarHidden2 = false;
    boolean isDirty = false;
    private boolean isDone2 = false;
    private boolean entrySaved = false;
    private boolean isShowingHint = false;
    private boolean ideaInserted = false;
    /**
     * Bound to the main looper, so posted sticker tasks run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean destroyed = false;
    private boolean importingMedia = false;
    private BackgroundEntryNew lastBackgroundEntry = null;
    private StickerPackManager.PackDownloadCallback<BackgroundEntryNew> backgroundCache = null;

    private static class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private final WeakReference<EditorMDActivity> activityRef;

        public GlobalLayoutListener(EditorMDActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onGlobalLayout() {
            // Keyboard height is updated before the panels so that the panel layout uses the new
            // height.
            this.activityRef.get().updateKeyboardHeight();
            this.activityRef.get().updateEditorPanels();
        }
    }

    private static class DialogCreator implements Runnable {
        private final WeakReference<EditorMDActivity> activityRef;

        public DialogCreator(EditorMDActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            EditorMDActivity activity = this.activityRef.get();
            // Shows a progress dialog with an empty message and keeps it so it can be dismissed
            // later.
            activity.loadingDialog2 = DialogUtils.showProgressDialogIfActive(activity, "");
        }
    }

    private void showAdBanner(String adUnitId, Context context) {
        // Banners are only requested when both flags hold. If the remaining checks fail, the
        // container is emptied instead.
        if (!AdUtils.adsEnabled && AdUtils.testMode) {
            if (MainMDActivity.adsInitialized && AdUtils.canShowAds(context)) {
                // The banner text color follows night mode: white at night, gray-blue otherwise.
                int color = Color.parseColor(computeNightMode() ? "#FFFFFF" : "#69758C");
                View view = this.adView;
                // A view can have only one parent, so any previous banner is detached before a new
                // one is created.
                if (view != null && view.getParent() != null) {
                    ((ViewGroup) this.adView.getParent()).removeView(this.adView);
                }
                // Shows the placeholder in the container until the new banner loads or fails.
                hideBannerAd();
                this.adView = AdUtils.createBannerAd(this, adUnitId, new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        try {
                            super.onAdFailedToLoad(error);
                            EditorMDActivity.this.clearAdContainer();
                            if (EditorMDActivity.this.adView != null) {
                                // 8 is GONE. On failure the container is emptied and the banner
                                // takes no space.
                                EditorMDActivity.this.adView.setVisibility(8);
                            }
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        if (EditorMDActivity.this.adView != null) {
                            // 0 is VISIBLE.
                            EditorMDActivity.this.adView.setVisibility(0);
                        }
                        AdUtils.showNativeBanner(context, EditorMDActivity.this.adContainer, EditorMDActivity.this.adView, color);
                    }
                });
            } else {
                clearAdContainer();
            }
        }
    }

    private void showTagSuggestions(TagWidget tagWidget, List<DiaryTagInfo> list) {
        // A suggestion popup that is already showing is reused: only its items are replaced and it
        // is repositioned, so no second popup is stacked.
        PopupWindow existingPopup = this.colorPopup2;
        if (existingPopup != null && existingPopup.isShowing()) {
            RecyclerView tagList = (RecyclerView) this.colorPopup2.getContentView().findViewById(R.id.rvTags);
            TagListAdapter adapter = (TagListAdapter) tagList.getAdapter();
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
            showTagPopup(this.colorPopup2, tagList, tagWidget, list);
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.tag_suggestion, (ViewGroup) null);
        RecyclerView tagList = (RecyclerView) view.findViewById(R.id.rvTags);
        // Orientation 1 is vertical, not reversed.
        tagList.setLayoutManager(new LinearLayoutManager(this, 1, false));
        TagListAdapter adapter = new TagListAdapter();
        adapter.setItems(list);
        tagList.setAdapter(adapter);
        adapter.setTagClickListener(new TagClickListener(this));
        SafePopupWindow safePopupWindow = new SafePopupWindow(view);
        this.colorPopup2 = safePopupWindow;
        // -2 is WRAP_CONTENT for both dimensions. The height is replaced later once rows can be
        // measured.
        safePopupWindow.setWidth(-2);
        this.colorPopup2.setHeight(-2);
        this.colorPopup2.setOutsideTouchable(true);
        showTagPopup(safePopupWindow, tagList, tagWidget, list);
    }

    private static class TagClickListener implements DecorationPagerAdapter.ItemClickListener<DiaryTagInfo> {
        private final WeakReference<EditorMDActivity> activityRef;

        public TagClickListener(EditorMDActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onItemClick(DiaryTagInfo info, int position) {
            // A tapped suggestion is added to the editor layer's tag widget.
            this.activityRef.get().editorMDContainer.getEditorLayer().getTagWidget().addTag(info);
        }
    }

    private void hideBannerAd() {
        AdUtils.showBannerPlaceholder(this, this.adContainer, null, this.accentColor2);
    }

    /**
     * Covers the same four flags that resetEditFlags clears. Keep the two methods in step when
     * adding a flag.
     */
    private boolean isAnyEditInProgress() {
        return this.alignmentChanged || this.hasPendingColor || this.hasPendingTypeface || this.fontEntryChanged;
    }

    /**
     * The mood bottom sheet follows the preference: it is dismissed when mood is disabled and
     * shown otherwise. It does nothing while finishing or destroyed, or before the sheet exists.
     */
    private void updateDialogVisibility() {
        if (!isFinishing() && !isDestroyed()) {
            boolean moodDisabled = AppPrefs.isMoodDisabled();
            Dialog dialog = this.bottomSheet;
            if (dialog != null) {
                if (moodDisabled) {
                    if (dialog.isShowing()) {
                        this.bottomSheet.dismiss();
                    }
                } else if (!dialog.isShowing()) {
                    this.bottomSheet.show();
                }
            }
        }
    }

    /**
     * Only dismisses a showing popup, and never while finishing or destroyed.
     */
    private void dismissTagPopup() {
        if (!isFinishing() && !isDestroyed()) {
            PopupWindow window = this.tagPopup;
            if (window != null && window.isShowing()) {
                this.tagPopup.dismiss();
            }
        }
    }

    private void clearAdContainer() {
        ViewGroup group = this.adContainer;
        if (group != null) {
            group.removeAllViews();
        }
    }

    private static class StickerAddTask implements Runnable {

        private final WeakReference<EditorMDActivity> activityRef;

        public final Bitmap bitmap;

        private StickerEntry stickerEntry;

        public StickerAddTask(EditorMDActivity activity, Bitmap bitmap, StickerEntry stickerEntry) {
            this.activityRef = new WeakReference<>(activity);
            this.bitmap = bitmap;
            this.stickerEntry = stickerEntry;
        }

        @Override
        public void run() {
            EditorMDActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            activity.addStickerView(this.bitmap, this.stickerEntry);
        }
    }

    private void showTagPopup(SafePopupWindow popup, RecyclerView recyclerView, TagWidget tagWidget, List<DiaryTagInfo> tags) {
        if (tagWidget != null) {
            EditText editText = tagWidget.getTagEditor();
            int[] location = new int[2];
            editText.getLocationOnScreen(location);
            int statusBarHeight = ViewUtils.getStatusBarHeight(this);
            int itemHeight = cachedItemHeight;
            if (itemHeight == 0) {
                // Row height is not known yet: show hidden, measure the first row, then reposition above the editor
                recyclerView.setVisibility(4);
                popup.showAsDropDown(editText, 0, 0);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // This runs after a layout pass, so it rechecks that the activity is still
                        // alive and that the popup still accepts updates before measuring.
                        if (!EditorMDActivity.this.isFinishing() && !EditorMDActivity.this.isDestroyed() && popup.updateEnabled) {
                            editText.getLocationOnScreen(location);
                            // The first row's measured height is cached in the static field and
                            // reused by every later popup. The list height is that row times the
                            // tag count, for example 48 px × 5 tags = 240 px.
                            int totalHeight = (EditorMDActivity.cachedItemHeight = recyclerView.getChildAt(0).getMeasuredHeight()) * tags.size();
                            int anchorY = location[1];
                            int statusHeight = statusBarHeight;
                            // Cap the height at the space between the status bar and the tag
                            // editor so the popup never runs above it. With the editor at y = 300
                            // and a 60 px status bar, at most 240 px fit.
                            if (totalHeight > anchorY - statusHeight) {
                                totalHeight = anchorY - statusHeight;
                            }
                            popup.setHeight(totalHeight);
                            // PopupWindow ignores showAsDropDown while it is already showing, so
                            // it must be dismissed for the new height and offset to take effect.
                            if (popup.isShowing()) {
                                popup.dismiss();
                            }
                            recyclerView.setVisibility(0);
                            PopupWindow window = popup;
                            View view = editText;
                            // A negative y offset of the editor height plus the popup height moves
                            // the popup from below the editor to directly above it. For example,
                            // -50 - 240 = -290.
                            window.showAsDropDown(view, 0, -view.getHeight() - totalHeight);
                        }
                    }
                });
            } else {
                // Same sizing and clamping as the measured path, using the cached row height.
                int height = itemHeight * tags.size();
                int anchorY = location[1];
                if (height > anchorY - statusBarHeight) {
                    height = anchorY - statusBarHeight;
                }
                popup.setHeight(height);
                // Dismiss first so the recomputed height and offset are applied.
                if (popup.isShowing()) {
                    popup.dismiss();
                }
                popup.showAsDropDown(editText, 0, -editText.getHeight() - height);
            }
            View xtView = popup.getContentView().findViewById(R.id.xt);
            if (xtView != null) {
                BaseActivity.setFilterOverlay(xtView, AppPrefs.isProtectEyesEnabled());
            }
        }
    }

    /**
     * Does nothing unless a numbered-list change is pending. In every pending case the pending
     * state is cleared at the end.
     */
    private void applyPendingTagChange() {
        if (this.hasPendingNumList) {
            NumberedBulletSpan activeSpan = this.activeTagWidget;
            if (activeSpan != null) {
                EditText text;
                if (activeSpan.getEditText() != null) {
                    text = this.activeTagWidget.getEditText();
                } else {
                    text = this.editorMDContainer.getEditorLayer().getLastFocusEdit();
                }
                Editable editableText = text.getEditableText();
                NumListState state = this.numListState;
                int position = state.position;
                BulletSpanInfo bulletInfo;
                // A position of -1 means the target line is not resolved yet. It is taken once
                // from the current line and stored, so later calls reuse the same line.
                if (position == -1) {
                    state.position = TextPositions.lineOf(text);
                    bulletInfo = SpanHelper.lineAt(text, this.numListState.position);
                } else {
                    bulletInfo = SpanHelper.lineAt(text, position);
                }
                NumberedBulletSpan existingSpan = null;
                if (bulletInfo != null) {
                    NumberedBulletSpan otherSpan = bulletInfo.getBulletSpan();
                    // A different bullet span on that line is removed before the active one is
                    // added. If the line already carries the active span, it is kept as is and not
                    // inserted twice.
                    if (otherSpan != null && otherSpan != this.activeTagWidget) {
                        NumListStyle.removeSpanAndTab(text, editableText, otherSpan);
                    } else {
                        existingSpan = otherSpan;
                    }
                }
                // When no line could be resolved nothing is inserted, but the list item text is
                // still set below.
                if (existingSpan == null && bulletInfo != null) {
                    NumListStyle.insertSpanAndTab(text, editableText, this.activeTagWidget, bulletInfo.getLineStart());
                }
                // Requires currentNumList to be non-null whenever an active span is set.
                SpanHelper.setListItemText(text, editableText, this.currentNumList.getName(), this.activeTagWidget.getGroup());
            } else {
                NumListMDEntry entry = this.currentNumList;
                // With no active span, the whole list entry is applied, using currentNumList first
                // and currentNumList2 as the fallback.
                applyNumList(entry == null ? this.currentNumList2 : entry);
            }
            resetPendingEdit();
        }
    }

    /**
     * Creates the tracking list on first use. Every added sticker view is tracked so
     * removeStickerViews can take it off the layer later.
     */
    private void addStickerView(Bitmap bitmap, StickerEntry entry) {
        if (this.stickerViews == null) {
            this.stickerViews = new ArrayList();
        }
        View view = this.editorMDContainer.getEditorLayer().addStickerView(entry, bitmap);
        this.stickerViews.add(view);
        // While finishing, stickers are still added but do not mark the entry as changed.
        if (!this.finishing) {
            this.contentChanged = true;
            this.contentPending = true;
            refreshEditorState();
        }
    }

    /**
     * Only forgets the tracked views. They stay in the editor layer, unlike removeStickerViews.
     */
    private void clearStickerViews() {
        if (this.stickerViews != null && !isDestroyed() && !isFinishing()) {
            this.stickerViews.clear();
        }
    }

    private void releaseEventsAndState() {
        // Resets the application's started counter to zero on every call.
        MvpMDApp.getInstance().startedCount = 0;
        le.c_2.c().q(this);
        // The result event is sent only when a result code was recorded. It carries whether that
        // code was 2, and the code is reset so a second call sends nothing.
        if (resultCode != 0) {
            le.c_2.c().k(new EventMessage(1002, this.resultCode == 2));
            this.resultCode = 0;
        }
        // Sent at most once per request, because the flag is cleared right after.
        if (this.finishRequested) {
            le.c_2.c().k(new EventMessage(87654321));
            this.finishRequested = false;
        }
    }

    private final void clearScrollFocus(ScrollView view, EditText text) {
    }

    public static ScreenUtils createCameraHelper(Activity activity) {
        // Each call builds a new helper with its own camera configuration.
        ScreenUtils helper = new ScreenUtils(activity);
        helper.setConfig(new CameraConfig(false, "diary.journal.daily.mood.diarywithlock.provider", "MyDiaryCamera"));
        return helper;
    }

    /**
     * Removes each tracked sticker from the editor layer and then forgets it. It is skipped
     * entirely once the activity is finishing or destroyed.
     */
    private void removeStickerViews() {
        if (this.stickerViews != null && !isDestroyed() && !isFinishing()) {
            EditorMDLayer editorLayer = this.editorMDContainer.getEditorLayer();
            for (View view : this.stickerViews) {
                editorLayer.removeStickerView(view);
            }
            this.stickerViews.clear();
        }
    }

    /**
     * After this, applyPendingTagChange does nothing until a numbered-list change is marked
     * pending again.
     */
    private void resetPendingEdit() {
        this.numListState = null;
        this.currentNumList2 = null;
        this.activeTagWidget = null;
        this.currentNumList = null;
        this.hasPendingNumList = false;
    }

    /**
     * Adding is deferred to the main looper. The task holds the activity weakly and drops the
     * sticker if the activity has been collected.
     */
    private void postStickerAdd(Bitmap bitmap, StickerEntry entry) {
        Handler handler = this.mainHandler;
        if (handler != null) {
            handler.post(new StickerAddTask(this, bitmap, entry));
        }
    }

    private void resetEditFlags() {
        this.hasPendingColor = false;
        this.alignmentChanged = false;
        this.hasPendingTypeface = false;
        this.fontEntryChanged = false;
    }

    /**
     * A position of -1 marks the target line as not yet resolved.
     */
    class NumListState {
        EditText editText;
        public int startIndex;
        public int endIndex;
        public int position = -1;
    }
}
