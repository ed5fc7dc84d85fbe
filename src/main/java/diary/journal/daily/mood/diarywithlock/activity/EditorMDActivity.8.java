package diary.journal.daily.mood.diarywithlock.activity;

import android.app.DatePickerDialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Editable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import editor.style.BaseActivity;
import butterknife.BindView;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.actionMD.ActionMDRecyclerView;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDBgViewEditor;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDFontView;
import diary.journal.daily.mood.diarywithlock.aretool.alignment.AlignmentTool;
import diary.journal.daily.mood.diarywithlock.entry.BackgroundEntryNew;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.DiaryTagInfo;
import diary.journal.daily.mood.diarywithlock.entry.StickerEntry;
import diary.journal.daily.mood.diarywithlock.entry.TypefaceMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.utils.FontManager;
import diary.journal.daily.mood.diarywithlock.manager.DiaryMDManager;
import diary.journal.daily.mood.diarywithlock.view.BgScreenViewMDEditor;
import diary.journal.daily.mood.diarywithlock.view.ColorPickerMDView;
import diary.journal.daily.mood.diarywithlock.view.EditorMDContainer;
import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;
import diary.journal.daily.mood.diarywithlock.view.MenuMDEditText;
import diary.journal.daily.mood.diarywithlock.view.ShaderMDView;
import diary.journal.daily.mood.diarywithlock.view.TagListMDLayout;
import editor.AudioItem;
import app.editor.BaseListItem;
import app.editor.DateMoodWidget;
import app.editor.ImageWidget;
import app.editor.MediaItem;
import app.export.SafePopupWindow;
import app.export.VoiceRecordPage;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import model.DiaryItem;
import app.util.AppPrefs;
import app.util.DeviceUtils;
import app.util.PromptManager;
import app.util.UiUtils;
import app.util.ViewUtils;

public class EditorMDActivity extends BaseActivity implements View.OnClickListener, DateMoodWidget.DateMoodListener, ComponentCallbacks2 {
    @BindView(R.id.editorContainer)
    public EditorMDContainer editorMDContainer;

    private int screenMode;
    private BgScreenViewMDEditor bgScreenView;
    private BgScreenViewMDEditor bgScreenView2;
    private View emptyView;
    private ShaderMDView shaderView2;
    private View dividerView;
    private ActionMDBgViewEditor backgroundEditorView;
    private ActionMDFontView fontView;
    private View divider;
    private View headerView;
    private View footerView;
    private View contentView;
    private ShaderMDView shaderView;
    private ColorPickerMDView colorPicker;
    private ActionMDRecyclerView actionRecyclerView;
    private ViewGroup pickerContainer;
    private View bottomBar2;
    private View menuButton;
    private View toolbarView;
    private View closeButton;
    private View moodContentView;
    private View bottomMenuView;

    private View bottomBar;
    private TypefaceMDEntry pendingTypeface;
    private TypefaceMDEntry currentTypeface;

    Pair pendingPair;
    private VoiceRecordPage contentController;

    //dialog
    private AlertDialog confirmDialog;
    private ArrayList<DiaryItem> diaryItems;
    private DiaryEntry diaryEntry;
    private int keyboardThreshold = -1;
    private int barHeight;

    //当前保存项的来源类型
    private String currentType = "other";
    private DiaryEntry folderEntry;
    private int colorScheme;
    private boolean audioChanged;
    private List<TypefaceMDEntry> typefaceEntries = new ArrayList<>();
    private Toolbar toolbar3;
    private boolean isPaused = false;
    private boolean actionPanelShown;
    private boolean isVisible;
    boolean autoFocusRequested = false;
    private SafePopupWindow colorPopup2;
    private ImageView backButton;
    private ImageView customImageView;
    private boolean autoFocus = true;
    private DatePickerDialog datePicker;
    private AlignmentTool alignmentTool;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new GlobalLayoutListener(this);
    public boolean contentChanged = false;
    public boolean contentPending = false;
    private boolean isTagEditing = false;
    private boolean finishRequested = false;
    int contentOffset;

