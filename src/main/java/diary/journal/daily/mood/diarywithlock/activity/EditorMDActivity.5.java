package diary.journal.daily.mood.diarywithlock.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.ImageViewCompat;

import butterknife.BindView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.actionMD.ActionMDRecyclerView;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDBgViewEditor;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDEmojiView;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDFontView;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDMDNumListView;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDStickerView;
import diary.journal.daily.mood.diarywithlock.entry.BackgroundEntryNew;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.FontHEntry;
import diary.journal.daily.mood.diarywithlock.entry.MediaInfo;
import diary.journal.daily.mood.diarywithlock.entry.TypefaceMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.utils.StickerPackManager;
import diary.journal.daily.mood.diarywithlock.manager.DiaryMDManager;
import diary.journal.daily.mood.diarywithlock.textsticker.ActionTextStickerView;
import diary.journal.daily.mood.diarywithlock.textsticker.TextStickerManager;
import diary.journal.daily.mood.diarywithlock.view.ColorPickerMDView;
import diary.journal.daily.mood.diarywithlock.view.EditorMDContainer;
import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;
import diary.journal.daily.mood.diarywithlock.view.ShaderMDView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import app.util.AppPrefs;
import app.util.DialogUtils;
import app.util.SkinLayoutInflater;
import app.util.ViewUtils;
import app.editor.BaseListItem;
import app.editor.BulletSpanInfo;
import app.editor.DateMoodWidget;
import app.editor.ImageWidget;
import app.editor.MediaItem;
import app.editor.SpanHelper;
import app.actions.ActionItem;
import app.export.PopupHelper;
import app.export.SafePopupWindow;
import app.export.VoiceRecordPage;
import editor.style.BaseActivity;
import sticker.TextSticker;
import ads.AdUtils;
import di.AppComponent;
import config.AppConfig;
import span.DrawableCache;
import event.EventMessage;

// Editor activity: shows or hides the bottom editing panels, applies backgrounds and fonts,
// and manages ads and the saving and preview flow.
// Members used here that are declared elsewhere in this class:
//   public AlertDialog loadingDialog2
//   private boolean isAnyEditInProgress()
//   private void applyPendingTagChange()
//   private void clearStickerViews()
//   private void removeStickerViews()
//   private void resetEditFlags()
//   public void loadAds2()
//   public final void postKeyboardAction(boolean enabled)
//   public final void updateDownloadView(BackgroundEntryNew ben)
//   public BackgroundEntryNew updateBackgroundEntry(BackgroundEntryNew ben, StickerPackManager.PackDownloadCallback<BackgroundEntryNew> callback)
//   public final void onBackPressedCustom()
//   public boolean applyBackground(BackgroundEntryNew ben, boolean reopen)
//   public final void refreshEditorState()
//   public final void animateBottomBar(boolean enabled)
//   public void saveAndFinish()
//   public final void setBackgroundEntry(BackgroundEntryNew ben)
//   public final void setTypeface(TypefaceMDEntry entry, boolean enabled)
public class EditorMDActivity extends BaseActivity implements View.OnClickListener, DateMoodWidget.DateMoodListener, ComponentCallbacks2 {

