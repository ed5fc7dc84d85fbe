package diary.journal.daily.mood.diarywithlock.activity;

import android.app.DatePickerDialog;
import android.content.ComponentCallbacks2;
import android.graphics.Color;
import android.text.Layout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import com.google.android.gms.ads.nativead.NativeAd;

import app.actions.ActionItem;
import app.actions.ActionItemCatalog;
import ads.AdUtils;
import editor.style.BaseActivity;
import color.BgColorTool;
import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.actionMD.ActionMDRecyclerView;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDBgViewEditor;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDEmojiView;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDFontView;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDStickerView;
import diary.journal.daily.mood.diarywithlock.aretool.alignment.AlignmentTool;
import diary.journal.daily.mood.diarywithlock.entry.BackgroundEntryNew;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBody;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyAudio;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyImage;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyText;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.DiaryStickerInfo;
import diary.journal.daily.mood.diarywithlock.entry.DiaryTagInfo;
import diary.journal.daily.mood.diarywithlock.entry.FontHEntry;
import diary.journal.daily.mood.diarywithlock.entry.RemoteFontMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.StickerEntry;
import diary.journal.daily.mood.diarywithlock.entry.TypefaceMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.utils.FontManager;
import diary.journal.daily.mood.diarywithlock.manager.DiaryMDManager;
import diary.journal.daily.mood.diarywithlock.view.ColorPickerMDView;
import diary.journal.daily.mood.diarywithlock.view.EditorMDContainer;
import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;
import diary.journal.daily.mood.diarywithlock.view.MenuMDEditText;
import diary.journal.daily.mood.diarywithlock.view.ShaderMDView;
import app.editor.DateMoodWidget;
import editor.EditorWidget;
import app.editor.TagWidget;
import app.editor.TodoWidget;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import app.export.SafePopupWindow;
import app.editor.spans.NumListStyle;
import toolbar.AppComponent;
import toolbar.BoldTool;
import toolbar.BorderHelper;
import toolbar.DrawHelper;
import toolbar.ShadowHelper;
import tools.EditorTool;
import tools.FontSizeHelper;
import app.util.AppPrefs;
import app.util.DialogUtils;
import util.PremiumUtils;
import app.util.UiUtils;
import app.util.ViewUtils;

