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
import camera.CaptureHelper;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import app.color.BgColorTool;
import app.diary.FontSizeHelper;
import app.editor.BulletSpanInfo;
import widget.AudioWidget;
import app.editor.DateMoodWidget;
import app.editor.MediaItem;
import app.editor.SpanHelper;
import app.editor.TagWidget;
import app.editor.spans.NumListStyle;
import app.editor.spans.NumberedBulletSpan;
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
import android.net.Uri;
import android.os.Build;
import android.widget.ImageButton;
import androidx.core.content.FileProvider;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDBgView;
import diary.journal.daily.mood.diarywithlock.view.MyImageMDToolLayout;
import app.actions.ActionItem;
import app.actions.ActionItemCatalog;
import app.editor.ImageWidget;
import listener.NumListListener;
import app.util.UiUtils;
import java.io.File;
import android.text.Layout;
import android.view.Gravity;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBody;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyAudio;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyImage;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyText;
import diary.journal.daily.mood.diarywithlock.entry.DiaryStickerInfo;
import diary.journal.daily.mood.diarywithlock.entry.RemoteFontMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.utils.FontManager;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;
import diary.journal.daily.mood.diarywithlock.view.MenuMDEditText;
import app.editor.TodoWidget;
import tools.EditorTool;
import util.PremiumUtils;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import androidx.recyclerview.widget.GridLayoutManager;
import diary.journal.daily.mood.diarywithlock.entry.MoodEntry;
import diary.journal.daily.mood.diarywithlock.entry.ResourceBgMDManager;
import diary.journal.daily.mood.diarywithlock.entry.ResourceMDManager;
import diary.journal.daily.mood.diarywithlock.module.setting.setting.MoodStyleMDActivity;
import java.util.Locale;
import app.export.MediaUriItem;
import network.NetworkUtils;
import app.util.BitmapManager;
import app.util.PromptManager;
import app.util.ThreadPools;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import androidx.core.widget.ImageViewCompat;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import diary.journal.daily.mood.diarywithlock.textsticker.TextStickerManager;
import java.util.HashSet;
import app.util.SkinLayoutInflater;
import app.editor.BaseListItem;
import sticker.TextSticker;
import config.AppConfig;
import app.span.DrawableCache;
import app.event.EventMessage;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import butterknife.OnClick;
import butterknife.Optional;
import com.gyf.immersionbar.ImmersionBar;
import org.greenrobot.eventbus.EventBus;
import app.util.ThemeUtils;
import android.os.PersistableBundle;
import android.text.SpannableStringBuilder;
import diary.journal.daily.mood.diarywithlock.entry.MoodPack;
import java.util.Calendar;
import app.export.AnalyticsLogger;
import app.export.ThemeColors;
import cylelix.EmojiManager;
import event.MoodEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.content.res.Resources;
import android.widget.DatePicker;
import androidx.appcompat.view.ContextThemeWrapper;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import diary.journal.daily.mood.diarywithlock.view.TagListMDLayout;
import java.util.Date;
import app.util.DeviceUtils;
import listener.DecorationListener;
import cylelix.EmojiEntry;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TimePicker;
import diary.journal.daily.mood.diarywithlock.manager.ThemeWidgetUpdater;

/**
 * Receives mood taps (onMoodClick) and date taps (onDividerClick) from the date-and-mood widget
 * through DateMoodListener, and memory-pressure callbacks through ComponentCallbacks2, which
 * onTrimMemory only logs.
 */
public class EditorMDActivity extends BaseActivity implements View.OnClickListener, DateMoodWidget.DateMoodListener, ComponentCallbacks2 {
    /**
     * Height in pixels of one tag suggestion row, measured from the first row on the first showing
     * and then shared by every editor instance because it is static; 0 means it has not been
     * measured yet, which makes showTagPopup measure before placing the popup.
     */
    static int cachedItemHeight;
    private boolean actionPanelShown;
    private ShaderMDView shaderOverlay;
    private DiaryEntry diaryEntry;
    private View bottomBarView;
    /**
     * Set from hasUnsavedChanges; whenever it is true during onStart, onRestart or onResume it is
     * cleared and saveAndExit runs, so the flag carries a deferred exit across the screen becoming
     * visible again.
     */
    private boolean backPressHandled;
    private View bottomPanel;
    /**
     * Set on the first seek of an audio widget and not cleared in this class.
     */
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
    /**
     * Background the entry had before the background panel began previewing; reapplied and cleared
     * when the panel closes without confirmation.
     */
    private BackgroundEntryNew pendingBackground;
    private ActionMDMDNumListView numListView;
    private RelativeLayout adContainer;
    private CaptureHelper cameraHelper;
    private View bottomSheetView;
    /**
     * Receiver for the widget-create broadcast; non-null only while registered, which onDestroy
     * and saveAndFinish check before unregistering.
     */
    BroadcastReceiver widgetReceiver;
    private TextView progressText;
    private SafePopupWindow tagPopup;
    private BgScreenViewMDEditor bgScreenView;
    private View overlayView2;
    /**
     * Heading entry the layer had before the font panel's first heading preview; put back if that
     * panel is cancelled.
     */
    FontHEntry fontEntry;
    private NativeAd nativeAd;
    /**
     * Typeface the layer had before the first typeface preview of the current font-panel session.
     */
    TypefaceMDEntry pendingTypefaceEntry;
    private AdView adView;
    private HashMap<String, Integer> tagIndexMap;
    /**
     * Text color captured before the first color preview; it may itself be null when the layer had
     * no explicit color.
     */
    Integer pendingIndex;
    private Handler mainHandler2;
    private int lastTagIndex;
    private MediaItem picsPanel;
    private AudioWidget audioPanel;
    /**
     * Sticker views added while the sticker panel is open, tracked so a cancelled session removes
     * exactly these (removeStickerViews) and a confirmed one just forgets them
     * (clearStickerViews).
     */
    private List<View> stickerViews;
    private SafePopupWindow stickerPopup;
    private SafePopupWindow colorPopup;
    private SafePopupWindow colorPopup2;
    Pair selectionPair;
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
    /**
     * Bullet span that sat on the focused line when the numbered-list panel began previewing; null
     * when that line had no list, which makes applyPendingTagChange re-run applyNumList instead of
     * reinstating a span.
     */
    public transient NumberedBulletSpan activeTagWidget;
    /**
     * Filled by the generated ButterKnife binding installed in onCreate, so it is null until
     * setUnbinder has run; nearly every method reaches the editor layer through it.
     */
    @BindView(R.id.editorContainer)
    public EditorMDContainer editorMDContainer;
    private NumListMDEntry currentNumList2;
    private View divider;
    private int keyboardHeight;
    /**
     * Line and EditText targeted by the current numbered-list preview; created by the first
     * applyNumList call and dropped by resetPendingEdit, so every preview in one panel session
     * acts on the same line.
     */
    NumListState numListState;
    private View contentView;
    private ViewGroup pickerContainer;
    public boolean hasChanges;
    private View headerView;
    private ColorPickerMDView colorPicker;
    /**
     * Eye-protection toggle icon; updateEyeProtectIcon returns early while it is null.
     */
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
    /**
     * -1 until initViews stores the navigation bar height in it.
     */
    private int keyboardThreshold = -1;
    private int barHeight;
    public BorderHelper borderHelper;
    /**
     * Registered on the decor view's tree observer in initViews and removed in onDestroy; it
     * reaches the activity through a weak reference.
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
    /**
     * Entry opened for editing; non-null means an existing entry is being changed rather than a
     * new one created, which changes focus placement, discard behaviour and the result sent back.
     */
    private DiaryEntry folderEntry;
    /**
     * True only when the activity is recreated from saved state; the focused EditText is then
     * restored by its saved tag id once the layer exists.
     */
    boolean autoFocusRequested = false;
    boolean isNewEntry = true;
    boolean focusApplied = false;
    /**
     * Tag id of the EditText to focus after recreation, or -1 when none was saved.
     */
    long diaryId = -1;
    private int accentColor2 = -1;
    private boolean autoFocus = true;
    /**
     * Screen that opened the editor, overwritten from the fromPage extra in initViews; it can
     * become null there or when an empty entry is discarded.
     */
    private String currentType = "other";
    private boolean isTagEditing = false;
    private boolean isPaused = false;
    private boolean finishRequested = false;
    /**
     * Set whenever the entry has been edited; the back and close buttons ask to save or discard
     * only when this flag or the layer reports changes.
     */
    public boolean contentChanged = false;
    /**
     * Set together with contentChanged to mean a save is still owed; AutoSaveTask clears it when
     * it starts saving and does nothing while it is false.
     */
    public boolean contentPending = false;
    private final int layoutModeA = 1;
    private final int layoutModeB = 2;
    /**
     * 0 means there is no result to report; otherwise releaseEventsAndState and onDestroy post
     * EventMessage 1002 whose flag is true only for 2, the value EntryLoadedCallback uses for
     * saves that finish the editor and the discard dialog sets before finishing.
     */
    private int resultCode = 0;
    boolean hasFocusEdit = false;
    int lastCursorPos = -1;
    private boolean actionSendHandled = false;
    private boolean isLoaded = false;
    /**
     * Launcher for a picker that returns one MediaInfo; it is created during construction because
     * registerForActivityResult may not be called once the activity has started.
     */
    public ActivityResultLauncher<Intent> mediaPickerLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // -1 is Activity.RESULT_OK; a missing data intent throws inside the try and is only
            // printed.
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
    /**
     * Receives the top of the bottom container after each panel layout as a highlight position.
     */
    private PopupHelper actionState = new PopupHelper();
    private int colorIndex2 = -1;
    private int fontIndex = 0;
    private int colorScheme = 0;
    /**
     * Rich-text tools created in initToolViews, in the order they are added; getMoodEntries
     * exposes this list.
     */
    private ArrayList<EditorTool> diaryItems = new ArrayList<>();
    /**
     * These four flags record which font-panel previews are open, so cancel restores only what was
     * changed and confirm knows that something changed.
     */
    boolean alignmentChanged = false;
    boolean hasPendingColor = false;
    boolean fontEntryChanged = false;
    boolean hasPendingTypeface = false;
    /**
     * Alignment before the first alignment preview; -1 when none is recorded.
     */
    int lastTotal = -1;
    /**
     * Set when a sticker is chosen and cleared when the sticker panel confirms or cancels; while
     * it is set, addStickerView leaves recording the change to the confirm path.
     */
    boolean finishing = false;
    /**
     * True after an emoji was inserted during the current emoji-panel session; pendingPair then
     * holds the inserted range.
     */
    boolean hasPendingEmoji = false;
    ResultListener decorationListener = new ResultListener(this);
    public long lastCheckTime = 0;
    public boolean hasPendingNumList = false;
    /**
     * Shows the progress dialog; saveAndPreview posts it with a 500 ms delay and the save result
     * removes it, so the dialog only appears when building the preview takes longer than that.
     */
    private Runnable pendingRunnable = new DialogCreator(this);
    /**
     * True while saveDiary's save is in flight; AutoSaveTask does nothing meanwhile, and
     * EntryLoadedCallback clears it.
     */
    public boolean isReadOnly2 = false;
    boolean isToolbarHidden2 = false;
    boolean isDirty = false;
    private boolean isDone2 = false;
    /**
     * Once set, by a finished save or a discard, AutoSaveTask stops saving.
     */
    private boolean entrySaved = false;
    private boolean isShowingHint = false;
    private boolean ideaInserted = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean destroyed = false;
    /**
     * True while MediaImportTask runs; onBackPressed clears it to cancel, and the import stops
     * between files and skips the final insert when it reads false.
     */
    private boolean importingMedia = false;
    private BackgroundEntryNew lastBackgroundEntry = null;
    /**
     * Background whose download setUpBackgroundEntry started; progress reports are copied into it
     * by syncPendingBackground.
     */
    private BackgroundEntryNew downloadingBackground = null;
    /**
     * Download callback shared by every background download so ResourceBgMDManager can match a
     * running download to this editor; created lazily and dropped in onDestroy.
     */
    private StickerPackManager.PackDownloadCallback<BackgroundEntryNew> backgroundCache = null;

    /**
     * Runs on every layout pass of the decor view: the keyboard height is recomputed first, then
     * the panels are laid out, because updateEditorPanels relies on state checkKeyboardHeight has
     * just updated.
     */
    private static class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private final WeakReference<EditorMDActivity> activityRef;

        public GlobalLayoutListener(EditorMDActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onGlobalLayout() {
            this.activityRef.get().checkKeyboardHeight();
            this.activityRef.get().updateEditorPanels();
        }
    }

    /**
     * Posted with a delay by saveAndPreview; it stores the dialog it shows in loadingDialog2 so
     * the save callback and clearPendingState can dismiss it.
     */
    private static class DialogCreator implements Runnable {
        private final WeakReference<EditorMDActivity> activityRef;

        public DialogCreator(EditorMDActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            EditorMDActivity activity = this.activityRef.get();
            activity.loadingDialog2 = DialogUtils.showProgressDialogIfActive(activity, "");
        }
    }