    /**
     * Static, with a weak reference, so a pending size callback does not keep the activity alive
     * on its own.
     */
    private static class ImageCallback implements ViewUtils.SizeCallback {
        public final ArrayList images;
        private final WeakReference<EditorMDActivity> activityRef;

        public ImageCallback(EditorMDActivity activity, ArrayList images) {
            this.images = images;
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSizeReady(int width, int height) {
            (activityRef.get()).addImagesAsync(images, (activityRef.get()).editorMDContainer.getEditorLayer(), width, height);
        }
    }

    private static class ImagePickCallback implements ViewUtils.SizeCallback {
        public final ArrayList images;
        private final WeakReference<EditorMDActivity> activityRef;

        public ImagePickCallback(EditorMDActivity activity, ArrayList images) {
            this.images = images;
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSizeReady(int width, int height) {
            (activityRef.get()).addImagesAsync(images, (activityRef.get()).editorMDContainer.getEditorLayer(), width, height);
        }
    }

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
            Calendar instance = Calendar.getInstance();
            // These are read before set() below, so they hold the current wall-clock hour and
            // minute rather than the picked ones.
            int currentHour = instance.get(11);
            int currentMinute = instance.get(12);
            // month comes from DatePicker as zero-based, which matches Calendar. For example,
            // March 5th 2024 arrives as (2024, 2, 5). hour and minute are the entry's original
            // time, not the current one.
            instance.set(year, month, dayOfMonth, hour, minute);
            (activityRef.get()).setEntryDate(entry, instance);
            // The follow-up display update runs only for that date format preference, and is
            // posted to the UI thread.
            if (AppPrefs.isDiaryDateFormatOne()) {
                (activityRef.get()).runOnUiThread(new DateUpdateTask(activityRef, hostRef, contextRef, instance, currentHour, currentMinute));
            }
        }
    }

    /**
     * Returning false from both callbacks leaves Glide's normal handling in place: the target
     * still receives the bitmap or the failure.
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
     * Runs on every global layout of the decor view. The keyboard height is updated before the
     * panels that depend on it.
     */
    private static class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final WeakReference<EditorMDActivity> activityRef;

        public GlobalLayoutListener(EditorMDActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onGlobalLayout() {
            activityRef.get().updateKeyboardHeight();
            activityRef.get().updateEditorPanels();
        }
    }