    public AppComponent appComponent;
    /**
     * Set together with contentPending whenever the entry is edited.
     */
    public boolean contentChanged = false;
    public boolean contentPending = false;
    public boolean isBgChanged;
    @BindView(R.id.editorContainer)
    public EditorMDContainer editorMDContainer;
    @BindView(R.id.imgEyeprotecter)
    public ImageView imgEyeprotect;
    private View bottomBarView;
    private ActionMDFontView fontView;
    private ActionMDStickerView stickerView;
    private ActionMDEmojiView emojiView;
    private ActionMDMDNumListView numListView;
    FontHEntry fontEntry;
    TypefaceMDEntry pendingTypefaceEntry;
    Pair pendingPair;
    Editable pendingEditable;
    BroadcastReceiver widgetReceiver;
    private ShaderMDView shaderView2;
    private BackgroundEntryNew lastBackgroundEntry;
    private ActionMDRecyclerView actionRecyclerView;
    private ActionTextStickerView textStickerView;
    private ViewGroup bottomContainer;
    private ActionMDBgViewEditor backgroundEditorView;
    private View bottomView;
    private View bottomPanel;
    private ViewGroup contentGroup;
    private RelativeLayout adContainer;
    private NativeAd nativeAd;
    private boolean isLoaded;
    private int keyboardHeight;
    private int keyboardOffset;
    private VoiceRecordPage contentController;
    private PopupHelper actionState;
    private ColorPickerMDView colorPicker;
    private SafePopupWindow editorPopup;
    private View closeButton;
    private View footerView;
    private StickerPackManager.PackDownloadCallback<BackgroundEntryNew> backgroundCache;
    private int fontIndex;
    private BackgroundEntryNew pendingBackground;
    private Handler mainHandler;
    private Runnable pendingRunnable;
    Integer pendingIndex;
    boolean alignmentChanged;
    boolean hasPendingColor;
    boolean fontEntryChanged;
    boolean hasPendingTypeface;
    int lastTotal;
    boolean finishing;
    boolean hasPendingEmoji;
    public boolean hasPendingNumList;

    /**
     * Holds the activity weakly so the async preview build does not keep a finished activity
     * alive. A result that arrives after the activity is collected is dropped.
     */
    private static class WeakDiarySaveListener implements DiaryMDManager.ResultCallback {
        private final WeakReference<EditorMDActivity> activityRef;

        public WeakDiarySaveListener(EditorMDActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onResult(DiaryEntry entry, String message) {
            EditorMDActivity activity = activityRef.get();
            if (activity == null) return;

            // Cancel the scheduled task and dismiss the progress dialog
            activity.mainHandler.removeCallbacks(activity.pendingRunnable);
            activity.dismissDialog(activity.loadingDialog2);

            // The delayed task is cancelled and the dialog dismissed before this check, so a
            // failed preview also clears them.
            if (entry == null) {
                return;
            }

            Intent intent = new Intent(activity, DiaryPreviewMDActivity.class);
            // Request code 2 marks the result coming back from the preview screen.
            activity.startActivityForResult(intent, 2);
        }
    }

    /**
     * Forwards background download results to the activity. The plain callback passes false, so it
     * never re-applies the last background.
     */
    private static class BackgroundDownloadCallback implements StickerPackManager.PackDownloadCallback<BackgroundEntryNew> {
        private final WeakReference<EditorMDActivity> activityRef;

        public BackgroundDownloadCallback(EditorMDActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onEntryLoaded(BackgroundEntryNew entry) {
            activityRef.get().handleBackgroundEntry(entry, false);
        }

        @Override
        public void onEntryLoadedWithFlag(BackgroundEntryNew entry, boolean flag, String scope) {
            activityRef.get().handleBackgroundEntry(entry, flag);
        }
    }

