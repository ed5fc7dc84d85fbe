package diary.journal.daily.mood.diarywithlock.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.gyf.immersionbar.ImmersionBar;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.actionMD.ActionMDRecyclerView;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDBgViewEditor;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDEmojiView;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDFontView;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDMDNumListView;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDStickerView;
import diary.journal.daily.mood.diarywithlock.entry.BackgroundEntryNew;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.TypefaceMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.utils.ResourceLoader;
import diary.journal.daily.mood.diarywithlock.manager.DiaryMDManager;
import diary.journal.daily.mood.diarywithlock.view.BgScreenViewMDEditor;
import diary.journal.daily.mood.diarywithlock.view.EditorMDContainer;
import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;
import diary.journal.daily.mood.diarywithlock.view.MenuMDEditText;
import diary.journal.daily.mood.diarywithlock.view.ShaderMDView;
import app.anim.AnimationMDAdapter;
import app.bus.EventCenter;
import app.editor.DateMoodWidget;
import app.editor.TodoWidget;
import app.editor.WidgetHelper;
import app.event.EventMessage;
import app.export.PopupHelper;
import app.export.SafePopupWindow;
import app.export.VoiceRecordPage;
import app.helper.EditorHelper;
import app.session.EditorSession;
import app.util.AppPrefs;
import app.util.ThemeUtils;
import app.util.UiUtils;
import app.util.ViewUtils;
import editor.style.BaseActivity;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class EditorMDActivity extends BaseActivity
        implements View.OnClickListener, DateMoodWidget.DateMoodListener, ComponentCallbacks2 {

    private ShaderMDView shader3;
    private DiaryEntry diaryEntry;
    private View footerHeader;
    private boolean pendingUpdate;
    private boolean layoutReady;
    private AlertDialog confirmDialog;
    private ActionMDBgViewEditor actionView;
    private ActionMDRecyclerView actionRecyclerView;
    private ActionMDFontView actionFontView;
    private ActionMDStickerView stickerView;
    private TypefaceMDEntry mTypeCurrent;
    private ActionMDEmojiView emojiView;
    private BackgroundEntryNew bgEntry;
    private ActionMDMDNumListView actionMDNumListView;
    private View tvUnlock;
    BroadcastReceiver widgetReceiver;
    private TextView tvFontcontent;
    private BgScreenViewMDEditor backgroundScreen;
    private NativeAd nativeAd;
    private AdView adView;
    private Handler mainHandler2;
    private WidgetHelper widgetHelper;
    private SafePopupWindow stickerWindow;
    private SafePopupWindow colorPopup2;
    private RelativeLayout constraintLayout2;
    private Toolbar toolbar3;
    private View contentGroup;
    private int currentTheme;
    private BgScreenViewMDEditor backgroundScreen3;
    public boolean isBgChanged;
    private int backHandled;
    @BindView(R.id.editorContainer)
    public EditorMDContainer editorMDContainer;
    private View divider;
    public boolean hasChanges;
    private View headerGroup;
    @BindView(R.id.imgEyeprotecter)
    public ImageView imgEyeprotect;
    private View headerHeader;
    public AlertDialog loadingDialog2;
    private DatePickerDialog datePickerDialog;
    private VoiceRecordPage contentController;
    public EditorHelper editorHelper;
    private View rootContentView;
    private EditorSession editorSession;
    private BottomSheetDialog bottomSheet2;
    private SafePopupWindow editorPopup;
    private SafePopupWindow colorPopup3;
    private AlertDialog confirmDialog2;
    private ViewGroup actionPanel;
    private AlertDialog exitDialog;
    private ViewGroup footerGroup;
    private ShaderMDView shader;
    private DiaryEntry folderEntry;
    boolean autoFocusRequested = false;
    boolean isNewEntry = true;
    boolean focusApplied = false;
    long diaryId = -1L;
    private int accentColor2 = -1;
    private boolean firstLayout = true;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new GlobalLayoutListener(this);
    public boolean contentChanged = false;
    public boolean contentPending = false;
    private boolean finishRequested = false;
    private int resultCode;
    int lastCursorPos;
    private PopupHelper popupHelper;
    private Runnable pendingTask;
    private boolean shouldRefresh;
    private Handler mainHandler;
    private boolean destroyed;
    private boolean importingMedia;
    private ResourceLoader.LoadCallback<BackgroundEntryNew> backgroundCache;

    /**
     * Slides the footer by the height of the tallest tool panel. The direction comes from
     * isBgChanged, not from the argument: when false it slides down and ends hidden, when true it
     * slides up and ends visible.
     */
    public final void animateBottomBar(boolean visible) {
        ShaderMDView shaderView = this.shader;
        int visibility = 0;
        int maxHeight;
        if (shaderView != null) {
            // Tallest of the five panels. For example, heights 0, 320, 0, 240 and 0 give maxHeight
            // 320.
            maxHeight = Math.max(
                    Math.max(
                            ViewUtils.getVisibleHeight(actionView),
                            Math.max(
                                    ViewUtils.getVisibleHeight(actionFontView),
                                    ViewUtils.getVisibleHeight(stickerView)
                            )
                    ),
                    Math.max(
                            ViewUtils.getVisibleHeight(emojiView),
                            ViewUtils.getVisibleHeight(actionMDNumListView)
                    )
            );
            ViewUtils.isViewVisible(actionPanel);
            int bottom = 0 + maxHeight;
            // With maxHeight 320 and a shader 1800 tall, bottom is 320 and the last argument is
            // 1480.
            shader.setBounds(shader.getWidth(), bottom, 0, shader.getHeight() - bottom);
        } else {
            // Without the first shader maxHeight stays 0, so the slide below moves nothing and
            // only the end listener's visibility change has any effect.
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

        // Cancels any slide still running, so the new one starts from the footer's laid-out
        // position and not from a half-way offset.
        footerHeader.clearAnimation();
        if (!isBgChanged) {
            try {
                // The translation is not kept once it ends, so the footer springs back to its
                // place. AnimationEndListener then sets whether it is shown.
                Animation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, maxHeight);
                animation.setAnimationListener(new AnimationEndListener(this));
                footerHeader.startAnimation(animation);
                return;
            } catch (Exception e) {
                // If the slide cannot start, the footer is hidden directly below. In the other
                // branch visibility stays 0 and the footer stays shown.
                visibility = 8;
            }
        } else {
            try {
                Animation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -maxHeight);
                animation.setAnimationListener(new AnimationEndListener(this));
                footerHeader.startAnimation(animation);
                return;
            } catch (Exception e) {
                // the footer stays visible
            }
        }
        // 0 is View.VISIBLE and 8 is View.GONE.
        footerHeader.setVisibility(visibility);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        EditorMDLayer editorLayer;
        EditText lastFocusEdit;

        if (requestCode == 10023) {
            if (editorMDContainer != null) {
                editorLayer = editorMDContainer.getEditorLayer();
                // autoFocusRequested is set only when onCreate restores saved state, so focus goes
                // back to the text tagged diaryId only after a recreation. focusApplied records
                // that this was done.
                if (editorLayer != null && autoFocusRequested) {
                    editorLayer.findTextByTag(diaryId);
                    focusApplied = true;
                }
            } else {
                editorLayer = null;
            }
            if (resultCode == Activity.RESULT_OK) {
                ArrayList arrayListExtra = data.getParcelableArrayListExtra("extra_result_selection_item");
                if (arrayListExtra != null && arrayListExtra.size() > 0 && editorLayer != null) {
                    // Selected items are added only after the editor layer has been measured, so
                    // ImageCallback gets a real width and height.
                    ViewUtils.measureViewSize(editorLayer, new ImageCallback(this, arrayListExtra));
                }
            }
            if (editorLayer == null) {
                lastFocusEdit = null;
            } else {
                lastFocusEdit = editorLayer.getLastFocusEdit();
            }
        } else if (requestCode == 1005) {
            if (ViewUtils.isViewVisible(stickerView)) {
                stickerView.reloadItems();
            }
            return;
        } else if (requestCode == 1009) {
            if (ViewUtils.isViewVisible(emojiView)) {
                emojiView.reloadItems();
            }
            return;
        } else if (requestCode == 1011) {
            // The pending background is applied only when AppPrefs.isAlwaysEnabled(). It is then
            // cleared so a later result cannot apply it twice. Both flags are set so the change
            // counts as unsaved.
            if (AppPrefs.isAlwaysEnabled()) {
                confirmBackgroundSelection(bgEntry);
                contentChanged = true;
                contentPending = true;
                refreshEditorState();
                bgEntry = null;
            }
            return;
        } else if (requestCode == 1008) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                String stringExtra = data.getStringExtra("idea_input_text");
                if (!UiUtils.isNullOrBlank(stringExtra)) {
                    if (editorMDContainer != null) {
                        TodoWidget firstByType = editorMDContainer.getEditorLayer().getFirstContentWidget();
                        if (firstByType != null) {
                            MenuMDEditText menuMDEditText2 = firstByType.getEditText();
                            if (menuMDEditText2 != null) {
                                // The text goes into the first content widget with the cursor at
                                // its end. For "abc" the selection is (3, 3).
                                menuMDEditText2.setText(stringExtra);
                                menuMDEditText2.setSelection(stringExtra.length(), stringExtra.length());
                            }
                        }
                    }
                }
            }
            // Set whatever the result code or text, so a refresh is requested even when the result
            // was cancelled.
            shouldRefresh = true;
            return;
        } else if (requestCode == 1013) {
            if (mTypeCurrent != null && ViewUtils.isViewVisible(actionFontView) && AppPrefs.isAlwaysEnabled()) {
                actionFontView.setItemSelected(mTypeCurrent);
            }
            return;
        } else if (requestCode == 1014) {
            // For 1014 the app's started count and lock flag are reset whatever the result. Only
            // RESULT_OK adds the image.
            MvpMDApp.getInstance().startedCount = 0;
            MvpMDApp.getInstance().setNeedLock(false);
            if (resultCode == Activity.RESULT_OK) {
                addImageFromPopup();
            }
            return;
        } else {
            // Any other request code is ignored, and so is 1015 without RESULT_OK.
            if (requestCode != 1015 || resultCode != Activity.RESULT_OK) {
                return;
            }
            if (editorMDContainer != null) {
                editorLayer = editorMDContainer.getEditorLayer();
                if (editorLayer != null && autoFocusRequested) {
                    editorLayer.findTextByTag(diaryId);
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
        // lastFocusEdit is null when there is no editor layer.
        clearScrollFocus(null, lastFocusEdit);
    }

    @Override
    public void onBackPressed() {
        View targetView;
        if (ViewUtils.isViewVisible(headerHeader)) {
            targetView = headerHeader;
            ViewUtils.setVisibilitySafe(targetView, 8);
        } else if (ViewUtils.isViewVisible(headerGroup)) {
            targetView = headerGroup;
            ViewUtils.setVisibilitySafe(targetView, 8);
        } else if (importingMedia) {
            ViewUtils.setVisibilitySafe(divider, 8);
            importingMedia = false;
        } else if (contentController != null && contentController.requestClose(false)) {
            if (actionRecyclerView != null) {
                actionRecyclerView.collapsePanel();
            }
        } else if (shouldSkipSave(true)) {
            return;
        } else if (hideToolPopup()) {
            return;
        } else if (hideStickerPopup()) {
            return;
        } else if (closeTagWidget()) {
            return;
        } else if (closeColorPanel()) {
            return;
        } else if (contentChanged || editorMDContainer.getEditorLayer().hasChanges()) {
            showErrorDialog();
        } else {
            EditText focused = editorMDContainer.getEditorLayer().getLastFocusEdit();
            if (focused != null) {
                hideKeyboard(focused);
            }
            // With no change flags and no recent entries the editor finishes directly. Otherwise
            // the custom back path runs.
            int count = DiaryMDManager.getInstance().getRecentEntries().size();
            if (contentChanged || hasChanges || count > 0) {
                onBackPressedCustom();
            } else {
                finishEditing();
            }
        }
    }

    @Override
    @OnClick({2131363009, 2131363014, 2131363016, 2131363950})
    @Optional
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imgEyeprotecter) {
            // The new eye-protection state is saved, then posted as event 1001 carrying that
            // state, then shown on the icon. The toast appears only when the eye view is bound.
            boolean enabled = !AppPrefs.isProtectEyesEnabled();

            AppPrefs.setProtectEyesEnabled(enabled);
            EventCenter.getDefault().post(new EventMessage(1001, enabled));
            updateEyeProtectIcon(enabled);
            if (imgEyeprotect != null) {
                int messageRes = enabled ? R.string.hn : R.string.hm;
                ViewUtils.showToastSafe(this, messageRes);
            }
            return;

        } else if (id == R.id.tvSave) {
            hideSoftInput(editorMDContainer);
            saveDiary(false);

        } else if (id == R.id.imgClose) {
            // Same exit rule as the last branches of onBackPressed.
            if (contentChanged || editorMDContainer.getEditorLayer().hasChanges()) {
                showErrorDialog();
            } else {
                EditText focused = editorMDContainer.getEditorLayer().getLastFocusEdit();
                if (focused != null) {
                    hideKeyboard(focused);
                }
                int count = DiaryMDManager.getInstance().getRecentEntries().size();
                if (contentChanged || hasChanges || count > 0) {
                    onBackPressedCustom();
                } else {
                    finishEditing();
                }
            }

        } else if (id == R.id.imgPreview) {
            hideSoftInput(editorMDContainer);
            // Posted to the container, so saveAndPreview runs on a later main-loop pass, after
            // this click has returned.
            editorMDContainer.post(new RefreshTask(this));
        } else if (id == R.id.uc) {
            shouldSkipSave(true);
        } else if (id == R.id.a4z) {
            postKeyboardAction(false);
            hideRecordViews(true);
        } else if (id == R.id.a50) {
            hideRecordViews(true);
        } else if (id == R.id.a4c) {
            // Each of these three edits marks content as changed and pending before the editor
            // state is refreshed.
            editorMDContainer.getEditorLayer().applyTertiaryEdit();
            contentChanged = true;
            contentPending = true;
            refreshEditorState();
        } else if (id == R.id.a49) {
            editorMDContainer.getEditorLayer().applyPrimaryEdit();
            contentChanged = true;
            contentPending = true;
            refreshEditorState();
        } else if (id == R.id.a4a) {
            editorMDContainer.getEditorLayer().applySecondaryEdit();
            contentChanged = true;
            contentPending = true;
            refreshEditorState();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Intent intent = new Intent("ACTION_WIDGET_CREATE");
        // Setting the package makes the broadcast explicit, which Android 14 and later need to
        // deliver it to the app's own receivers that are not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            intent.setPackage(baseContext.getPackageName());
        }
        baseContext.sendBroadcast(intent);
        applyThemeMode(false, isNightMode(), false);

        // On recreation the entry is reloaded by id only if none is held yet. A restored new entry
        // is removed from the manager, and an existing one becomes folderEntry.
        if (savedInstanceState != null) {
            autoFocusRequested = true;
            if (savedInstanceState.containsKey("diary_entry")) {

                long id = savedInstanceState.getLong("diary_entry");
                if (this.diaryEntry == null) {
                    this.diaryEntry = DiaryMDManager.getInstance().loadEntry(id);
                }
            }
            // Without saved values, no text is targeted (-1) and the entry counts as new.
            diaryId = savedInstanceState.getLong("diary_entry_id_focus_edittext", -1L);
            isNewEntry = savedInstanceState.getBoolean("isnew_diary_entry", true);

            DiaryEntry diaryEntry = this.diaryEntry;
            if (diaryEntry != null) {
                if (!isNewEntry) {
                    folderEntry = diaryEntry;
                } else {
                    DiaryMDManager.getInstance().removeEntry(this.diaryEntry);
                }
            }

        } else {
            // A fresh launch with a folder opens that existing entry, and its background decides
            // whether the theme is light. Any non-blank folder marks the entry as not new, even
            // when the lookup finds nothing.
            String src = getIntent().getStringExtra("diary_entry_folder");
            if (!UiUtils.isNullOrBlank(src)) {
                DiaryEntry entry = DiaryMDManager.getInstance().findByFolder(src);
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
        bindButterKnife(ButterKnife.bind(this));
        registerWidgetReceiver();

        constraintLayout2 = (RelativeLayout) findViewById(R.id.ki);
        tvUnlock = findViewById(R.id.a5p);
        tvFontcontent = (TextView) findViewById(R.id.a5o);
        backgroundScreen = (BgScreenViewMDEditor) findViewById(R.id.li);

        // The attribute is first resolved to a color resource id, and that id is then turned into
        // a color.
        int primaryColor = ThemeUtils.resolveResourceId(getTheme(), R.attr.bg_native_ads_style);
        accentColor2 = ContextCompat.getColor(this, primaryColor);

        initViews();
        toolbar3 = (Toolbar) findViewById(R.id.kn);

        ImmersionBar immersionBar = ImmersionBar.with(this);
        // A changed theme decides darkness. Otherwise night mode does.
        boolean isDark = isThemeChanged() ? isDarkTheme() : isNightMode();
        immersionBar.c(isDark);
        immersionBar.c0(isDark, 0.2F);
        immersionBar.d0(toolbar3);
        immersionBar.F();

        // Tells the action bar whether the window currently has no system bar insets
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View target, WindowInsetsCompat insets) {
                Insets barInsets = insets.f(WindowInsetsCompat.Type.b());
                boolean noInsets = barInsets.bottom == 0
                        && barInsets.left == 0
                        && barInsets.top == 0
                        && barInsets.right == 0;
                if (EditorMDActivity.this.actionRecyclerView.helper != null) {
                    EditorMDActivity.this.actionRecyclerView.helper.setNoSystemBars(noInsets);
                }
                return ViewCompat.b0(target, insets);
            }
        });
    }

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

        // Dialogs and the bottom sheet lose their reference only when they are showing. The popup
        // windows further down are cleared either way.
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
        if (bottomSheet2 != null && bottomSheet2.isShowing()) {
            if (bottomSheet2.isShowing()) {
                bottomSheet2.dismiss();
            }
            bottomSheet2 = null;
        }
        if (datePickerDialog != null && datePickerDialog.isShowing()) {
            if (datePickerDialog.isShowing()) {
                datePickerDialog.dismiss();
            }
            datePickerDialog = null;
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
        editorSession = null;
        // A non-zero result posts event 1002, carrying true only for result 2. Event 87654321 is
        // posted only when the result is 0 and a finish was requested.
        if (resultCode != 0) {
            EventCenter.getDefault().post(new EventMessage(1002, resultCode == 2));
        } else if (finishRequested) {
            EventCenter.getDefault().post(new EventMessage(87654321));
        }
        // Dropping queued callbacks keeps posted tasks from running against the destroyed screen.
        mainHandler.removeCallbacksAndMessages(null);

        if (mainHandler2 != null) {
            mainHandler2.removeCallbacksAndMessages(null);
            mainHandler2 = null;
        }
        rootContentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        try {
            // A recording finished here still counts as a change and is saved as a background
            // draft after the screen is gone. Exceptions are only logged, so the rest of teardown
            // still runs.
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
     * Runs on the activity captured when it was built. Type 1 clears the sticker views and any
     * other type removes them.
     */
    private static class EditorUiTask implements Runnable {
        private int actionType = 0;
        private WeakReference<EditorMDActivity> activityRef;
        private EditorMDActivity activity;

        public EditorUiTask(EditorMDActivity editorActivity, int type) {
            activityRef = new WeakReference<>(editorActivity);
            activity = activityRef.get();
            this.actionType = type;
        }

        @Override
        public void run() {
            EditorMDActivity editorActivity = activity;
            if (editorActivity == null) {
                return;
            }
            if (actionType == 1) {
                editorActivity.clearStickerViews();
            } else {
                editorActivity.removeStickerViews();
            }
        }
    }

    /**
     * Reads isBgChanged when the slide ends, not when it starts, so a change during the slide
     * decides the final visibility.
     */
    private static class AnimationEndListener extends AnimationMDAdapter {
        private final WeakReference<EditorMDActivity> activityRef;

        public AnimationEndListener(EditorMDActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            activityRef.get().footerHeader.setVisibility(activityRef.get().isBgChanged ? 0 : 8);
        }
    }

    /**
     * Runs saveAndPreview when the posted task is executed.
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

    /**
     * Passes the measured width and height, together with the picked items, to addImagesAsync. The
     * editor layer is fetched again when the size arrives.
     */
    private static class ImageCallback implements ViewUtils.SizeCallback {
        public final ArrayList items;
        private final WeakReference<EditorMDActivity> activityRef;

        public ImageCallback(EditorMDActivity editorActivity, ArrayList arrayListExtra) {
            items = arrayListExtra;
            activityRef = new WeakReference<>(editorActivity);
        }

        @Override
        public void onSizeReady(int width, int height) {
            activityRef.get().addImagesAsync(items, activityRef.get().editorMDContainer.getEditorLayer(),
                    width, height);
        }
    }
}