public class EditorMDActivity
    extends BaseActivity
    implements View.OnClickListener, DateMoodWidget.DateMoodListener, ComponentCallbacks2 {

  private DiaryEntry diaryEntry;
  private View bottomBarView;
  private View bottomPanel;
  private View bottomView;
  private AlertDialog confirmDialog;
  private ActionMDBgViewEditor backgroundEditorView;
  private ActionMDFontView fontView;
  private ActionMDStickerView stickerView;
  private ActionMDEmojiView emojiView;
  private RelativeLayout adContainer;
  private NativeAd nativeAd;
  private EditorWidget audioPanel;
  private SafePopupWindow stickerPopup;
  public boolean isBgChanged;
  int contentOffset;
  @BindView(R.id.editorContainer)
  public EditorMDContainer editorMDContainer;
  private View contentView;
  private ViewGroup pickerContainer;
  private ColorPickerMDView colorPicker;
  public FontSizeHelper fontSizeHelper;
  private DatePickerDialog datePicker;
  public BgColorTool bgColorTool;
  private AlignmentTool alignLeftTool;
  private AlignmentTool alignCenterTool;
  private AlignmentTool alignmentTool;
  private NumListStyle listTool;
  public BoldTool boldTool;
  public DrawHelper drawHelper;
  public AppComponent appComponent;
  private int barHeight;
  public BorderHelper borderHelper;
  public ShadowHelper shadowHelper;
  private ImageView backButton;
  private ViewGroup bottomContainer;
  private AlertDialog exitDialog;
  private ShaderMDView shaderView2;
  private DiaryEntry folderEntry;
  long diaryId = -1L;
  private boolean autoFocus = true;
  private String currentType = "other";
  private List<TypefaceMDEntry> typefaceEntries = new ArrayList<>();
  public boolean contentChanged = false;
  public boolean contentPending = false;
  private boolean isPaused = false;
  boolean hasFocusEdit;
  int lastCursorPos;
  private int oldHeight;
  private ArrayList<EditorTool> diaryItems;

  /**
   * Holds the activity through a WeakReference so a popup listener that outlives the activity does
   * not keep it reachable.
   */
  private static class ActionClickListener
      implements ActionMDRecyclerView.OnActionClickListener {

    private final WeakReference<EditorMDActivity> activityRef;
    public final EditorWidget actionTarget;

    public ActionClickListener(EditorMDActivity activity,
        EditorWidget target) {
      this.activityRef = new WeakReference<>(activity);
      this.actionTarget = target;
    }

    @Override
    public void onActionClick(ActionItem item, int pos, View itemView) {
      EditorMDActivity activity = this.activityRef.get();
      if (activity.editorMDContainer == null) {
        return;
      }

      // Action type 330 plays the widget's audio, 331 removes the audio widget and stops playback,
      // and 332 shares its content URI. Other types change nothing in the widget.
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
          activity.shareAudio(this.actionTarget.getMediaItem().getMediaInfo().parseContentUri());
          break;
        default:
          break;
      }

      // Every click, including unknown action types, marks the content as changed and pending and
      // refreshes the editor state.
      activity.contentChanged = true;
      activity.contentPending = true;
      activity.refreshEditorState();
    }
  }

  /**
   * Posted to the anchor view so the popup is shown only after the anchor is laid out. It checks
   * that the activity is still alive and the anchor is attached, because showAsDropDown needs a
   * window to attach to.
   */
  private static class PopupShowRunnable implements Runnable {

    private final WeakReference<EditorMDActivity> activityRef;
    public final View anchorView;
    public final int xOffset;
    public final int yOffset;
    public final EditorWidget actionTarget;

    public PopupShowRunnable(EditorMDActivity activity,
        View anchor, int xOff, int yOff, EditorWidget target) {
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
          // The horizontal offset is the anchor width minus three times the passed xOffset.
          // showActionPopup passes popupHeight, the 60dp value, as xOffset. At density 2, a 400px
          // anchor gives 400 - 3*120 = 40px.
          popup.showAsDropDown(this.anchorView, this.anchorView.getWidth() -
                  this.xOffset * 3,
              this.yOffset);

          // Moves focus to the edit text below the widget so typing continues after it.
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
   * Toggles the audio action popup. Passing the widget that already owns the popup, or null, hides
   * the popup and clears audioPanel. While the background is being changed, this only hides the
   * soft keyboard.
   */
  public final void showActionPopup(EditorWidget editorWidget) {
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
        // Syncs the play button with the widget's current state, then keeps it in sync through the
        // state listener.
        actionMDRecyclerView.setActionState(330, editorWidget.isPlaying());
        editorWidget.setStateListener(
            playing -> actionMDRecyclerView.setActionState(330, playing));

        this.stickerPopup = new SafePopupWindow(popupView);
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the popup sizes to its content.
        this.stickerPopup.setWidth(-2);
        this.stickerPopup.setHeight(-2);
        this.stickerPopup.setOutsideTouchable(true);
        // On dismiss, the state listener is detached and the widget deactivated, so playback
        // changes stop updating this popup's list.
        this.stickerPopup.setOnDismissListener(
            () -> {
              if (this.audioPanel != null) {
                this.audioPanel.setStateListener(null);
                this.audioPanel.setActive(false);
              }
            });

        View anchorView = editorWidget.getAnchorView();
        // Visible space below the widget's top is the container height minus the widget's position
        // relative to the scroll. For example, 1000 - (900 - 100) = 200px.
        int spaceBelow =
            this.editorMDContainer.getHeight()
                - (editorWidget.getPosition()
                - this.editorMDContainer.getEditorLayer().getScrollTop());
        // Also used as the vertical gap between the anchor and the popup.
        int xOffset = ViewUtils.dpToPxInt(2);
        int popupHeight = ViewUtils.dpToPxInt(60);
        // Show the popup above the anchor when there is not enough room below it
        int yOffset =
            spaceBelow - xOffset < popupHeight
                ? -anchorView.getHeight() - popupHeight - xOffset
                : xOffset;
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
  }

  @Override
  public void onBottomEditorLockStateChanged(boolean isLocked) {
    if (isLocked && this.themeId != MvpMDApp.themeResId) {
      this.themeId = MvpMDApp.themeResId;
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
   * The bottom bar matches contentOffset, and every panel above it gets an extra 68dp. At density
   * 2 with contentOffset 100px, the panels are 100 + 136 = 236px tall.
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

  public void loadAds2() {
    if (this.adContainer != null) {
      // The container is emptied first so repeated loads do not stack several ad views.
      clearAdContainer();
      AdUtils.createNativeAdView(
          this, this.nativeAd, R.layout.layout_ads_diary_item, this.adContainer, -1, false,
          false, -1, -1);
    }
  }

  public final void refreshEditorLayer() {
    EditorMDContainer editorMDContainer = this.editorMDContainer;
    if (editorMDContainer != null) {
      this.populateEditorLayer(editorMDContainer.getEditorLayer());
    }

    ViewUtils.setVisibilitySafe(this.contentView, View.GONE);
  }

  public final void setPremiumVisibility(View view, boolean isPremium) {
    // 8 is View.GONE and 0 is View.VISIBLE. The view is hidden unless the user is premium or
    // "mood" is unlocked.
    ViewUtils.setVisibilitySafe(view,
        !PremiumUtils.isPremium() && !PremiumUtils.isItemUnlocked("mood") ? 8 : 0);
  }

  /**
   * Rebuilds the layer from diaryEntry. The first text body replaces the placeholder content and
   * later ones are appended. With no entry or no text body, the placeholder is replaced with null,
   * so the layer always has first content.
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
          if (needReplacePlaceholder) {
            targetLayer.replaceFirstContent(textBody);
            needReplacePlaceholder = false;
          } else {
            targetLayer.addTextBody(textBody);
          }
          // When the stored id matches this body's focus id, diaryId is taken from the last focus
          // edit's tag. That tag must be a Long or the cast throws.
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
          // Image widgets are aligned with the title text's gravity.
          targetLayer.addImageWidget(diaryBodyImage, diaryEntry,
              diaryEntry.getDiaryTitle().getTitleText().getGravity());
        } else if (body instanceof DiaryBodyAudio) {

          DiaryBodyAudio diaryBodyAudio = (DiaryBodyAudio) body;
          targetLayer.addAudioWidget(diaryBodyAudio, diaryEntry);
        }
      }
      targetLayer.loadTags(diaryEntry);
      targetLayer.setFontHEntry(
          DiaryMDManager.fontOf(diaryEntry));

    }
    if (needReplacePlaceholder) {
      targetLayer.replaceFirstContent(null);
    }


    if (diaryEntry != null) {
      List<DiaryStickerInfo> stickerInfoList = diaryEntry.getStickerList();
      if (stickerInfoList != null) {
        for (DiaryStickerInfo stickerInfo : stickerInfoList) {
          // Null entries in the sticker list are skipped rather than added.
          if (stickerInfo == null) {
            continue;
          }
          targetLayer.addStickerWidget(stickerInfo, diaryEntry);
        }
      }
    }
    updateFontWidgets();
    this.isPaused = true;
    this.hasFocusEdit = false;
    if (folderEntry != null) {
      final EditText editText = targetLayer.getLastFocusEdit();

      if (editText != null) {
        // Posted so focus, the caret at the end, and the scroll to the edit's bottom happen after
        // layout. Before layout, getBottom would still be 0.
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

    boolean isError = this.hasFocusEdit;

    // If nothing was focused above, the last edit gets focus and the content is marked changed and
    // pending.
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

    // Intent actions run last so they act on the fully populated layer.
    this.handleActionIntent(this.getIntent());
  }

  public final void showErrorDialog() {
    // Only one exit dialog is shown at a time. A second call while it is showing does nothing.
    if (this.exitDialog == null || !this.exitDialog.isShowing()) {
      this.exitDialog =
          DialogUtils.showTitleMessageDialog(this, R.string.wnum_ek,
              R.string.ia, R.string.ej,
              new EditorMDActivity.DialogResultListener(this));
    }
  }

  /**
   * With no entry, the layer is only populated. Otherwise it is cleared and date and mood are
   * reloaded before the full rebuild in refreshEditorLayer.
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
    // Appends an empty DiaryTagInfo to the caller's list, so that list must be mutable and is
    // changed in place.
    tagInfoList.add(new DiaryTagInfo());
    showTagSuggestions(tagWidget, tagInfoList);
  }

  /**
   * Syncs the font panel with the entry's title text, or with the saved preferences for a new
   * entry. Nothing happens while fontView is null.
   */
  public final void updateFontWidgets() {
    if (this.fontView != null) {
      if (this.diaryEntry != null) {
        DiaryBodyText firstEntry = this.diaryEntry.getDiaryTitle().getTitleText();
        TypefaceMDEntry typefaceEntry = FontManager.findFontInList(this.typefaceEntries, firstEntry.getTypefaceName());

        if (typefaceEntry != null) {
          this.fontView.setItemSelected(typefaceEntry);
        }

        int fontHeightIndex = DiaryMDManager.fontOf(this.diaryEntry).getIndex();
        // Heading index 0 maps to view id 1002, and any other index is used as the id unchanged.
        int heightViewId = fontHeightIndex == 0 ? 1002 : fontHeightIndex;

        this.fontView.setFontSelected(heightViewId);
        int textGravity = firstEntry.getGravity();
        // A stored gravity of 0 falls back to Gravity.START.
        if (textGravity == 0) {
          textGravity = Gravity.START;
        }

        this.fontView.setFontAlign(textGravity);
        String textColor = firstEntry.getTextColor();
        if (!UiUtils.isNullOrBlank(textColor)) {
          // Color.parseColor throws IllegalArgumentException for a string it cannot parse. Blank
          // colours are skipped before this call.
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
   * diaryItems must already be a list before this runs, and each looked-up view must be an
   * ImageView or the casts throw.
   */
  public final void initToolViews() {
    this.pickerContainer = (ViewGroup) this.findViewById(R.id.a4b);
    this.colorPicker = (ColorPickerMDView) this.findViewById(R.id.a4_);
    View appearanceIcon = this.findViewById(R.id.a49);
    View drawcon = this.findViewById(R.id.a4a);
    View applicationIcon = this.findViewById(R.id.a4c);
    this.boldTool = new BoldTool((ImageView) appearanceIcon, this.editorMDContainer.getEditorLayer());
    this.drawHelper = new DrawHelper((ImageView) drawcon, this.editorMDContainer.getEditorLayer());
    this.appComponent = new AppComponent((ImageView) applicationIcon, this.editorMDContainer.getEditorLayer());

    View fontSizeIcon = this.findViewById(R.id.rteFontsize);
    this.fontSizeHelper = new FontSizeHelper((ImageView) fontSizeIcon, this.editorMDContainer.getEditorLayer(), this.colorPicker);
    View fontColorIcon = this.findViewById(R.id.rteFontColor);
    this.borderHelper = new BorderHelper((ImageView) fontColorIcon, this.editorMDContainer.getEditorLayer(), this.colorPicker);
    View backgroundIcon = this.findViewById(R.id.rteBackground);
    // The background colour tool starts with yellow.
    this.bgColorTool = new BgColorTool((ImageView) backgroundIcon, Color.YELLOW, this.editorMDContainer.getEditorLayer());
    View alignLeftIcon = this.findViewById(R.id.rteAlignLeft);
    // ALIGN_NORMAL, ALIGN_CENTER and ALIGN_OPPOSITE follow text direction. In left-to-right text
    // they are left, centre and right.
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
}