    /**
     * Builds a banner only when the ads-enabled flag is off and test mode is on, and then only if
     * AdUtils allows ads for this context; otherwise the container is emptied. The text color is
     * white when computeNightMode() is true and a grey otherwise.
     */
    private void showAdBanner(String adUnitId, Context context) {
        if (!AdUtils.adsEnabled && AdUtils.testMode) {
            if (AdUtils.testMode && AdUtils.canShowAds(context)) {
                int color = Color.parseColor(computeNightMode() ? "#FFFFFF" : "#69758C");
                View view = this.adView;
                // An AdView that still has a parent is detached first, since a view can belong to
                // only one parent and showNativeBanner places it again.
                if (view != null && view.getParent() != null) {
                    ((ViewGroup) this.adView.getParent()).removeView(this.adView);
                }
                // The placeholder stays in the container while the new banner loads.
                hideBannerAd();
                this.adView = AdUtils.createBannerAd(this, adUnitId, new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // On failure the container is emptied and the banner hidden; exceptions
                        // are swallowed so a callback arriving after teardown cannot crash.
                        try {
                            super.onAdFailedToLoad(error);
                            EditorMDActivity.this.clearAdContainer();
                            if (EditorMDActivity.this.adView != null) {
                                EditorMDActivity.this.adView.setVisibility(8);
                            }
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        // On load the banner becomes visible and is placed into the container with
                        // the color chosen when the request was made.
                        super.onAdLoaded();
                        if (EditorMDActivity.this.adView != null) {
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

    /**
     * Shows tag search results above the tag editor. A popup already on screen is reused: its
     * adapter items are replaced and it is repositioned for the new row count. Otherwise a fresh
     * wrap-content, outside-touchable popup is inflated whose rows add the tapped tag through
     * TagClickListener.
     */
    private void showTagSuggestions(TagWidget tagWidget, List<DiaryTagInfo> list) {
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
        // 1 is LinearLayoutManager.VERTICAL, not reversed.
        tagList.setLayoutManager(new LinearLayoutManager(this, 1, false));
        TagListAdapter adapter = new TagListAdapter();
        adapter.setItems(list);
        tagList.setAdapter(adapter);
        adapter.setTagClickListener(new TagClickListener(this));
        SafePopupWindow safePopupWindow = new SafePopupWindow(view);
        this.colorPopup2 = safePopupWindow;
        safePopupWindow.setWidth(-2);
        this.colorPopup2.setHeight(-2);
        this.colorPopup2.setOutsideTouchable(true);
        showTagPopup(safePopupWindow, tagList, tagWidget, list);
    }

    /**
     * Adds a tapped suggestion to the entry's tag widget.
     */
    private static class TagClickListener implements DecorationPagerAdapter.ItemClickListener<DiaryTagInfo> {
        private final WeakReference<EditorMDActivity> activityRef;

        public TagClickListener(EditorMDActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onItemClick(DiaryTagInfo info, int position) {
            this.activityRef.get().editorMDContainer.getEditorLayer().getTagWidget().addTag(info);
        }
    }

    /**
     * Shows the AdUtils placeholder in the ad container, tinted with accentColor2 from onCreate.
     */
    private void hideBannerAd() {
        AdUtils.showBannerPlaceholder(this, this.adContainer, null, this.accentColor2);
    }

    /**
     * True while any font-panel preview (alignment, color, typeface or heading) waits for confirm
     * or cancel.
     */
    private boolean isAnyEditInProgress() {
        return this.alignmentChanged || this.hasPendingColor || this.hasPendingTypeface || this.fontEntryChanged;
    }

    /**
     * Brings the mood bottom sheet in line with the mood-disabled preference: dismissed when
     * disabled, shown when enabled; nothing happens before onMoodClick has created the sheet.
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
     * Dismisses tagPopup if it is showing, skipped once the activity is finishing or destroyed.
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

    /**
     * Carries a loaded sticker bitmap back to the activity; a collected activity simply drops it.
     */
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

    /**
     * Places the suggestion popup directly above the tag editor: height is row height times the
     * number of tags, capped to the space between the status bar and the editor's top, and the
     * popup opens with a y offset of minus the editor height minus that height. Example: 48 px
     * rows and 5 tags give 240; with the editor at screen y 200 and a 24 px status bar the cap is
     * 176, so the popup is 176 px tall and sits right on top of the editor.
     */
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
                        // updateEnabled is cleared by hideOverlays, so a measurement arriving
                        // after the popup was closed does not reopen it.
                        if (!EditorMDActivity.this.isFinishing() && !EditorMDActivity.this.isDestroyed() && popup.updateEnabled) {
                            editText.getLocationOnScreen(location);
                            // The first row's measured height goes into the static field, so later
                            // calls take the direct path.
                            int totalHeight = (EditorMDActivity.cachedItemHeight = recyclerView.getChildAt(0).getMeasuredHeight()) * tags.size();
                            int anchorY = location[1];
                            int statusHeight = statusBarHeight;
                            if (totalHeight > anchorY - statusHeight) {
                                totalHeight = anchorY - statusHeight;
                            }
                            popup.setHeight(totalHeight);
                            // showAsDropDown does nothing on a popup that is already showing, so
                            // it is dismissed first for the new height and offset to take effect.
                            if (popup.isShowing()) {
                                popup.dismiss();
                            }
                            recyclerView.setVisibility(0);
                            PopupWindow window = popup;
                            View view = editText;
                            window.showAsDropDown(view, 0, -view.getHeight() - totalHeight);
                        }
                    }
                });
            } else {
                int height = itemHeight * tags.size();
                int anchorY = location[1];
                if (height > anchorY - statusBarHeight) {
                    height = anchorY - statusBarHeight;
                }
                popup.setHeight(height);
                if (popup.isShowing()) {
                    popup.dismiss();
                }
                popup.showAsDropDown(editText, 0, -editText.getHeight() - height);
            }
            // The eye-protection filter view inside the popup follows the current preference.
            View xtView = popup.getContentView().findViewById(R.id.xt);
            if (xtView != null) {
                BaseActivity.setFilterOverlay(xtView, AppPrefs.isProtectEyesEnabled());
            }
        }
    }

    /**
     * Undoes the numbered-list preview when the panel closes without confirmation. If the focused
     * line had a span before the preview, any other span now on that line is removed, the original
     * is reinserted at the line start if missing, and its group's item text is set back to the
     * entry recorded when the preview began. If the line had no span, applyNumList runs again with
     * that recorded entry or, failing that, the last previewed one. resetPendingEdit then clears
     * all preview state.
     */
    private void applyPendingTagChange() {
        if (this.hasPendingNumList) {
            NumberedBulletSpan activeSpan = this.activeTagWidget;
            if (activeSpan != null) {
                EditText text;
                // The original span's own EditText is preferred; the layer's last focused edit is
                // used when the span has none.
                if (activeSpan.getEditText() != null) {
                    text = this.activeTagWidget.getEditText();
                } else {
                    text = this.editorMDContainer.getEditorLayer().getLastFocusEdit();
                }
                Editable editableText = text.getEditableText();
                NumListState state = this.numListState;
                int position = state.position;
                BulletSpanInfo bulletInfo;
                // -1 means no position is recorded yet; the cursor offset is stored so later steps
                // reuse the same line.
                if (position == -1) {
                    state.position = TextPositions.getCursorOffset(text);
                    bulletInfo = SpanHelper.lineAt(text, this.numListState.position);
                } else {
                    bulletInfo = SpanHelper.lineAt(text, position);
                }
                NumberedBulletSpan existingSpan = null;
                if (bulletInfo != null) {
                    NumberedBulletSpan otherSpan = bulletInfo.getBulletSpan();
                    // A span different from the original belongs to the preview and is removed;
                    // the original, if found on the line, is kept as is.
                    if (otherSpan != null && otherSpan != this.activeTagWidget) {
                        NumListStyle.removeSpanAndTab(text, editableText, otherSpan);
                    } else {
                        existingSpan = otherSpan;
                    }
                }
                if (existingSpan == null && bulletInfo != null) {
                    NumListStyle.insertSpanAndTab(text, editableText, this.activeTagWidget, bulletInfo.getLineStart());
                }
                SpanHelper.setListItemText(text, editableText, this.currentNumList.getName(), this.activeTagWidget.getGroup());
            } else {
                NumListMDEntry entry = this.currentNumList;
                applyNumList(entry == null ? this.currentNumList2 : entry);
            }
            resetPendingEdit();
        }
    }

    /**
     * Adds the sticker to the layer and remembers its view for the sticker panel session. Outside
     * a session (finishing false) the change is recorded and an autosave requested at once.
     */
    private void addStickerView(Bitmap bitmap, StickerEntry entry) {
        if (this.stickerViews == null) {
            this.stickerViews = new ArrayList();
        }
        View view = this.editorMDContainer.getEditorLayer().addStickerView(entry, bitmap);
        this.stickerViews.add(view);
        if (!this.finishing) {
            this.contentChanged = true;
            this.contentPending = true;
            refreshEditorState();
        }
    }

    /**
     * Forgets the tracked sticker views while leaving them in place, used when the sticker panel
     * is confirmed.
     */
    private void clearStickerViews() {
        if (this.stickerViews != null && !isDestroyed() && !isFinishing()) {
            this.stickerViews.clear();
        }
    }

    /**
     * Leaves the event bus and reports the session outcome: EventMessage 1002 with a flag true for
     * resultCode 2, and EventMessage 87654321 when tag editing requested it. Both sources are
     * reset so each event is posted once.
     */
    private void releaseEventsAndState() {
        MvpMDApp.getInstance().startedCount = 0;
        EventBus.getDefault().unregister(this);
        if (resultCode != 0) {
            EventBus.getDefault().post(new EventMessage(1002, this.resultCode == 2));
            this.resultCode = 0;
        }
        if (this.finishRequested) {
            EventBus.getDefault().post(new EventMessage(87654321));
            this.finishRequested = false;
        }
    }

    private final void clearScrollFocus(ScrollView view, EditText text) {
    }

    /**
     * Builds a camera helper whose capture strategy uses this app's FileProvider authority and a
     * MyDiaryCamera directory; per Matisse's CaptureStrategy, false as the first argument selects
     * private storage.
     */
    public static CaptureHelper createCameraHelper(Activity activity) {
        CaptureHelper helper = new CaptureHelper(activity);
        helper.setCaptureStrategy(new CaptureStrategy(false, "diary.journal.daily.mood.diarywithlock.provider", "MyDiaryCamera"));
        return helper;
    }

    /**
     * Removes from the layer every sticker added during the cancelled sticker session, then
     * forgets them.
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
     * Ends a numbered-list preview session; with hasPendingNumList false, the next selection
     * starts a new one and records fresh originals.
     */
    private void resetPendingEdit() {
        this.numListState = null;
        this.currentNumList2 = null;
        this.activeTagWidget = null;
        this.currentNumList = null;
        this.hasPendingNumList = false;
    }

    /**
     * Hands the bitmap to the main looper; without a handler the sticker is dropped.
     */
    private void postStickerAdd(Bitmap bitmap, StickerEntry entry) {
        Handler handler = this.mainHandler;
        if (handler != null) {
            handler.post(new StickerAddTask(this, bitmap, entry));
        }
    }

    /**
     * Clears the four font-panel preview flags; the recorded original values are left for the
     * caller to drop.
     */
    private void resetEditFlags() {
        this.hasPendingColor = false;
        this.alignmentChanged = false;
        this.hasPendingTypeface = false;
        this.fontEntryChanged = false;
    }

    /**
     * Target of a numbered-list preview: the EditText, the line's start and end offsets, and the
     * cursor offset, which stays -1 until recorded.
     */
    class NumListState {
        EditText editText;
        public int startIndex;
        public int endIndex;
        public int position = -1;
    }
    /**
     * When true, a color preview changes the text color without marking the entry changed or
     * requesting a save.
     */
    boolean skipColorRefresh;

    /**
     * Once the layer has a measured size, imports the picked items with that width and height.
     */
    private static class ImageCallback implements ViewUtils.SizeCallback {
        private final WeakReference<EditorMDActivity> activityRef;
        public final ArrayList images;

        public ImageCallback(EditorMDActivity activity, ArrayList images) {
            this.images = images;
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSizeReady(int w, int h) {
            this.activityRef.get().addImagesAsync(this.images, this.activityRef.get().editorMDContainer.getEditorLayer(), w, h);
        }
    }

    /**
     * Toggles the action popup for one image: tapping the same media again closes it, another
     * image replaces it. While the background is being edited only the keyboard is hidden. The
     * popup lists actions from ActionItemCatalog, locks the media while open and unlocks it on
     * dismiss, and is shown from a posted ImagePopupRunnable so the anchor has been laid out.
     */
    public void showImageMenu(final ImageWidget widget, final MediaItem media) {
        if (this.isBgChanged) {
            hideSoftInput(editorMDContainer);
        } else if (this.picsPanel == media) {
            hideToolPopup();
            this.picsPanel = null;
        } else if (!isFinishing() && !isDestroyed()) {
            if (this.colorPopup != null && this.colorPopup.isShowing()) {
                this.colorPopup.dismiss();
            }
            this.picsPanel = media;
            final boolean video = media.getMedia().isVideo();
            // True when the widget's gravity equals center (17) or end (8388613) after
            // ActionMDFontView normalizes them; it selects which image actions are offered.
            final boolean alignmentCenter = widget.gravity == ActionMDFontView.normalizeGravity(17) || widget.gravity == ActionMDFontView.normalizeGravity(8388613);
            View v = LayoutInflater.from(this).inflate(R.layout.editor_image_click, (ViewGroup) null);
            ((MyImageMDToolLayout) v.findViewById(R.id.container)).setMaxWidth((int) (MainMDActivity.getScreenWidth(this) * 0.95d));
            ImageButton btnClose = (ImageButton) v.findViewById(R.id.btnClose);
            btnClose.setVisibility(0);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    if (colorPopup != null) {
                        if (colorPopup.isShowing()) {
                            colorPopup.dismiss();
                        }
                    }
                }
            });
            final ActionMDRecyclerView actions = (ActionMDRecyclerView) v.findViewById(R.id.st);
            actions.setActionItems(ActionItemCatalog.getImageActions(video, alignmentCenter));
            // Action 235's second state mirrors whether the media's fit value is 1;
            // ImageActionClickListener flips both together.
            actions.setItemSecond(235, media.getMedia().getFit() == 1);
            actions.setOnActionClickListener(new ImageActionClickListener(this, widget, media, video, actions));
            colorPopup = new SafePopupWindow(v);
            colorPopup.setWidth(-2);
            colorPopup.setHeight(-2);
            colorPopup.setOutsideTouchable(true);
            colorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    widget.setLocked(media, false);
                }
            });
            View anchor = widget.getItemView();
            // Space left below the image inside the visible container: container height minus the
            // widget's position relative to the scroll top, minus the media's resizeMode and y
            // offset. Example: container 1500, position 1300 and scroll top 200 give 400; minus
            // 300 and 20 leaves 80.
            int availableSpace = (int) ((float) (editorMDContainer.getHeight() - (widget.getPosition() - editorMDContainer.getEditorLayer().getScrollTop())) - media.resizeMode - media.getOffsetY());
            // Under 60 dp of room the menu goes above the image; 80 px against 180 px at 3x
            // density takes that path.
            int minViewHeight = ViewUtils.dpToPxInt(60);
            // Show the menu above the image when there is too little room below it
            int yOffset = availableSpace < minViewHeight ? (int) (-anchor.getHeight() + media.getOffsetY()) - minViewHeight : (int) ((float) -anchor.getHeight() + media.resizeMode + media.getOffsetY());
            anchor.post(new ImagePopupRunnable(this, anchor, yOffset, widget, media, video));
        }
    }

    public final void refreshPremiumState() {
        AppPrefs.isNewUser();
    }

    /**
     * Closes whichever bottom-bar action is selected: the tag widget too when the action type is
     * 107, then the selection is cleared and the panels laid out again. Returns true only if an
     * action was selected, which lets onBackPressed and the panel listeners use it as one closing
     * step.
     */
    @Override
    public boolean isLockEnabled() {
        ActionItem selected;
        if (this.actionRecyclerView != null && (selected = this.actionRecyclerView.getSelectItem()) != null) {
            if (selected.getActionType() == 107) {
                closeTagWidget();
            }
            this.actionRecyclerView.clearSelected();
            updateEditorPanels();
            return true;
        }
        return false;
    }

    /**
     * Binds the bottom action bar and panel views, colors them with the keyboard_color theme
     * attribute, and installs the listeners through which each panel previews, confirms or
     * cancels. It reads editorMDContainer, so it must run after the ButterKnife binding.
     */
    public final void initBindings() {
        contentGroup = (ViewGroup) findViewById(R.id.kd);
        adContainer = (RelativeLayout) findViewById(R.id.mp_ll_banner_native);
        actionRecyclerView = (ActionMDRecyclerView) findViewById(R.id.ke);
        bottomContainer = (ViewGroup) findViewById(R.id.e_);
        shaderView2 = (ShaderMDView) findViewById(R.id.bd);
        shaderOverlay = (ShaderMDView) findViewById(R.id.kb);
        bottomBarView = findViewById(R.id.rt);
        int keyboardColor = UiUtils.getColorAttr(this, R.attr.keyboard_color);
        bottomBarView.setBackgroundColor(keyboardColor);
        actionRecyclerView.setBackgroundColor(keyboardColor);
        bottomPanel = findViewById(R.id.c1);
        bottomView = findViewById(R.id.bc);
        textStickerView = (ActionTextStickerView) findViewById(R.id.actionTextSticker);
        backgroundEditorView = (ActionMDBgViewEditor) findViewById(R.id.bgview);
        fontView = (ActionMDFontView) findViewById(R.id.bq);
        stickerView = (ActionMDStickerView) findViewById(R.id.c2);
        stickerView.setActivity(this);
        emojiView = (ActionMDEmojiView) findViewById(R.id.bp);
        emojiView.setActivity(this);
        numListView = (ActionMDMDNumListView) findViewById(R.id.bz);
        actionRecyclerView.setActionItems(ActionItemCatalog.getDefaultActions());
        actionRecyclerView.setOnActionClickListener(new ActionMenuClickListener(this));
        stickerView.setDecorationListener(decorationListener);
        emojiView.setDecorationListener(decorationListener);
        // Background panel: canSelect records the background in effect only at the first preview
        // of a session (hasPendingRestart false), then applies the chosen one through
        // setUpBackgroundEntry, whose result tells the panel whether to mark it selected.
        backgroundEditorView.setBackgroundListener(new ActionMDBgView.BackgroundListener() {
            @Override
            public boolean canSelect(Object entry) {
                if (!hasPendingRestart && editorMDContainer != null) {
                    pendingBackground = editorMDContainer.getEditorLayer().getBackgroundEntry();
                }
                hasPendingRestart = true;
                return setUpBackgroundEntry((BackgroundEntryNew) entry, true);
            }

            @Override
            public void onEditorDismissed(boolean enabled) {
                // true confirms: the previewed background stays and is recorded as a change. false
                // cancels: the recorded background is reapplied and reselected in the panel.
                if (enabled) {
                    if (hasPendingRestart) {
                        contentChanged = true;
                        contentPending = true;
                        hasPendingRestart = false;
                    }
                } else if (hasPendingRestart) {
                    setUpBackgroundEntry(pendingBackground, true);
                    backgroundEditorView.setSelectItem(pendingBackground);
                    pendingBackground = null;
                }
                // Either way the selected action is then closed.
                isLockEnabled();
            }
        });
        numListView.setNumListListener(new NumListListener() {
            @Override
            public void onActionResult(boolean enabled) {
                // Confirm records the list change and drops the preview state; cancel reverts the
                // line through applyPendingTagChange.
                if (enabled) {
                    if (hasPendingNumList) {
                        contentChanged = true;
                        contentPending = true;
                        resetPendingEdit();
                    }
                } else if (hasPendingNumList) {
                    applyPendingTagChange();
                }
                isLockEnabled();
            }

            @Override
            public void onNumListSelected(NumListMDEntry entry) {
                // Only the first selection of a session records the panel's current entry and the
                // bullet span on the focused line, so cancel can restore them; later selections
                // keep that first record.
                if (!hasPendingNumList) {
                    currentNumList = numListView.getCurrentNumListEntry();
                    BulletSpanInfo info = SpanHelper.currentLine(editorMDContainer.getEditorLayer().getLastFocusEdit());
                    if (info != null) {
                        activeTagWidget = info.getBulletSpan();
                    }
                }
                hasPendingNumList = true;
                currentNumList2 = entry;
                applyNumList(entry);
            }
        });
        // Font panel: each kind of preview records the prior value once per session, and
        // onDismissed either commits or restores them.
        fontView.setFontListener(new ActionMDFontView.FontListener() {
            @Override
            public void onDismissed(boolean enabled) {
                // Confirm: when a heading was previewed, resetDefault(false) is called on the
                // layer's current heading entry, then the flags are cleared and the change is
                // recorded.
                if (enabled) {
                    if (EditorMDActivity.this.isAnyEditInProgress()) {
                        if (fontEntryChanged) {
                            editorMDContainer.getEditorLayer().getFontHEntry().resetDefault(false);
                        }
                        resetEditFlags();
                        contentChanged = true;
                        contentPending = true;
                    }
                } else if (EditorMDActivity.this.isAnyEditInProgress()) {
                    // Cancel: each recorded value is put back on the layer and reselected in the
                    // panel, then the recorded copy is dropped.
                    if (fontEntryChanged && fontEntry != null) {
                        fontEntry.onReStoreCustomSize();
                        editorMDContainer.getEditorLayer().setFontHEntry(fontEntry);
                        fontView.setFontSelected(fontEntry.getIndex());
                        fontEntry = null;
                    }
                    if (hasPendingTypeface) {
                        EditorMDActivity.this.applyTypeface(pendingTypefaceEntry, false);
                        fontView.setItemSelected(pendingTypefaceEntry);
                        pendingTypefaceEntry = null;
                    }
                    if (hasPendingColor) {
                        editorMDContainer.getEditorLayer().setTextColor(pendingIndex);
                        fontView.setTextColor(pendingIndex);
                        pendingIndex = null;
                    }
                    if (alignmentChanged) {
                        editorMDContainer.getEditorLayer().setAlignment(lastTotal, true);
                        fontView.setFontAlign(lastTotal);
                        lastTotal = -1;
                    }
                    EditorMDActivity.this.resetEditFlags();
                }
                EditorMDActivity.this.isLockEnabled();
            }

            @Override
            public boolean canSelectTypeface(TypefaceMDEntry entry) {
                // A premium typeface without the always-enabled preference opens the premium
                // screen with request 1013 and is remembered in currentTypeface, so
                // onActivityResult can select it once unlocked; returning false keeps the panel's
                // selection unchanged.
                if (entry.isPremium() && !AppPrefs.isAlwaysEnabled()) {
                    BaseActivity.openPremiumScreen(EditorMDActivity.this, "font", 1013);
                    EditorMDActivity.this.currentTypeface = entry;
                    return false;
                }
                if (!EditorMDActivity.this.hasPendingTypeface) {
                    pendingTypefaceEntry = editorMDContainer.getEditorLayer().getTypefaceEntry();
                }
                EditorMDActivity.this.hasPendingTypeface = true;
                entry.getRemoteFontMDEntry();
                applyTypeface(entry, false);
                return true;
            }

            @Override
            public void onColorChanged(Integer color) {
                // Only the first color preview of the session records the original color, which
                // may be null.
                if (!hasPendingColor) {
                    pendingIndex = editorMDContainer.getEditorLayer().getTextColor();
                }
                EditorMDActivity.this.hasPendingColor = true;
                editorMDContainer.getEditorLayer().setTextColor(color);
                if (!skipColorRefresh) {
                    contentChanged = true;
                    contentPending = true;
                    EditorMDActivity.this.refreshEditorState();
                }
            }

            @Override
            public void onHeadingChanged(FontHEntry selectedEntry, boolean isNormal) {
                // For isNormal previews the original heading is recorded once and
                // resetDefault(true) is called on the new entry before it is applied.
                if (isNormal) {
                    if (!fontEntryChanged) {
                        fontEntry = editorMDContainer.getEditorLayer().getFontHEntry();
                    }
                    fontEntryChanged = true;
                    selectedEntry.resetDefault(true);
                }
                selectedEntry.getIndex();
                editorMDContainer.getEditorLayer().setFontHEntry(selectedEntry);
                if (isNormal && !EditorMDActivity.this.fontEntryChanged) {
                    contentChanged = true;
                    contentPending = true;
                    EditorMDActivity.this.refreshEditorState();
                }
            }

            @Override
            public void onAlignChanged(int alignment) {
                // Only the first alignment preview of the session records the original alignment.
                if (!alignmentChanged) {
                    lastTotal = editorMDContainer.getEditorLayer().gettextAlignmentCurrent();
                }
                alignmentChanged = true;
                editorMDContainer.getEditorLayer().setAlignment(alignment, true);
                if (!EditorMDActivity.this.alignmentChanged) {
                    contentChanged = true;
                    contentPending = true;
                    EditorMDActivity.this.refreshEditorState();
                }
            }
        });
        editorMDContainer.getEditorLayer().setMoodLayoutClickListener(this);
        // Action item 0 is disabled while the title field has focus and enabled again when it
        // loses it.
        editorMDContainer.getEditorLayer().setFocusTitleChangeListener(new EditorMDLayer.FocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                actionRecyclerView.getActionAdapter().setItemsEnabled(0, !hasFocus);
            }
        });
        // The banner is requested only when AdUtils allows ads here; otherwise any stale ad views
        // are removed.
        if (AdUtils.canShowAds(this)) {
            showAdBanner("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", this);
        } else {
            clearAdContainer();
        }
    }

    /**
     * Shares an audio file through the system chooser. On API 24 and above a file-scheme URI is
     * turned into a content URI from this app's FileProvider, since handing a file URI to another
     * app throws there; if the conversion throws, the original URI is sent. Flag 1 grants the
     * receiver read permission on the URI.
     */
    public void shareAudioUri(Uri audioUri) {
        try {
            String scheme = audioUri.getScheme();
            String path = audioUri.getPath();
            if (path != null && Build.VERSION.SDK_INT >= 24 && "file".equals(scheme)) {
                audioUri = FileProvider.getUriForFile(this, "diary.journal.daily.mood.diarywithlock.provider", new File(path));
            }
        } catch (Exception e) {
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        shareIntent.putExtra("android.intent.extra.STREAM", audioUri);
        shareIntent.addFlags(1);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.ql)));
    }

    /**
     * Selects the entry in the background panel and applies it; setUpBackgroundEntry gets
     * fromEditor true, so this does not count as a user change.
     */
    public final void selectBackground(BackgroundEntryNew entry) {
        backgroundEditorView.setSelectItem(entry);
        updateBackground(entry);
    }
  private int oldHeight;

  /**
   * Handles the audio popup's actions: 330 plays the target and closes the popup, 331 closes the
   * popup, removes the widget and stops playback, 332 shares the file. Every action, unknown types
   * included, marks the entry changed and requests an autosave.
   */
  private static class ActionClickListener
      implements ActionMDRecyclerView.OnActionClickListener {

    private final WeakReference<EditorMDActivity> activityRef;
    public final AudioWidget actionTarget;

    public ActionClickListener(EditorMDActivity activity,
        AudioWidget target) {
      this.activityRef = new WeakReference<>(activity);
      this.actionTarget = target;
    }

    @Override
    public void onActionClick(ActionItem item, int pos, View itemView) {
      EditorMDActivity activity = this.activityRef.get();
      if (activity.editorMDContainer == null) {
        return;
      }

      switch (item.getActionType()) {
        case 330:
          activity.playAudio(this.actionTarget);
          activity.hideStickerPopup();
          break;
        case 331:
          activity.hideStickerPopup();
          activity.editorMDContainer.getEditorLayer().removeAudioWidget(this.actionTarget);
          activity.stopAudio();
          break;
        case 332:
          activity.shareAudioUri(this.actionTarget.getMediaItem().getMediaInfo().parseContentUri());
          break;
        default:
          break;
      }

      activity.contentChanged = true;
      activity.contentPending = true;
      activity.refreshEditorState();
    }
  }

  /**
   * Shows the audio popup once the anchor is laid out, if the activity is alive and the anchor
   * still attached; then focus moves to the edit text below the audio widget, the eye-protection
   * overlay is applied and the widget marked active. Any failure leaves the popup unshown.
   */
  private static class PopupShowRunnable implements Runnable {

    private final WeakReference<EditorMDActivity> activityRef;
    public final View anchorView;
    public final int xOffset;
    public final int yOffset;
    public final AudioWidget actionTarget;

    public PopupShowRunnable(EditorMDActivity activity,
        View anchor, int xOff, int yOff, AudioWidget target) {
      this.activityRef = new WeakReference<>(activity);
      this.anchorView = anchor;
      this.xOffset = xOff;
      this.yOffset = yOff;
      this.actionTarget = target;
    }

    @Override
    public void run() {
      EditorMDActivity activity = this.activityRef.get();
      if (!activity.isFinishing() && !activity.isDestroyed() && this.anchorView.isAttachedToWindow()) {
        try {
          PopupWindow popup = activity.stickerPopup;
          // x is the anchor width minus three times xOffset; showActionPopup passes the popup
          // height there, so a 1000 px anchor and a 180 px height place the popup 460 px from the
          // anchor's left.
          popup.showAsDropDown(this.anchorView, this.anchorView.getWidth() -
                  this.xOffset * 3,
              this.yOffset);

          activity.editorMDContainer.getEditorLayer()
              .setFocusEditTextBelow(this.actionTarget);

          BaseActivity.setPopupOverlay(activity.stickerPopup, AppPrefs.isProtectEyesEnabled());
          this.actionTarget.setActive(true);
        } catch (Exception ignored) {
        }
      }
    }

  }

  /**
   * Toggles the audio popup for one audio widget: the same widget closes it, a different one opens
   * a new popup. While the background is being edited only the keyboard is hidden.
   */
  public final void showActionPopup(AudioWidget editorWidget) {
    if (this.isBgChanged) {
      hideSoftInput(this.editorMDContainer);
      return;
    }
    if (this.audioPanel != editorWidget && editorWidget != null) {
      if (!isFinishing() && !isDestroyed()) {
        this.audioPanel = editorWidget;
        View popupView = LayoutInflater.from(this)
            .inflate(R.layout.audio_editor, (ViewGroup) null);
        final ActionMDRecyclerView actionMDRecyclerView =
            popupView.findViewById(R.id.st);
        actionMDRecyclerView.setActionItems(
            ActionItemCatalog.getAudioActions());

        actionMDRecyclerView.setOnActionClickListener(
            new ActionClickListener(this, editorWidget));
        // Action 330's second state follows playback, set now and then kept current by the
        // widget's state listener.
        actionMDRecyclerView.setItemSecond(330, editorWidget.isPlaying());
        editorWidget.setStateListener(
            playing -> actionMDRecyclerView.setItemSecond(330, playing));

        this.stickerPopup = new SafePopupWindow(popupView);
        this.stickerPopup.setWidth(-2);
        this.stickerPopup.setHeight(-2);
        this.stickerPopup.setOutsideTouchable(true);
        // Dismissing detaches the listener so the popup is no longer updated, and deactivates the
        // widget.
        this.stickerPopup.setOnDismissListener(
            () -> {
              if (this.audioPanel != null) {
                this.audioPanel.setStateListener(null);
                this.audioPanel.setActive(false);
              }
            });

        View anchorView = editorWidget.getItemView();
        // Visible space below the widget: container height minus the widget's position relative to
        // the scroll top. Example: 1600 minus (1400 minus 100) is 300; with a 6 px gap and a 180
        // px popup, 294 is not under 180, so the popup opens 6 px below the widget.
        int spaceBelow =
            this.editorMDContainer.getHeight()
                - (editorWidget.getPosition()
                - this.editorMDContainer.getEditorLayer().getScrollTop());
        int xOffset = ViewUtils.dpToPxInt(2);
        int popupHeight = ViewUtils.dpToPxInt(60);
        // Show the popup above the anchor when there is not enough room below it
        int yOffset =
            spaceBelow - xOffset < popupHeight
                ? -anchorView.getHeight() - popupHeight - xOffset
                : xOffset;
        // Posting waits until the anchor has been measured.
        if (anchorView != null) {
          anchorView.post(new PopupShowRunnable(this, anchorView, popupHeight,
              yOffset, editorWidget));
        }
      }
    } else {
      hideStickerPopup();
      this.audioPanel = null;
    }
  }

  public final void updateBackground(BackgroundEntryNew backgroundEntry) {
    setUpBackgroundEntry(backgroundEntry, true);
  }

  /** The custom background picture path read when the lock state changes. */
  private String bgResource;

  /**
   * With isLocked true and a theme id different from the app's current one, the activity is
   * recreated so the new theme applies. Otherwise the custom background path and accent color are
   * refreshed and a color index picked; initViews calls this with false.
   */
  @Override
  public void onLockStateChanged(boolean isLocked) {
    if (isLocked && this.themeMode != MvpMDApp.themeResId) {
      this.themeMode = MvpMDApp.themeResId;
      recreate();
    } else {
      this.bgResource = AppPrefs.getCustomBgAdd();
      resolveAccentColor();
      if (this.accentColor == 0) {
        UiUtils.getColorAttr(this, R.attr.gn);
      }

      pickColorIndex();
    }

  }

  /**
   * Sizes the bottom-bar spacer to the saved keyboard height and each tool panel to that height
   * plus 68 dp, so panels fill the area the keyboard occupies. Example: an 800 px keyboard and 204
   * px (68 dp at 3x) give 1004 px panels.
   */
  public final void alignFloatingViews() {
    ViewUtils.setHeightSafe(this.bottomBarView, contentOffset);
    int extra = contentOffset + ViewUtils.dpToPxInt(68);
    ViewUtils.setHeightSafe(this.bottomView, extra);
    ViewUtils.setHeightSafe(this.bottomPanel, extra);
    ViewUtils.setHeightSafe(this.emojiView, extra);
    ViewUtils.setHeightSafe(this.stickerView, extra);
    ViewUtils.setHeightSafe(this.backgroundEditorView, extra);
  }

  /**
   * Renders the already loaded native ad into the emptied ad container with the diary item ad
   * layout.
   */
  public void loadAds2() {
    if (this.adContainer != null) {
      clearAdContainer();
      AdUtils.createNativeAdView(
          this, this.nativeAd, R.layout.layout_ads_diary_item, this.adContainer, -1, false,
          false, -1, -1);
    }
  }

  /**
   * Rebuilds the layer's widgets from diaryEntry, then hides contentView.
   */
  public final void refreshEditorLayer() {
    EditorMDContainer editorMDContainer = this.editorMDContainer;
    if (editorMDContainer != null) {
      this.populateEditorLayer(editorMDContainer.getEditorLayer());
    }

    ViewUtils.setVisibilitySafe(this.contentView, View.GONE);
  }

  /**
   * The view is shown only when the user is premium or the mood item is unlocked, and hidden
   * otherwise, whatever isPremium holds.
   */
  public final void setPremiumVisibility(View view, boolean isPremium) {
    ViewUtils.setVisibilitySafe(view,
        !PremiumUtils.isPremium() && !PremiumUtils.isItemUnlocked("mood") ? 8 : 0);
  }

  /**
   * Fills the layer from diaryEntry: background, entry data, text, image and audio bodies in
   * stored order, tags, heading and stickers, with an empty first text body when the entry has
   * none or there is no entry. It then restores the font panel, enables content-change saving,
   * places focus, and finally applies action extras from the intent, which need the widgets to
   * exist.
   */
  public final void populateEditorLayer(EditorMDLayer targetLayer) {
    EditorMDContainer container = this.editorMDContainer;
    boolean needReplacePlaceholder = true;
    DiaryEntry entry = this.diaryEntry;
    if (entry != null) {
      selectBackground(entry.findBackgroundEntry());
      targetLayer.loadEntry(diaryEntry);
      for (DiaryBody body : diaryEntry.getDiaryBodyList()) {
        if (body instanceof DiaryBodyText) {

          DiaryBodyText textBody = (DiaryBodyText) body;
          // The first text body fills the placeholder slot; later ones are appended after it.
          if (needReplacePlaceholder) {
            targetLayer.addFirstTextBody(textBody);
            needReplacePlaceholder = false;
          } else {
            targetLayer.addTextBody(textBody);
          }
          // When the restored focus id matches this body, diaryId is replaced by the Long tag of
          // the layer's last focused edit.
          long focusId = this.diaryId;
          if (focusId != -1L
              && focusId == textBody.getFocusEditextID()) {

            View lastEdit = targetLayer.getLastFocusEdit();
            if (lastEdit != null) {
              this.diaryId = (Long) lastEdit.getTag();
            }
          }
        } else if (body instanceof DiaryBodyImage) {

          DiaryBodyImage diaryBodyImage = (DiaryBodyImage) body;
          // Image widgets take the title text's gravity.
          targetLayer.addImageWidget(diaryBodyImage, diaryEntry,
              diaryEntry.getDiaryTitle().getTitleText().getGravity());
        } else if (body instanceof DiaryBodyAudio) {

          DiaryBodyAudio diaryBodyAudio = (DiaryBodyAudio) body;
          targetLayer.addAudioWidget(diaryBodyAudio, diaryEntry);
        }
      }
      targetLayer.loadTags(diaryEntry);
      targetLayer.setFontHEntry(
          DiaryManager.fontOf(diaryEntry));

    }
    // No text body was added, so an empty first one is created.
    if (needReplacePlaceholder) {
      targetLayer.addFirstTextBody(null);
    }


    if (diaryEntry != null) {
      List<DiaryStickerInfo> stickerInfoList = diaryEntry.getStickerList();
      if (stickerInfoList != null) {
        for (DiaryStickerInfo stickerInfo : stickerInfoList) {
          if (stickerInfo == null) {
            continue;
          }
          targetLayer.addStickerWidget(stickerInfo, diaryEntry);
        }
      }
    }
    updateFontWidgets();
    // Only from now on does onContentChanged in the edit menu listener save drafts, so filling the
    // layer does not trigger saves.
    this.isPaused = true;
    this.hasFocusEdit = false;
    // An existing entry focuses its last text field with the cursor at the end and scrolls to it;
    // posted so the text has been laid out first.
    if (folderEntry != null) {
      final EditText editText = targetLayer.getLastFocusEdit();

      if (editText != null) {
        editText.post(new Runnable() {
          @Override
          public void run() {
            editText.requestFocus();
            editText.setSelection(editText.getText().length(),
                editText.getText().length());
            View scrollView = container;
            if (scrollView != null) {
              scrollView.scrollTo(0, editText.getBottom());
            }
          }
        });
        this.hasFocusEdit = true;
      }
    } else if ("mine".equals(this.currentType)) {
      String inputText = getIntent().getStringExtra("idea_input_text");

      if (!UiUtils.isNullOrBlank(inputText) && container != null) {
        TodoWidget todoWidget = container.getEditorLayer().getFirstContentWidget();

        if (todoWidget != null) {
          MenuMDEditText editText = todoWidget.getEditText();
          if (editText != null) {
            editText.setText(inputText);
            editText.setSelection(inputText.length(), inputText.length());
          }
        }

        this.autoFocus = false;
      }
    }

    // If focus is still unset, the last focused edit receives it and the entry is marked changed
    // with an autosave request.
    boolean isError = this.hasFocusEdit;

    if (!isError) {
      View lastFocusEdit = targetLayer.getLastFocusEdit();
      if (lastFocusEdit != null) {
        lastFocusEdit.requestFocus();
        this.hasFocusEdit = true;
        this.contentChanged = true;
        this.contentPending = true;
        refreshEditorState();
      }
    } else if (!isError) {
      this.lastCursorPos = this.getWindow().getAttributes().softInputMode;
      this.getWindow().setSoftInputMode(2);
    }

    this.handleActionIntent(this.getIntent());
  }

  /**
   * Asks whether to save or discard; a dialog already on screen is not stacked.
   * DialogResultListener handles the chosen button.
   */
  public final void showErrorDialog() {
    if (this.exitDialog == null || !this.exitDialog.isShowing()) {
      this.exitDialog =
          DialogUtils.showTitleMessageDialog(this, R.string.wnum_ek,
              R.string.ia, R.string.ej,
              new EditorMDActivity.DialogResultListener(this));
    }
  }

  /**
   * Rebuilds the editor from scratch. A new entry only needs populateEditorLayer; an existing one
   * has the layer cleared and its date and mood loaded before refreshEditorLayer repopulates it.
   */
  public final void reloadEditorContent() {
    if (this.editorMDContainer == null) {
      return;
    }
    if (this.diaryEntry == null) {
      this.populateEditorLayer(this.editorMDContainer.getEditorLayer());
      return;
    }
    List<StickerEntry> needDownloadStickerList = this.diaryEntry.getNeedDownloadStickerList();
    List<DiaryBodyImage.Info> allImageInfo = this.diaryEntry.getAllImageInfo();
    EditorMDLayer editorLayer = this.editorMDContainer.getEditorLayer();
    editorLayer.clearAll();
    editorLayer.loadDateAndMood(this.diaryEntry);
    ViewUtils.getAppScreenWidth();
    ViewUtils.dpToPxInt(40);
    editorLayer.getPageContentHeight();
    TypefaceMDEntry typeface =
        FontManager.findFontInList(this.typefaceEntries,
            this.diaryEntry.getDiaryTitle().getTitleText().getTypefaceName());
    if (typeface != null) {
      RemoteFontMDEntry remoteEntry = typeface.getRemoteFontMDEntry();
      if (remoteEntry != null) {
        remoteEntry.isDownloaded();
      }
    }

    if (needDownloadStickerList.size() <= 0) {
      allImageInfo.size();
    }
    this.refreshEditorLayer();
  }

  public final void addTagInfo(List<DiaryTagInfo> tagInfoList) {
    TagWidget tagWidget = this.editorMDContainer.getEditorLayer().getTagWidget();
    // An empty DiaryTagInfo is appended, so the popup has one row more than the search returned
    // and its height counts that row too.
    tagInfoList.add(new DiaryTagInfo());
    showTagSuggestions(tagWidget, tagInfoList);
  }

  /**
   * Sets the font panel and the layer's alignment to match the entry's title text: typeface by
   * name, heading index (0 is handed to the panel as 1002), gravity (0 becomes START) and color if
   * one is set. A new entry takes typeface, heading and gravity from preferences instead, and they
   * are applied to the layer as well.
   */
  public final void updateFontWidgets() {
    if (this.fontView != null) {
      if (this.diaryEntry != null) {
        DiaryBodyText firstEntry = this.diaryEntry.getDiaryTitle().getTitleText();
        TypefaceMDEntry typefaceEntry = FontManager.findFontInList(this.typefaceEntries, firstEntry.getTypefaceName());

        if (typefaceEntry != null) {
          this.fontView.setItemSelected(typefaceEntry);
        }

        int fontHeightIndex = DiaryManager.fontOf(this.diaryEntry).getIndex();
        int heightViewId = fontHeightIndex == 0 ? 1002 : fontHeightIndex;

        this.fontView.setFontSelected(heightViewId);
        int textGravity = firstEntry.getGravity();
        if (textGravity == 0) {
          textGravity = Gravity.START;
        }

        this.fontView.setFontAlign(textGravity);
        String textColor = firstEntry.getTextColor();
        if (!UiUtils.isNullOrBlank(textColor)) {
          this.fontView.setTextColor(Color.parseColor(textColor));
        }

        this.editorMDContainer.getEditorLayer().setAlignment(this.diaryEntry.getDiaryTitle().getTitleText().getGravity(), false);

      } else {
        TypefaceMDEntry typefaceEntry = FontManager.findFontByName(AppPrefs.getTypefaceName());
        int headerIndex = AppPrefs.getFontHeightIndex();
        int textGravity = AppPrefs.getTextGravity();
        this.fontView.setItemSelected(typefaceEntry);
        this.editorMDContainer.getEditorLayer().setTypefaceEntry(typefaceEntry);
        this.fontView.applyHeading(headerIndex, false);
        this.fontView.setFontAlign(textGravity);
        this.editorMDContainer.getEditorLayer().setFontHEntry(new FontHEntry(headerIndex));
        this.editorMDContainer.getEditorLayer().setAlignment(textGravity, false);
      }
    }
  }

  /**
   * Creates the rich-text tools, each bound to its toolbar icon and the editor layer; the font
   * size and border tools also share the color picker, and the background color tool starts with
   * yellow.
   */
  public final void initToolViews() {
    this.pickerContainer = (ViewGroup) this.findViewById(R.id.a4b);
    this.colorPicker = (ColorPickerMDView) this.findViewById(R.id.a4_);
    View appearanceIcon = this.findViewById(R.id.a49);
    View drawcon = this.findViewById(R.id.a4a);
    View applicationIcon = this.findViewById(R.id.a4c);
    this.boldTool = new StyleTool((ImageView) appearanceIcon, this.editorMDContainer.getEditorLayer());
    this.drawHelper = new DrawHelper((ImageView) drawcon, this.editorMDContainer.getEditorLayer());
    this.appComponent = new AppComponent((ImageView) applicationIcon, this.editorMDContainer.getEditorLayer());

    View fontSizeIcon = this.findViewById(R.id.rteFontsize);
    this.fontSizeHelper = new FontSizeHelper((ImageView) fontSizeIcon, this.editorMDContainer.getEditorLayer(), this.colorPicker);
    View fontColorIcon = this.findViewById(R.id.rteFontColor);
    this.borderHelper = new BorderHelper((ImageView) fontColorIcon, this.editorMDContainer.getEditorLayer(), this.colorPicker);
    View backgroundIcon = this.findViewById(R.id.rteBackground);
    this.bgColorTool = new BgColorTool((ImageView) backgroundIcon, Color.YELLOW, this.editorMDContainer.getEditorLayer());
    View alignLeftIcon = this.findViewById(R.id.rteAlignLeft);
    this.alignLeftTool = new AlignmentTool((ImageView) alignLeftIcon, Layout.Alignment.ALIGN_NORMAL, this.editorMDContainer.getEditorLayer());
    this.diaryItems.add(this.alignLeftTool);
    View alignCenterIcon = this.findViewById(R.id.rteAlignCenter);
    this.alignCenterTool = new AlignmentTool((ImageView) alignCenterIcon, Layout.Alignment.ALIGN_CENTER, this.editorMDContainer.getEditorLayer());
    View alignRightIcon = this.findViewById(R.id.rteAlignRight);
    this.alignmentTool = new AlignmentTool((ImageView) alignRightIcon, Layout.Alignment.ALIGN_OPPOSITE, this.editorMDContainer.getEditorLayer());
    View listIcon = this.findViewById(R.id.rteListNumber);
    this.listTool = new NumListStyle((ImageView) listIcon, this.editorMDContainer.getEditorLayer(), this);
    View shadowIcon = this.findViewById(R.id.rteStrikethrough);
    this.shadowHelper = new ShadowHelper((ImageView) shadowIcon, this.editorMDContainer.getEditorLayer());
    this.diaryItems.add(this.boldTool);
    this.diaryItems.add(this.drawHelper);
    this.diaryItems.add(this.appComponent);
    this.diaryItems.add(this.shadowHelper);
    this.diaryItems.add(this.borderHelper);
    this.diaryItems.add(this.fontSizeHelper);
    this.diaryItems.add(this.bgColorTool);
    this.diaryItems.add(this.alignLeftTool);
    this.diaryItems.add(this.alignCenterTool);
    this.diaryItems.add(this.alignmentTool);
    this.diaryItems.add(this.listTool);
  }

    private boolean initDone;
    private View popupView;
    private List<View> menuViews;
    Pair pendingResult;
    /**
     * Covered height from the previous checkKeyboardHeight pass, used to compute how much it
     * changed.
     */
    private int lastHeightDiff;
    private int lastRootBottom;
    public boolean keyboardShowing;
    private int rawKeyboardHeight;
    /**
     * How many times this instance has saved the keyboard height to preferences; capped at two.
     */
    private int keyboardHeightSaveCount;
    public boolean hasFirst;
    /**
     * Part of the covered height attributed to the navigation bar rather than the keyboard.
     */
    private int navBarOffset;
    private ViewGroup menuContainer;
    boolean isApplyBackground = false;
    /**
     * -1 until initViews copies the navigation bar height here.
     */
    private int navBarHeight = -1;
    /**
     * Largest screen y seen for the menu container while its position is tracked.
     */
    private int lastMenuY;
    private int maxKeyboardHeight;
    private int minKeyboardHeight;
    int selectionStart;
    boolean trackMenuPosition;
    boolean dateMoodChanged;

    /**
     * Applies the translation stored on the bottom container's TranslationY tag after a delay.
     */
    private static class RestoreTranslationTask implements Runnable {
        private WeakReference<EditorMDActivity> activityRef;
        private EditorMDActivity activity;

        public RestoreTranslationTask(EditorMDActivity act) {
            activityRef = new WeakReference<>(act);
            activity = activityRef.get();
        }

        @Override
        public void run() {
            // The tag is always set just before checkKeyboardHeight posts this task.
            if (activity != null && activity.bottomContainer != null) {
                // Retrieve the saved translation offset
                int translationY = (Integer) activity.bottomContainer.getTag(R.id.TranslationY);
                activity.bottomContainer.setTranslationY(translationY);
            }
        }
    }

    /**
     * Opens the mood style settings, records the mood hint as shown and updates the premium icon's
     * visibility.
     */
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
            PromptManager.markHintShown("mood");
            activity.setPremiumVisibility(anchorView, false);
        }
    }

    /**
     * Same work as ImageCallback, used for camera and single-URI imports.
     */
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

    /**
     * Download start and result both go to handleBackgroundEntry; a start is passed as not
     * finished.
     */
    private static class BackgroundDownloadCallback implements StickerPackManager.PackDownloadCallback<BackgroundEntryNew> {
        private final WeakReference<EditorMDActivity> activityRef;

        public BackgroundDownloadCallback(EditorMDActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onDownloadStart(BackgroundEntryNew entry) {
            activityRef.get().handleBackgroundEntry(entry, false);
        }

        @Override
        public void onResult(BackgroundEntryNew entry, boolean flag, String scope) {
            activityRef.get().handleBackgroundEntry(entry, flag);
        }
    }

    // Tracks the soft keyboard height from the visible window frame and keeps the menu above it
    public final void checkKeyboardHeight() {
        // Covered height is the decor view's bottom minus the visible frame's bottom. Example:
        // 2400 minus 1500 gives 900; that exceeds a 126 px navigation bar, so the keyboard counts
        // as shown and its height is 900 minus navBarOffset, raised to minKeyboardHeight if
        // smaller.
        Rect visibleFrame = new Rect();
        toolbarView.getWindowVisibleDisplayFrame(visibleFrame);
        Rect hitRect = new Rect();
        toolbarView.getHitRect(hitRect);
        int bottom = hitRect.bottom;
        int heightDiff = bottom - visibleFrame.bottom;
        int previousDiff = this.lastHeightDiff;
        // Only a change of covered height or decor bottom triggers recomputation.
        if (previousDiff != heightDiff || lastRootBottom != bottom) {
            lastRootBottom = bottom;
            int change = heightDiff - previousDiff;
            this.lastHeightDiff = heightDiff;
            int navBar = navBarHeight;
            if (heightDiff > navBar) {
                // A jump exactly equal to the navigation bar height while the keyboard is up means
                // the bar appeared or disappeared, so it is booked to navBarOffset rather than the
                // keyboard.
                if ((change == navBar || change == -navBar) && keyboardShowing) {
                    navBarOffset += change;
                }
                int height = heightDiff - navBarOffset;
                rawKeyboardHeight = height;
                int minHeight = this.minKeyboardHeight;
                if (height < minHeight) {
                    height = minHeight;
                }
                if (this.keyboardHeight != height) {
                    this.keyboardHeight = height;
                    // Saved to preferences at most twice per instance; initViews reads it back as
                    // contentOffset to size panels before the keyboard is measured.
                    if (keyboardHeightSaveCount < 2) {
                        AppPrefs.setKeyboardHeight(height);
                        keyboardHeightSaveCount++;
                    }
                    updateEditorPanels();
                }
                // While tracking, a menu that moved with the keyboard at its largest height gets a
                // translation of the move distance minus the keyboard height, applied 300 ms later
                // after earlier pending tasks are dropped.
                if (trackMenuPosition) {
                    if (mainHandler2 == null) {
                        mainHandler2 = new Handler(Looper.getMainLooper());
                    }
                    int[] location = new int[2];
                    menuContainer.getLocationOnScreen(location);
                    int lastY = lastMenuY;
                    if (lastY != -1 && lastY != location[1] && keyboardShowing && this.maxKeyboardHeight == this.keyboardHeight) {
                        mainHandler2.removeCallbacksAndMessages(null);
                        int translationY = Math.abs(lastMenuY - location[1]) - this.keyboardHeight;
                        bottomContainer.setTag(R.id.TranslationY, Integer.valueOf(translationY));
                        mainHandler2.postDelayed(new RestoreTranslationTask(this), 300L);
                    }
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
            // Keyboard hidden: a navigation-bar-sized jump is again booked to navBarOffset.
            if ((change == navBar || change == -navBar) && !keyboardShowing) {
                navBarOffset += change;
            }
            // Otherwise the offset resets, to the navigation bar height on one device model and to
            // 0 elsewhere.
            if (heightDiff != navBarOffset) {
                navBarOffset = isLgM700Device() ? navBarHeight : 0;
            }
            // Leftover translation from tracking is removed and tracking stops.
            if (bottomContainer.getTranslationY() != 0.0F) {
                bottomContainer.setTranslationY(0.0F);
                trackMenuPosition = false;
            }
            keyboardShowing = false;
        }
    }

    /**
     * Runs EditorUiTask on the UI thread; the flag is passed on to the recording page's show call.
     */
    public final void postEditorUiTask(boolean showSoftInput) {
        runOnUiThread(new EditorUiTask(this, showSoftInput));
    }

    public final void bindBottomView() {
        bottomMenuView = findViewById(R.id.a39);
    }

    /**
     * Records the chosen sticker package and the time of the choice; returns false for any input.
     */
    public final boolean selectStickerPackage(StickerPackage sticker) {
        lastCheckTime = SystemClock.elapsedRealtime();
        selectedStickerPackage = sticker;
        return false;
    }

    /**
     * Closes tag suggestions and the bottom menu, then collapses the tag widget if expanded and
     * clears action 107 when it is the selected one. Returns true only when the tag widget was
     * collapsed.
     */
    public final boolean closeTagWidget() {
        hideOverlays();
        EditorMDContainer container = this.editorMDContainer;
        boolean closed = false;
        if (container != null && container.getEditorLayer() != null) {
            TagWidget tagWidget = this.editorMDContainer.getEditorLayer().getTagWidget();
            if (tagWidget != null && tagWidget.isExpanded()) {
                tagWidget.collapseTags();
                closed = true;
                if (actionRecyclerView != null) {
                    ActionItem item = actionRecyclerView.getSelectItem();
                    if (item != null && item.getActionType() == 107) {
                        actionRecyclerView.clearSelected();
                    }
                }
            }
        }
        return closed;
    }

    /**
     * True when any of the four action extras is set; initViews uses it to turn automatic focus
     * off.
     */
    public final boolean hasActionExtra(Intent intent) {
        if (intent == null) {
            return false;
        }

        return intent.getBooleanExtra("is_action_send", false)
                || intent.getBooleanExtra("is_action_record", false)
                || intent.getBooleanExtra("is_action_camera", false)
                || intent.getBooleanExtra("is_action_mood", false);
    }

    /**
     * Shows the download progress row for a background: hidden with 100% once downloaded, visible
     * with the progress (42 becomes 42%) while downloading, hidden with 0% otherwise. A missing
     * view or item shows an error toast and hides the row.
     */
    public final void updateDownloadView(BackgroundEntryNew item) {
        if (bottomSheetView == null || item == null) {
            ViewUtils.showToastSafe(this, R.string.f0);
            ViewUtils.setVisibilitySafe(bottomSheetView, View.GONE);
            return;
        }
        ResourceBgMDManager.log("updateView", " " + item.isDownloaded() + " " + item.isDownloading() + " " + item.getProgress());
        if (item.isDownloaded()) {
            ViewUtils.setVisibilitySafe(bottomSheetView, View.GONE);
            progressText.setText("100%");
        } else if (item.isDownloading()) {
            ViewUtils.setVisibilitySafe(bottomSheetView, View.VISIBLE);
            progressText.setText(String.format(Locale.getDefault(), "%d%%", item.getProgress()));
        } else {
            ViewUtils.setVisibilitySafe(bottomSheetView, View.GONE);
            progressText.setText("0%");
        }
    }

    /**
     * Compares Build.MODEL with one fixed model name whose navigation bar offset
     * checkKeyboardHeight and initViews treat specially.
     */
    public final boolean isLgM700Device() {
        return "LG-M700".equals(Build.MODEL);
    }

    /**
     * Copies the downloaded flag from a progress report into the background whose download this
     * editor started, and also its downloading state and progress when the identifiers match and
     * the manager still reports that download running for this callback. Returns the updated entry
     * in that case and null otherwise.
     */
    public BackgroundEntryNew syncPendingBackground(BackgroundEntryNew bg,
            StickerPackManager.PackDownloadCallback<BackgroundEntryNew> downloadCallback) {
        BackgroundEntryNew pending = downloadingBackground;
        if (pending == null) {
            return null;
        }
        pending.setDownloaded(bg.getDownloaded());
        if (downloadingBackground != null && downloadingBackground.getIdentify().equals(bg.getIdentify())
                && ResourceBgMDManager.getInstance().isEntryDownloading(downloadingBackground.getIdentify(), downloadCallback)) {
            downloadingBackground.setDownloading(bg.isDownloading());
            downloadingBackground.setProgress(bg.getProgress());
            return downloadingBackground;
        }
        return null;
    }

    /**
     * Returns false for any input, so callers treat nothing as left to save: handleBack goes
     * straight to the default back action and saveDiary opens the saving dialog.
     */
    public final boolean hasUnsavedChanges(boolean shouldSave) {
        return false;
    }

    /**
     * Imports the photo just captured through the camera helper.
     */
    public final void addImageFromPopup() {
        if (cameraHelper != null && !isDestroyed() && !isFinishing()) {
            addImageUri(cameraHelper.getCaptureUri());
        }
    }

    public final void refreshToolbar() {}

    /**
     * Opens the mood picker as a bottom sheet, built once and reused; it is not opened again while
     * showing or once the activity is finishing. The tapped widget is remembered in
     * currentMoodSelector, which the grid's item click binds the chosen mood to.
     */
    @Override
    public void onMoodClick(DateMoodWidget widget) {
        if (shouldSkipSave(false) || isFinishing() || isDestroyed()) {
            return;
        }

        if (bottomSheet != null && bottomSheet.isShowing()) {
            return;
        }

        if (bottomSheet == null) {
            bottomSheet = new BottomSheetDialog(this);

            View view = getLayoutInflater().inflate(R.layout.mood_dialog_new, null);
            RecyclerView recycler = view.findViewById(R.id.ub);
            View btnMore = view.findViewById(R.id.llMore);
            View premiumIcon = view.findViewById(R.id.uj);
            View btnClose = view.findViewById(R.id.btnClose);

            // In right-to-left layouts the arrow icon is turned 180 degrees.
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

            // Five moods per row, from the currently selected mood style.
            recycler.setLayoutManager(new GridLayoutManager(this, 5));
            moodAdapter = new MoodEntryAdapter();
            moodAdapter.setPack(ResourceMDManager.getInstance().getCurrentMoodStyle());
            recycler.setAdapter(moodAdapter);

            moodAdapter.setMoodClickListener(new DecorationPagerAdapter.ItemClickListener<MoodEntry>() {
                @Override
                public void onItemClick(MoodEntry item, int position) {
                    // A picked mood is bound to the remembered widget, the date and mood view
                    // refreshed, the entry marked changed and dirty, and the sheet closed; isDirty
                    // makes onResume recheck the sheet.
                    if (!isFinishing() && !isDestroyed()) {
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

            // Dismissing the sheet hides the keyboard.
            bottomSheet.setOnDismissListener(dialog -> hideSoftInput(view));
            bottomSheet.setContentView(view);
        }

        View filterOverlay = bottomSheet.findViewById(R.id.xt);
        if (filterOverlay != null) {
            BaseActivity.setFilterOverlay(filterOverlay, AppPrefs.isProtectEyesEnabled());
        }

        bottomSheet.show();
        currentMoodSelector = widget;
    }

    /**
     * Imports one image URI as image/jpeg once the layer's size is known; nothing happens for a
     * null URI, a missing container or layer, or a finishing activity.
     */
    public final void addImageUri(Uri uri) {
        if (isDestroyed() || isFinishing()) {
            return;
        }

        if (uri == null || editorMDContainer == null) {
            return;
        }

        final ArrayList<MediaUriItem> uris = new ArrayList<>();
        uris.add(new MediaUriItem(uri, "image/jpeg"));

        final EditorMDLayer layer = editorMDContainer.getEditorLayer();
        if (layer == null) {
            return;
        }

        ViewUtils.measureViewSize(layer, new ImagePickCallback(this, uris));
    }

    /**
     * Handles the drawing screen's result: a draw_sticker result adds the file at file_path as a
     * sticker; otherwise uri_item_list is read as a file path and, if the file exists, inserted as
     * one image with its length.
     */
    public final void handleIncomingIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        boolean isSticker = intent.getBooleanExtra("draw_sticker", false);
        if (isSticker) {
            String path = intent.getStringExtra("file_path");
            if (!UiUtils.isNullOrBlank(path)) {
                addStickerFile(path);
            }
            return;
        }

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

    /**
     * Loads the file as a bitmap, adds it as a sticker and requests an autosave.
     */
    public final void addStickerFile(String path) {
        if (editorMDContainer == null) {
            return;
        }
        editorMDContainer.getEditorLayer().addStickerView(path, BitmapManager.getInstance().loadBitmapFromPath(this, path, true));
        contentChanged = true;
        isDirty = true;
        refreshEditorState();
    }

    /**
     * Starts importing media off the main thread: the divider shows as an indicator, items are
     * sized to the available width less 40 dp (1080 less 120 gives 960) and the page content
     * height, and importingMedia marks the import as running so back can cancel it.
     */
    public final void addImagesAsync(ArrayList<MediaUriItem> uris, EditorMDLayer layer, int availW, int availH) {
        ViewUtils.setVisibilitySafe(divider, View.VISIBLE);
        int width = availW - ViewUtils.dpToPxInt(40);
        int height = layer.getPageContentHeight();
        importingMedia = true;
        ThreadPools.cachedExecutor.execute(new MediaImportTask(this, uris, width, height));
    }

    public void onDateMoodChanged() {
        dateMoodChanged = true;
    }

    /**
     * Opens the media selection screen and closes the image and audio popups.
     */
    public void openPicker(Activity activity) {
        BaseActivity.openMediaSelect(activity);
        onPickerOpened();
    }

    /** The picker covers the editor: its popups are closed. */
    private void onPickerOpened() {
        hideToolPopup();
        hideStickerPopup();
    }

    /** A tool change closes the font panel; it is opened again from its action. */
    private void setFontPanelVisible(boolean visible) {
        ViewUtils.setVisibilitySafe(fontView, visible ? View.VISIBLE : View.GONE);
    }

    /** The preview screen is opening over the editor: the keyboard is hidden. */
    private void onSaveStarted() {
        hideSoftInput(editorMDContainer);
    }

    /**
     * Back on screen: a loading dialog still waiting to be shown for a finished save is dropped,
     * and one left showing is closed.
     */
    private void clearPendingState() {
        if (mainHandler != null) {
            mainHandler.removeCallbacks(pendingRunnable);
        }
        if (loadingDialog2 != null) {
            dismissDialogSafely(loadingDialog2);
            loadingDialog2 = null;
        }
    }

    /**
     * Runs the default back behaviour and resets the app's editor state to 0, unless
     * hasUnsavedChanges reports otherwise, in which case the flag defers an exit to onStart,
     * onRestart or onResume.
     */
    public final void handleBack() {
        if (!(backPressHandled = hasUnsavedChanges(true))) {
            super.onBackPressed();
            MvpMDApp.getInstance().editorState = 0;
        }
    }

    /**
     * Applies a background, downloading it first when needed; returns true only when it was
     * applied now. A premium background without unlock is still previewed after the selected
     * action closes, and stops here if not downloaded. A background not yet downloaded needs a
     * network connection and starts a download whose callback finishes the job; both those cases
     * return false.
     */
    public boolean setUpBackgroundEntry(BackgroundEntryNew bg, boolean fromEditor) {
        if (bg != null && bg.isPremium()) {
            AppPrefs.isBackgroundFree(bg);
        }
        boolean useButton = AppPrefs.isAlwaysEnabled();
        if (!useButton && bg != null && bg.isPremium() && !AppPrefs.isBackgroundFree(bg)) {
            isLockEnabled();
            applyBackground(bg);
            if (!bg.isDownloaded()) {
                return false;
            }
        }

        if (bg != null && !bg.isDownloaded()) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ViewUtils.showToastSafe(this, R.string.wnum_lp);
                return false;
            }
            // Remembered so progress reports can be matched to this request.
            downloadingBackground = bg;
            if (backgroundCache == null) {
                backgroundCache = new BackgroundDownloadCallback(this);
            }
            ResourceBgMDManager.getInstance().downloadBG(bg, backgroundCache);
            return false;
        }
        // Applying a background ends interest in any earlier download.
        downloadingBackground = null;
        applyBackground(bg);
        // Only a call from outside the editor, for a free or unlocked background, counts as a user
        // change.
        if ((useButton || bg == null || !bg.isPremium() || AppPrefs.isBackgroundFree(bg)) && !fromEditor) {
            contentChanged = true;
            isDirty = true;
        }
        // The eye icon is redrawn since the applied background may change its look.
        updateEyeProtectIcon(AppPrefs.isProtectEyesEnabled());
        return true;
    }

    /**
     * Removes empty stickers and, when asked, records a change and requests an autosave.
     */
    public void flushEditorChanges(boolean markDirty) {
        editorMDContainer.getEditorLayer().removeEmptyStickers();
        if (markDirty) {
            contentChanged = true;
            isDirty = true;
            refreshEditorState();
        }
    }

    /**
     * Ends the session after a save: reports the result on the event bus, returns the entry's
     * folder with RESULT_OK, hides the keyboard and finishes. Does nothing without an entry.
     */
    public final void saveAndExit() {
        if (diaryEntry == null) {
            return;
        }
        releaseEventsAndState();
        // currentType starts as "other", so the toast shows unless it was cleared.
        if (!TextUtils.isEmpty(currentType)) {
            ViewUtils.showToastSafe(this, R.string.fc);
        }
        Intent result = new Intent();
        result.putExtra("diary_entry_folder", diaryEntry.getFolder());
        setResult(Activity.RESULT_OK, result);
        hideSoftInput(editorMDContainer);
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Requests a non-forced autosave: runSaveOnUi passes false and false, so AutoSaveTask saves
     * only if more than 20 seconds have passed since the last save.
     */
    public final void refreshEditorState() {
        runSaveOnUi(false, false, null);
    }

    /**
     * Hands the layer's background to DiaryManager and opens DrawMDActivity with request 1015,
     * whose result onActivityResult passes to handleIncomingIntent.
     */
    public void openDrawing(Activity activity) {
        EditorMDLayer layer = editorMDContainer.getEditorLayer();
        if (layer != null) {
            DiaryManager.getInstance().setBackgroundEntry(layer.getBackgroundEntry());
        }
        startActivityForResultClass(activity, DrawMDActivity.class, 1015);
    }

    /**
     * Action 107: clears tags in the layer, clears the action selection if the tag widget is
     * collapsed, shows the keyboard and requests an autosave.
     */
    public void focusTextInput() {
        editorMDContainer.getEditorLayer().clearTags();
        final TagWidget tagWidget = editorMDContainer.getEditorLayer().getTagWidget();
        if (!tagWidget.isExpanded()) {
            actionRecyclerView.clearSelected();
        }

        showSoftInput(editorMDContainer);
        contentChanged = true;
        isDirty = true;
        refreshEditorState();
    }

    /**
     * A menu action of the editor layer selects the matching tool panel; mood and date taps
     * select none, which closes whichever panel is open.
     */
    public void onMenuItemClicked(MenuMDEditText.MenuAction action, Object extra) {
        switch (action) {
            case TEXT:
                onToolSelected(MenuMDEditText.ToolType.TEXT, extra);
                break;
            case PICS:
                onToolSelected(MenuMDEditText.ToolType.PICS, extra);
                break;
            case AUDIO:
                onToolSelected(MenuMDEditText.ToolType.AUDIO, extra);
                break;
            case STICKER:
            case TEXT_STICKER:
                onToolSelected(MenuMDEditText.ToolType.STICKER, extra);
                break;
            default:
                onToolSelected(MenuMDEditText.ToolType.PARENT, extra);
                break;
        }
    }

    /**
     * Reacts to a tap in the editor layer, doing nothing while the text sticker editor is open.
     * The font panel closes; sticker taps close the selected action, others close the tag widget.
     * With the keyboard hidden, a tap outside any tool closes the image popup, audio popup or
     * selected panel, or, if none was open, returns focus and keyboard to the last edit. With the
     * keyboard shown, a non-text tap closes the panel and the keyboard. Popups unrelated to the
     * tapped type close at the end.
     */
    public void onToolSelected(MenuMDEditText.ToolType type, Object extra) {
        if (ViewUtils.isViewVisible(textStickerView)) {
            return;
        }
        setFontPanelVisible(false);
        if (type == MenuMDEditText.ToolType.STICKER) {
            isLockEnabled();
        } else {
            closeTagWidget();
        }
        if (!keyboardShowing) {
            if (type == MenuMDEditText.ToolType.PARENT) {
                boolean restoreFocus;
                if (picsPanel != null) {
                    picsPanel = null;
                    hideToolPopup();
                    restoreFocus = false;
                } else {
                    restoreFocus = true;
                }
                if (isLockEnabled()) {
                    restoreFocus = false;
                }
                if (audioPanel != null) {
                    hideStickerPopup();
                    audioPanel = null;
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
                    actionRecyclerView.clearSelected();
                }
            }
        } else if (type != MenuMDEditText.ToolType.TEXT) {
            isLockEnabled();
            hideSoftInput(editorMDContainer);
        } else {
            if (actionRecyclerView != null) {
                actionRecyclerView.clearSelected();
            }
        }
        if (type != MenuMDEditText.ToolType.PICS && picsPanel != null) {
            hideToolPopup();
            picsPanel = null;
        }
        if (type != MenuMDEditText.ToolType.AUDIO && audioPanel != null) {
            hideStickerPopup();
            audioPanel = null;
        }
    }

    /**
     * Action 104's second state follows whether the last focused edit has focus.
     */
    public final void updateTextToolState() {
        EditorMDLayer layer = editorMDContainer != null ? editorMDContainer.getEditorLayer() : null;
        if (layer != null) {
            View lastFocusEdit = layer.getLastFocusEdit();
            if (lastFocusEdit != null) {
                actionRecyclerView.setItemSecond(104, lastFocusEdit.isFocused());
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
        // The event is always passed on, so a touch that closes the popup still reaches the view
        // beneath.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Takes a photo with request 1014; on success the photo is imported.
     */
    public void takePhoto() {
        if (cameraHelper == null) {
            cameraHelper = createCameraHelper(this);
        }
        takePhoto(cameraHelper, 1014, new ResultRunnable() {
            @Override
            public void run() {
                if (resultOk) {
                    addImageFromPopup();
                }
            }
        });
    }

    /**
     * Closes the text sticker editor and brings the bottom bar back.
     */
    public void hideTextSticker() {
        if (ViewUtils.isViewVisible(textStickerView)) {
            textStickerView.setVisibility(View.GONE);
            textStickerView.reset();
            bottomContainer.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Start and end offsets of the text inserted during the emoji session.
     */
    Pair pendingPair;
    private SafePopupWindow editorPopup;


    /**
     * Result of building a preview: the delayed progress dialog is cancelled or closed, and on
     * success DiaryPreviewMDActivity opens with request 2.
     */
    private static class WeakDiarySaveListener implements DiaryManager.ResultCallback {
        private final WeakReference<EditorMDActivity> activityRef;
        public WeakDiarySaveListener(EditorMDActivity activity) {
            this.activityRef = new WeakReference<EditorMDActivity>(activity);
        }
        @Override
        public void onResult(DiaryEntry entry, String error) {
            EditorMDActivity activity = activityRef.get();
            if(activity == null) return;
            activity.mainHandler.removeCallbacks(activity.pendingRunnable);
            activity.dismissDialogSafely(activity.loadingDialog2);
            if(entry != null) {
                Intent intent = new Intent(activity, DiaryPreviewMDActivity.class);
                activity.startActivityForResult(intent, 2);
            }
        }
    }

    /**
     * Action 1 keeps the stickers added in the sticker session; any other value removes them.
     */
    private static class DeferredTask implements Runnable {
        private int actionType = 0;
        private WeakReference<EditorMDActivity> activityRef;
        private EditorMDActivity activity;

        public DeferredTask(EditorMDActivity activity, int actionType) {
            activityRef = new WeakReference<>(activity);
            this.activity = activityRef.get();
            this.actionType = actionType;
        }

        @Override
        public void run() {
            if (activity == null) {
                return;
            }
            if (actionType == 1) {
                activity.clearStickerViews();
            } else {
                activity.removeStickerViews();
            }
        }
    }

    /**
     * Draws the eye-protection icon: when enabled the tint is removed and the selected drawable
     * used, otherwise the normal drawable with a skin tint.
     */
    public final void updateEyeProtectIcon(boolean isProtected) {
        Drawable icon;
        if (this.imgEyeprotect == null) {
            return;
        }
        if (isProtected) {
            ImageViewCompat.setImageTintList(this.imgEyeprotect, null);
        }
        if (isProtected) {
            SkinLayoutInflater translucentFrameLayout = this.contextHolder;
            icon = translucentFrameLayout.getTintedDrawable(translucentFrameLayout.getThemedContext(), R.drawable.ic_protect_eye_slected, null);
        } else {
            SkinLayoutInflater translucentFrameLayout2 = this.contextHolder;
            icon = translucentFrameLayout2.getTintedDrawable(translucentFrameLayout2.getThemedContext(), R.drawable.ic_protect_eye, "g3");
        }
        imgEyeprotect.setImageDrawable(icon);
    }

    /**
     * Opens the gallery on all images of the entry. URIs of every image widget are collected in
     * layer order; from the tapped widget onward, the media matching the tapped one by content or
     * local URI gives the clicked URI, whose index in the combined list is passed, or -1 if
     * absent. Example: widgets holding 2 and 3 images, tapping the second image of the later one,
     * gives index 3.
     */
    public void openMediaViewer(ImageWidget imageWidget, MediaItem selectedMedia, int imageIndex) {
        boolean handled;
        List<BaseListItem> inputWidgets = editorMDContainer.getEditorLayer().getInputWidgets();
        ArrayList<Uri> imageUris = new ArrayList<>();
        boolean startCollecting = false;
        Uri clickedUri = null;
        for (BaseListItem baseListItem : inputWidgets) {
            if (baseListItem instanceof ImageWidget) {
                if (imageWidget == baseListItem) {
                    startCollecting = true;
                }
                ImageWidget imageWidget2 = (ImageWidget) baseListItem;
                ArrayList<Uri> contentUris = imageWidget2.getContentUris();
                if (startCollecting) {
                    for (MediaInfo mediaInfo : imageWidget2.mediaList) {
                        if (!mediaInfo.isVideo()) {
                            if (mediaInfo.contentUri != null && mediaInfo.contentUri.equals(selectedMedia.getMedia().contentUri)) {
                                clickedUri = mediaInfo.parseContentUri();
                            } else if (mediaInfo.contentUri != null && mediaInfo.contentUri.equals(selectedMedia.getMedia().localUri)) {
                                clickedUri = mediaInfo.parseContentUri();
                            } else if (mediaInfo.localUri != null && mediaInfo.localUri.equals(selectedMedia.getMedia().localUri)) {
                                clickedUri = mediaInfo.parseContentUri();
                            }
                            if (clickedUri != null) {
                                break;
                            }
                        }
                    }
                }
                imageUris.addAll(contentUris);
                if (!startCollecting) {
                    contentUris.size();
                }
            }
        }
        handled = false;
        int clickedIndex = -1;
        for (int i = 0; i < imageUris.size(); i++) {
            if ((imageUris.get(i)).toString().equals(clickedUri.toString())) {
                clickedIndex = i;
                handled = true;
                break;
            }
        }
        if (!handled) {
            clickedIndex = -1;
        }
        BaseActivity.openGallery(this, imageUris, clickedIndex, "edit");
    }

    /**
     * Lays out the bottom area for the selected action: 100 sets image, 101 background, 103
     * sticker, 104 emoji, 105 font and 109 numList, with 100 and 101 also counting as background
     * editing. A panel being hidden with an open preview is settled: background and font previews
     * are restored, session stickers removed, emoji kept, list previews reverted. Then the
     * keyboard returns if a text panel just closed, and the action bar, bottom views and bar
     * animation follow the choice. Nothing happens while the text sticker editor is open.
     */
    public final void updateEditorPanels() {
        if ((ViewUtils.isViewVisible(textStickerView)) || actionRecyclerView == null) {
            return;
        }
        boolean editingBackground = this.isBgChanged;
        boolean background = false;
        boolean image = false;
        boolean font = false;
        boolean sticker = false;
        boolean emoji = false;
        boolean numList = false;

        // While the background is being edited no panel is chosen.
        if (!editingBackground) {
            ActionItem selectedAction = actionRecyclerView.getSelectItem();
            if (selectedAction != null) {
                switch (selectedAction.getActionType()) {
                    case 100:
                        image = true;
                        editingBackground = true;
                        break;
                    case 101:
                        background = true;
                        editingBackground = true;
                        break;
                    case 103:
                        sticker = true;
                        break;
                    case 104:
                        emoji = true;
                        break;
                    case 105:
                        font = true;
                        break;
                    case 109:
                        numList = true;
                        break;
                }
            }
        }

        backgroundEditorView.getVisibility();
        stickerView.getVisibility();
        int emojiOldVisibility = emojiView.getVisibility();
        int fontOldVisibility = fontView.getVisibility();
        int numListOldVisibility = numListView.getVisibility();

        int fontVisibility;
        int stickerVisibility;
        int emojiVisibility;
        int backgroundVisibility;
        int numListVisibility;

        // The action bar stays unless an image action or any panel is chosen.
        boolean shouldKeepActionRecycler = !image;

        if (background) {
            backgroundVisibility = View.VISIBLE;
            shouldKeepActionRecycler = false;
        } else {
            // Background panel closing: if its handleBack reports it closed during a preview, the
            // recorded background is restored.
            boolean dismissed = this.hasPendingRestart && backgroundEditorView.handleBack();
            if (dismissed && this.hasPendingRestart) {
                setUpBackgroundEntry(pendingBackground, true);
                backgroundEditorView.setSelectItem(pendingBackground);
                pendingBackground = null;
            }
            hasPendingRestart = false;
            backgroundVisibility = View.GONE;
        }

        ViewUtils.setVisibilitySafe(backgroundEditorView, backgroundVisibility);

        if (font) {
            fontVisibility = View.VISIBLE;
            shouldKeepActionRecycler = false;
        } else {
            // Font panel closing with previews open and consumeSuppressed true: every recorded
            // value is restored, as on cancel.
            boolean consumed = isAnyEditInProgress() && fontView.consumeSuppressed();
            if (consumed && isAnyEditInProgress()) {
                if (fontEntryChanged && fontEntry != null) {
                    editorMDContainer.getEditorLayer().setFontHEntry(fontEntry);
                    fontView.setFontSelected(fontEntry.getIndex());
                    fontEntry = null;
                }
                if (hasPendingTypeface) {
                    applyTypeface(pendingTypefaceEntry, false);
                    fontView.setItemSelected(pendingTypefaceEntry);
                    pendingTypefaceEntry = null;
                }
                if (hasPendingColor) {
                    editorMDContainer.getEditorLayer().setTextColor(pendingIndex);
                    fontView.setTextColor(pendingIndex);
                    pendingIndex = null;
                }
                if (alignmentChanged) {
                    editorMDContainer.getEditorLayer().setAlignment(lastTotal, true);
                    fontView.setFontAlign(lastTotal);
                    lastTotal = -1;
                }
                resetEditFlags();
            }
            fontVisibility = View.GONE;
        }

        ViewUtils.setVisibilitySafe(fontView, fontVisibility);

        if (sticker) {
            stickerVisibility = View.VISIBLE;
            shouldKeepActionRecycler = false;
        } else {
            // Sticker panel closing during a session whose close flag is set: the session's
            // stickers are removed on the next main-loop turn.
            boolean closeRequested = finishing && stickerView.consumeCloseFlag();
            if (closeRequested && finishing) {
                mainHandler.post(new DeferredTask(this, 2));
                finishing = false;
            }
            stickerVisibility = View.GONE;
        }

        ViewUtils.setVisibilitySafe(stickerView, stickerVisibility);

        if (emoji) {
            emojiVisibility = View.VISIBLE;
            shouldKeepActionRecycler = false;
        } else {
            // Emoji panel closing with an insertion pending: the inserted text stays and is
            // recorded as a change.
            boolean consumed = hasPendingEmoji && emojiView.consumeSuppressed();
            if (consumed && hasPendingEmoji) {
                hasPendingEmoji = false;
                contentChanged = true;
                contentPending = true;
                pendingEditable = null;
                pendingPair = null;
            }
            emojiVisibility = View.GONE;
        }

        ViewUtils.setVisibilitySafe(emojiView, emojiVisibility);

        // Opening the list panel preselects the list style of the focused line, or none.
        if (this.numListView != null && numList && this.editorMDContainer != null) {
            BulletSpanInfo bulletSpanInfo = SpanHelper.currentLine(this.editorMDContainer.getEditorLayer().getLastFocusEdit());
            if (bulletSpanInfo != null && bulletSpanInfo.getBulletSpan() != null) {
                this.numListView.setItemSelected(bulletSpanInfo.getBulletSpan().getName());
            } else {
                this.numListView.setItemSelected(null);
            }
        }

        if (numList) {
            numListVisibility = View.VISIBLE;
            shouldKeepActionRecycler = false;
        } else {
            // List panel closing with a preview pending and its close flag set: the preview is
            // reverted.
            boolean closeRequested = hasPendingNumList && numListView.consumeCloseFlag();
            if (closeRequested && hasPendingNumList) {
                applyPendingTagChange();
            }
            numListVisibility = View.GONE;
        }

        ViewUtils.setVisibilitySafe(numListView, numListVisibility);

        // The keyboard is only reopened when a text panel was just closed; for the list view the cast fails
        View inputTarget;
        if ((!emoji && emojiOldVisibility == View.VISIBLE) || (!font && fontOldVisibility == View.VISIBLE)
                || (!numList && numListOldVisibility == View.VISIBLE)) {
            inputTarget = editorMDContainer;
        } else {
            inputTarget = numListView;
        }
        try {
            showSoftInput(((EditorMDContainer) inputTarget).getEditorLayer().getLastFocusEdit());
        } catch (Exception e2) {
        }

        // True for any chosen panel, background or image editing included.
        boolean hasVisiblePanel = editingBackground || font || sticker || emoji || numList;

        ViewUtils.setVisibilitySafe(contentGroup, shouldKeepActionRecycler ? View.VISIBLE : View.GONE);
        // The bottom view is hidden while isBgChanged holds without a background or image action,
        // and when nothing is chosen.
        ViewUtils.setVisibilitySafe(bottomView, (editingBackground && !background && !image) || !hasVisiblePanel
                ? View.GONE
                : View.VISIBLE);
        ViewUtils.setVisibilitySafe(shaderView2, View.GONE);
        // The bottom panel shows only for a chosen panel outside background editing.
        ViewUtils.setVisibilitySafe(bottomPanel, !editingBackground && hasVisiblePanel ? View.VISIBLE : View.GONE);

        // If the bar animation throws, bottomBarView is shown only while isBgChanged holds.
        try {
            animateBottomBar(editingBackground);
        } catch (Exception e3) {
            e3.printStackTrace();
            ViewUtils.setVisibilitySafe(bottomBarView, !this.isBgChanged ? View.GONE : View.VISIBLE);
        }

        if (bottomContainer != null) {
            actionState.setHighlightTop(bottomContainer.getTop());
        }
    }

    /**
     * Builds a preview of the current content asynchronously and opens it; the progress dialog is
     * scheduled for 500 ms later and cancelled by WeakDiarySaveListener, and the keyboard is
     * hidden.
     */
    public final void saveAndPreview() {
        if (this.editorMDContainer == null) {
            return;
        }
        this.mainHandler.postDelayed(this.pendingRunnable, 500L);
        DiaryManager.getInstance().createPreviewAsync(this.editorMDContainer.getEditorLayer(), new WeakDiarySaveListener(this));
        onSaveStarted();
    }

    @Override
    public void handleEvent(EventMessage eventMessage) {
        super.handleEvent(eventMessage);
        // Event 1001, which onClick posts when the eye-protection toggle changes, redraws the eye
        // icon with the event's flag.
        if (eventMessage.getCode() == 1001) {
            updateEyeProtectIcon(eventMessage.getFlag());
        }
    }

    /**
     * Loads one native ad under the same gating as the banner: ads flag off, test mode on, and
     * AdUtils allowing ads. Any previous native ad is destroyed first. A loaded ad is destroyed
     * instead of shown when the activity is finishing or ads are no longer allowed; otherwise it
     * is kept and rendered by loadAds2. A failed load empties the container.
     */
    @Override
    protected void onCreateLayout() {
        if (!AdUtils.adsEnabled && AdUtils.testMode) {
            if (this.nativeAd != null) {
                this.nativeAd.destroy();
                this.nativeAd = null;
            }

            if (!AdUtils.canShowAds(this)) {
                if (this.adContainer != null) {
                    this.adContainer.removeAllViews();
                }
                return;
            }

            // AppConfig.DEBUG selects between two ad unit ids.
            String nativeAdUnitId = AppConfig.DEBUG
                    ? "ca-app-pub-3940256099942544/2247696110"
                    : "ca-app-pub-0000000000000000/0000000000";

            AdLoader.Builder builder;
            try {
                builder = new AdLoader.Builder(this, nativeAdUnitId);
            } catch (Exception e) {
                return;
            }

            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    if (EditorMDActivity.this.isFinishing() || EditorMDActivity.this.isDestroyed()) {
                        if (nativeAd != null) {
                            try {
                                nativeAd.destroy();
                            } catch (Exception ignored) {
                            }
                        }
                        return;
                    }
                    if (!AdUtils.canShowAds(EditorMDActivity.this)) {
                        EditorMDActivity.this.nativeAd = null;
                        if (nativeAd != null) {
                            nativeAd.destroy();
                        }
                        return;
                    }
                    EditorMDActivity.this.nativeAd = nativeAd;
                    EditorMDActivity.this.loadAds2();
                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    if (EditorMDActivity.this.isFinishing() || EditorMDActivity.this.isDestroyed()) {
                        return;
                    }
                    if (EditorMDActivity.this.adContainer != null) {
                        EditorMDActivity.this.adContainer.removeAllViews();
                    }
                    EditorMDActivity.this.nativeAd = null;
                }
            }).build().loadAds(new AdRequest.Builder().build(), 1);
        }
    }

    /**
     * Non-cancelable saving progress dialog; null if it could not be shown.
     */
    public final androidx.appcompat.app.AlertDialog createSavingDialog() {
        try {
            androidx.appcompat.app.AlertDialog dialog = DialogUtils.showProgressDialogIfActive(
                    this,
                    this.getString(R.string.str_saving_diary)
            );
            if (dialog != null) {
                dialog.setCancelable(false);
            }
            return dialog;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Collects the ids of DrawableCache spans from every input widget whose text is longer than
     * two characters, skipping widgets without a text view.
     */
    public final void collectSpans() {
        if (this.editorMDContainer == null) {
            return;
        }

        HashSet<Object> spans = new HashSet<>();

        List<BaseListItem> allItems = this.editorMDContainer.getEditorLayer().getInputWidgets();
        for (BaseListItem baseListItem : allItems) {
            if (baseListItem == null) {
                continue;
            }

            TextView editText = baseListItem.getEditText();
            if (editText == null) {
                continue;
            }

            Editable editable = editText.getEditableText();
            if (editable != null && editable.length() > 2) {
                for (DrawableCache obj : editable.getSpans(0, editable.length(), DrawableCache.class)) {
                    spans.add(obj.getId());
                }
            }
        }

        if (this.editorMDContainer != null) {
            this.editorMDContainer.getEditorLayer().getBackgroundEntry();
        }
    }

    /**
     * Inserts the picked audio at the cursor; failures are swallowed.
     */
    @Override
    public void onMediaInfoSelected(MediaInfo mediaInfo) {
        if (this.editorMDContainer == null || mediaInfo == null) {
            return;
        }
        EditorMDLayer editor = this.editorMDContainer.getEditorLayer();
        if (editor != null) {
            try {
                editor.insertAudioAtCursor(mediaInfo);
            } catch (Exception ex) {
                ex.toString();
            }
        }
    }

    public final void refreshDateAndMood() {
        this.editorMDContainer.getEditorLayer().getDateAndMoodWidget().refresh();
    }

    public final void finishEditing() {
        isFinishing();
        handleBack();
    }

    /**
     * Opens the text sticker editor in place of the bottom bar, passing whether the background is
     * being edited.
     */
    public void showTextSticker(TextSticker textSticker) {
        textStickerView.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.GONE);
        TextStickerManager.getInstance(this).setSticker(textSticker);
        textStickerView.startEditing(isBgChanged);
    }

    /**
     * Handles a background download start or result: progress is synced into the pending entry,
     * and on finish, if a last background exists and is usable (always-enabled preference, or the
     * updated entry is free), it is applied and an autosave requested. The progress row is updated
     * for every report.
     */
    public void handleBackgroundEntry(BackgroundEntryNew ben, boolean flag) {
        if (isDestroyed() || isFinishing()) {
            return;
        }

        if (backgroundCache == null) {
            backgroundCache = new BackgroundDownloadCallback(this);
        }

        BackgroundEntryNew updatedEntry = syncPendingBackground(ben, backgroundCache);
        if (flag && lastBackgroundEntry != null && (AppPrefs.isAlwaysEnabled() || AppPrefs.isBackgroundFree(updatedEntry))) {
            applyBackground(lastBackgroundEntry);
            contentChanged = true;
            contentPending = true;
            refreshEditorState();
        }

        updateDownloadView(ben);
    }

    public void markChanged() {
        contentChanged = true;
        this.contentPending = true;
    }

    /**
     * Opens the voice recording page unless it is already shown: isLoaded marks the request,
     * EditorUiTask saves a new entry first if needed, and the close button, editor popup and
     * keyboard are put away.
     */
    public void dismissPopups() {
        try {
            if (!this.contentController.isPanelShown()) {
                this.isLoaded = true;
                postEditorUiTask(false);
                ViewUtils.setVisibilitySafe(this.closeButton, View.GONE);
                if (this.editorPopup != null && this.editorPopup.isShowing()
                        && !this.isFinishing() && !this.isDestroyed()) {
                    this.editorPopup.dismiss();
                }
                hideSoftInput(null);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Listens for the widget-create broadcast that onCreate sends, saving and finishing this
     * editor when another one is created. An existing registration is dropped first. On API 34 and
     * above runtime receivers must state their export status; flag 4 is RECEIVER_NOT_EXPORTED.
     */
    protected void registerWidgetReceiver() {
        if (widgetReceiver != null) {
            this.unregisterReceiver(widgetReceiver);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_WIDGET_CREATE");
        widgetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                saveAndFinish();
            }
        };
        if (Build.VERSION.SDK_INT >= 34) {
            this.registerReceiver(widgetReceiver, intentFilter, 4);
        } else {
            this.registerReceiver(widgetReceiver, intentFilter);
        }
    }

    private ShaderMDView shader3;
    private boolean pendingUpdate;
    private boolean layoutReady;
    private BackgroundEntryNew bgEntry;
    private View tvUnlock;
    private TextView tvFontcontent;
    private SafePopupWindow stickerWindow;
    private RelativeLayout constraintLayout2;
    private int currentTheme;
    private int backHandled;
    private SafePopupWindow colorPopup3;
    private ViewGroup actionPanel;
    private ViewGroup footerGroup;
    private ShaderMDView shader;
    private boolean firstLayout = true;
    private Runnable pendingTask;
    private boolean shouldRefresh;

    /**
     * Animates the bottom bar by the height of the tallest visible panel: down when the background
     * is not being edited, up otherwise, with AnimationEndListener setting the final visibility.
     * Shader bounds follow the same height and the footer top. If creating the animation throws in
     * the first case the bar is hidden.
     */
    public final void animateBottomBar(boolean visible) {
        ShaderMDView shaderView = this.shader;
        int visibility = 0;
        int maxHeight;
        if (shaderView != null) {
            // Example: a visible 600 px font panel with the others hidden gives maxHeight 600,
            // which also becomes the shader's second bound.
            maxHeight = Math.max(
                    Math.max(
                            ViewUtils.getVisibleHeight(backgroundEditorView),
                            Math.max(
                                    ViewUtils.getVisibleHeight(fontView),
                                    ViewUtils.getVisibleHeight(stickerView)
                            )
                    ),
                    Math.max(
                            ViewUtils.getVisibleHeight(emojiView),
                            ViewUtils.getVisibleHeight(numListView)
                    )
            );
            ViewUtils.isViewVisible(actionPanel);
            int bottom = 0 + maxHeight;
            shader.setBounds(shader.getWidth(), bottom, 0, shader.getHeight() - bottom);
        } else {
            maxHeight = 0;
        }

        if (shader3 != null && footerGroup != null) {
            shader3.setBounds(
                    shader3.getWidth(),
                    ViewUtils.dpToPxInt(56),
                    ViewUtils.dpToPxInt(12),
                    footerGroup.getTop() + ViewUtils.dpToPxInt(12)
            );
        }

        bottomBarView.clearAnimation();
        if (!isBgChanged) {
            try {
                Animation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, maxHeight);
                animation.setAnimationListener(new AnimationEndListener(this));
                bottomBarView.startAnimation(animation);
                return;
            } catch (Exception e) {
                visibility = 8;
            }
        } else {
            try {
                Animation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -maxHeight);
                animation.setAnimationListener(new AnimationEndListener(this));
                bottomBarView.startAnimation(animation);
                return;
            } catch (Exception e) {
                // the footer stays visible
            }
        }
        bottomBarView.setVisibility(visibility);
    }

    /**
     * Dispatches results by request code: 10023 media picker, 1005 sticker store, 1009 emoji, 1011
     * background unlock, 1008 idea text, 1013 font unlock, 1014 camera, 1015 drawing. After
     * recreation, the saved focus is restored once for the media picker and drawing results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        EditorMDLayer editorLayer;
        EditText lastFocusEdit;

        if (requestCode == 10023) {
            if (editorMDContainer != null) {
                editorLayer = editorMDContainer.getEditorLayer();
                if (editorLayer != null && autoFocusRequested) {
                    editorLayer.restoreAndFocusEdit(diaryId);
                    focusApplied = true;
                }
            } else {
                editorLayer = null;
            }
            // On RESULT_OK the picked items are imported once the layer has a size.
            if (resultCode == Activity.RESULT_OK) {
                ArrayList arrayListExtra = data.getParcelableArrayListExtra("extra_result_selection_item");
                if (arrayListExtra != null && arrayListExtra.size() > 0 && editorLayer != null) {
                    ViewUtils.measureViewSize(editorLayer, new ImageCallback(this, arrayListExtra));
                }
            }
            if (editorLayer == null) {
                lastFocusEdit = null;
            } else {
                lastFocusEdit = editorLayer.getLastFocusEdit();
            }
        } else if (requestCode == 1005) {
            // Packages reload only if the sticker panel is visible.
            if (ViewUtils.isViewVisible(stickerView)) {
                stickerView.reloadPackages();
            }
            return;
        } else if (requestCode == 1009) {
            if (ViewUtils.isViewVisible(emojiView)) {
                emojiView.refresh();
            }
            return;
        } else if (requestCode == 1011) {
            // Only with the always-enabled preference: the background awaiting unlock is applied
            // and a change recorded.
            if (AppPrefs.isAlwaysEnabled()) {
                if (bgEntry != null) {
                    setUpBackgroundEntry(bgEntry, true);
                }
                contentChanged = true;
                contentPending = true;
                refreshEditorState();
                bgEntry = null;
            }
            return;
        } else if (requestCode == 1008) {
            // An idea text replaces the first content field with the cursor at its end;
            // shouldRefresh is set whatever the result.
            if (data != null && resultCode == Activity.RESULT_OK) {
                String stringExtra = data.getStringExtra("idea_input_text");
                if (!UiUtils.isNullOrBlank(stringExtra)) {
                    if (editorMDContainer != null) {
                        TodoWidget firstByType = editorMDContainer.getEditorLayer().getFirstContentWidget();
                        if (firstByType != null) {
                            MenuMDEditText menuMDEditText2 = firstByType.getEditText();
                            if (menuMDEditText2 != null) {
                                menuMDEditText2.setText(stringExtra);
                                menuMDEditText2.setSelection(stringExtra.length(), stringExtra.length());
                            }
                        }
                    }
                }
            }
            shouldRefresh = true;
            return;
        } else if (requestCode == 1013) {
            // The typeface the user tried to pick is selected if the font panel is open and the
            // preference now allows it.
            if (currentTypeface != null && ViewUtils.isViewVisible(fontView) && AppPrefs.isAlwaysEnabled()) {
                fontView.setItemSelected(currentTypeface);
            }
            return;
        } else if (requestCode == 1014) {
            // Returning from the camera resets the app's started count and need-lock flag before
            // the photo is imported on RESULT_OK.
            MvpMDApp.getInstance().startedCount = 0;
            MvpMDApp.getInstance().setNeedLock(false);
            if (resultCode == Activity.RESULT_OK) {
                addImageFromPopup();
            }
            return;
        } else {
            // Anything but a successful drawing result is ignored.
            if (requestCode != 1015 || resultCode != Activity.RESULT_OK) {
                return;
            }
            if (editorMDContainer != null) {
                editorLayer = editorMDContainer.getEditorLayer();
                if (editorLayer != null && autoFocusRequested) {
                    editorLayer.restoreAndFocusEdit(diaryId);
                    focusApplied = true;
                }
            } else {
                editorLayer = null;
            }
            handleIncomingIntent(data);
            if (editorLayer == null) {
                lastFocusEdit = null;
            } else {
                lastFocusEdit = editorLayer.getLastFocusEdit();
            }
        }
        clearScrollFocus(null, lastFocusEdit);
    }

    /**
     * Each back press closes only the first thing open, in this order: record tips, a running
     * import, the voice page, the image popup, the audio popup, the tag widget, the selected
     * panel. After that, unsaved changes open the save or discard dialog; otherwise the keyboard
     * is hidden and the editor leaves through handleBack or finishEditing.
     */
    @Override
    public void onBackPressed() {
        View targetView;
        if (ViewUtils.isViewVisible(dividerView)) {
            targetView = dividerView;
            ViewUtils.setVisibilitySafe(targetView, 8);
        } else if (ViewUtils.isViewVisible(moodContentView)) {
            targetView = moodContentView;
            ViewUtils.setVisibilitySafe(targetView, 8);
        } else if (importingMedia) {
            // Cancels the media import; MediaImportTask checks this flag between files.
            ViewUtils.setVisibilitySafe(divider, 8);
            importingMedia = false;
        } else if (contentController != null && contentController.requestClose(false)) {
            if (actionRecyclerView != null) {
                actionRecyclerView.clearSelected();
            }
        } else if (shouldSkipSave(true)) {
            return;
        } else if (hideToolPopup()) {
            return;
        } else if (hideStickerPopup()) {
            return;
        } else if (closeTagWidget()) {
            return;
        } else if (isLockEnabled()) {
            return;
        } else if (contentChanged || editorMDContainer.getEditorLayer().hasChanges()) {
            showErrorDialog();
        } else {
            EditText focused = editorMDContainer.getEditorLayer().getLastFocusEdit();
            if (focused != null) {
                hideKeyboard(focused);
            }
            int count = DiaryManager.getInstance().getRecentEntries().size();
            if (contentChanged || hasChanges || count > 0) {
                handleBack();
            } else {
                finishEditing();
            }
        }
    }

    /**
     * Click handling for the bound views: eye protection, save, close, preview, the tips, and the
     * bold, italic and underline buttons.
     */
    @Override
    @OnClick({2131363009, 2131363014, 2131363016, 2131363950})
    @Optional
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imgEyeprotecter) {
            // Toggles the preference, tells other screens with event 1001, redraws the icon and
            // shows a toast naming the new state.
            boolean enabled = !AppPrefs.isProtectEyesEnabled();

            AppPrefs.setProtectEyesEnabled(enabled);
            EventBus.getDefault().post(new EventMessage(1001, enabled));
            updateEyeProtectIcon(enabled);
            if (imgEyeprotect != null) {
                int messageRes = enabled ? R.string.hn : R.string.hm;
                ViewUtils.showToastSafe(this, messageRes);
            }
            return;

        } else if (id == R.id.tvSave) {
            // Saving without finishing: shouldFinish is false.
            hideSoftInput(editorMDContainer);
            saveDiary(false);

        } else if (id == R.id.imgClose) {
            // Same path as the end of the back-press chain.
            if (contentChanged || editorMDContainer.getEditorLayer().hasChanges()) {
                showErrorDialog();
            } else {
                EditText focused = editorMDContainer.getEditorLayer().getLastFocusEdit();
                if (focused != null) {
                    hideKeyboard(focused);
                }
                int count = DiaryManager.getInstance().getRecentEntries().size();
                if (contentChanged || hasChanges || count > 0) {
                    handleBack();
                } else {
                    finishEditing();
                }
            }

        } else if (id == R.id.imgPreview) {
            hideSoftInput(editorMDContainer);
            // Posted to the container so the keyboard hide is processed before the preview starts.
            editorMDContainer.post(new RefreshTask(this));
        } else if (id == R.id.uc) {
            // shouldSkipSave returns false and has no other effect.
            shouldSkipSave(true);
        } else if (id == R.id.a4z) {
            // Tapping this tip opens the voice page and hides the tips.
            postEditorUiTask(false);
            hideRecordViews(true);
        } else if (id == R.id.a50) {
            hideRecordViews(true);
        } else if (id == R.id.a4c) {
            // Formatting buttons apply to the current selection through the layer and request an
            // autosave.
            editorMDContainer.getEditorLayer().applyUnderline();
            contentChanged = true;
            contentPending = true;
            refreshEditorState();
        } else if (id == R.id.a49) {
            editorMDContainer.getEditorLayer().applyBold();
            contentChanged = true;
            contentPending = true;
            refreshEditorState();
        } else if (id == R.id.a4a) {
            editorMDContainer.getEditorLayer().applyItalic();
            contentChanged = true;
            contentPending = true;
            refreshEditorState();
        }
    }

    /**
     * Resolves the entry and theme before super.onCreate and setContentView, since the theme must
     * be set before views inflate. After recreation the entry is reloaded by id: an existing one
     * becomes folderEntry, a new one is removed from DiaryManager's cache. Otherwise the
     * diary_entry_folder extra selects an existing entry whose background's lightness picks the
     * theme.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Sent before this instance registers its own receiver, so it reaches other open editors,
        // which then save and finish; on API 34 and above it is limited to this package.
        Intent intent = new Intent("ACTION_WIDGET_CREATE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            intent.setPackage(baseContext.getPackageName());
        }
        baseContext.sendBroadcast(intent);
        applyThemeMode(false, isNightMode(), false);

        if (savedInstanceState != null) {
            autoFocusRequested = true;
            if (savedInstanceState.containsKey("diary_entry")) {

                long id = savedInstanceState.getLong("diary_entry");
                if (this.diaryEntry == null) {
                    this.diaryEntry = DiaryManager.getInstance().loadEntry(id);
                }
            }
            // Focus id and new-entry flag come from onSaveInstanceState.
            diaryId = savedInstanceState.getLong("diary_entry_id_focus_edittext", -1L);
            isNewEntry = savedInstanceState.getBoolean("isnew_diary_entry", true);

            DiaryEntry diaryEntry = this.diaryEntry;
            if (diaryEntry != null) {
                if (!isNewEntry) {
                    folderEntry = diaryEntry;
                } else {
                    DiaryManager.getInstance().removeEntry(this.diaryEntry);
                }
            }

        } else {
            String src = getIntent().getStringExtra("diary_entry_folder");
            if (!UiUtils.isNullOrBlank(src)) {
                DiaryEntry entry = DiaryManager.getInstance().findByFolder(src);
                folderEntry = entry;
                if (entry != null) {
                    BackgroundEntryNew backgroundEntry = entry.findBackgroundEntry();
                    if (backgroundEntry != null) {
                        applyThemeMode(false, backgroundEntry.isLight(), true);
                    }
                }
                isNewEntry = false;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        // Installs the generated view binding; editorMDContainer and other bound fields are usable
        // only after this.
        setUnbinder(new EditorMDActivity_ViewBinding(this, getWindow().getDecorView()));
        registerWidgetReceiver();

        constraintLayout2 = (RelativeLayout) findViewById(R.id.ki);
        tvUnlock = findViewById(R.id.a5p);
        tvFontcontent = (TextView) findViewById(R.id.a5o);
        bgScreenView = (BgScreenViewMDEditor) findViewById(R.id.li);

        // The banner placeholder color comes from the bg_native_ads_style theme attribute.
        int primaryColor = ThemeUtils.resolveResourceId(getTheme(), R.attr.bg_native_ads_style);
        accentColor2 = ContextCompat.getColor(this, primaryColor);

        initViews();
        toolbar3 = (Toolbar) findViewById(R.id.kn);

        ImmersionBar immersionBar = ImmersionBar.with(this);
        // Status and navigation icons are dark for a dark changed theme, or in night mode when the
        // theme is unchanged.
        boolean isDark = isThemeChanged() ? isDarkTheme() : isNightMode();
        immersionBar.statusBarDarkFont(isDark);
        immersionBar.navigationBarDarkIcon(isDark, 0.2F);
        immersionBar.titleBar(toolbar3);
        immersionBar.init();

        // Tells the action bar whether the window currently has no system bar insets
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View target, WindowInsetsCompat insets) {
                Insets barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                boolean noInsets = barInsets.bottom == 0
                        && barInsets.left == 0
                        && barInsets.top == 0
                        && barInsets.right == 0;
                if (EditorMDActivity.this.actionRecyclerView.getActionAdapter() != null) {
                    EditorMDActivity.this.actionRecyclerView.getActionAdapter().setUseMargins(noInsets);
                }
                return ViewCompat.onApplyWindowInsets(target, insets);
            }
        });
    }

    /**
     * Tears down in order: receiver, ads, every dialog and popup, then super.onDestroy, result
     * events, handler callbacks and the layout listener. A recording still running is finished and
     * queued for a forced save.
     */
    @Override
    public void onDestroy() {
        if (widgetReceiver != null) {
            unregisterReceiver(widgetReceiver);
        }

        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        // Each dialog is dismissed only if showing, then its reference dropped.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            exitDialog = null;
        }
        if (confirmDialog2 != null && confirmDialog2.isShowing()) {
            if (confirmDialog2.isShowing()) {
                confirmDialog2.dismiss();
            }
            confirmDialog2 = null;
        }
        if (editorPopup != null && editorPopup.isShowing()) {
            if (editorPopup.isShowing()) {
                editorPopup.dismiss();
            }
            editorPopup = null;
        }
        if (bottomSheet != null && bottomSheet.isShowing()) {
            if (bottomSheet.isShowing()) {
                bottomSheet.dismiss();
            }
            bottomSheet = null;
        }
        if (datePicker != null && datePicker.isShowing()) {
            if (datePicker.isShowing()) {
                datePicker.dismiss();
            }
            datePicker = null;
        }
        if (loadingDialog2 != null && loadingDialog2.isShowing()) {
            if (loadingDialog2.isShowing()) {
                loadingDialog2.dismiss();
            }
            loadingDialog2 = null;
        }

        if (colorPopup2 != null) {
            if (colorPopup2.isShowing()) {
                colorPopup2.dismiss();
            }
            colorPopup2 = null;
        }
        if (colorPopup != null) {
            if (colorPopup.isShowing()) {
                colorPopup.dismiss();
            }
            colorPopup = null;
        }
        if (stickerPopup != null) {
            if (stickerPopup.isShowing()) {
                stickerPopup.dismiss();
            }
            stickerPopup = null;
        }

        if (stickerWindow != null) {
            if (stickerWindow.isShowing()) {
                stickerWindow.dismiss();
            }
            stickerWindow = null;
        }
        if (colorPopup3 != null) {
            if (colorPopup3.isShowing()) {
                colorPopup3.dismiss();
            }
            colorPopup3 = null;
        }

        dismissTagPopup();
        super.onDestroy();
        destroyed = true;
        // Same result events as releaseEventsAndState, for sessions that end without calling it.
        if (resultCode != 0) {
            EventBus.getDefault().post(new EventMessage(1002, resultCode == 2));
        } else if (finishRequested) {
            EventBus.getDefault().post(new EventMessage(87654321));
        }
        // Queued sticker tasks, dialogs and translations are dropped.
        mainHandler.removeCallbacksAndMessages(null);

        if (mainHandler2 != null) {
            mainHandler2.removeCallbacksAndMessages(null);
            mainHandler2 = null;
        }
        toolbarView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        try {
            // A finished pending recording marks changes and queues a forced save.
            if (contentController != null && contentController.finishPendingRecord()) {
                contentChanged = true;
                contentPending = true;
                saveDraftInBackground(false, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        backgroundCache = null;
    }

    /**
     * Opens the voice recording page. A brand-new entry is saved first, forced, and the page opens
     * from that save's callback; an existing entry opens at once. isLoaded blocks a second save
     * request while the first is pending, and the keyboard is hidden either way.
     */
    private static class EditorUiTask implements Runnable {
        private final WeakReference<EditorMDActivity> activityRef;
        public final boolean reopen;

        public EditorUiTask(EditorMDActivity activity, boolean forceReopen) {
            activityRef = new WeakReference<EditorMDActivity>(activity);
            reopen = forceReopen;
        }
        /**
         * Opens the recording page for the freshly saved entry if the activity and page still
         * exist, then hides the tips and clears isLoaded.
         */
        public class SaveResultCallback implements DiaryManager.ResultCallback {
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

            activity.hideSoftInput(null);
        }
    }

    /**
     * Sets the bottom bar's final visibility when its animation ends: visible while the background
     * is edited, gone otherwise.
     */
    private static class AnimationEndListener implements Animation.AnimationListener {
        private final WeakReference<EditorMDActivity> activityRef;

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        public AnimationEndListener(EditorMDActivity activity) {
            activityRef = new WeakReference<EditorMDActivity>(activity);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            activityRef.get().bottomBarView.setVisibility(activityRef.get().isBgChanged ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Runs saveAndPreview once the container has processed pending work.
     */
    private static class RefreshTask implements Runnable {
        private final WeakReference<EditorMDActivity> activityRef;

        public RefreshTask(EditorMDActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            activityRef.get().saveAndPreview();
        }
    }
    private int currentSelectionEnd;

    /**
     * After a mood style is chosen elsewhere, the mood grid and the selected widget switch to the
     * new style.
     */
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
        // Request 2011 is answered by calling takePhoto again.
        if (requestCode == 2011) {
            takePhoto();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (backPressHandled) {
            backPressHandled = false;
            saveAndExit();
        }
        ViewUtils.setVisibilitySafe(bottomBar, View.GONE);
    }

    /**
     * Back on screen: resumes the banner, redraws the eye icon, drops a stale progress dialog, and
     * either completes a deferred exit or hides the bottom bar. It also refreshes the mood grid
     * while the sheet shows, refreshes the voice page, scrolls the action bar once when tips were
     * shown, restores saved focus after recreation, rechecks the mood sheet after changes, and
     * closes every popup and panel while an unlock is pending.
     */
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
        if (isVisible) {
            isVisible = false;
            actionRecyclerView.post(new ActionListScrollTask(this));
        }

        if (stickerView != null && stickerView.isAttachedToWindow()) {
            ActionMDStickerView stickerView = this.stickerView;
            stickerView.refreshIfAccountChanged();
        }
        if (autoFocusRequested && !focusApplied) {
            if (editorMDContainer != null) {
                EditorMDLayer editorLayer = editorMDContainer.getEditorLayer();
                if (editorLayer != null) {
                    editorLayer.restoreAndFocusEdit(diaryId);
                    focusApplied = true;
                }
            }
        }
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

    /**
     * Rebuilds diaryEntry from the layer before state is saved, keeping its autoSave and draft
     * flags, then stores the focused edit's tag, the entry id and the new-entry flag that onCreate
     * reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (diaryEntry != null) {
            try {
                boolean autoSave = diaryEntry.isAutoSave();
                boolean draft = diaryEntry.isDraft();
                diaryEntry = DiaryManager.getInstance().buildEntry(diaryEntry, editorMDContainer.getEditorLayer(), DiaryManager.getInstance().bookName, null, true, true);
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
                outState.putLong("diary_entry_id_focus_edittext", (Long) focusTag);
            }
            if (diaryEntry.getId() != null) {
                outState.putLong("diary_entry", diaryEntry.getId());
            }
            outState.putBoolean("isnew_diary_entry", isNewEntry);
        }
        super.onSaveInstanceState(outState);
    }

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

    /**
     * Leaving the screen without finishing queues a forced draft save.
     */
    @Override
    public void onStop() {
        super.onStop();

        hideSoftInput(editorMDContainer);
        if (!isFinishing()) {
            saveDraftInBackground(false, true);
        }
    }

    /**
     * Logs the trim level and a description to analytics; unlisted levels are ignored.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        String description = "The device is running low on memory while the app is running.";
        String type;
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

    public ArrayList<EditorTool> getMoodEntries() {
        return diaryItems;
    }

    /**
     * Closes the tag widget and the keyboard. It then shows either a saving toast (when there are
     * unsaved changes) or a saving dialog, marks the editor read-only, and hands the entry to
     * DiaryManager with a callback that also receives shouldFinish.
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

        // hasUnsavedChanges returns false, so the saving dialog is the path taken here.
        backPressHandled = hasUnsavedChanges(false);
        if (backPressHandled) {
            ViewUtils.showToastSafe(this, R.string.str_saving_diary);
        } else {
            confirmDialog = createSavingDialog();
        }
        contentPending = false;
        isReadOnly2 = true;
        entrySaved = false;
        // shouldFinish travels to DiaryManager and to EntryLoadedCallback, which sets resultCode 2
        // when it is true.
        DiaryManager.getInstance().saveEntry(diaryEntry, editorMDContainer.getEditorLayer(), shouldFinish, false, new EntryLoadedCallback(this, shouldFinish));

        collectSpans();

    }

    /**
     * Applies one-shot actions carried by the intent; each flag is written back as false once
     * handled, so a later call with the same intent does not repeat it. Send fills title, first
     * text field and images; record opens the voice page; camera imports PHOTO_URI or takes a
     * photo; mood binds the named mood and a calendar day.
     */
    public final void handleActionIntent(Intent intent) {
        if (editorMDContainer == null || isFinishing() || isDestroyed()) {
            return;
        }
        //for ACTION_SEND and others
        if (intent != null && intent.getBooleanExtra("is_action_send", false)) {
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
            intent.putExtra("is_action_record", false);
            dismissPopups();
        }
        if (intent != null && intent.getBooleanExtra("is_action_camera", false)) {
            intent.putExtra("is_action_camera", false);
            if (intent.hasExtra("PHOTO_URI")) {
                addImageUri(Uri.parse(intent.getStringExtra("PHOTO_URI")));
                MvpMDApp.getInstance().startedCount = 0;
            } else {

                takePhoto();
            }

        }

        //for ACTION WIDGET
        if (intent != null && intent.getBooleanExtra("is_action_mood", false)) {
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
                // The day is read as year, month and day parts split on dashes; non-numeric parts
                // make parseInt throw. The second part goes to Calendar.set unchanged, and
                // Calendar months count from zero.
                String translateDay[] = calendarDay.split("-");
                if (translateDay != null && translateDay.length >= 3) {
                    int year = Integer.parseInt(translateDay[0]);
                    int month = Integer.parseInt(translateDay[1]);
                    int day = Integer.parseInt(translateDay[2]);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.set(year, month, day);
                    if (editorMDContainer != null) {
                        editorMDContainer.getEditorLayer().getDateAndMoodWidget().setTimestamp(calendar.getTimeInMillis());
                    }
                }

            }
        }
    }

    /**
     * Queues AutoSaveTask on the UI thread. The arguments swap places: shouldDelay becomes the
     * task's immediate flag and background its shortInterval flag, so (false, true) forces a save
     * and (true, false) throttles to one save per 10 seconds.
     */
    public final void runSaveOnUi(boolean background, boolean shouldDelay, DiaryManager.ResultCallback callback) {
        runOnUiThread(new AutoSaveTask(this, shouldDelay, background, callback));
    }

    /**
     * Scrolls the action bar to action 108.
     */
    private static class ActionListScrollTask implements Runnable {
        private final WeakReference<EditorMDActivity> activityRef;

        public ActionListScrollTask(EditorMDActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            activityRef.get().actionRecyclerView.scrollToType(108);
        }
    }

    /**
     * Returns true if the audio popup was showing, closing it while the activity is alive.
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
        runSaveOnUi(shouldFinish, shouldDelay, null);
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
     * Saves and finishes in response to the widget broadcast. isAutoCheckContentAndSave lets
     * EntryLoadedCallback discard the entry if it has no content. The receiver is unregistered and
     * nulled here so onDestroy does not unregister it a second time, which would throw.
     */
    public void saveAndFinish() {
        if (diaryEntry != null) {
            diaryEntry.isAutoCheckContentAndSave = true;
        }
        saveDiary(true);
        finish();
        if (widgetReceiver != null) {
            unregisterReceiver(widgetReceiver);
            widgetReceiver = null;
        }
    }

    /**
     * Returns false for any input.
     */
    public boolean shouldSkipSave(boolean isPasting) {
        return false;
    }

    /**
     * Applies a numbered-list style to the focused line. Styles other than md_Dots need the
     * always-enabled preference, else the premium screen opens with request 1012. The first call
     * creates numListState for the last focused edit; later calls reuse its edit and position.
     * Empty text gets a level-1, group-1 span at 0. A line without span continues the previous
     * line's list when it uses the same style, else starts a new group; a span of the same style
     * is removed, another style relabels its group.
     */
    public void applyNumList(NumListMDEntry numlistEntry) {
        if (numlistEntry == null) return;
        if (!"md_Dots".equals(numlistEntry.getName()) && !AppPrefs.isAlwaysEnabled()) {
            BaseActivity.openPremiumScreen(this, "numlist", 1012);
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
            if (text.length() <= 0) {
                NumberedBulletSpan span = new NumberedBulletSpan(editText, numlistEntry.getName(), 1, 1);
                span.setMargins(0, 1);
                NumListStyle.insertSpanAndTab(editText, text, span, 0);
                return;
            }
            int listLevel = 1;
            int currentListNum = -1;
            // Recorded once, so repeated previews keep acting on the same line even if the cursor
            // moves.
            if (numListState.position == -1) {
                numListState.position = TextPositions.getCursorOffset(editText);
            }
            BulletSpanInfo currentLine = SpanHelper.lineAt(editText, numListState.position);
            if (currentLine == null) {
                return;
            }
            // empty line: continue the list of the previous line or start a new one
            if (currentLine.getLineStart() == currentLine.getLineEnd()) {
                BulletSpanInfo prevLine = SpanHelper.previousLine(editText, currentLine.getLine());
                if (prevLine != null && prevLine.matchesText(numlistEntry.getName())) {
                    NumberedBulletSpan span = prevLine.getBulletSpan();
                    if (span != null) {
                        listLevel = span.getLevel();
                        currentListNum = span.getGroup();
                    }
                }
                // No list to continue: the next free list number starts a new group.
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

                // The new item's group text is recomputed so numbering stays consecutive.
                SpanHelper.clearListItemText(editText, text, currentListNum);
            } else {
                // Choosing the line's current style removes the list; choosing another relabels
                // the whole group.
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

    /**
     * Looks up a theme id for a background by its identifier in a map built by ThemeColors,
     * rebuilt when its themeId entry differs from lastTagIndex. A null background, a blank
     * identifier or an unmapped one gives -1.
     */
    @Override
    public int getThemeId(BackgroundEntryNew backgroundEntry) {
        if (tagIndexMap == null) {
            tagIndexMap = ThemeColors.buildThemeColors(lastTagIndex);
        }
        Integer themeId = tagIndexMap.get("themeId");
        if (themeId == null || themeId != lastTagIndex) {
            tagIndexMap = ThemeColors.buildThemeColors(lastTagIndex);
        }
        String identifyTag = backgroundEntry == null ? null : backgroundEntry.getIdentify();
        Integer id = !UiUtils.isNullOrBlank(identifyTag) ? tagIndexMap.get(identifyTag) : null;
        if (id == null) {
            return -1;
        }
        return id.intValue();
    }

    /**
     * Returns true if the image popup was showing, closing it while the activity is alive; the
     * menu button is hidden in every case.
     */
    public boolean hideToolPopup() {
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

    /**
     * After a date is picked, the entry gets that date with the hour and minute it already had.
     * When the diary date format preference is set, a time picker then opens, starting at the
     * current time.
     */
    private static class DatePickedListener implements DatePickerDialog.OnDateSetListener {
        private final WeakReference<DateMoodWidget> hostRef;
        public final DateMoodWidget entry;
        private final WeakReference<Context> contextRef;
        public final int hour;
        public final int minute;
        private final WeakReference<EditorMDActivity> activityRef;

        public DatePickedListener(EditorMDActivity activity, DateMoodWidget host, Context context, int hour, int minute) {
            hostRef = new WeakReference<>(host);
            entry = hostRef.get();
            contextRef = new WeakReference<>(context);
            this.hour = hour;
            this.minute = minute;
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            // Read before set, so they hold the current time of day.
            Calendar instance = Calendar.getInstance();
            int currentHour = instance.get(11);
            int currentMinute = instance.get(12);
            instance.set(year, month, dayOfMonth, hour, minute);
            (activityRef.get()).setEntryDate(entry, instance);
            if (AppPrefs.isDiaryDateFormatOne()) {
                (activityRef.get()).runOnUiThread(new DateUpdateTask(activityRef, hostRef, contextRef, instance, currentHour, currentMinute));
            }
        }
    }

    /**
     * Adds a loaded sticker bitmap through the main handler; returning false lets Glide still
     * deliver the result to its target, and a failed load adds nothing.
     */
    private static class StickerLoadListener implements RequestListener<Bitmap> {
        private final WeakReference<EditorMDActivity> activityRef;
        public final StickerEntry sticker;

        public StickerLoadListener(EditorMDActivity activity, StickerEntry stickerEntry) {
            activityRef = new WeakReference<>(activity);
            sticker = stickerEntry;
        }

        @Override
        public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            activityRef.get().postStickerAdd(bitmap, sticker);
            return false;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            return false;
        }
    }

    /**
     * Applies a background to the toolbar, both screen background views, the editor layer and its
     * date widget and the background panel, then redraws the font panel.
     */
    public final void applyBackground(BackgroundEntryNew backgroundEntryNew) {
        applyBackground(backgroundEntryNew, toolbar3);
        if (bgScreenView2 != null) {
            bgScreenView2.setBackgroundEntry(backgroundEntryNew);
        }
        if (bgScreenView != null) {
            bgScreenView.setBackgroundEntry(backgroundEntryNew);
        }
        if (editorMDContainer != null) {
            editorMDContainer.getEditorLayer().setBackgroundEntry(backgroundEntryNew);
            editorMDContainer.getEditorLayer().updateDateWidgetTheme();
        }
        if (backgroundEditorView != null) {
            backgroundEditorView.onEntrySelected(backgroundEntryNew);
        }
        if (fontView != null) {
            fontView.invalidate();
        }

    }

    /**
     * Opens a date picker for the widget's timestamp unless one is showing; it starts on the
     * entry's date and carries the entry's hour and minute to DatePickedListener. Certain older
     * devices get a theme wrapper. After show the header is tinted, the week start set and the
     * buttons colored.
     */
    @Override
    public void onDividerClick(DateMoodWidget dateMoodWidget) {
        Calendar instance;
        Date date;
        Context themedContext;
        if (datePicker == null || !datePicker.isShowing()) {
            date = new Date(dateMoodWidget.getTimestamp());
            instance = Calendar.getInstance();
            // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, read after setTime().
            // The dialog therefore opens on the entry's year, zero-based month and day, whatever
            // these variables are named.
            instance.setTime(date);
            int dayOfMonth = instance.get(1);
            int monthOfYear = instance.get(2);
            int leapMonth = instance.get(5);
            int hour = instance.get(11);
            int minute = instance.get(12);
            if (DeviceUtils.isSamsungLegacyDevice()) {
                themedContext = new ContextThemeWrapper(this, R.style.AppTheme);
            } else {
                themedContext = this;
            }
            datePicker = new DatePickerDialog(themedContext, UiUtils.getTimePickerTheme(getResources(), accentColor), new DatePickedListener(this, dateMoodWidget, themedContext, hour, minute), dayOfMonth, monthOfYear, leapMonth);
            datePicker.show();
            // Tint the framework's date picker header
            int identifier = Resources.getSystem().getIdentifier("date_picker_header", "id", "android");
            View findViewById = datePicker.getDatePicker().findViewById(identifier);
            identifier = UiUtils.getPrimaryColorOrDefault(getResources(), accentColor);
            if (findViewById != null) {
                if (identifier == 0) {
                    identifier = UiUtils.getColorAttr(this, R.attr.gn);
                }
                findViewById.setBackgroundColor(identifier);
            }
            datePicker.getDatePicker().setFirstDayOfWeek(AppPrefs.getWeekStartOrDefault());
            // getButton(-1) and getButton(-2) are the positive and negative buttons, which exist
            // only after show(), so this must stay after show(). Both buttons get the same color:
            // black on the light theme (computeNightMode() is true for it), white on the dark.
            identifier = computeNightMode() ? 1 : 0;
            datePicker.getButton(-1).setTextColor(getResources().getColor(identifier != 0 ? R.color.black : R.color.white));
            datePicker.getButton(-2).setTextColor(getResources().getColor(identifier == 0 ? R.color.white : R.color.black));
        }
    }

    /**
     * Closes the tag suggestion popup, clearing its updateEnabled so a pending measurement cannot
     * reopen it, and makes the bottom menu invisible. Returns false only when the activity is
     * alive and the menu was not visible.
     */
    public boolean hideOverlays() {
        if (!isFinishing() && !isDestroyed()) {
            if (this.colorPopup2 != null && this.colorPopup2.isShowing()) {
                SafePopupWindow popupWindow = this.colorPopup2;
                popupWindow.dismiss();
                popupWindow.updateEnabled = false;
            }
            if (!ViewUtils.isViewVisible(bottomMenuView)) {
                return false;
            }
            ViewUtils.setVisibilitySafe(bottomMenuView, 4);
        }
        return true;
    }

    /**
     * Stores the calendar's time on the widget and requests an autosave.
     */
    public final void setEntryDate(DateMoodWidget dateMoodWidget, Calendar calendar) {
        dateMoodWidget.setTimestamp(calendar.getTimeInMillis());
        contentChanged = true;
        contentPending = true;
        refreshEditorState();
    }

    /**
     * Hides the record tips when forced or when either is visible, and records the record hint as
     * shown.
     */
    public final void hideRecordViews(boolean z) {
        if (z || ViewUtils.isViewVisible(dividerView) || ViewUtils.isViewVisible(moodContentView)) {
            ViewUtils.setVisibilitySafe(moodContentView, View.GONE);
            ViewUtils.setVisibilitySafe(dividerView, View.GONE);
            PromptManager.markHintShown("record");
        }
    }

    /**
     * Puts a typeface on the layer; only with markChanged is it recorded as a change with an
     * autosave request.
     */
    public final void applyTypeface(TypefaceMDEntry entry, boolean markChanged) {
        pendingTypeface = null;
        currentTypeface = entry;
        editorMDContainer.getEditorLayer().setTypefaceEntry(entry);
        if (markChanged) {
            contentChanged = true;
            contentPending = true;
            refreshEditorState();
        }
    }

    /**
     * Prepares the screen: reads preferences and extras, binds views, loads fonts and picks the
     * entry, then runs initBindings and initToolViews, which need the layer. Listeners are
     * registered on the layer before reloadEditorContent fills it; the tag and focus listeners,
     * calendar timestamp, panel sizes and lock state follow.
     */
    protected void initViews() {
        screenMode = AppPrefs.getDiarySaveCount();
        // Automatic focus is off when the intent carries an action or the mood step is skipped.
        autoFocus = !(hasActionExtra(getIntent())) && !(AppPrefs.isMoodSkipped());
        int statusBarHeight = ViewUtils.getStatusBarHeight(this);
        emptyView = findViewById(R.id.kp);
        bgScreenView2 = findViewById(R.id.kf);
        emptyView.setPadding(0, statusBarHeight, 0, 0);
        emptyView.setVisibility(View.GONE);
        // Saved keyboard height, used to size panels before the keyboard is measured.
        contentOffset = AppPrefs.getKeyboardHeight();
        currentType = getIntent().getStringExtra("fromPage");
        divider = findViewById(R.id.pu);
        contentView = findViewById(R.id.iw);
        headerView = findViewById(R.id.nl);
        footerView = findViewById(R.id.a1s);
        shaderView = findViewById(R.id.c4);
        contentController = new VoiceRecordPage(this, findViewById(R.id.yh));
        bottomBar = findViewById(R.id.sg);
        typefaceEntries.clear();
        typefaceEntries.addAll(FontManager.getInstance().getFonts());
        // After recreation the entry loaded in onCreate stays; otherwise the entry from the intent
        // is used, or null for a new one.
        diaryEntry = autoFocusRequested ? diaryEntry : folderEntry;
        // Decor view measured by checkKeyboardHeight.
        toolbarView = getWindow().getDecorView();
        initBindings();
        initToolViews();
        bindBottomView();

        (closeButton = findViewById(R.id.uc)).setOnClickListener(this);

        moodContentView = findViewById(R.id.a50);
        moodContentView.setOnClickListener(this);
        (dividerView = findViewById(R.id.a4z)).setOnClickListener(this);
        boolean showRecordTip = PromptManager.shouldShowTip("record");
        ViewUtils.setVisibilitySafe(dividerView, showRecordTip ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibilitySafe(moodContentView, showRecordTip ? View.VISIBLE : View.GONE);
        if (showRecordTip) {
            isVisible = true;
        }
        editorMDContainer.setMyOnScrollChangeListener(new EditorMDContainer.ScrollChangeListener() {
            @Override
            public void onScroll(int i) {
            }
        });
        // The navigation bar height seeds the keyboard calculation.
        keyboardThreshold = UiUtils.getNavigationBarHeight(this);
        barHeight = isLgM700Device() ? keyboardThreshold : 0;
        navBarHeight = keyboardThreshold;
        toolbarView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        (closeButton = findViewById(R.id.uc)).setOnClickListener(this);
        menuButton = findViewById(R.id.pt);
        menuButton.setOnClickListener(this);
        bottomBar2 = findViewById(R.id.bb);
        bottomBar2.setOnClickListener(this);

        backButton = findViewById(R.id.tvSave);
        findViewById(R.id.tvSave).setOnClickListener(this);

        //初始化可编辑内容区
        EditorMDLayer editorLayer = editorMDContainer.getEditorLayer();



        // Widget and sticker changes set contentChanged but not contentPending, so they affect the
        // back-press prompt without requesting a save.
        editorLayer.setRemoveORAddViewListener(new EditorMDLayer.StickerChangeListener() {

            @Override
            public void onStickerAdded(Object obj) {
                EditorMDActivity.this.contentChanged = true;
            }

            @Override
            public void onWidgetAdded(BaseListItem baseListItem) {
                EditorMDActivity.this.contentChanged = true;
            }

            @Override
            public void onWidgetRemoved(BaseListItem baseListItem) {
                EditorMDActivity.this.contentChanged = true;
            }
        });
        editorLayer.setEditTextMenuListener(new MenuMDEditText.EditMenuListener() {
            // canUndo shows the action bar and hides the color picker row; canRedo does the
            // reverse; both return false.
            @Override
            public boolean canUndo() {
                if (isDestroyed() || isFinishing()) {
                    return false;
                }
                EditorMDActivity.this.actionPanelShown = false;
                ViewUtils.setVisibilitySafe(actionRecyclerView, EditorMDActivity.this.actionPanelShown ? 8 : 0);
                ViewUtils.setVisibilitySafe(pickerContainer, EditorMDActivity.this.actionPanelShown ? 0 : 8);
                if (!EditorMDActivity.this.actionPanelShown) {
                    colorPicker.setVisibility(8);
                }
                return false;
            }

            @Override
            public void onMenuOpen(MenuMDEditText.MenuAction action) {
                EditorMDActivity.this.contentChanged = true;
                EditorMDActivity.this.contentPending = true;
                refreshEditorState();
            }

            @Override
            public boolean canRedo() {
                if (isDestroyed() || isFinishing()) {
                    return false;
                }
                EditorMDActivity.this.actionPanelShown = true;
                ViewUtils.setVisibilitySafe(actionRecyclerView, EditorMDActivity.this.actionPanelShown ? 8 : 0);
                ViewUtils.setVisibilitySafe(pickerContainer, EditorMDActivity.this.actionPanelShown ? 0 : 8);
                if (!EditorMDActivity.this.actionPanelShown) {
                    colorPicker.setVisibility(8);
                }
                return false;
            }

            @Override
            public void onContentChanged() {
                // Edits save drafts only after populateEditorLayer set isPaused;
                // saveDraftInBackground(true, false) throttles them to one save per 10 seconds.
                if (isPaused) {
                    if (!isTagEditing) {
                        isTagEditing = true;
                    }
                    EditorMDActivity.this.contentChanged = true;
                    EditorMDActivity.this.contentPending = true;
                    saveDraftInBackground(true, false);
                }
            }

            @Override
            public void onMenuAction(MenuMDEditText.MenuAction action, Object obj) {
                EditorMDActivity.this.onMenuItemClicked(action, obj);
            }
        });

        //图片control 监听
        editorLayer.setImageClickListener(new EditorMDLayer.ImageClickListener() {

            // onImageRemoved opens the image menu, onImageTapped records a change, onImageChanged
            // opens the gallery and onImageSelected plays a video; the last two also close the
            // image popup.
            @Override
            public void onImageRemoved(ImageWidget imageWidget, MediaItem mediaItem) {
                showImageMenu(imageWidget, mediaItem);
            }



            @Override
            public void onImageTapped(ImageWidget imageWidget) {
                EditorMDActivity.this.contentChanged = true;
                EditorMDActivity.this.contentPending = true;
                refreshEditorState();
            }

            @Override
            public void onImageChanged(ImageWidget imageWidget, MediaItem mediaItem, int position) {
                openMediaViewer(imageWidget, mediaItem, position);
                hideToolPopup();
            }

            @Override
            public void onImageSelected(ImageWidget imageWidget, MediaItem mediaItem) {
                BaseActivity.openVideoPlayer(EditorMDActivity.this, mediaItem.getMedia(), "edit");
                hideToolPopup();
            }

        });
        //录音控件监听
        editorLayer.setAudioListener(new EditorMDLayer.AudioListener() {

            // onAudioRemoved opens the audio popup; playback start and seek go to the base class.
            @Override
            public void onAudioRemoved(AudioWidget audioItem) {
                showActionPopup(audioItem);
            }

            @Override
            public void onAudioStart(AudioWidget audioItem) {
                EditorMDActivity.super.onAudioStart(audioItem);
            }

            @Override
            public void onAudioSeek(AudioWidget audioItem, int progress) {
                EditorMDActivity.super.onAudioSeek(audioItem, progress);
                if (!audioChanged) {
                    audioChanged = true;
                }
            }
        });

        // Runs after the listeners above are attached and before the tag listener.
        reloadEditorContent();

        //标签控件监听
        editorLayer.getTagWidget().setListener(new TagListMDLayout.OnTagChangeListener() {
            // Searches tags while the widget is expanded and the text is not blank; a null or
            // empty result closes the suggestions.
            @Override
            public void onTextChanged(Editable editable) {
                List<DiaryTagInfo> tags;
                if (editorMDContainer.getEditorLayer().getTagWidget().isExpanded() && editable != null && !UiUtils.isNullOrBlank(editable.toString())) {
                    tags = DiaryManager.getInstance().searchTags(editable.toString());
                } else {
                    tags = null;
                }
                if (tags == null || tags.size() <= 0) {
                    hideOverlays();
                } else {
                    addTagInfo(tags);
                }
            }

            @Override
            public void onTagRemoved(boolean shown) {
            }

            @Override
            public void onTagClicked(DiaryTagInfo diaryTagInfo) {
            }

            @Override
            public void onEditStateChanged(boolean changed) {
                // finishRequested makes releaseEventsAndState or onDestroy post event 87654321.
                contentChanged = true;
                contentPending = true;
                finishRequested = true;
            }
        });
        //content焦点变化
        editorLayer.setFocusListener(new EditorMDLayer.FocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                updateTextToolState();
            }
        });
        updateTextToolState();
        // From the calendar screen, a positive diary_time extra sets the entry timestamp.
        if ("calendar".equals(currentType)) {
            long longExtra = getIntent().getLongExtra("diary_time", 0L);
            if (longExtra > 0) {
                editorLayer.getDateAndMoodWidget().setTimestamp(longExtra);
            }
        }
        this.alignFloatingViews();

        this.refreshPremiumState();

        customImageView = findViewById(R.id.imgCustom);

        // Refreshes the background path and colors without recreating.
        onLockStateChanged(false);
    }

    /**
     * Confirm and cancel of the sticker and emoji panels, plus their selection events. Confirm
     * keeps the session's stickers, cancel removes them; emoji text stays either way and is
     * recorded as a change. Both end by closing the selected action.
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
                if (activity.finishing) {
                    activity.finishing = false;
                    activity.contentChanged = true;
                    activity.contentPending = true;
                    activity.runOnUiThread(new DeferredTask(activity, 1));
                }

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
         * Inserts the emoji at the cursor and widens pendingPair: a first insert at 5 of length 2
         * gives (5, 7), a second of length 2 gives (5, 9). Resource emoji insert a spannable,
         * others their code text; a blank code or no focused edit inserts nothing.
         */
        @Override
        public void onEmojiSelected(EmojiEntry entry) {
            EditorMDActivity activity = activityRef.get();
            if (entry == null) return;

            EditText currentEdit = activity.editorMDContainer.getEditorLayer().getLastFocusEdit();
            if (currentEdit != null) {
                Editable edits = currentEdit.getEditableText();
                int selStart = currentEdit.getSelectionStart();

                if (entry.isResourceBased()) {
                    activity.hasPendingEmoji = true;
                    CharSequence symbol = entry.toSpannable(currentEdit);
                    activity.pendingPair = activity.pendingPair == null
                            ? new Pair<>(selStart, selStart + symbol.length())
                            : new Pair<>(activity.pendingPair.first, (Integer) activity.pendingPair.second + symbol.length());
                    if (currentEdit.getId() == R.id.diaryEdit) {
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
           // finishing is set before the async load so addStickerView leaves the change to the
           // panel's confirm.
           host.finishing = true;
            sticker.loadBitmapAsync(new StickerLoadListener(activityRef.get(), sticker));
        }

        @Override
        public void onPackDownload(StickerPackage pack) {

        }
    }

    /**
     * Shows the image popup beside the tapped media once laid out, or at the precomputed offset
     * when the media view is missing. Afterwards the media is locked and the overlay applied; any
     * failure leaves it unshown.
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
            if (activity.isFinishing() || activity.isDestroyed()) return;
            if (!anchorView.isAttachedToWindow()) return;

            try {
                View mediaView = imageWidgetRef.get().getMediaView(mediaItem);
                if (mediaView != null) {
                    // Example: media at screen y 1900 with resizeMode 300 on a 2340 px screen with
                    // a 180 px threshold: 2200 is at least 2160, so the popup opens 480 px up.
                    int threshold = ViewUtils.dpToPxInt(60);
                    int[] location = new int[2];
                    mediaView.getLocationOnScreen(location);
                    // Show the popup above the image when it would run off the bottom of the screen
                    int adjustedY = (location[1] + mediaItem.resizeMode >= ViewUtils.getAppScreenHeight() - threshold)
                            ? -mediaItem.resizeMode - threshold
                            : 0;
                    // x is the selected media's x offset plus 20 dp.
                    activity.colorPopup.showAsDropDown(mediaView, (int) activity.picsPanel.getOffsetX() + ViewUtils.dpToPxInt(20), adjustedY);
                } else {
                    activity.colorPopup.showAsDropDown(anchorView, (int) activity.picsPanel.getOffsetX() + ViewUtils.dpToPxInt(20), yOffset);
                }

                imageWidgetRef.get().setLocked(mediaItem, true);
                BaseActivity.setPopupOverlay(activity.colorPopup, AppPrefs.isProtectEyesEnabled());
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Handles the image popup actions: 231 and 230 move the media by -1 and 1, 234 and 233 resize
     * by 1 and -1 with the sign swapped in right-to-left, 236 scales to 1.0, 232 removes the media
     * and closes the popup, 235 toggles fit between 1 and 0 with a toast. Every action records a
     * change.
     */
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
            // Direction comes from isRtl without resources.
            boolean isRtl = BaseActivity.isRtl(null);

            switch (item.getActionType()) {
                case 231:
                    imageWidget.onImageMove(mediaItem, -1);
                    break;

                case 230:
                    imageWidget.onImageMove(mediaItem, 1);
                    break;

                case 234:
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
                    activity.editorMDContainer.getEditorLayer().removeImageWidget(imageWidget, mediaItem);
                    activity.hideToolPopup();
                    break;

                case 235:
                    if (mediaItem.getMedia().getFit() != 1) {
                        imageWidget.onImageDelete(mediaItem, 1);
                        actionRecyclerView.setItemSecond(235, true);
                        ViewUtils.showToastSafe(activity, R.string.fit_enabled);
                    } else {
                        imageWidget.onImageDelete(mediaItem, 0);
                        actionRecyclerView.setItemSecond(235, false);
                        ViewUtils.showToastSafe(activity, R.string.fit_disabled);
                    }
                    break;
            }

            activity.contentChanged = true;
            activity.contentPending = true;
            activity.refreshEditorState();
        }
    }

    /**
     * Handles bottom-bar action taps: the action is selected and the tag widget closed unless it
     * is 107, then the picker, drawing screen, recording page or tag input opens by type. Action
     * 100 starts the text sticker editor; all others hide the keyboard and lay out panels.
     * bottomBar2 shows only while some panel is visible.
     */
    private static class ActionMenuClickListener implements ActionMDRecyclerView.OnActionClickListener {
        private final WeakReference<EditorMDActivity> activityRef;

        public ActionMenuClickListener(EditorMDActivity activity) {
            activityRef = new WeakReference<EditorMDActivity>(activity);
        }

        @Override
        public void onActionClick(ActionItem item, int position, View anchor) {
            EditorMDActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;

            // The first tap on action 109 unlocks it permanently through a preference.
            if (item.getActionType() == 109 && !AppPrefs.checkNumberListPoint()) {
                item.setLocked(false);
                AppPrefs.setNumberListPoint(true);
            }

            activity.actionRecyclerView.setSelectIndex(position);
            int actionType = item.getActionType();

            if (actionType != 107) {
                activity.closeTagWidget();
            }

            switch (actionType) {
                case 103:
                    PromptManager.markHintShown("sticker");
                    break;

                case 102:
                    activity.hideSoftInput(activity.editorMDContainer);
                    activity.openPicker(activity);
                    activity.actionRecyclerView.clearSelected();
                    break;
                case 108:
                    if (activity.colorPopup != null && activity.colorPopup.isShowing()) {
                        activity.colorPopup.dismiss();
                    }
                    activity.editorMDContainer.getEditorLayer().clearImageSelection();
                    activity.postEditorUiTask(false);
                    break;

                case 107:
                    activity.focusTextInput();
                    break;

                case 106:
                    activity.hideSoftInput(activity.editorMDContainer);
                    activity.openDrawing(activity);
                    activity.actionRecyclerView.clearSelected();
                    activity.stopAudio();
                    break;
            }

            if (actionType != 100) {
                activity.hideKeyboardForFocus();
                activity.updateEditorPanels();
            } else {
                activity.editorMDContainer.getEditorLayer().addSticker(activity, activity.diaryEntry, activity.isBgChanged);
                activity.textStickerView.setVisibility(View.VISIBLE);
                activity.bottomContainer.setVisibility(View.GONE);
                activity.textStickerView.startEditing(activity.isBgChanged);
                activity.markChanged();
            }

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






    /**
     * Saves the entry in the background when allowed: skipped while a manual save runs, after the
     * session ended, without a pending change, or while another autosave is in flight
     * (isTextChanged). Unless immediate, it waits more than 10 or 20 seconds after the last save;
     * with 10 seconds and a save 8 s ago, 8000 is not over 10000, so it skips.
     */
    private static class AutoSaveTask implements Runnable {
        private final WeakReference<EditorMDActivity> editorRef;
        public final boolean immediate;
        public final boolean shortInterval;
        public final DiaryManager.ResultCallback callback;

        public AutoSaveTask(EditorMDActivity editor, boolean immediate, boolean shortInterval, DiaryManager.ResultCallback cb) {
            this.immediate = immediate;
            this.shortInterval = shortInterval;
            this.callback = cb;
            editorRef = new WeakReference<>(editor);
        }

        @Override
        public void run() {
            EditorMDActivity editor = editorRef.get();
            if (editor.isReadOnly2 || editor.entrySaved || !editor.contentChanged
                    || !editor.contentPending || editor.isTextChanged) {
                return;
            }
            // Skip unless forced or the save interval has passed
            if (!immediate && (System.currentTimeMillis() - editor.lastSaveTime)
                    <= (shortInterval ? 10000 : 20000)) {
                return;
            }
            if (editor.editorMDContainer == null) {
                return;
            }
            // contentPending is cleared and isTextChanged set before saving, so edits during the
            // save request another one and overlapping saves are blocked.
            editor.contentPending = false;
            editor.isTextChanged = true;

            DiaryManager.getInstance().saveEntry(editor.diaryEntry,
                    editor.editorMDContainer.getEditorLayer(),
                    true, true, new AutoSaveCallback());
        }

        /**
         * A returned entry replaces diaryEntry, so later saves update it, and restarts the
         * interval; isTextChanged is cleared even when the save failed.
         */
        public class AutoSaveCallback implements DiaryManager.ResultCallback {
            @Override
            public void onResult(DiaryEntry result, String error) {
                EditorMDActivity editor = editorRef.get();
                if (editor == null) return;

                if (result != null) {
                    editor.diaryEntry = result;
                    editor.lastSaveTime = System.currentTimeMillis();
                    if (callback != null) {
                        callback.onResult(result, error);
                    }
                    // A recording page request that waited for this save now proceeds.
                    if (editor.isLoaded) {
                        editor.dismissPopups();
                        editor.isLoaded = false;
                    }
                }
                editor.isTextChanged = false;
            }
        }
    }

    /**
     * Opens a time picker at the given hour and minute; the chosen time goes into the already
     * dated calendar and then onto the widget. Header and buttons are tinted as in the date
     * picker, and any failure just skips the dialog.
     */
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
            try {
                TimePickerDialog timePicker = new TimePickerDialog(contextRef.get(),
                        UiUtils.getTimePickerTheme(editor.getResources(), editor.accentColor),
                        new TimePickedListener(), hour, minute, AppPrefs.is24HourFormat());
                timePicker.show();
                int accentColor = app.util.UiUtils.getPrimaryColorOrDefault(
                        editor.getResources(), editor.accentColor);

                // Tint the system time picker's header views, looked up by their framework ids
                int titleId = Resources.getSystem().getIdentifier("time_header", "id", "android");
                View titleView = timePicker.findViewById(titleId);
                if (titleView != null) {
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
                if (labelError != null && accentColor != 0) {
                    ((TextView) labelError).setTextColor(accentColor);
                }

                // Buttons are black on the light theme (computeNightMode() is true), else white.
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
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                editorRef.get().setEntryDate(entryRef.get(), calendar);
            }
        }
    }

    /**
     * Handles the save or discard dialog: button 0 saves and finishes; 1 and 2 discard. Discarding
     * puts an existing entry back into DiaryManager's cache or removes a new one, updates app
     * widgets, returns RESULT_OK with the folder when known, and finishes with resultCode 2.
     */
    private static class DialogResultListener extends app.util.DialogUtils.DialogCallback {
        private final WeakReference<EditorMDActivity> editorRef;

        public DialogResultListener(EditorMDActivity editor) {
            editorRef = new WeakReference<>(editor);
        }

        @Override
        public void onButtonPressed(int button) {
            EditorMDActivity editor = editorRef.get();
            editor.dismissDialogSafely(editor.exitDialog);
            if (button != 1 && button != 2) {
                if (button == 0) {
                    editor.saveDiary(true);
                }
            } else {
                // entrySaved stops autosaves from writing the discarded content back.
                editor.entrySaved = true;
                Intent resultIntent = new Intent();
                if (editor.folderEntry != null) {
                    DiaryManager.getInstance().updateEntryInCache(editor.folderEntry);
                    resultIntent.putExtra("diary_entry_folder", editor.folderEntry.getFolder());
                } else if (editor.diaryEntry != null) {
                    DiaryManager.getInstance().removeEntry(editor.diaryEntry);
                }
                ThemeWidgetUpdater.updateWidgets(MvpMDApp.getInstance());
                editor.setResult(Activity.RESULT_OK, resultIntent);
                editor.hideSoftInput(editor.editorMDContainer);
                editor.backPressHandled = editor.hasUnsavedChanges(true);
                if (!editor.backPressHandled && !editor.isFinishing()) {
                    editor.resultCode = 2;
                    editor.releaseEventsAndState();
                    editor.finish();
                }
            }
        }
    }

    /**
     * Completes saveDiary. If the activity is already closing, an empty auto-checked result is
     * deleted, otherwise the result event is posted. If it is alive, the saving dialog closes,
     * font choices become defaults, the entry and resultCode (2 when finishing) are set, an empty
     * auto-checked entry is discarded, and the editor exits through saveAndExit.
     */
    private static class EntryLoadedCallback implements DiaryManager.ResultCallback {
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
            if (editor.isFinishing() || editor.isDestroyed()) {
                if (!result.isHasContent && result.isAutoCheckContentAndSave) {
                    editor.currentType = null;
                    if (editor.folderEntry != null) {
                        DiaryManager.getInstance().updateEntryInCache(editor.folderEntry);
                    } else if (editor.diaryEntry != null) {
                        DiaryManager.getInstance().removeEntry(editor.diaryEntry);
                    }
                    DiaryManager.getInstance().removeEntry(result);
                } else {
                    EventBus.getDefault().post(new EventMessage(1002, reopen));
                }
                return;
            }
            editor.dismissDialogSafely(editor.confirmDialog);
            if (editor.pendingTypeface != null) {
                AppPrefs.setTypefaceName(editor.pendingTypeface.getFontName());
            }
            if (editor.fontView != null) {
                AppPrefs.setTextGravity(editor.fontView.getCurGravity());
                AppPrefs.setFontHeightIndex(editor.fontView.getCurFontHIndex());
            }
            editor.diaryEntry = result;
            editor.resultCode = reopen ? 2 : 1;
            if (reopen ? !"detail".equals(editor.currentType) && !"home".equals(editor.currentType)
                    : !"detail".equals(editor.currentType) && !"home".equals(editor.currentType)) {
                "calendar".equals(editor.currentType);
            }
            // Empty entries saved by saveAndFinish are discarded; clearing currentType suppresses
            // the saved toast in saveAndExit.
            if (!result.isHasContent && result.isAutoCheckContentAndSave) {
                editor.currentType = null;
                if (editor.folderEntry != null) {
                    DiaryManager.getInstance().updateEntryInCache(editor.folderEntry);
                } else if (editor.diaryEntry != null) {
                    DiaryManager.getInstance().removeEntry(editor.diaryEntry);
                }
            }
            editor.isReadOnly2 = false;
            editor.entrySaved = true;
            // backPressHandled comes from hasUnsavedChanges, which returns false, so saveAndExit
            // runs.
            if (editor.backPressHandled && !result.isAutoCheckContentAndSave) {
                return;
            }
            editor.saveAndExit();
        }
    }

    /**
     * Imports media off the main thread: items become MediaInfo, each cover bitmap is loaded at
     * the smaller of width and height, and the insert runs on the UI thread. The import stops
     * after any file once importingMedia is false or the activity is gone.
     */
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
            layer = editor.editorMDContainer.getEditorLayer();
            editorRef = new WeakReference<>(editor);
        }

        @Override
        public void run() {
            ArrayList<MediaInfo> mediaList = new ArrayList<>();
            // Items must be MediaUriItem or entity.MediaItem; any other type fails the cast.
            for (Object item : items) {
                MediaInfo mediaInfo = item instanceof MediaUriItem
                        ? new MediaInfo((MediaUriItem) item)
                        : new MediaInfo((entity.MediaItem) item);
                mediaList.add(mediaInfo);
            }
            // Stops early once the import has been cancelled
            for (MediaInfo mediaInfo : mediaList) {
                // Example: 960 wide and 1800 high loads covers at 960.
                BitmapManager.getInstance().getCoverBitmap(mediaInfo,
                        Math.min(width, height), true);
                EditorMDActivity editor = editorRef.get();
                if (editor == null || !editor.importingMedia) return;
            }
            EditorMDActivity editor = editorRef.get();
            if (editor == null) return;
            editor.runOnUiThread(new MediaImportDoneTask(mediaList));
        }

        /**
         * Inserts the images at the cursor only if the import was not cancelled meanwhile, then
         * hides the divider indicator and clears the flag.
         */
        public class MediaImportDoneTask implements Runnable {
            public final ArrayList items;

            public MediaImportDoneTask(ArrayList items) {
                this.items = items;
            }

            @Override
            public void run() {
                EditorMDActivity editor = editorRef.get();
                try {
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
}
