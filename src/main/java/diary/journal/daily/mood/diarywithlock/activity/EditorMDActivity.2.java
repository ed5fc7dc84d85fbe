package diary.journal.daily.mood.diarywithlock.activity;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.actionMD.ActionMDRecyclerView;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDBgView;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDBgViewEditor;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDEmojiView;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDFontView;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDMDNumListView;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDStickerView;
import diary.journal.daily.mood.diarywithlock.aretool.alignment.AlignmentTool;
import diary.journal.daily.mood.diarywithlock.entry.BackgroundEntryNew;
import diary.journal.daily.mood.diarywithlock.entry.FontHEntry;
import diary.journal.daily.mood.diarywithlock.entry.NumListMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.TypefaceMDEntry;
import diary.journal.daily.mood.diarywithlock.textsticker.ActionTextStickerView;
import diary.journal.daily.mood.diarywithlock.view.ColorPickerMDView;
import diary.journal.daily.mood.diarywithlock.view.EditorMDContainer;
import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;
import diary.journal.daily.mood.diarywithlock.view.MyImageMDToolLayout;
import diary.journal.daily.mood.diarywithlock.view.ShaderMDView;

import app.actions.ActionItem;
import app.actions.ActionItemCatalog;
import ads.AdUtils;
import editor.style.BaseActivity;
import app.editor.BulletSpanInfo;
import app.editor.DateMoodWidget;
import app.editor.ImageWidget;
import app.editor.MediaItem;
import app.editor.SpanHelper;
import format.FontSizeHelper;
import listeners.NumListListener;
import app.export.SafePopupWindow;
import app.editor.spans.NumberedBulletSpan;
import app.util.AppPrefs;
import app.util.UiUtils;
import app.util.ViewUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Tool panels follow one pattern: the first change in a session saves the current value, turning
 * the edit on keeps the change and marks the content changed, and turning it off puts the saved
 * value back.
 */
public class EditorMDActivity extends BaseActivity implements View.OnClickListener, DateMoodWidget.DateMoodListener, ComponentCallbacks2 {

    private ViewGroup contentGroup;
    private ViewGroup bottomContainer;

    private RelativeLayout adContainer;
    private ActionMDRecyclerView actionRecyclerView;

    private ShaderMDView shaderView2;
    private ShaderMDView shaderOverlay;
    private View toolbarView;
    private View bottomBarView;

    private View bottomPanel;
    private View bottomView;
    private ActionTextStickerView textStickerView;
    private ActionMDBgViewEditor backgroundEditorView;
    private ActionMDFontView fontView;
    private ActionMDStickerView stickerView;
    private ActionMDEmojiView emojiView;
    private ActionMDMDNumListView numListView;

    private ColorPickerMDView colorPicker;
    private SafePopupWindow colorPopup;
    private MediaItem picsPanel;

    @BindView(R.id.editorContainer)
    public EditorMDContainer editorMDContainer;

    private AlignmentTool alignmentTool;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new GlobalLayoutListener(this);
    private int lastBottom;

    public FontSizeHelper fontSizeHelper;

    public boolean contentChanged = false;
    public boolean contentPending = false;
    public boolean isBgChanged;
    public boolean hasPendingNumList;
    boolean fontEntryChanged;
    boolean hasPendingTypeface;
    boolean hasPendingColor;
    private boolean finishing;
    boolean isDirty;
    boolean alignmentChanged;
    boolean skipColorRefresh;
    int lastTotal;
    private NumListMDEntry currentNumList;
    private NumListMDEntry currentNumList2;
    private BackgroundEntryNew pendingBackground;
    private TypefaceMDEntry currentTypeface;
    public transient NumberedBulletSpan activeTagWidget;
    ResultListener decorationListener;

    FontHEntry fontEntry;
    TypefaceMDEntry pendingTypefaceEntry;
    Integer pendingIndex;