    /**
     * Pushes one background to the toolbar, both screen views, the editor layer and the background
     * picker. Any view that is still null is skipped. The date widget theme is refreshed after the
     * layer's background changes.
     */
    public final void applyBackground(BackgroundEntryNew backgroundEntryNew) {
        applyBackgroundToToolbar(backgroundEntryNew, toolbar3);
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

    @Override
    public void onDateClicked(DateMoodWidget dateMoodWidget) {
        Calendar instance;
        Date date;
        Context themedContext;
        // A new dialog is built only when none is showing, so repeated taps on the date do not
        // stack pickers.
        if (datePicker == null || !datePicker.isShowing()) {
            date = new Date(dateMoodWidget.getTimestamp());
            instance = Calendar.getInstance();
            // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, read before setTime().
            // The dialog therefore opens on today's year, zero-based month and day, whatever these
            // variables are named.
            int dayOfMonth = instance.get(1);
            int monthOfYear = instance.get(2);
            int leapMonth = instance.get(5);
            instance.setTime(date);
            // Fields 11 and 12 are HOUR_OF_DAY and MINUTE, taken from the entry's own timestamp.
            // The listener reapplies them so that picking a date keeps the entry's time of day.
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
            // identifier is reused here to hold a color. A result of 0 means no primary color was
            // resolved, and the theme attribute is used instead.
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
            // black in night mode, white otherwise.
            identifier = computeNightMode() ? 1 : 0;
            datePicker.getButton(-1).setTextColor(getResources().getColor(identifier != 0 ? R.color.black : R.color.white));
            datePicker.getButton(-2).setTextColor(getResources().getColor(identifier == 0 ? R.color.white : R.color.black));
        }
    }

    /**
     * Returns false only when the bottom menu was not visible and nothing else was left to hide.
     * Once the activity is finishing or destroyed it returns true without touching any views. The
     * menu is set to INVISIBLE (4), so it keeps its layout space.
     */
    public boolean hideOverlays() {
        if (!isFinishing() && !isDestroyed()) {
            if (this.colorPopup2 != null && this.colorPopup2.isShowing()) {
                SafePopupWindow popupWindow = this.colorPopup2;
                popupWindow.dismiss();
                // Set after dismiss() so the dismissed popup is no longer updated.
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
     * Stores the picked time on the widget and flags the content as changed and pending before
     * refreshing, like every other edit path here.
     */
    public final void setEntryDate(DateMoodWidget dateMoodWidget, Calendar calendar) {
        dateMoodWidget.setTimestamp(calendar.getTimeInMillis());
        contentChanged = true;
        contentPending = true;
        refreshEditorState();
    }

    /**
     * Passing true hides the record tip unconditionally. Otherwise the tip is hidden only if one
     * of its views is visible. Hiding always marks the "record" hint as shown, so
     * shouldShowTip("record") in initViews stops showing it.
     */
    public final void hideRecordViews(boolean z) {
        if (z || ViewUtils.isViewVisible(dividerView) || ViewUtils.isViewVisible(moodContentView)) {
            ViewUtils.setVisibilitySafe(moodContentView, View.GONE);
            ViewUtils.setVisibilitySafe(dividerView, View.GONE);
            PromptManager.markHintShown("record");
        }
    }

    public final void applyTypeface(TypefaceMDEntry entry, boolean markChanged) {
        // Clears any queued typeface so it cannot later overwrite this one explicitly applied.
        pendingTypeface = null;
        currentTypeface = entry;
        editorMDContainer.getEditorLayer().setTypefaceEntry(entry);
        if (markChanged) {
            contentChanged = true;
            contentPending = true;
            refreshEditorState();
        }
    }

    protected void initViews() {
        screenMode = AppPrefs.getDiarySaveCount();
        // Auto focus is off when the intent carries an action extra or the mood step is skipped.
        autoFocus = !(hasActionExtra(getIntent())) && !(AppPrefs.isMoodSkipped());
        int statusBarHeight = ViewUtils.getStatusBarHeight(this);
        emptyView = findViewById(R.id.kp);
        bgScreenView2 = findViewById(R.id.kf);
        // Top padding of the status bar height keeps the view's content below the status bar.
        emptyView.setPadding(0, statusBarHeight, 0, 0);
        emptyView.setVisibility(View.GONE);
        contentOffset = AppPrefs.getKeyboardHeight();
        currentType = getIntent().getStringExtra("fromPage");
        divider = findViewById(R.id.pu);
        contentView = findViewById(R.id.iw);
        headerView = findViewById(R.id.nl);
        footerView = findViewById(R.id.a1s);
        shaderView = findViewById(R.id.c4);
        contentController = new VoiceRecordPage(this, findViewById(R.id.yh));
        bottomBar = findViewById(R.id.sg);
        // Cleared first so that running init again does not duplicate the font list.
        typefaceEntries.clear();
        typefaceEntries.addAll(FontManager.getInstance().getFonts());
        // diaryEntry is kept only when autoFocusRequested is set. Otherwise it is replaced by
        // folderEntry.
        diaryEntry = autoFocusRequested ? diaryEntry : folderEntry;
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
        // isVisible is only set here, and only when the record tip is shown.
        if (showRecordTip) {
            isVisible = true;
        }
        editorMDContainer.setMyOnScrollChangeListener(new EditorMDContainer.ScrollChangeListener() {
            @Override
            public void onScroll(int i) {
            }
        });
        // keyboardThreshold stays -1 until this point. barHeight takes the navigation bar height
        // only on the device matched by isLgM700Device(), and is 0 elsewhere.
        keyboardThreshold = UiUtils.getNavigationBarHeight(this);
        barHeight = isLgM700Device() ? keyboardThreshold : 0;
        // Must be registered after keyboardThreshold and barHeight are set, because the listener
        // reads keyboard state on every layout.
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
        editorLayer.setEditTextMenuListener(new MenuMDEditText.EditTextMenuListener() {
            @Override
            public boolean onMenuClosed() {
                if (isDestroyed() || isFinishing()) {
                    return false;
                }
                EditorMDActivity.this.actionPanelShown = false;
                // actionPanelShown switches between the action list and the picker container:
                // exactly one is VISIBLE (0) and the other GONE (8). The color picker is hidden
                // whenever the panel closes.
                ViewUtils.setVisibilitySafe(actionRecyclerView, EditorMDActivity.this.actionPanelShown ? 8 : 0);
                ViewUtils.setVisibilitySafe(pickerContainer, EditorMDActivity.this.actionPanelShown ? 0 : 8);
                if (!EditorMDActivity.this.actionPanelShown) {
                    colorPicker.setVisibility(8);
                }
                return false;
            }

            @Override
            public void onMenuItemSelected(MenuMDEditText.MenuAction action) {
                EditorMDActivity.this.contentChanged = true;
                EditorMDActivity.this.contentPending = true;
                refreshEditorState();
            }

            @Override
            public boolean onMenuOpened() {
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
            public void onEditPaused() {
                // The draft is saved only while the activity is paused; edits that pause during
                // normal use change no flags.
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
            public void onMenuItemClicked(MenuMDEditText.MenuAction action, Object obj) {
                EditorMDActivity.this.onMenuItemClicked(action, obj);
            }
        });

        //图片control 监听
        editorLayer.setImageClickListener(new EditorMDLayer.ImageClickListener() {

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
                dismissImageMenu();
            }

            @Override
            public void onImageSelected(ImageWidget imageWidget, MediaItem mediaItem) {
                BaseActivity.openVideoPlayer(EditorMDActivity.this, mediaItem.getMedia(), "edit");
                dismissImageMenu();
            }

        });
        //录音控件监听
        editorLayer.setAudioListener(new EditorMDLayer.AudioListener() {

            @Override
            public void onAudioRemoved(AudioItem audioItem) {
                showActionPopup(audioItem);
            }

            @Override
            public void onAudioStart(AudioItem audioItem) {
                EditorMDActivity.super.onAudioStart(audioItem);
            }

            @Override
            public void onAudioSeek(AudioItem audioItem, int progress) {
                EditorMDActivity.super.onAudioSeek(audioItem, progress);
                if (!audioChanged) {
                    audioChanged = true;
                }
            }
        });

        reloadEditorContent();

        //标签控件监听
        editorLayer.getTagWidget().setChangeListener(new TagListMDLayout.OnTagChangeListener() {
            @Override
            public void onTagTextChanged(Editable editable) {
                List<DiaryTagInfo> tags;
                if (editorMDContainer.getEditorLayer().getTagWidget().hasInputText() && editable != null && !UiUtils.isNullOrBlank(editable.toString())) {
                    tags = DiaryMDManager.getInstance().searchTags(editable.toString());
                } else {
                    tags = null;
                }
                // A null list, meaning no input or blank text, is handled the same as an empty
                // search result: overlays are hidden instead of showing suggestions.
                if (tags == null || tags.size() <= 0) {
                    hideOverlays();
                } else {
                    addTagInfo(tags);
                }
            }

            @Override
            public void onTagInputToggled(boolean shown) {
            }

            @Override
            public void onTagRemoved(DiaryTagInfo diaryTagInfo) {
            }

            @Override
            public void onTagsChanged(boolean changed) {
                // Unlike other edits, a tag change also sets finishRequested.
                contentChanged = true;
                contentPending = true;
                finishRequested = true;
            }
        });
        //content焦点变化
        editorLayer.setFocusListener(new EditorMDLayer.FocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                updateFocusMenu();
            }
        });
        // Called once directly because the focus listener fires only on later focus changes.
        updateFocusMenu();
        if ("calendar".equals(currentType)) {
            // 0 is the default when the extra is absent, so only a positive timestamp replaces the
            // widget's date.
            long longExtra = getIntent().getLongExtra("diary_time", 0L);
            if (longExtra > 0) {
                editorLayer.getDateAndMoodWidget().setTimestamp(longExtra);
            }
        }
        this.alignFloatingViews();

        this.refreshPremiumState();

        customImageView = findViewById(R.id.imgCustom);

        onLockStateChanged(false);
    }

}