    /**
     * Type 1 clears the sticker views; any other type removes them. updateEditorPanels posts it
     * with type 2.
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
     * Does nothing while the view is not bound. The tint is cleared only for the selected icon, so
     * that drawable shows its own colours.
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
     * Builds one list of image URIs across all image widgets in entry order. The match for the
     * selected media is searched only from the clicked widget onward. Example: the widget before
     * it holds 3 images and the clicked widget holds 2; clicking its second image gives index 4.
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
                            // A match on the content URI, on the content URI against the local
                            // URI, or on both local URIs all count.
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
                // URIs from widgets before the clicked one are added too, so the index counts
                // across the whole entry.
                imageUris.addAll(contentUris);
                if (!startCollecting) {
                    contentUris.size();
                }
            }
        }
        handled = false;
        int clickedIndex = -1;
        for (int i = 0; i < imageUris.size(); i++) {
            // URIs are compared by their string form.
            if ((imageUris.get(i)).toString().equals(clickedUri.toString())) {
                clickedIndex = i;
                handled = true;
                break;
            }
        }
        if (!handled) {
            clickedIndex = -1;
        }
        // Passes -1 when the clicked image is not among the collected URIs.
        BaseActivity.openGallery(this, imageUris, clickedIndex, "edit");
    }

    /**
     * Does nothing while the text sticker editor is visible or before the action list exists. When
     * isBgChanged is set, no action is read, so every panel closes. Action types map as 100 image,
     * 101 background, 103 sticker, 104 emoji, 105 font and 109 numbered list. 100 and 101 also
     * count as background editing, which hides the bottom panel.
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
        // These visibilities are read before any panel changes. They decide below whether a text
        // panel has just been closed.
        int emojiOldVisibility = emojiView.getVisibility();
        int fontOldVisibility = fontView.getVisibility();
        int numListOldVisibility = numListView.getVisibility();

        int fontVisibility;
        int stickerVisibility;
        int emojiVisibility;
        int backgroundVisibility;
        int numListVisibility;

        // The action list stays visible only while no panel is open; the image action hides it
        // too.
        boolean shouldKeepActionRecycler = !image;

        if (background) {
            backgroundVisibility = View.VISIBLE;
            shouldKeepActionRecycler = false;
        } else {
            // A pending background is applied again only if the background editor reports that it
            // handled the back step. The restart flag is cleared either way, so the pending entry
            // is used at most once.
            boolean dismissed = this.hasPendingRestart && backgroundEditorView.handleBack();
            if (dismissed && this.hasPendingRestart) {
                applyBackground(pendingBackground, true);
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
            // When the font panel closes mid-edit and the view gives up its suppressed state, each
            // pending font, typeface, colour and alignment value goes back to both the editor and
            // the font view. The values are then reset, and -1 marks no pending alignment.
            boolean consumed = isAnyEditInProgress() && fontView.consumeSuppressed();
            if (consumed && isAnyEditInProgress()) {
                if (fontEntryChanged && fontEntry != null) {
                    editorMDContainer.getEditorLayer().setFontHEntry(fontEntry);
                    fontView.setFontSelected(fontEntry.getIndex());
                    fontEntry = null;
                }
                if (hasPendingTypeface) {
                    setTypeface(pendingTypefaceEntry, false);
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
            // Sticker views are removed through a posted task, so the removal runs after this
            // method returns and not during the visibility pass.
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
            // Closing the emoji panel with a pending emoji marks the entry changed and drops the
            // held editable and pair.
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

        // The list panel's selection follows the bullet type on the cursor's line, or is cleared
        // when that line has no bullet.
        if (this.numListView != null && numList && this.editorMDContainer != null) {
            BulletSpanInfo bulletSpanInfo = SpanHelper.currentLine(this.editorMDContainer.getEditorLayer().getLastFocusEdit());
            if (bulletSpanInfo != null && bulletSpanInfo.getBulletSpan() != null) {
                this.numListView.setItemSelected(bulletSpanInfo.getBulletSpan().getListType());
            } else {
                this.numListView.setItemSelected(null);
            }
        }

        if (numList) {
            numListVisibility = View.VISIBLE;
            shouldKeepActionRecycler = false;
        } else {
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
        // Any exception here, including the failed cast, is ignored so the rest of the panel
        // update still runs.
        try {
            showSoftInput(((EditorMDContainer) inputTarget).getEditorLayer().getLastFocusEdit());
        } catch (Exception e2) {
        }

        boolean hasVisiblePanel = editingBackground || font || sticker || emoji || numList;

        ViewUtils.setVisibilitySafe(contentGroup, shouldKeepActionRecycler ? View.VISIBLE : View.GONE);
        // The bottom view shows only while some panel is open, and stays hidden in the isBgChanged
        // state.
        ViewUtils.setVisibilitySafe(bottomView, (editingBackground && !background && !image) || !hasVisiblePanel
                ? View.GONE
                : View.VISIBLE);
        ViewUtils.setVisibilitySafe(shaderView2, View.GONE);
        // The bottom panel is for sticker, emoji, font and list panels, not for image or
        // background editing.
        ViewUtils.setVisibilitySafe(bottomPanel, !editingBackground && hasVisiblePanel ? View.VISIBLE : View.GONE);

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

    public final void saveAndPreview() {
        if (this.editorMDContainer == null) {
            return;
        }
        // The runnable is posted 500 ms ahead of the async call. If the result arrives within
        // those 500 ms, the listener removes it before it runs.
        this.mainHandler.postDelayed(this.pendingRunnable, 500L);
        DiaryMDManager.getInstance().createPreviewAsync(this.editorMDContainer.getEditorLayer(), new WeakDiarySaveListener(this));
        onSaveStarted();
    }

    @Override
    public void handleEvent(EventMessage eventMessage) {
        super.handleEvent(eventMessage);
        // Event type 1001 carries the eye-protection state.
        if (eventMessage.getType() == 1001) {
            updateEyeProtectIcon(eventMessage.isEnabled());
        }
    }

    /**
     * Loading runs only when adsEnabled is false and testMode is true. Any earlier native ad is
     * destroyed first, so only one is held at a time.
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

            // Debug builds use a different ad unit id from other builds.
            String nativeAdUnitId = AppConfig.isDebug
                    ? "ca-app-pub-3940256099942544/2247696110"
                    : "ca-app-pub-0000000000000000/0000000000";

            AdLoader.Builder builder;
            // If the loader cannot be built, no ad is requested and nothing else changes.
            try {
                builder = new AdLoader.Builder(this, nativeAdUnitId);
            } catch (Exception e) {
                return;
            }

            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    // An ad that arrives after the activity started finishing is destroyed at once
                    // so it is not held.
                    if (EditorMDActivity.this.isFinishing() || EditorMDActivity.this.isDestroyed()) {
                        if (nativeAd != null) {
                            try {
                                nativeAd.destroy();
                            } catch (Exception ignored) {
                            }
                        }
                        return;
                    }
                    // Ads can become disallowed between request and load, so this is checked again
                    // here.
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
                    // A failure after the activity has started finishing leaves the views alone.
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
     * Returns null when the helper shows no dialog or throws, so callers must handle null. The
     * dialog cannot be cancelled while saving runs.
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
            // Text of two characters or fewer is skipped.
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

    @Override
    public void onMediaInfoSelected(MediaInfo mediaInfo) {
        // A missing container or media is ignored, and insertion failures are swallowed.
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
        onBackPressedCustom();
    }

    /**
     * The bottom container is hidden while the text sticker editor shows, and updateEditorPanels
     * does nothing in this state.
     */
    public void showTextSticker(TextSticker textSticker) {
        textStickerView.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.GONE);
        TextStickerManager.getInstance(this).setSticker(textSticker);
        textStickerView.startEditing(isBgChanged);
    }