    /**
     * Holds the activity weakly, so a pending size measurement does not keep a finished activity
     * alive.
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
            // Inserts the images into the editor layer at the measured width and height.
            this.activityRef.get().addImagesAsync(this.images, this.activityRef.get().editorMDContainer.getEditorLayer(), w, h);
        }
    }

    /**
     * Tapping the same media again closes its menu. While isBgChanged is set, only the soft
     * keyboard is hidden. Otherwise the menu is built only while the activity is still alive.
     */
    public void showImageMenu(final ImageWidget widget, final MediaItem media) {
        if (this.isBgChanged) {
            hideSoftInput(editorMDContainer);
        } else if (this.picsPanel == media) {
            hideToolPopup();
            this.picsPanel = null;
        } else if (!isFinishing() && !isDestroyed()) {
            // Only one popup is kept, so any open one is dismissed before the field is replaced.
            if (this.colorPopup != null && this.colorPopup.isShowing()) {
                this.colorPopup.dismiss();
            }
            this.picsPanel = media;
            final boolean video = media.getMedia().isVideo();
            // True for both centre and end gravity (17 and 8388613), each passed through
            // normalizeGravity before comparing.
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
            actions.setItemEnabled(235, media.getMedia().getFit() == 1);
            actions.setOnActionClickListener(new MediaActionClickListener(this, widget, media, video, actions));
            colorPopup = new SafePopupWindow(v);
            // -2 is WRAP_CONTENT, so the popup takes the size of its inflated layout.
            colorPopup.setWidth(-2);
            colorPopup.setHeight(-2);
            colorPopup.setOutsideTouchable(true);
            // Every dismissal unlocks the image, whether from an outside touch, the close button
            // or being replaced by another menu.
            colorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    widget.setLocked(media, false);
                }
            });
            View anchor = widget.getAnchorView();
            // This is the room below the image inside the visible editor. For example, height
            // 1600, top offset 1200 and scroll 200 put the image at 1000; subtracting resizeMode
            // 400 and offsetY 100 leaves 100.
            int availableSpace = (int) ((float) (editorMDContainer.getHeight() - (widget.getTopOffset() - editorMDContainer.getEditorLayer().getScrollTop())) - media.resizeMode - media.getOffsetY());
            int minViewHeight = ViewUtils.dpToPxInt(60);
            // Show the menu above the image when there is too little room below it
            int yOffset = availableSpace < minViewHeight ? (int) (-anchor.getHeight() + media.getOffsetY()) - minViewHeight : (int) ((float) -anchor.getHeight() + media.resizeMode + media.getOffsetY());
            // Showing is deferred to the anchor's message queue instead of happening inside this
            // call.
            anchor.post(new AnchorPopupRunnable(this, anchor, yOffset, widget, media, video));
        }
    }

    public final void refreshPremiumState() {
        AppPrefs.isNewUser();
    }

    /**
     * Acts as "close the open tool panel". If a toolbar item is selected, it clears it, also
     * closes the tag widget for action type 107, refreshes the panels and returns true. It returns
     * false when nothing is selected.
     */
    @Override
    public boolean isLockEnabled() {
        ActionItem selected;
        if (this.actionRecyclerView != null && (selected = this.actionRecyclerView.getSelectItem()) != null) {
            if (selected.getActionType() == 107) {
                closeTagWidget();
            }
            this.actionRecyclerView.clearSelection();
            updateEditorPanels();
            return true;
        }
        return false;
    }

    /**
     * editorMDContainer must already be bound, since listeners are attached to its editor layer
     * below.
     */
    public final void initViews() {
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
        actionRecyclerView.setOnActionClickListener(new ToolbarActionClickListener(this));
        // Passes decorationListener as it is right now. Assigning the field later does not reach
        // these views.
        stickerView.setDecorationListener(decorationListener);
        emojiView.setDecorationListener(decorationListener);
        backgroundEditorView.setBackgroundListener(new ActionMDBgView.BackgroundActionCallback() {
            @Override
            public boolean onBackgroundSelected(Object entry) {
                // Saves the background in use only on the first pick of a session, so cancelling
                // restores the one from before any picks.
                if (!bgEditing && editorMDContainer != null) {
                    pendingBackground = editorMDContainer.getEditorLayer().getBackgroundEntry();
                }
                bgEditing = true;
                return applyBackground((BackgroundEntryNew) entry, true);
            }

            @Override
            public void onBackgroundToggled(boolean enabled) {
                // When enabled, the picked background is kept and the content is marked changed.
                // When disabled, the saved background is reapplied and reselected in the picker.
                if (enabled) {
                    if (bgEditing) {
                        contentChanged = true;
                        contentPending = true;
                        bgEditing = false;
                    }
                } else if (bgEditing) {
                    applyBackground(pendingBackground, true);
                    backgroundEditorView.setSelectItem(pendingBackground);
                    pendingBackground = null;
                }
                // Either way the panel is closed afterwards.
                isLockEnabled();
            }
        });
        numListView.setNumListListener(new NumListListener() {
            @Override
            public void onEditToggled(boolean enabled) {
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
            public void onEntryClicked(NumListMDEntry entry) {
                // On the first pick only, records the current list entry and the bullet span on
                // the focused line. Later picks in the same session keep these.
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
        fontView.setFontListener(new ActionMDFontView.FontListener() {
            @Override
            public void onFontEditToggled(boolean enabled) {
                // Enabling keeps all pending font edits. A changed heading size is reset to
                // default rather than restored.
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
                    if (fontEntryChanged && fontEntry != null) {
                        fontEntry.onReStoreCustomSize();
                        editorMDContainer.getEditorLayer().setFontHEntry(fontEntry);
                        fontView.setFontSelected(fontEntry.getIndex());
                        fontEntry = null;
                    }
                    if (hasPendingTypeface) {
                        EditorMDActivity.this.setTypeface(pendingTypefaceEntry, false);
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
            public boolean onTypefaceSelected(TypefaceMDEntry entry) {
                // A premium typeface without unlock opens the premium screen with request code
                // 1013 and remembers the entry. Returning false leaves the current typeface
                // applied.
                if (entry.isPremium() && !AppPrefs.isAlwaysEnabled()) {
                    BaseActivity.startPremium(EditorMDActivity.this, "font", 1013);
                    EditorMDActivity.this.currentTypeface = entry;
                    return false;
                }
                // The typeface in use is saved only before the first change, so repeated picks
                // still cancel back to the original.
                if (!EditorMDActivity.this.hasPendingTypeface) {
                    pendingTypefaceEntry = editorMDContainer.getEditorLayer().getTypefaceEntry();
                }
                EditorMDActivity.this.hasPendingTypeface = true;
                entry.getRemoteFontMDEntry();
                setTypeface(entry, false);
                return true;
            }

            @Override
            public void onColorSelected(Integer color) {
                if (!hasPendingColor) {
                    pendingIndex = editorMDContainer.getEditorLayer().getTextColor();
                }
                EditorMDActivity.this.hasPendingColor = true;
                editorMDContainer.getEditorLayer().setTextColor(color);
                // With skipColorRefresh set, the colour is applied without marking the content
                // changed or refreshing.
                if (!skipColorRefresh) {
                    contentChanged = true;
                    contentPending = true;
                    EditorMDActivity.this.refreshEditorState();
                }
            }

            @Override
            public void onHeadingSelected(FontHEntry selectedEntry, boolean isNormal) {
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
            public void onAlignSelected(int alignment) {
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
        editorMDContainer.getEditorLayer().setFocusTitleChangeListener(new EditorMDLayer.FocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                actionRecyclerView.getActionAdapter().setTitleFocused(hasFocus);
            }
        });
        if (AdUtils.canShowAds(this)) {
            showAdBanner("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", this);
        } else {
            clearAdContainer();
        }
    }

    public void shareAudioUri(Uri audioUri) {
        try {
            String scheme = audioUri.getScheme();
            String path = audioUri.getPath();
            if (path != null && Build.VERSION.SDK_INT >= 24 && "file".equals(scheme)) {
                // The authority must match the FileProvider declared in the manifest. If
                // conversion fails, the original URI is shared.
                audioUri = FileProvider.getUriForFile(this, "diary.journal.daily.mood.diarywithlock.provider", new File(path));
            }
        } catch (Exception e) {
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        shareIntent.putExtra("android.intent.extra.STREAM", audioUri);
        // 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the chosen app read the content URI.
        shareIntent.addFlags(1);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.ql)));
    }

    /**
     * Keeps the picker's selection in step with the background actually applied.
     */
    public final void selectBackground(BackgroundEntryNew entry) {
        backgroundEditorView.setSelectItem(entry);
        updateBackground(entry);
    }
}