    /**
     * Results can arrive after the activity is done, so they are ignored once it is finishing or
     * destroyed. The download callback is created once and reused.
     */
    public void handleBackgroundEntry(BackgroundEntryNew ben, boolean flag) {
        if (isDestroyed() || isFinishing()) {
            return;
        }

        if (backgroundCache == null) {
            backgroundCache = new BackgroundDownloadCallback(this);
        }

        BackgroundEntryNew updatedEntry = updateBackgroundEntry(ben, backgroundCache);
        // The last background is re-applied only for a flagged result, and only when everything is
        // unlocked or the updated entry is free. Doing so marks the content changed.
        if (flag && lastBackgroundEntry != null && (AppPrefs.isAlwaysEnabled() || AppPrefs.isBackgroundFree(updatedEntry))) {
            setBackgroundEntry(lastBackgroundEntry);
            contentChanged = true;
            contentPending = true;
            refreshEditorState();
        }

        // The download view is always refreshed with the entry as received.
        updateDownloadView(ben);
    }

    public void markChanged() {
        contentChanged = true;
        this.contentPending = true;
    }

    /**
     * Acts only while the voice panel is not shown. The popup is dismissed only while the activity
     * is alive, and any exception ends the call quietly.
     */
    public void dismissPopups() {
        try {
            if (!this.contentController.isPanelShown()) {
                this.isLoaded = true;
                postKeyboardAction(false);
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

    protected void registerWidgetReceiver() {
        // Unregisters any earlier receiver first, so repeated calls do not leave two registered.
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
        // From API 34, a runtime-registered receiver must declare whether it is exported. 4 is
        // Context.RECEIVER_NOT_EXPORTED, so only this app's broadcasts reach it.
        if (Build.VERSION.SDK_INT >= 34) {
            this.registerReceiver(widgetReceiver, intentFilter, 4);
        } else {
            this.registerReceiver(widgetReceiver, intentFilter);
        }
    }
}
