/*
 * Builds and runs one diary page as a vertical LinearLayout. The page holds fixed top widgets (an
 * optional background header, the title, the date and mood row and the tag row), then content
 * widgets for text, images and audio mirrored in inputWidgets, plus free sticker views tracked in
 * stickerViews. Entries are loaded with init, loadEntry and the add* methods, while the
 * insert*AtCursor methods split the focused text widget at its cursor and place new widgets
 * between the halves. The shared field focusEdit, updated by EditorFocusListener and by the insert
 * and remove paths, is the target of styling, alignment and insertion calls. Child indexes are
 * turned into inputWidgets positions by subtracting getTopCount(), so init must run first and add
 * the fixed widgets ahead of any content. onMeasure and layoutChildren stack the flow widgets,
 * move the tag row to the end and size the page to cover the stickers, while dispatchDraw paints
 * background bitmaps under and over the children.
 */
package diary.journal.daily.mood.diarywithlock.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.util.Size;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import editor.style.BaseActivity;
import app.span.DrawableCache;
import gesture.StickerTouchHelper;
import app.export.MediaUriItem;
import app.editor.spans.AlignSpan;
import app.editor.spans.CopyableSpan;
import app.editor.spans.NumListStyle;
import app.editor.spans.NumberedBulletSpan;
import app.editor.spans.SpanValues;
import sticker.TextSticker;
import app.util.BitmapUtils;
import app.util.TextPositions;
import app.util.UiUtils;
import app.util.ViewUtils;
import widget.AudioWidget;
import tools.EditorTool;
import app.editor.BaseListItem;
import app.editor.BulletKeyHandler;
import app.editor.DateMoodWidget;
import app.editor.EditorBgHeaderWidget;
import app.editor.ImageWidget;
import app.editor.InputHandler;
import app.editor.MaxLengthFilter;
import app.editor.MediaItem;
import app.editor.MenuItemFactory;
import app.editor.SpanHelper;
import app.editor.SpanObjectFactory;
import app.editor.TagWidget;
import app.editor.TitleWidget;
import app.editor.TodoWidget;
import app.editor.UnderlineSpanProvider;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.EditorMDActivity;
import diary.journal.daily.mood.diarywithlock.aretool.AREditText;
import diary.journal.daily.mood.diarywithlock.aretool.alignment.AlignmentHelper;
import diary.journal.daily.mood.diarywithlock.editor.span.MyQuoteMDSpan;
import diary.journal.daily.mood.diarywithlock.entry.BackgroundEntryNew;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyAudio;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyImage;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyText;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.DiaryStickerInfo;
import diary.journal.daily.mood.diarywithlock.entry.DiaryTitle;
import diary.journal.daily.mood.diarywithlock.entry.FontHEntry;
import diary.journal.daily.mood.diarywithlock.entry.MediaInfo;
import diary.journal.daily.mood.diarywithlock.entry.StickerEntry;
import diary.journal.daily.mood.diarywithlock.entry.TypefaceMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.utils.FontManager;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;
import diary.journal.daily.mood.diarywithlock.textsticker.TextStickerManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The three interfaces let the widgets created here call back into the layer. Date and mood clicks
 * are forwarded and turned into menu actions. The menu-open, menu-action and content callbacks
 * from the text widgets are ignored, while canUndo and canRedo are delegated. The title's enter
 * callback moves focus into the body.
 */
public class EditorMDLayer extends LinearLayout implements DateMoodWidget.DateMoodListener, MenuMDEditText.EditMenuListener, TitleWidget.EnterCallback {
    public Context context;
    /**
     * Last text field that gained focus or was chosen by an insert, merge or remove. It is not
     * cleared on focus loss, so styling calls keep hitting the previous field. It starts as the
     * title's edit text after init.
     */
    public EditText focusEdit;
    public View.OnKeyListener keyListener;
    public View.OnFocusChangeListener focusListener;
    public View.OnTouchListener widgetTouchListener;
    public View.OnTouchListener textTouchListener;
    public FocusChangeListener focusChangeListener;
    public ImageClickListener imageClickListener;
    public MenuMDEditText.EditMenuListener editTextMenuListener;
    public AudioListener audioListener;
    /**
     * Written only by updateScrollTop; new stickers use it with viewportHeight to appear inside
     * the part of the page currently on screen.
     */
    public int scrollTop;
    /**
     * Height from the latest height measure spec, used as the visible window when placing new
     * stickers.
     */
    public int viewportHeight;
    public TypefaceMDEntry typefaceEntry;
    public BackgroundEntryNew backgroundEntry;
    /**
     * Null means widgets fall back to theme colors (see setTextColor); loadTitle and addTextBody
     * overwrite it with a color parsed from the entry.
     */
    public Integer textColor;
    public FocusChangeListener titleFocusListener;
    /**
     * Value 1 turns on background, footer and header drawing in dispatchDraw; other values draw
     * the children only.
     */
    public int bgMode;
    /**
     * Declared as Object because drawBackground accepts either a Bitmap, which is tiled down the
     * page, or a GradientDrawable, which is stretched over the canvas.
     */
    public Object tileBitmap;
    public Bitmap footerBitmap;
    public Bitmap headerBitmap;
    public EditorBgHeaderWidget editBgHeaderWidget;
    public Bitmap footerFloatBitmap;
    public Bitmap pageBitmap;
    public StickerChangeListener stickerChangeListener;
    public DateMoodWidget dateAndMoodWidget;
    /**
     * Set by saveFocusEdit; insertAudioAtCursor prefers it over focusEdit when the two differ.
     */
    private EditText savedFocusEdit;
    public TitleWidget titleWidget;
    public EditorMDActivity activity;
    public TagWidget tagWidget;
    /**
     * Set by addFirstTextBody and also by every insertTextWidget call, so after insertions it
     * holds the most recently inserted text widget. It is the fallback target when the title has
     * focus.
     */
    public TodoWidget firstContentWidget;
    public DateMoodWidget.DateMoodListener moodLayoutClickListener;
    /**
     * Value 1 makes isEditMode() true. In that mode the background header is dropped and stickers
     * get no drag handler.
     */
    public int editMode;
    public int statusBarHeight;
    /**
     * Chain consulted by EditorTextWatcher. Handlers are tried in order, and the first one
     * returning true stops the rest; initialize leaves BulletKeyHandler as its sole member.
     */
    public List<InputHandler> inputHandlers = new ArrayList<>();
    /**
     * Content widgets in on-screen order, excluding the fixed top widgets and the stickers.
     * Position i here corresponds to child index i + getTopCount().
     */
    public List<BaseListItem> inputWidgets = new ArrayList<>();
    /**
     * Media removed by the user. removeAudioWidget and removeImageWidget append to it, and callers
     * read it through getMediaInfosRemoveList.
     */
    public List<MediaInfo> mediaInfosRemoveList = new ArrayList<>();
    /**
     * Sticker views added as children; they are positioned by translation rather than by the
     * vertical flow.
     */
    public List<View> stickerViews = new ArrayList<>();
    /**
     * Width-to-height ratio of one page: onMeasure sets pageHeight = width / ratio, so a 1080 px
     * wide page is 1527 px tall.
     */
    public float ratio = 0.7070707F;
    public FontHEntry fontHEntry = new FontHEntry();
    public int textAlignment = Gravity.START;
    public List<TypefaceMDEntry> typefaces = new ArrayList<>();
    public Random random = new Random();
    /**
     * Remembered so that text widgets created later by insertTextWidget and addTextBody get the
     * same selection setting.
     */
    public boolean textSelectEnable = true;
    public int pageWidth = 0;
    public int pageHeight = 0;
    public Paint paint = new Paint();
    /**
     * Filled during onMeasure with the sticker children, so that their transformed bounds can
     * extend the measured height.
     */
    public ArrayList<View> measuredWidgets = new ArrayList<>();
    public ArrayList<Integer> widgetIndexes = new ArrayList<>();
    public ArrayList<Integer> widgetGaps = new ArrayList<>();
    public Matrix matrix = new Matrix();
    /**
     * Scratch buffer of four (x, y) corners of a 108 dp square. It is refilled for each sticker
     * before being mapped through that sticker's matrix in onMeasure.
     */
    public float[] points = new float[]{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
    /**
     * Lowest transformed sticker corner found in the last onMeasure pass; lastMaxBottom holds the
     * value for the sticker mapped most recently.
     */
    public int maxWidgetBottom = 0;
    public int lastMaxBottom = 0;
    /**
     * Reused for every background, footer and header bitmap draw, so no Matrix is allocated per
     * draw.
     */
    public final Matrix drawMatrix = new Matrix();

    public int getScrollTop() {
        return this.scrollTop;
    }

    /**
     * Keeps only the second argument as the current scroll offset; the other three are ignored.
     */
    public void updateScrollTop(int oldLeft, int oldTop, int oldRight, int oldBottom) {
        this.scrollTop = oldTop;
    }

    /**
     * Shared setup for both constructors. It caches the font list, configures the layout and
     * creates the listener objects that all text widgets later share. It runs once from each
     * constructor, before any widget exists.
     */
    public final void initialize(Context context) {
        this.context = context;
        if (context instanceof EditorMDActivity) {
            this.activity = (EditorMDActivity) context;
        }

        this.typefaces.clear();
        this.typefaces.addAll(FontManager.getInstance().getFonts());

        // Disabling child clipping lets translated, scaled or rotated stickers draw outside their
        // own layout bounds and over the padding.
        super.setClipChildren(false);
        super.setClipToPadding(false);
        super.setOrientation(LinearLayout.VERTICAL);

        // One instance of each listener is attached to all text widgets, so each callback
        // identifies its source by the View argument it receives.
        this.keyListener = new BackspaceKeyListener();
        this.focusListener = new EditorFocusListener();
        this.widgetTouchListener = new WidgetTouchListener();
        this.textTouchListener = new TextTouchListener();

        EmptyWidgetListener emptyWidgetListener = new EmptyWidgetListener(this);

        // The EmptyWidgetListener is set as the handler's callback. BulletKeyHandler is the only
        // handler installed, so every onEnter, onDelete and onTextChanged call from the watchers
        // reaches it.
        InputHandler bulletKeyHandler = new BulletKeyHandler();
        bulletKeyHandler.setCallback(emptyWidgetListener);
        this.inputHandlers.clear();
        this.inputHandlers.add(bulletKeyHandler);
    }

    public EditorMDLayer(Context context) {
        super(context);
        initialize(context);
    }

    public EditorMDLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * Goes through dispatchEditorAction, so every action notification first deselects stickers and
     * drops a blank selected text sticker.
     */
    public void notifyAction(MenuMDEditText.MenuAction action) {
        dispatchEditorAction(action, null);
    }

    /**
     * Unlike notifyAction, this opens a menu on the external listener without touching sticker
     * selection. StickerDragCallback uses it when an already selected sticker is touched.
     */
    public void notifyMenuEvent(MenuMDEditText.MenuAction action) {
        if (this.editTextMenuListener != null) {
            this.editTextMenuListener.onMenuOpen(action);
        }
    }

    public void setEditTextMenuListener(MenuMDEditText.EditMenuListener editTextMenuListener) {
        this.editTextMenuListener = editTextMenuListener;
    }

    /**
     * Title enter callback. When both the title and the first content widget exist and the title
     * cursor falls within the focused text, focus leaves the title and the cursor goes to the end
     * of firstContentWidget. Any exception is swallowed, so a null focusEdit just does nothing.
     */
    @Override
    public void onSubmit() {
        try {
            if (this.titleWidget != null && this.firstContentWidget != null) {
                MenuMDEditText editText = this.titleWidget.getEditText();
                MenuMDEditText firstEdit = this.firstContentWidget.getEditText();
                if (editText != null && firstEdit != null) {
                    CharSequence editable = this.focusEdit.getText();
                    int start = editText.getSelectionStart();
                    int end = editable.length();
                    if (start >= 0 && start <= end) {
                        CharSequence firstText = editable.subSequence(0, start);
                        if (start != end) {
                            CharSequence remainText = editable.subSequence(start, end);
                        }

                        editText.clearFocus();
                        firstEdit.requestFocus();
                        firstEdit.setSelection(firstEdit.length(), firstEdit.length());
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Called from BackspaceKeyListener on key-down, before the EditText applies the deletion, so
     * it sees the text as it was. It acts only for a cursor at position 0. There it deletes a
     * leading newline or space, recycles a selected widget, strips line decorations, or merges the
     * field into the widget above.
     */
    public void onBackspacePressed(EditText editText) {
        // Any other cursor position is left to the EditText's normal backspace handling.
        if (editText.getSelectionStart() == 0) {
            Editable editable = editText.getText();
            // A field starting with a newline or space loses that one character instead (see the
            // else branch). For " abc" the field becomes "abc" and no merge happens.
            if (!editable.toString().startsWith("\n") && !editable.toString().startsWith(" ")) {
                // The EditText's parent is the widget's item view. Subtracting the fixed top
                // widgets gives its inputWidgets position; the title and other top fields yield a
                // negative index and are skipped.
                int index = indexOfChild((View) editText.getParent()) - this.getTopCount();
                if (index >= 0 && index < this.inputWidgets.size()) {
                    BaseListItem currentWidget = this.inputWidgets.get(index);
                    // A selected widget is recycled on backspace, and nothing else is changed.
                    if (currentWidget.isSelected()) {
                        currentWidget.onRecycle();
                        return;
                    }

                    Editable edit = editText.getText();
                    // With the cursor at 0 this is the first line, so only decorations on the
                    // first line are considered. The removal branches below exclude each other, so
                    // one backspace undoes one kind of decoration.
                    int line = TextPositions.currentLine(editText);
                    int startl = TextPositions.lineStart(editText, line);
                    int endl = TextPositions.lineEnd(editText, line);
                    Log.e("TAG", "onBackspacePress Start:" + startl + "  current end:" + endl);
                    // DrawableCache spans come in pairs, each with its partner on the same
                    // character (see loadTitle), so both halves are removed together.
                    DrawableCache[] spansDrawable = edit.getSpans(startl, endl, DrawableCache.class);
                    if (spansDrawable != null && spansDrawable.length > 0) {
                        for (DrawableCache drawableCache : spansDrawable) {
                            edit.removeSpan(drawableCache);
                            edit.removeSpan(drawableCache.partner);
                        }
                    } else {
                        // A quoted first line loses its quote spans and every foreground color
                        // span on that line. The merge with the previous widget is skipped for
                        // this press.
                        MyQuoteMDSpan[] quotes = edit.getSpans(startl, endl, MyQuoteMDSpan.class);
                        if (quotes != null && quotes.length > 0) {
                            for (MyQuoteMDSpan quoteSpan : quotes) {
                                edit.removeSpan(quoteSpan);
                            }

                            ForegroundColorSpan[] colorSpans = edit.getSpans(startl, endl, ForegroundColorSpan.class);
                            for (ForegroundColorSpan colorSpan : colorSpans) {
                                edit.removeSpan(colorSpan);
                            }
                        } else {
                            // Reached only when there were no drawable or quote spans. Alignment
                            // spans on the line are cleared, and then the merge with the widget
                            // above is attempted.
                            AlignmentSpan.Standard[] alignSpan = edit.getSpans(startl, endl, AlignmentSpan.Standard.class);
                            if (alignSpan != null && alignSpan.length > 0) {
                                for (AlignmentSpan.Standard aSpan : alignSpan) {
                                    edit.removeSpan(aSpan);
                                }
                            }

                            // The first content widget has no content widget above it, so
                            // backspace there does not merge into the title.
                            if (index != 0) {
                                BaseListItem previousWidget = this.inputWidgets.get(index - 1);
                                if (previousWidget instanceof ImageWidget) {
                                    // With a null item, removeImageWidget works on the image
                                    // currently selected in that widget; when none is selected,
                                    // nothing is removed.
                                    this.removeImageWidget((ImageWidget) previousWidget, null);
                                } else if (previousWidget instanceof TodoWidget) {
                                    Editable removeEdit = editText.getText();
                                    MenuMDEditText previousEditText = previousWidget.getEditText();
                                    Editable previousEdit = previousEditText.getText();
                                    int completeLength = previousEdit.length();
                                    // This applies when the previous field is not empty. Style
                                    // spans of the current field are cleared if the previous
                                    // widget is selected or if its last character carries a
                                    // DrawableCache. The appended text then arrives without its
                                    // alignment, size, style, underline or strikethrough spans.
                                    if (completeLength > 0) {
                                        if (previousWidget.isSelected()) {
                                            this.clearStyleSpans(editText);
                                        }
                                        DrawableCache[] drawableCaches = previousEdit.getSpans(completeLength - 1, completeLength, DrawableCache.class);
                                        if (drawableCaches != null && drawableCaches.length > 0) {
                                            this.clearStyleSpans(editText);
                                        }
                                    }
                                    // The current widget is removed first. removeEdit still
                                    // references its text, which is then appended to the previous
                                    // field.
                                    this.removeWidget(this.inputWidgets.get(index));
                                    // For a previous field "Hello" and a current field "world",
                                    // the result is "Helloworld" with the cursor at 5, the join
                                    // point. focusEdit then moves to that field.
                                    previousEdit.insert(completeLength, removeEdit);
                                    previousEditText.requestFocus();
                                    previousEditText.setSelection(completeLength, completeLength);
                                    this.focusEdit = previousEditText;
                                }
                            }
                        }
                    }
                }
            } else {
                // Drops the leading newline or space found above.
                editable.delete(0, 1);
            }
        }
    }

    /**
     * Strips alignment, relative size, style, underline and strikethrough spans over the whole
     * field; color, list and other spans stay.
     */
    public void clearStyleSpans(EditText toEdit) {
        Editable removeEdit = toEdit.getText();
        BaseListItem.removeSpans(toEdit, 0, removeEdit.length(),
                new Class[]{AlignmentSpan.Standard.class, RelativeSizeSpan.class, StyleSpan.class,
                        UnderlineSpan.class, StrikethroughSpan.class});
    }

    /**
     * Keeps the child list and inputWidgets in step and tells the change listener. For a widget
     * that is not in inputWidgets, only the view is removed, but the listener is still called.
     */
    public void removeWidget(BaseListItem widget) {
        this.removeView(widget.getItemView());
        this.inputWidgets.remove(widget);
        if (stickerChangeListener != null) {
            stickerChangeListener.onWidgetRemoved(widget);
        }
    }

    /**
     * Height of pageBitmap once scaled to the page width: a 540 x 200 bitmap on a 1080 px page
     * gives 200 * 2 = 400. With no page bitmap it returns 0.
     */
    public float getPageBitmapHeight() {
        if (pageBitmap == null) {
            return 0.0F;
        }
        return pageBitmap.getHeight() * ((float) pageWidth / pageBitmap.getWidth());
    }

    /**
     * Page height left after the scaled page bitmap; with pageHeight 1527 and the 400 px example,
     * it is 1127.
     */
    public int getPageContentHeight() {
        return (int) (pageHeight - getPageBitmapHeight());
    }

    public boolean isBgModeOn() {
        return bgMode == 1;
    }

    /**
     * Draw order is background, then children, then the floating footer, so the footer overlays
     * the page content.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        if (isBgModeOn()) {
            drawBackground(canvas);
        }

        // Exceptions thrown while drawing the children are swallowed, so the floating footer still
        // draws.
        try {
            super.dispatchDraw(canvas);
        } catch (Exception ex) {
        }

        if (isBgModeOn()) {
            drawFooterFloat(canvas);
        }
    }

    /**
     * Each of the three images is loaded from backgroundEntry only when the cached value fails
     * BitmapUtils.isAvailable or when reload is true. A null backgroundEntry clears the image.
     * drawBackground calls this with false on each draw, so loads happen lazily and are then
     * reused.
     */
    public void loadBackgroundBitmaps(boolean reload) {
        if (!BitmapUtils.isAvailable(tileBitmap) || reload) {
            if (backgroundEntry != null) {
                tileBitmap = backgroundEntry.loadTileBitmap(context);
            } else {
                tileBitmap = null;
            }
        }

        if (!BitmapUtils.isAvailable(footerBitmap) || reload) {
            if (backgroundEntry != null) {
                footerBitmap = backgroundEntry.loadFooterBitmap(context);
            } else {
                footerBitmap = null;
            }
        }

        if (!BitmapUtils.isAvailable(headerBitmap) || reload) {
            if (backgroundEntry != null) {
                headerBitmap = backgroundEntry.loadHeaderBitmap(context);
            } else {
                headerBitmap = null;
            }
        }
    }

    /**
     * Same lazy rule as loadBackgroundBitmaps, applied to the image drawn over the children.
     */
    public void loadFooterFloatBitmap(boolean reload) {
        if (!BitmapUtils.isAvailable(footerFloatBitmap) || reload) {
            if (backgroundEntry != null) {
                footerFloatBitmap = backgroundEntry.loadFooterFloatBitmap(context);
            } else {
                footerFloatBitmap = null;
            }
        }
    }

    /**
     * Scales the floating footer to the full measured width and pins its bottom to the bottom of
     * the layer. A 360 x 120 bitmap on a 1080 x 3000 layer gets ratio 3 and is drawn from y 2640.
     */
    public final void drawFooterFloat(Canvas canvas) {
        loadFooterFloatBitmap(false);

        if (BitmapUtils.isAvailable(footerFloatBitmap)) {
            int width, height;
            width = getMeasuredWidth();
            height = getMeasuredHeight();
            // Draw footer
            float ratio = width / (float) footerFloatBitmap.getWidth();
            drawMatrix.setScale(ratio, ratio);
            canvas.save();
            canvas.translate(0, height - (int) (footerFloatBitmap.getHeight() * ratio));
            canvas.drawBitmap(footerFloatBitmap, drawMatrix, null);
            canvas.restore();
        }
    }

    /**
     * Paints the page background below the children: a tiled bitmap or a gradient, a footer
     * anchored to the bottom, and a header at the top-left.
     */
    public final void drawBackground(Canvas canvas) {
        loadBackgroundBitmaps(false);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // A Bitmap tile is scaled to the layer width and repeated downward. A 540 x 300 tile on a
        // 1080 x 1500 layer gets ratio 2 and tile height 600, so it is drawn at y 0, 600 and 1200.
        if (BitmapUtils.isAvailable(this.tileBitmap)) {
            Object tileBitmap = this.tileBitmap;
            if (tileBitmap instanceof Bitmap) {
                Bitmap tileBackgroundBitmap = (Bitmap) tileBitmap;
                float ratio = width / (float) tileBackgroundBitmap.getWidth();
                float tileRealHeight = tileBackgroundBitmap.getHeight() * ratio;

                // Draw background
                drawMatrix.setScale(ratio, ratio);
                // Availability is rechecked on each pass, so the tiling stops as soon as
                // BitmapUtils.isAvailable fails.
                for (float top = 0; top < height
                        && BitmapUtils.isAvailable(tileBackgroundBitmap); top += tileRealHeight) {
                    canvas.save();
                    canvas.translate(0, top);
                    canvas.drawBitmap(tileBackgroundBitmap, drawMatrix, null);
                    canvas.restore();
                }
            } else if (tileBitmap instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = (GradientDrawable) tileBitmap;
                canvas.save();
                gradientDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                gradientDrawable.draw(canvas);
                canvas.restore();
            }
        }

        // Draw footer
        if (BitmapUtils.isAvailable(footerBitmap)) {
            // The footer is scaled to full width with its bottom edge on the layer's bottom. It is
            // drawn under the children, unlike the floating footer.
            float ratio = width / (float) footerBitmap.getWidth();
            drawMatrix.setScale(ratio, ratio);
            canvas.save();
            canvas.translate(0, height - (int) (footerBitmap.getHeight() * ratio));
            canvas.drawBitmap(footerBitmap, drawMatrix, null);
            canvas.restore();
        }

        // Draw header
        if (BitmapUtils.isAvailable(headerBitmap)) {
            // The header is scaled to the width inside the horizontal padding but drawn at the
            // canvas origin. A 900 px header in a 1080 px layer with 90 px padding on each side
            // keeps ratio 1.
            float ratio = (width - getPaddingLeft() - getPaddingRight()) / (float) headerBitmap.getWidth();
            drawMatrix.setScale(ratio, ratio);
            canvas.save();
            canvas.drawBitmap(headerBitmap, drawMatrix, null);
            canvas.restore();
        }
    }

    private TodoWidget getCurrentWidget() {
        int index = indexOfChild((View) this.focusEdit.getParent()) - getTopCount();
        if (index >= 0 && index < this.inputWidgets.size()) {
            BaseListItem widget = this.inputWidgets.get(index);
            if (widget instanceof TodoWidget) {
                return (TodoWidget) widget;
            }
        }
        return null;
    }

    /**
     * Number of fixed widgets ahead of the content widgets, from 0 to 4. After init it is 4
     * outside edit mode and 3 inside it, and setEditMode lowers it by one when it removes the
     * header.
     */
    private int getTopCount() {
        int topCount = 0;
        if (this.dateAndMoodWidget != null) {
            ++topCount;
        }

        if (this.titleWidget != null) {
            ++topCount;
        }

        if (this.tagWidget != null) {
            ++topCount;
        }

        if (this.editBgHeaderWidget != null) {
            ++topCount;
        }

        return topCount;
    }

    /**
     * Deselects every sticker by clearing its selected flag, its border and its controls. A
     * selected text sticker whose text is blank after trimming is removed. When the last selected
     * sticker examined is a text sticker, the activity's text sticker editor is hidden. Exceptions
     * anywhere are swallowed.
     */
    public void removeEmptyStickers() {
        try {
            Iterator<View> iterator = this.stickerViews.iterator();

            View removeTarget = null;
            boolean isStarting = false;
            boolean isE = false;

            while (iterator.hasNext()) {
                View view = iterator.next();

                try {
                    // The view's untagged tag holds the selected flag, which addSticker and
                    // StickerDragCallback set to TRUE.
                    isE = (Boolean) view.getTag();
                } catch (Exception ex) {
                }

                // Every sticker ends unselected, whatever its former state.
                view.setTag(Boolean.FALSE);
                ViewGroup layerSticker = (ViewGroup) view.findViewById(R.id.nt);
                if (layerSticker != null) {
                    if (isE) {
                        Object sticker = view.getTag(R.id.q3);
                        if (sticker != null && sticker instanceof TextSticker) {
                            // Only one blank text sticker is recorded; if several are blank, the
                            // last one found is the one removed below.
                            if (((TextSticker) sticker).getStickerEntry().getTextString().trim().isEmpty()) {
                                removeTarget = view;
                            }

                            view.findViewById(R.id.editBtn).setVisibility(View.GONE);
                            isStarting = true;
                        } else {
                            isStarting = false;
                        }
                    }

                    layerSticker.setBackgroundResource(0);
                }

                ViewUtils.setVisibilitySafe(view.findViewById(R.id.q0), View.INVISIBLE);
                ViewUtils.setVisibilitySafe(view.findViewById(R.id.py), View.INVISIBLE);
                ViewUtils.setVisibilitySafe(view.findViewById(R.id.px), View.INVISIBLE);
            }

            // Removal waits until iteration ends, because removing from stickerViews inside the
            // loop would make the iterator throw ConcurrentModificationException.
            if (removeTarget != null) {
                this.stickerViews.remove(removeTarget);
                this.removeView(removeTarget);
            }

            if (isStarting && this.activity != null) {
                this.activity.hideTextSticker();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Clears any disallow request a child made on the parent, so the parent can intercept again;
     * the event itself goes through normal LinearLayout interception.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        getParent().requestDisallowInterceptTouchEvent(false);
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * The status bar height is added to the top so content starts below it; onMeasure adds the
     * same amount to the height.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChildren(left, top + statusBarHeight, right, bottom);
    }

    /**
     * Custom vertical stacking that replaces LinearLayout's own layout. It runs childCount + 1
     * passes: the tag widget is skipped at its real index and laid out in the extra pass, so when
     * visible it lands below the other flow widgets. Sticker views are placed at their margins and
     * do not advance the flow.
     */
    public void layoutChildren(int left, int top, int right, int bottom) {
        int l = getPaddingLeft();

        final int childCount = getChildCount();
        int linePages = 1;
        int currentTop = top;
        // i == childCount is the extra pass for the tag widget. tagWidget must be non-null, so
        // this requires init to have run.
        for (int i = 0; i <= childCount; i++) {
            View v;
            if (i < childCount) {
                v = getChildAt(i);
                if (tagWidget.getItemView() == v) {
                    continue;
                }
            } else {
                v = tagWidget.getItemView();
            }
            if (v == null || v.getVisibility() == View.GONE) {
                continue;
            }

            // In edit mode the title's top becomes 0, ignoring the status bar offset, and the
            // following widgets stack from the title's bottom.
            boolean titleHidden = false;
            if (isEditMode()) {
                CharSequence titleText = titleWidget.getEditText().getText();
                if (v == titleWidget.getItemView() && titleText != null) {
                    titleText.length();
                    titleHidden = isEditMode();
                }
            }
            Object a2b = v.getTag(R.id.a2b);
            Object dy = v.getTag(R.id.dy);
            // Views tagged TRUE under R.id.a2b are stickers. Their layout box sits at the left
            // padding plus margins, at the top, and their visible position comes from translation.
            if ((a2b instanceof Boolean) && ((Boolean) a2b)) {
                // Sticker
                int width = v.getMeasuredWidth();
                int height = v.getMeasuredHeight();
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) v.getLayoutParams();
                int childLeft = p.leftMargin + l;
                v.layout(childLeft, p.topMargin + top + getWidgetOffset(v), width + childLeft, p.topMargin + top + getWidgetOffset(v) + height);
            } else {
                int height;
                int childTop;
                int bottomMargin;
                // Views tagged TRUE under R.id.dy are placed at their left margin without the
                // layer's left padding; otherwise they stack like the rest.
                if ((dy instanceof Boolean) && ((Boolean) dy)) {
                    int width = v.getMeasuredWidth();
                    height = v.getMeasuredHeight();
                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) v.getLayoutParams();
                    if (p.topMargin + height + p.bottomMargin > pageHeight * linePages - currentTop) {
                        ++linePages;
                    }
                    childTop = currentTop + p.topMargin;
                    v.layout(p.leftMargin, childTop, width + p.leftMargin, childTop + height);
                    bottomMargin = p.bottomMargin;
                } else {
                    int width = v.getMeasuredWidth();
                    height = v.getMeasuredHeight();
                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) v.getLayoutParams();
                    if (p.topMargin + height + p.bottomMargin > pageHeight * linePages - currentTop) {
                        ++linePages;
                    }
                    int childLeft = p.leftMargin + l;
                    // Normal flow: take a first widget with topMargin 0 and height 100 at top 0,
                    // and a second with topMargin 20 and height 50. They land at 0–100 and
                    // 120–170.
                    childTop = titleHidden ? 0 : currentTop + p.topMargin;
                    v.layout(childLeft, childTop, width + childLeft, childTop + height);
                    bottomMargin = p.bottomMargin;
                }
                // The next widget starts below this one's bottom margin; sticker views do not
                // reach this line.
                currentTop = childTop + height + bottomMargin;
            }
        }
    }

    /**
     * Returns 0 here, so sticker layout tops are just the top margin plus the layout top.
     */
    public int getWidgetOffset(View v) {
        return 0;
    }

    public void disableTextSelection(EditText editText) {
        if (editText != null) {
            editText.setTextIsSelectable(false);
            editText.setLongClickable(false);
        }
    }

    /**
     * Disabling turns off selection and long-press on every text widget, the title and the date
     * row. Enabling restores long-press only and leaves setTextIsSelectable untouched.
     */
    public void setTextSelectEnable(boolean enable) {
        this.textSelectEnable = enable;
        for (BaseListItem widget : inputWidgets) {
            if (widget != null && widget.getEditText() != null && widget instanceof TodoWidget) {
                applyTextSelectEnable(((TodoWidget) widget).getEditText(), enable);
            }
        }
        TitleWidget titleWidget = this.titleWidget;
        if (titleWidget != null) {
            applyTextSelectEnable(titleWidget.getEditText(), enable);
        }

        DateMoodWidget dateAndMoodWidget = this.dateAndMoodWidget;
        if (dateAndMoodWidget != null) {
            applyTextSelectEnable(dateAndMoodWidget.getEditText(), enable);
        }
    }

    private void applyTextSelectEnable(EditText editText, boolean enable) {
        if (!enable) {
            disableTextSelection(editText);
        } else if (editText != null) {
            editText.setLongClickable(true);
        }
    }

    /**
     * Applies one gravity to every widget with an edit text and to the title. Image widgets change
     * their preview state instead, animated only when animation is requested and the alignment
     * actually changed. focusEdit must be non-null.
     */
    public void setAlignment(int newAlignment, boolean animation) {
        int start = this.focusEdit.getSelectionStart();

        // The old and new values are compared before the field is overwritten, so setting the same
        // alignment twice does not animate the images.
        boolean changed = this.textAlignment != newAlignment;
        this.textAlignment = newAlignment;
        for (BaseListItem widget : inputWidgets) {
            if (widget != null && widget.getEditText() != null) {
                widget.setGravity(this.textAlignment);
            } else if (widget instanceof ImageWidget) {
                ImageWidget imageWidget = (ImageWidget) widget;
                imageWidget.setPreviewState(newAlignment, animation & changed);
            }
        }

        TitleWidget titleWidget = this.titleWidget;
        if (titleWidget != null) {
            titleWidget.setGravity(this.textAlignment);
        }

        // The cursor start read at the beginning is restored after all gravity changes, which
        // collapses any range selection to its start.
        this.focusEdit.setSelection(start);
    }

    public int gettextAlignmentCurrent() {
        return textAlignment;
    }

    public boolean isEditMode() {
        return isEditModeActive();
    }

    public boolean isEditModeActive() {
        return editMode == 1;
    }

    /**
     * Returns true as soon as the title or any content widget reports a change; widgets after the
     * first changed one are not checked.
     */
    public boolean hasChanges() {
        if (hasChangedWidget(this.titleWidget)) {
            return true;
        } else {
            for (BaseListItem bi : inputWidgets) {
                if (hasChangedWidget(bi)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Compares getText3() with getKey(). Both non-empty and different counts as changed, and equal
     * counts as unchanged. An empty getText3() counts as changed only when getKey() is non-empty.
     * So "abc" vs "abc" gives false, "" vs "x" gives true, and "" vs "" or null gives false.
     */
    public final boolean hasChangedWidget(BaseListItem widget) {
        if (widget.getText3() != null && widget.getText3().length() != 0) {
            return !widget.getText3().equals(widget.getKey());
        } else {
            return widget.getKey() != null && widget.getKey().length() > 0;
        }
    }

    /**
     * Toggles underline over the focused field's selection; a collapsed cursor passes start == end
     * to the provider.
     */
    public void applyUnderline() {
        Editable editable = this.focusEdit.getEditableText();
        int start = this.focusEdit.getSelectionStart();
        int end = this.focusEdit.getSelectionEnd();

        if (!isReversed(start, end)) {
            UnderlineSpanProvider spanActionProvider = new UnderlineSpanProvider();
            spanActionProvider.toggleSpan(editable, start, end);
        }
    }

    /**
     * The toggle is delegated to MenuItemFactory, under the same selection rules as
     * applyUnderline.
     */
    public void applyBold() {
        Editable editable = this.focusEdit.getEditableText();
        int start = this.focusEdit.getSelectionStart();
        int end = this.focusEdit.getSelectionEnd();

        Log.e("TAG", "bold select  Start:" + start + "   end:  " + end);
        if (!isReversed(start, end)) {
            MenuItemFactory spanActionProvider = new MenuItemFactory();
            spanActionProvider.toggleSpan(editable, start, end);
        }
    }

    public void applyItalic() {
        Editable editable = this.focusEdit.getEditableText();
        int start = this.focusEdit.getSelectionStart();
        int end = this.focusEdit.getSelectionEnd();

        Log.e("TAG", "italic select  Start:" + start + "   end:  " + end);
        if (!isReversed(start, end)) {
            SpanObjectFactory spanActionProvider = new SpanObjectFactory();
            spanActionProvider.toggleSpan(editable, start, end);
        }
    }

    /**
     * A selection dragged backward has a start greater than its end; the style toggles skip such a
     * selection rather than swapping the bounds.
     */
    public final boolean isReversed(int start, int end) {
        return start > end;
    }

    /**
     * Empties the page body: content widget views, sticker views and tags go, while the title,
     * date row, tag row and header stay. The change listener is not told about the removed
     * widgets.
     */
    public void clearAll() {
        for (BaseListItem widget : this.inputWidgets) {
            this.removeView(widget.getItemView());
        }

        this.inputWidgets.clear();

        for (View view : this.stickerViews) {
            this.removeView(view);
        }

        this.stickerViews.clear();
        this.tagWidget.clearTags();
    }

    /**
     * Undo and redo availability come from the external menu listener; without one, both are
     * false.
     */
    @Override
    public boolean canUndo() {
        return this.editTextMenuListener != null ? this.editTextMenuListener.canUndo() : false;
    }

    @Override
    public boolean canRedo() {
        return this.editTextMenuListener != null ? this.editTextMenuListener.canRedo() : false;
    }

    public EditText getLastFocusEdit() {
        return this.focusEdit;
    }

    /**
     * Central path for menu actions. Stickers are deselected and a blank text sticker is dropped
     * before the external listener sees the action and its argument.
     */
    public void dispatchEditorAction(MenuMDEditText.MenuAction action, Object arg) {
        this.removeEmptyStickers();
        if (this.editTextMenuListener != null) {
            this.editTextMenuListener.onMenuAction(action, arg);
        }
    }

    /**
     * Callbacks from the text widgets, which register this layer as their menu listener, end here
     * and are ignored. Actions reach the external listener through dispatchEditorAction, and
     * content changes through EditorTextWatcher.
     */
    @Override
    public void onMenuOpen(MenuMDEditText.MenuAction action) {
    }

    @Override
    public void onMenuAction(MenuMDEditText.MenuAction action, Object arg) {
    }

    @Override
    public void onContentChanged() {
    }

    /** Unselects the images of every image widget on the page. */
    public void clearImageSelection() {
        for (BaseListItem widget : this.inputWidgets) {
            if (widget instanceof ImageWidget && ((ImageWidget) widget).imageView != null) {
                ((ImageWidget) widget).imageView.clearSelection();
            }
        }
    }

    /** A format bar tool changed the style of the focused text: reported as a content change. */
    public void onStyleChanged(EditorTool tool) {
        if (this.editTextMenuListener != null) {
            this.editTextMenuListener.onContentChanged();
        }
    }

    /**
     * Consumes every touch on a widget's content area so it goes no further, and reports a TEXT
     * action with the touched view when the finger lifts.
     */
    public class WidgetTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                EditorMDLayer.this.dispatchEditorAction(MenuMDEditText.MenuAction.TEXT, v);
            }
            return true;
        }
    }

    /**
     * Returns false for every event, so the EditText still moves the cursor and shows selection;
     * only ACTION_UP reports a TEXT action.
     */
    public class TextTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }
            EditorMDLayer.this.dispatchEditorAction(MenuMDEditText.MenuAction.TEXT, v);
            return false;
        }
    }

    /**
     * Tracks focus for the whole layer: a field gaining focus becomes focusEdit, and the general
     * focus listener hears every change.
     */
    public class EditorFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Focus loss leaves focusEdit unchanged, so it keeps pointing at the last focused
                // field.
                EditorMDLayer.this.focusEdit = (EditText) v;
            }

            FocusChangeListener listener = EditorMDLayer.this.focusChangeListener;
            if (listener != null) {
                listener.onFocusChange(v, hasFocus);
            }

            // init sets a tag under R.id.l8 on the title's edit text, so the title listener hears
            // the title's focus changes.
            if (v.getTag(R.id.l8) != null) {
                FocusChangeListener titleListener = EditorMDLayer.this.titleFocusListener;
                if (titleListener != null) {
                    titleListener.onFocusChange(v, hasFocus);
                }
            }
        }
    }

    public TitleWidget getTitleWidget() {
        return this.titleWidget;
    }

    public TagWidget getTagWidget() {
        return this.tagWidget;
    }

    public void setBrushDrawingMode(boolean drawingMode) {
    }

    public interface FocusChangeListener {
        void onFocusChange(View view, boolean hasFocus);
    }

    public class EmptyWidgetListener implements InputHandler.Callback {
        public EmptyWidgetListener(EditorMDLayer layer) {
        }
    }

    /**
     * Reacts to DEL key-down only. Returning false lets the EditText perform its own deletion
     * after onBackspacePressed has run.
     */
    public class BackspaceKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                EditorMDLayer.this.onBackspacePressed((EditText) v);
            }
            return false;
        }
    }

    /**
     * One instance per text field, attached in init, insertTextWidget and addTextBody.
     * beforeTextChanged snapshots the text, onTextChanged records the changed range, and
     * afterTextChanged classifies the edit and routes it to the inputHandlers. All three return at
     * once while the field's watcher is disabled, as setTextWithSpans and mergeWidgetText do
     * during programmatic edits.
     */
    public class EditorTextWatcher implements TextWatcher {
        /**
         * Copy of the full text before the current change, with its spans. It is null when the
         * field was empty, which makes afterTextChanged skip classification.
         */
        public CharSequence previousText;
        /**
         * NumberedBulletSpans overlapping the replaced range before the change. A deletion is
         * treated as a list change when one of them is no longer attached afterward.
         */
        NumberedBulletSpan[] previousSpans;
        /**
         * When set, the next non-insert edit is classified as a newline, and the flag is reset.
         */
        public boolean ignoreNext = false;
        /**
         * changeStart, changeEnd and oldEnd are the start, new end and old end of the latest
         * change; replacing 2 characters at 5 with 3 characters gives 5, 8 and 7.
         */
        public int changeStart = 0;
        public int changeEnd = 0;
        public int oldEnd = 0;
        final int modeNewline;
        final int modeDefault;
        final int modeTab;
        boolean isInsert;
        AREditText editText;

        /**
         * The three press codes are 1 for newline, 2 for deletion and 3 for tab change; 0 means
         * none was detected.
         */
        public EditorTextWatcher(AREditText editText) {
            modeNewline = 1;
            modeDefault = 2;
            modeTab = 3;
            isInsert = true;
            this.editText = editText;
        }

        /**
         * Decides which InputHandler callback runs: a newline press calls onEnter, a tab change
         * onTextChanged, and a deletion onDelete. The chain stops at the first handler that
         * returns true, and then the external menu listener is told that the content changed.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            if (!editText.isWatching()) {
                return;
            }
            CharSequence previous = this.previousText;
            int pressType = 0;
            detect:
            {
                // Classification needs the snapshot, so a change made to an empty field leaves
                // pressType at 0.
                if (previous != null) {
                    int changeEndNow = this.changeEnd;
                    // end is the index of the last inserted character, or 0 when changeEnd is 0.
                    int end = changeEndNow == 0 ? changeEndNow : changeEndNow - 1;
                    int start = changeStart;
                    if (isInsert) {
                        try {
                            // A newline press is a single inserted '\n'. Pressing Enter at the end
                            // of "ab" gives changeEnd 3, so index 2 is checked and the length grew
                            // by 1. Pasting "x\n" grows the text by 2 and is not a newline press.
                            if (editable.charAt(end) != '\n' || editable.length() - this.previousText.length() != 1) {
                                CharSequence before = this.previousText;
                                if (before != null) {
                                    // Otherwise, a tab that sat at changeStart before the change
                                    // and is now different counts as a tab change. Index errors,
                                    // such as when changeStart equals the old length, are caught
                                    // and leave pressType at 0.
                                    char deletedChar = before.charAt(changeStart);
                                    if (deletedChar == '\t' && deletedChar != editable.charAt(changeStart)) {
                                        pressType = modeTab;
                                    }
                                }
                                break detect;
                            }
                            pressType = modeNewline;
                            break detect;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (!ignoreNext) {
                        try {
                            listChanged:
                            {
                                // Pure deletion: nothing was inserted, and oldEnd - 1 is the last
                                // removed character. Deleting a single '\t' skips the inner checks
                                // and falls through as a deletion press.
                                if (changeEndNow - start == 0 && previous != null) {
                                    char deletedChar = previous.charAt(oldEnd - 1);
                                    if (deletedChar != '\t') {
                                        // Deleting the newline before a line that starts with a
                                        // tab joins the lines. Unless the join is at the start or
                                        // follows another newline, that tab is deleted too and the
                                        // edit counts as a deletion press.
                                        if (deletedChar == '\n' && editable.charAt(changeStart) == '\t') {
                                            int endNow = this.changeEnd;
                                            if (endNow - 1 >= 0 && editable.charAt(endNow - 1) != '\n') {
                                                int startNow = changeStart;
                                                editable.delete(startNow, startNow + 1);
                                                break listChanged;
                                            }
                                        }
                                        // A single-character deletion that is neither a tab nor
                                        // such a joining newline is ordinary typing and calls no
                                        // handler.
                                        if (this.previousText.length() - editable.length() <= 1) {
                                            break detect;
                                        }
                                        // A multi-character deletion counts as a deletion press
                                        // only when the old text had a tab at changeStart, or when
                                        // a list span from the removed range lost its attachment.
                                        if (this.previousText.charAt(changeStart) != '\t') {
                                            NumberedBulletSpan[] spans = previousSpans;
                                            if (spans != null && spans.length > 0) {
                                                for (NumberedBulletSpan span : spans) {
                                                    // a list span was deleted along with the text
                                                    if (editable.getSpanStart(span) < 0) {
                                                        break listChanged;
                                                    }
                                                }
                                            }
                                            break detect;
                                        }
                                    }
                                } else {
                                    // Replacement branch: some text was inserted while at least as
                                    // much was removed, such as typing over a selection of equal
                                    // or greater length.
                                    if (previous == null) {
                                        break detect;
                                    }
                                    char deletedChar = previous.charAt(start);
                                    char now = '\0';
                                    try {
                                        now = editable.charAt(changeStart);
                                    } catch (Exception ex) {
                                    }
                                    // A tab replaced by a different character skips these checks
                                    // and counts as a deletion press. Otherwise the
                                    // joining-newline and detached-list-span checks run as in the
                                    // pure deletion case.
                                    if (deletedChar != '\t' || deletedChar == now) {
                                        if (this.previousText.charAt(oldEnd - 1) == '\n' && editable.charAt(this.changeEnd) == '\t') {
                                            int endNow = this.changeEnd;
                                            if (endNow - 1 >= 0 && editable.charAt(endNow - 1) != '\n') {
                                                int deleteAt = this.changeEnd;
                                                editable.delete(deleteAt, deleteAt + 1);
                                                break listChanged;
                                            }
                                        }
                                        NumberedBulletSpan[] spans = previousSpans;
                                        if (spans != null && spans.length > 0) {
                                            for (NumberedBulletSpan span : spans) {
                                                if (editable.getSpanStart(span) < 0) {
                                                    break listChanged;
                                                }
                                            }
                                        }
                                        break detect;
                                    }
                                }
                            }
                            // Reached when a list span was detached, a joining tab was removed, or
                            // a tab was deleted or replaced.
                            pressType = modeDefault;
                            break detect;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // The flag is consumed by this edit.
                        ignoreNext = false;
                        pressType = modeNewline;
                    }
                }
            }

            // Handlers run when a press type was found, or when the field was empty before and now
            // holds non-blank text. Other ordinary edits reach neither the handlers nor
            // onContentChanged.
            if ((this.previousText == null || pressType != 0) && editable != null
                    && (!UiUtils.isNullOrBlank(editable.toString()) || pressType != 0)) {
                if (pressType != 0) {
                    Iterator<InputHandler> iterator = EditorMDLayer.this.inputHandlers.iterator();
                    if (pressType == modeNewline) {
                        while (iterator.hasNext() && !iterator.next().onEnter(editText, editable, changeStart, this.changeEnd)) {
                        }
                    } else if (pressType == modeTab) {
                        while (iterator.hasNext() && !iterator.next().onTextChanged(editText, editable, changeStart, this.changeEnd)) {
                        }
                    } else {
                        while (iterator.hasNext() && !iterator.next().onDelete(editText, editable, changeStart, this.changeEnd)) {
                        }
                    }
                } else if (this.changeEnd > changeStart) {
                    // With no press type, text typed into a previously empty field grows it and
                    // goes to onEnter; typing "a" into an empty field gives changeStart 0 and
                    // changeEnd 1.
                    Iterator<InputHandler> iterator = EditorMDLayer.this.inputHandlers.iterator();
                    while (iterator.hasNext() && !iterator.next().onEnter(editText, editable, changeStart, this.changeEnd)) {
                    }
                } else {
                    Iterator<InputHandler> iterator = EditorMDLayer.this.inputHandlers.iterator();
                    while (iterator.hasNext() && !iterator.next().onDelete(editText, editable, changeStart, this.changeEnd)) {
                    }
                }

                // The content change notice goes straight to the external listener rather than
                // through dispatchEditorAction, so typing does not deselect stickers.
                MenuMDEditText.EditMenuListener listener = EditorMDLayer.this.editTextMenuListener;
                if (listener != null) {
                    listener.onContentChanged();
                }
            }
        }

        /**
         * Snapshot taken before the change. The cast assumes the field's text is Spannable, as an
         * EditText's Editable is.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!editText.isWatching()) {
                return;
            }
            // The list spans are taken only over the range about to be replaced, from start to
            // start + count.
            if (s.length() > 0) {
                previousSpans = ((Spannable) s).getSpans(start, count + start, NumberedBulletSpan.class);
                previousText = new SpannableStringBuilder(s);
            } else {
                previousText = null;
                previousSpans = null;
            }
        }

        /**
         * Runs between the other two callbacks and records the range for afterTextChanged;
         * isInsert is true when more characters were inserted than removed.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!editText.isWatching()) {
                return;
            }
            changeStart = start;
            changeEnd = start + count;
            oldEnd = start + before;
            isInsert = count > before;
        }
    }

    /**
     * Loads only the date row and the title from an entry; tags, text, images, audio and stickers
     * are loaded by their own methods. init must have created the widgets first.
     */
    public void loadEntry(DiaryEntry entry) {
        loadDateAndMood(entry);
        loadTitle(entry);
    }

    /**
     * Creates the fixed top widgets in the child order that getTopCount relies on: the background
     * header, the title, the date row, then the tag row. The header is created only outside edit
     * mode, and a later setEditMode(1) removes it again.
     */
    public void init() {
        if (!isEditMode()) {
            addView((this.editBgHeaderWidget = new EditorBgHeaderWidget(getContext(), this, isEditMode())).getItemView());
        }
        this.titleWidget = new TitleWidget(getContext(), this, isEditMode(), this.focusListener);
        boolean style = getContext() == null || isEditMode();
        this.titleWidget.getEditText().setHint(getContext().getString(R.string.fe));
        if (style) {
            this.titleWidget.getEditText().setHintTextColor(MvpMDApp.getInstance().getColor(R.color.transfer));
            this.titleWidget.getEditText().setTag(R.id.et_input_text, Boolean.TRUE);
        }
        this.titleWidget.setCallback(this);
        this.titleWidget.getEditText().setOnKeyListener(this.keyListener);
        // The title shares the key, focus and touch listeners with the body fields but gets its
        // own watcher.
        this.titleWidget.getEditText().addChangeListener(new EditorTextWatcher(this.titleWidget.getEditText()));
        this.titleWidget.getEditText().setEditTextMenuListener(this);
        this.titleWidget.getEditText().setOnFocusChangeListener(this.focusListener);
        // This tag is how EditorFocusListener recognises the title.
        this.titleWidget.getEditText().setTag(R.id.l8, "titleWidget");
        this.titleWidget.getEditText().setOnTouchListener(this.textTouchListener);
        this.titleWidget.getContentLayout().setOnTouchListener(this.widgetTouchListener);
        this.addView(this.titleWidget.getItemView());

        this.dateAndMoodWidget = new DateMoodWidget(getContext(), this, isEditMode());
        this.dateAndMoodWidget.setListener(this);
        this.dateAndMoodWidget.setTimestamp(System.currentTimeMillis());

        this.addView(this.dateAndMoodWidget.getItemView());

        // Formatting and insertion calls target the title until a body field takes focus.
        this.focusEdit = this.titleWidget.getEditText();

        // The title is capped at 10000 characters through MaxLengthFilter; body fields get 20000
        // by default.
        this.focusEdit.setFilters(new InputFilter[]{new MaxLengthFilter(this.context, 10000)});

        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(ViewUtils.dpToPxInt(1));
        paint.setStyle(Paint.Style.FILL);

        // The tag row is added last, but layoutChildren places it after all other flow children
        // regardless of its index.
        tagWidget = new TagWidget(getContext(), this, isEditMode());
        tagWidget.setTagFont(fontHEntry);
        this.addView(tagWidget.getItemView());
    }

    /**
     * Measures the page: the width fixes the page size, flow children are stacked to get the
     * content height, and sticker bounds can push the height further. The tag row is measured in
     * an extra pass after the other children, matching layoutChildren.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        viewportHeight = heightSize;
        pageWidth = widthSize;
        // With width 1080 and ratio 0.7070707, pageHeight is 1527.
        pageHeight = (int) (widthSize / ratio);

        int height = getPaddingTop() + statusBarHeight;

        int linePages = 1;
        final int childCount = getChildCount();
        measuredWidgets.clear();
        // Same childCount + 1 walk as layoutChildren, so the tag row is counted last.
        for (int i = 0; i <= childCount; i++) {
            View v;
            if (i < childCount) {
                v = getChildAt(i);
                if (tagWidget.getItemView() == v) {
                    continue;
                }
            } else {
                v = tagWidget.getItemView();
            }
            if (v == null || v.getVisibility() == View.GONE) {
                continue;
            }
            Object a2b = v.getTag(R.id.a2b);
            Object dy = v.getTag(R.id.dy);
            // Stickers are measured with unspecified size so they keep their natural size. They
            // are collected for the bounds pass rather than added to the flow height.
            if ((a2b instanceof Boolean) && ((Boolean) a2b)) {
                measureChildWithMargins(v, MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.UNSPECIFIED), 0,
                        MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.UNSPECIFIED), 0);
                measuredWidgets.add(v);
            } else if ((dy instanceof Boolean) && ((Boolean) dy)) {
                // Views tagged under R.id.dy get the standard child specs with their margins and
                // do not add to the measured height here.
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, lp.leftMargin + lp.rightMargin, lp.width);
                int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin, lp.height);
                v.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            } else {
                measureChildWithMargins(v, widthMeasureSpec, 0, heightMeasureSpec, 0);
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) v.getLayoutParams();
                int h = v.getMeasuredHeight();
                // Each flow child's top offset in the flow is stored under R.id.a84 before its own
                // height is added.
                v.setTag(R.id.a84, Integer.valueOf(height));
                if (p.topMargin + h > pageHeight * linePages - height) {
                    ++linePages;
                }

                height += p.topMargin + h + p.bottomMargin;
            }
        }

        // Each sticker's 108 dp square is mapped through its scale, rotation and translation, and
        // the lowest corner becomes a candidate height. On a 3x screen (a 324 px square), a
        // sticker with translationY 1500 and no scale or rotation gives 1824.
        if (measuredWidgets.size() > 0) {
            maxWidgetBottom = 0;
            int dp108 = ViewUtils.dpToPxInt(108);
            for (View v : measuredWidgets) {
                points[0] = 0;
                points[1] = 0;
                points[2] = 0;
                points[3] = dp108;
                points[4] = dp108;
                points[5] = dp108;
                points[6] = dp108;
                points[7] = 0;

                // buildViewMatrix reproduces the view's own transform, so the mapped corners
                // follow where the sticker is drawn.
                buildViewMatrix(matrix, v);
                matrix.mapPoints(points);
                lastMaxBottom = (int) Math.max(Math.max(points[1], points[3]), Math.max(points[5], points[7]));
                if (maxWidgetBottom < lastMaxBottom) {
                    maxWidgetBottom = lastMaxBottom;
                }
            }

            // The page grows to contain the lowest sticker; a 1200 px flow with the sticker above
            // becomes 1824.
            height = Math.max(maxWidgetBottom, height);
        }

        // The page is at least as tall as the height spec, so a short entry still fills the
        // viewport.
        setMeasuredDimension(widthSize, Math.max(heightSize, height));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public float getRatio() {
        return ratio;
    }

    /**
     * Full width, content height, with the given top margin converted from dp to pixels.
     */
    public LinearLayout.LayoutParams createWidgetParams(int topMarginDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = ViewUtils.dpToPxInt(topMarginDp);
        return params;
    }

    /**
     * Adds an image sticker for entry with the given bitmap, unselected. Outside edit mode, a
     * StickerTouchHelper built with 30 dp and scale limits 0.25 to 5 drives the sticker and passes
     * its actions to StickerDragCallback. Returns the new view.
     */
    public View addStickerView(Object entry, Bitmap bitmap) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View view = inflater.inflate(R.layout.editer_layer, null);
        ImageView imageOp = (ImageView) view.findViewById(R.id.q1);
        ViewGroup layerSticker = (ViewGroup) view.findViewById(R.id.nt);
        ImageView stickerBg = (ImageView) view.findViewById(R.id.q0);
        View scaleBtn = view.findViewById(R.id.py);
        View closeBtn = view.findViewById(R.id.px);

        view.setTag(R.id.a2b, Boolean.TRUE);
        imageOp.setImageBitmap(bitmap);

        StickerTouchHelper mStickerTouch = new StickerTouchHelper(ViewUtils.dpToPxInt(30));
        mStickerTouch.setScaleLimits(0.25F, 5.0F);
        // In edit mode no touch handler is attached, so the sticker cannot be selected or moved.
        if (!isEditMode()) {
            StickerDragCallback mStickerDrag = new StickerDragCallback(view, layerSticker, stickerBg, scaleBtn, closeBtn, imageOp);

            mStickerTouch.setActionListener(mStickerDrag);
            view.setOnTouchListener(mStickerTouch);
        }

        // Half of the 108 dp sticker size, used to centre the sticker on the target point.
        float halfDp = ViewUtils.dpToPxInt(108) / 2.0f;

        // roughly centered in the visible area, with a random offset
        view.setTranslationX(pageWidth / 2.0f - halfDp + (random.nextInt(21) - 10) * 8);
        // X is the page centre and Y the centre of the visible viewport, each shifted by a random
        // multiple of 8 px between -80 and 80. On a 1080 px page with a 324 px sticker, X lands
        // between 298 and 458.
        view.setTranslationY(this.scrollTop + viewportHeight / 2.0f - halfDp + (random.nextInt(21) - 10) * 8);

        // Added as a child with no margin; onMeasure and layoutChildren recognise it by the
        // R.id.a2b tag set above.
        addView(view, createWidgetParams(0));
        view.setTag(R.id.q3, entry);

        stickerViews.add(view);

        // sticker state
        layerSticker.setBackgroundResource(0);
        stickerBg.setVisibility(View.INVISIBLE);
        scaleBtn.setVisibility(View.INVISIBLE);
        closeBtn.setVisibility(View.INVISIBLE);
        // FALSE marks the sticker unselected for StickerDragCallback and removeEmptyStickers.
        view.setTag(Boolean.FALSE);
        return view;
    }

    /**
     * Adds a new text sticker bound to diaryEntry, selected and with its controls showing. Its
     * edit button opens the activity's text sticker editor and hides itself.
     */
    public void addSticker(final EditorMDActivity activity, DiaryEntry diaryEntry, boolean updateMatrix) {
        this.activity = activity;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View view = inflater.inflate(R.layout.editer_layer, null);
        ImageView imageOp = (ImageView) view.findViewById(R.id.q1);
        ViewGroup layerSticker = (ViewGroup) view.findViewById(R.id.nt);
        ImageView stickerBg = (ImageView) view.findViewById(R.id.q0);
        View scaleBtn = view.findViewById(R.id.py);
        View closeBtn = view.findViewById(R.id.px);
        final View editBtn = (ImageView) view.findViewById(R.id.editBtn);
        imageOp.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        imageOp.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        final TextSticker textStickerView = new TextSticker(context,
                new StickerImageCallback(imageOp), null);
        textStickerView.bindEntry(null, diaryEntry);
        // The new TextSticker is registered with TextStickerManager before the view is set up.
        TextStickerManager.getInstance(context).setSticker(textStickerView);

        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor is opened only while the activity is neither finishing nor destroyed.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    v.setVisibility(View.GONE);
                    activity.showTextSticker(textStickerView);
                }
            }
        });

        view.setTag(R.id.a2b, Boolean.TRUE);

        StickerTouchHelper mStickerTouch = new StickerTouchHelper(ViewUtils.dpToPxInt(30));
        mStickerTouch.textMode = true;
        mStickerTouch.setScaleLimits(0.25F, 5.0F);
        if (!isEditMode()) {
            StickerDragCallback mStickerDrag = new StickerDragCallback(view, layerSticker, stickerBg, scaleBtn, closeBtn, imageOp);
            mStickerTouch.setActionListener(mStickerDrag);
            view.setOnTouchListener(mStickerTouch);
        }

        float halfDp = ViewUtils.dpToPxInt(108) / 2.0f;

        view.setTranslationX(this.pageWidth / 2.0f - halfDp + (this.random.nextInt(21) - 10) * 8);
        // The sticker starts 248 px above the viewport-centred point; when updateMatrix is true, a
        // random 50 to 250 px is added.
        float transY = this.scrollTop + viewportHeight / 2.0f - halfDp + -248.0F;
        view.setTranslationY(updateMatrix ? transY + random.nextInt(201) + 50.0f : transY);
        // Sent before the view joins stickerViews, so the deselection pass it triggers leaves the
        // new sticker selected.
        notifyAction(MenuMDEditText.MenuAction.STICKER);

        addView(view, createWidgetParams(0));
        view.setTag(R.id.q3, textStickerView);

        stickerViews.add(view);
        // Starts selected (TRUE), with border and controls visible, unlike addStickerView.
        view.setTag(Boolean.TRUE);
        // sticker state
        layerSticker.setBackgroundResource(R.drawable.dp);
        stickerBg.setVisibility(View.VISIBLE);
        scaleBtn.setVisibility(View.VISIBLE);
        closeBtn.setVisibility(View.VISIBLE);
    }

    public void saveFocusEdit() {
        this.savedFocusEdit = getLastFocusEdit();
    }

    public void notifyStickerChanged(Object entry) {
        if (stickerChangeListener != null) {
            stickerChangeListener.onStickerAdded(entry);
        }
    }

    /**
     * Receives the rendered sticker bitmap and shows it in the sticker's image view. When
     * markChanged is set and the activity is alive, it also marks the entry changed.
     */
    public class StickerImageCallback implements TextSticker.Renderer {
        public final ImageView imageView;

        public StickerImageCallback(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onBitmapReady(Bitmap bitmap, boolean markChanged) {
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }

            EditorMDActivity activity = EditorMDLayer.this.activity;
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && markChanged) {
                activity.markChanged();
            }
        }

        @Override
        public Drawable getDrawable() {
            if (imageView != null) {
                return imageView.getDrawable();
            }
            return null;
        }
    }

    /**
     * Handles the StickerTouchHelper action codes for one sticker view. The first action on an
     * unselected sticker only selects it; later actions open the sticker menu and may delete or
     * mirror it.
     */
    public class StickerDragCallback implements StickerTouchHelper.ActionListener {
        public final View view;
        public final ViewGroup layerSticker;
        public final ImageView stickerBg;
        public final View scaleBtn;
        public final View closeBtn;
        public final ImageView imageOp;

        public StickerDragCallback(View view, ViewGroup layerSticker, ImageView stickerBg, View scaleBtn, View closeBtn, ImageView imageOp) {
            this.view = view;
            this.layerSticker = layerSticker;
            this.stickerBg = stickerBg;
            this.scaleBtn = scaleBtn;
            this.closeBtn = closeBtn;
            this.imageOp = imageOp;
        }

        /**
         * For a selected sticker, every action first opens the TEXT_STICKER or STICKER menu. For
         * an unselected one, notifyAction deselects the other stickers and this one becomes
         * selected, showing its border, its controls and, for text stickers, the edit button.
         */
        @Override
        public void onAction(int action) {
            Object tagValue = view.getTag();
            Object stickerTag = view.getTag(R.id.q3);
            boolean isTextSticker = stickerTag != null && stickerTag instanceof TextSticker;
            boolean isSelected = tagValue instanceof Boolean && (Boolean) tagValue;
            if (isSelected) {
                notifyMenuEvent(isTextSticker ? MenuMDEditText.MenuAction.TEXT_STICKER : MenuMDEditText.MenuAction.STICKER);
            }
            if (!isSelected) {
                notifyAction(MenuMDEditText.MenuAction.STICKER);
                view.setTag(Boolean.TRUE);
                layerSticker.setBackgroundResource(R.drawable.dp);
                stickerBg.setVisibility(View.VISIBLE);
                scaleBtn.setVisibility(View.VISIBLE);
                closeBtn.setVisibility(View.VISIBLE);
                if (isTextSticker) {
                    view.findViewById(R.id.editBtn).setVisibility(View.VISIBLE);
                }
            } else if (action == 4) {
                // Action 4 deletes the sticker and hides the text sticker editor. Action 3 flips
                // the image horizontally by toggling the sign of its X scale, so 1.0 becomes -1.0
                // and any negative value becomes 1.0.
                stickerViews.remove(view);
                removeView(view);

                EditorMDActivity activity = EditorMDLayer.this.activity;
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    activity.hideTextSticker();
                }
            } else if (action == 3) {
                // mirror horizontally
                imageOp.setScaleX(imageOp.getScaleX() > 0 ? -1.0F : 1.0F);
            }
        }

        @Override
        public void onActionCanceled(int action) {
        }
    }

    /**
     * Entering edit mode removes the background header. The header is not in inputWidgets, so
     * removeWidget only drops its view, yet the change listener still gets onWidgetRemoved.
     * Leaving edit mode does not re-create the header.
     */
    public void setEditMode(int mode) {
        this.editMode = mode;
        if (isEditMode() && this.editBgHeaderWidget != null) {
            removeWidget(this.editBgHeaderWidget);
            this.editBgHeaderWidget = null;
        }
    }

    /**
     * Resolved lazily from the first content widget, or else from the date row; a null result is
     * retried on the next call.
     */
    public TypefaceMDEntry getTypefaceEntry() {
        if (this.typefaceEntry == null) {
            if (this.firstContentWidget != null) {
                this.typefaceEntry = this.firstContentWidget.getTypefaceEntryOrNull();
            } else if (this.dateAndMoodWidget != null) {
                this.typefaceEntry = this.dateAndMoodWidget.getTypefaceEntry();
            }
        }
        return this.typefaceEntry;
    }

    /**
     * Pushes one typeface to every text widget, the title and the date row; text widgets created
     * later pick it up through getTypefaceEntry.
     */
    public void setTypefaceEntry(final TypefaceMDEntry entry) {
        this.typefaceEntry = entry;
        for (BaseListItem widget : this.inputWidgets) {
            if (widget != null && widget.getEditText() != null && widget instanceof TodoWidget) {
                ((TodoWidget) widget).setTypefaceEntry(this.typefaceEntry);
            }
        }

        TitleWidget titleWidget = this.titleWidget;
        if (titleWidget != null) {
            titleWidget.setTypefaceEntry(this.typefaceEntry);
        }

        DateMoodWidget dateAndMoodWidget = this.dateAndMoodWidget;
        if (dateAndMoodWidget != null) {
            dateAndMoodWidget.setTypefaceEntry(this.typefaceEntry);
        }
    }

    /**
     * A non-null color is applied to every content widget, the title and the date row. Null
     * restores theme colors: text widgets and the title apply their theme. The date row is themed
     * from the background's isLight(), or else from the activity's isDarkTheme().
     */
    public void setTextColor(Integer textColor) {
        this.textColor = textColor;
        if (textColor != null) {
            for (BaseListItem widget : this.inputWidgets) {
                if (widget != null) {
                    widget.setTextColor2(this.textColor);
                }
            }

            BaseListItem titleWidget = this.titleWidget;
            if (titleWidget != null) {
                titleWidget.setTextColor2(this.textColor);
            }

            DateMoodWidget dateAndMoodWidget = this.dateAndMoodWidget;
            if (dateAndMoodWidget != null) {
                dateAndMoodWidget.setTextColor2(this.textColor);
            }
        } else {
            for (BaseListItem widget : this.inputWidgets) {
                if (widget != null && widget instanceof TodoWidget) {
                    ((TodoWidget) widget).applyTheme();
                }
            }

            TitleWidget titleWidget = this.titleWidget;
            if (titleWidget != null) {
                titleWidget.applyTheme();
            }

            DateMoodWidget dateAndMoodWidget = this.dateAndMoodWidget;
            if (dateAndMoodWidget != null) {
                // The context is cast to BaseActivity before the background check, so this path
                // requires the layer to live in a BaseActivity.
                BaseActivity noteActivity = (BaseActivity) this.context;
                BackgroundEntryNew backgroundEntry = this.backgroundEntry;
                dateAndMoodWidget.applyTheme(backgroundEntry != null ? backgroundEntry.isLight() : noteActivity.isDarkTheme());
            }
        }
    }

    public Integer getTextColor() {
        return this.textColor;
    }

    /**
     * Does nothing while a custom text color is set; otherwise it themes the date row the same way
     * setTextColor(null) does.
     */
    public void updateDateWidgetTheme() {
        DateMoodWidget dateAndMoodWidget = this.dateAndMoodWidget;
        if (this.textColor == null && dateAndMoodWidget != null) {
            BaseActivity noteActivity = (BaseActivity) this.context;
            if (this.backgroundEntry != null) {
                dateAndMoodWidget.applyTheme(this.backgroundEntry.isLight());
            } else {
                dateAndMoodWidget.applyTheme(noteActivity.isDarkTheme());
            }
        }
    }

    public FontHEntry getFontHEntry() {
        return this.fontHEntry;
    }

    /**
     * saveSizeCustom runs on the shared instance before it is handed out.
     */
    public FontHEntry getFontHEntryToSave() {
        this.fontHEntry.saveSizeCustom();
        return this.fontHEntry;
    }

    /**
     * Stores a new FontHEntry built from entry and applies its title, content and tag sizes.
     * Unlike setFontHEntrySizeCustom, the field does not hold the caller's object and the activity
     * is not flagged. It requires the title, date and tag widgets from init.
     */
    public void setFontHEntry(FontHEntry entry) {
        this.fontHEntry = new FontHEntry(entry);
        this.getTitleWidget().getEditText().setTextSize(this.fontHEntry.getTitleTextSize());
        this.getDateAndMoodWidget().bindFontEntry(this, this.fontHEntry);
        this.getTagWidget().setTagFont(this.fontHEntry);
        for (BaseListItem widget : this.inputWidgets) {
            if (widget instanceof TodoWidget) {
                widget.getEditText().setTextSize(this.fontHEntry.getContentTextSize());
            }
        }
    }

    /**
     * Holds the given instance itself, so later changes the caller makes to it show up here.
     */
    public void setFontHEntrySizeCustom(FontHEntry entry) {
        this.fontHEntry = entry;
        this.getTitleWidget().getEditText().setTextSize(entry.getTitleTextSize());
        this.getDateAndMoodWidget().bindFontEntry(this, entry);
        this.getTagWidget().setTagFont(entry);
        for (BaseListItem widget : this.inputWidgets) {
            if (widget instanceof TodoWidget) {
                widget.getEditText().setTextSize(entry.getContentTextSize());
            }
        }
        // Marks the activity's content as changed and pending after a size change.
        EditorMDActivity activity = this.activity;
        if (activity != null) {
            activity.contentChanged = true;
            activity.contentPending = true;
        }
    }

    public interface ImageClickListener {
        void onImageChanged(ImageWidget imageWidget, MediaItem item, int position);

        void onImageSelected(ImageWidget imageWidget, MediaItem item);

        void onImageRemoved(ImageWidget imageWidget, MediaItem item);

        void onImageTapped(ImageWidget imageWidget);
    }

    public void setImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    /**
     * requestLayout makes the next measure and layout pass apply the new top offset.
     */
    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
        this.requestLayout();
    }

    /**
     * Returns true only if the view was tracked as a sticker; the view is removed as a child
     * either way.
     */
    public boolean removeStickerView(View view) {
        this.removeView(view);
        return this.stickerViews.remove(view);
    }

    public List<View> getStickerViews() {
        return this.stickerViews;
    }

    /**
     * Applies newColor to the focused field's selection, first cutting existing color spans so
     * none overlaps it. A red span over 2–10 with selection 4–6 becomes red 2–4, a new red 6–10,
     * and the new color at 4–6. Exceptions, such as one from a null focusEdit, are swallowed.
     */
    public void setTextSelectionColor(int newColor) {
        try {
            Editable editable = this.focusEdit.getEditableText();
            int start = this.focusEdit.getSelectionStart();
            int end = this.focusEdit.getSelectionEnd();
            ForegroundColorSpan[] spans = editable.getSpans(start, end, ForegroundColorSpan.class);
            if (spans != null && spans.length > 0) {
                for (ForegroundColorSpan s : spans) {
                    int spanStart = editable.getSpanStart(s);
                    int spanEnd = editable.getSpanEnd(s);
                    // getSpans returns spans touching the range; this re-check keeps those
                    // overlapping or touching the selection.
                    if (spanStart <= end && spanEnd >= start) {
                        // A span starting inside the selection keeps only its part after the
                        // selection, so a span at 5–12 with selection 4–8 moves to 8–12. One
                        // ending inside the selection is dropped.
                        if (spanStart >= start) {
                            editable.removeSpan(s);

                            // keep the part after the selection
                            if (spanEnd > end) {
                                editable.setSpan(s, end, spanEnd,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        } else {
                            // A span starting before the selection is cut to end at the selection
                            // start.
                            editable.removeSpan(s);

                            editable.setSpan(s, spanStart, start,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            // keep the part after the selection
                            if (spanEnd > end) {
                                // When it also ran past the selection, a fresh span with the same
                                // color covers the remainder, because one span object can sit in
                                // only one place.
                                editable.setSpan(new ForegroundColorSpan(s
                                                .getForegroundColor()), end, spanEnd,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                }
            }
            // apply
            editable.setSpan(new ForegroundColorSpan(newColor), start,
                    end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
        }
    }

    /**
     * index is a child index; the inputWidgets position is derived from it and clamped to 0..size.
     * With 3 top widgets, index 5 becomes list position 2.
     */
    public AudioWidget insertAudioWidget(int index, MediaInfo mediaInfo) {
        AudioWidget audioWidget = new AudioWidget(this.getContext(), this, this.isEditMode(), mediaInfo);
        audioWidget.setListener(new AudioWidgetListener());
        int listIndex = index - this.getTopCount();
        if (listIndex < 0) {
            listIndex = 0;
        } else if (listIndex > this.inputWidgets.size()) {
            listIndex = this.inputWidgets.size();
        }

        // The widget is named before it is added, so setAudioName's scan of inputWidgets does not
        // count it.
        this.setAudioName(audioWidget);
        this.inputWidgets.add(listIndex, audioWidget);
        this.addView(audioWidget.getItemView(), index);
        StickerChangeListener listener = this.stickerChangeListener;
        if (listener != null) {
            listener.onWidgetAdded(audioWidget);
        }

        return audioWidget;
    }

    /**
     * Converts a child position to a list position, clamping at 0; with 3 top widgets, position 2
     * maps to the first content widget rather than to none.
     */
    private boolean isAudioAt(int position) {
        position = Math.max(position - this.getTopCount(), 0);
        return position >= 0 && position < this.inputWidgets.size() && this.inputWidgets.get(position) instanceof AudioWidget;
    }

    /**
     * Imported audio takes the file name from its content URI path. Recorded audio gets
     * "Voice_diary_", then the creation date formatted with ddMMyyyy through DiaryManager, then a
     * number one higher than the largest number ending any recorded name on the page, then ".aac".
     */
    private void setAudioName(AudioWidget audioWidget) {
        MediaInfo mediaInfo = audioWidget.getAudioItem().getMediaInfo();
        if (!mediaInfo.isRecord()) {
            File audioFile = new File(Uri.parse(mediaInfo.getContentUri()).getPath());
            audioWidget.getAudioItem().setAudioName(audioFile.getName());
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy", Locale.US);
            int maxVoiceNumb = 0;
            for (Object item : this.inputWidgets) {
                if (item instanceof AudioWidget) {
                    AudioWidget otherAudio = (AudioWidget) item;
                    String name = otherAudio.getAudioItem().getAudioName();
                    if (name != null && !name.isEmpty() && otherAudio.getAudioItem().getMediaInfo().isRecord()) {
                        // The number is the last "_" part before the first "."; an existing name
                        // ending in "_3.aac" yields 3, so the new name ends in "_4.aac". A
                        // recorded name whose last part is not numeric makes Integer.parseInt
                        // throw out of this method.
                        String[] parts = name.split("\\.")[0].split("_");
                        int voiceNumber = Integer.parseInt(parts[parts.length - 1]);
                        if (voiceNumber > maxVoiceNumb) {
                            maxVoiceNumb = voiceNumber;
                        }
                    }
                }
            }

            // With no earlier recordings, the first name ends in "_1".
            maxVoiceNumb++;
            String audioName = "Voice_diary_" + DiaryManager.formatCreateTime(dateFormat, mediaInfo) + "_" + maxVoiceNumb + ".aac";
            audioWidget.getAudioItem().setAudioName(audioName);
        }

        audioWidget.refresh();
    }

    /**
     * Inserts audio at the cursor of the chosen text field, splitting the field when the cursor is
     * inside its text, and returns the new audio widget.
     */
    public AudioWidget insertAudioAtCursor(MediaInfo mediaInfo) {
        // With no focus, or with the title focused, the first content widget becomes the target.
        if (this.focusEdit == null || this.titleWidget.getEditText() == this.focusEdit) {
            this.focusEdit = this.firstContentWidget.getEditText();
        }

        // A focus saved by saveFocusEdit takes priority over the current one.
        EditText savedFocusEdit = this.savedFocusEdit;
        if (savedFocusEdit != null && this.focusEdit != savedFocusEdit) {
            this.focusEdit = savedFocusEdit;
        }

        CharSequence editable = this.focusEdit.getText();
        int widgetIndex = this.indexOfChild((View) this.focusEdit.getParent());
        // -1 means the field is no longer a child here, so the saved field's parent is used
        // instead.
        if (widgetIndex == -1) {
            View saved = this.savedFocusEdit;
            if (saved != null) {
                widgetIndex = this.indexOfChild((View) saved.getParent());
            }
        }

        // An empty field is replaced: it is removed, an empty text widget is inserted at the same
        // child index, and the audio goes in front of it.
        if (editable.length() == 0) {
            int listIndex = Math.max(widgetIndex - this.getTopCount(), 0);
            if (listIndex >= this.inputWidgets.size()) {
                listIndex = this.inputWidgets.size() - 1;
            }
            this.removeWidget(this.inputWidgets.get(listIndex));

            --widgetIndex;
            ++widgetIndex;
            this.insertTextWidget(widgetIndex, "");
        } else {
            int start = this.focusEdit.getSelectionStart();
            CharSequence firstText = editable.subSequence(0, start);
            CharSequence remainText = editable.subSequence(start, editable.length());
            boolean prev;
            // Cursor at the start: the audio goes before the field and an empty text widget before
            // the audio, giving empty text, audio, field. When the widget above is already audio,
            // the empty text is skipped.
            if (firstText.length() == 0) {
                prev = this.isAudioAt(widgetIndex - 1);
                AudioWidget aw = this.insertAudioWidget(widgetIndex, mediaInfo);
                if (!prev) {
                    this.insertTextWidget(widgetIndex, "");
                }

                return aw;
            } else if (remainText.length() == 0) {
                // Cursor at the end: an empty text widget is added after the field unless audio
                // already follows. The audio is then inserted at that same index, giving field,
                // audio, empty text.
                ++widgetIndex;
                prev = this.isAudioAt(widgetIndex);
                if (!prev) {
                    this.insertTextWidget(widgetIndex, "");
                }

                return this.insertAudioWidget(widgetIndex, mediaInfo);
            } else {
                // Cursor in the middle: "Hello world" with the cursor at 6 keeps "Hello " here and
                // moves "world" into a new widget. The audio lands between them, and focus goes to
                // the second half.
                this.setTextWithSpans(this.focusEdit, firstText, false);
                ++widgetIndex;
                TodoWidget todoWidget = this.insertTextWidget(widgetIndex, remainText);
                this.focusEdit = todoWidget.getEditText();
            }
        }

        // Reached by the empty-field and middle cases.
        return this.insertAudioWidget(widgetIndex, mediaInfo);
    }

    /**
     * Same split rules as insertAudioAtCursor, applied to a group of images but without the
     * saved-focus fallback or the neighbouring-media check. Start gives empty text, images, field.
     * End gives field, images, empty text. Middle gives first half, images, second half.
     */
    public ImageWidget insertImagesAtCursor(ArrayList<MediaInfo> mediaInfos) {
        if (focusEdit == null || this.titleWidget.getEditText() == focusEdit) {
            focusEdit = firstContentWidget.getEditText();
        }
        CharSequence spannable = focusEdit.getText();
        int widgetIndex = indexOfChild((View) focusEdit.getParent());

        int start = focusEdit.getSelectionStart();

        CharSequence firstText = spannable.subSequence(0, start);
        CharSequence remainText = spannable.subSequence(start,
                spannable.length());

        if (firstText.length() == 0) {
            ImageWidget imageWidget = insertImageWidget(widgetIndex, mediaInfos);
            insertTextWidget(widgetIndex, "");
            return imageWidget;
        } else if (remainText.length() == 0) {
            widgetIndex++;
            insertTextWidget(widgetIndex, "");
            return insertImageWidget(widgetIndex, mediaInfos);
        } else {
            setTextWithSpans(focusEdit, firstText, false);
            widgetIndex++;
            TodoWidget todoWidget = insertTextWidget(widgetIndex,
                    remainText);
            focusEdit = todoWidget.getEditText();
            return insertImageWidget(widgetIndex, mediaInfos);
        }
    }

    /**
     * Inserts an image widget at a child index, clamping the list position as insertAudioWidget
     * does. Unlike insertAudioWidget, it does not notify the change listener.
     */
    public final ImageWidget insertImageWidget(int index, ArrayList<MediaInfo> mediaInfos) {
        ImageWidget imageWidget = new ImageWidget(getContext(), this, isEditMode(), mediaInfos, textAlignment);
        imageWidget.insertedByUser = true;
        int listIndex = index - getTopCount();
        if (listIndex < 0) {
            listIndex = 0;
        } else if (listIndex > this.inputWidgets.size()) {
            listIndex = this.inputWidgets.size();
        }
        this.inputWidgets.add(listIndex, imageWidget);
        View imageView = imageWidget.getImageView();
        if (imageView != null) {
            imageView.setOnTouchListener(new InsertedImageTouchListener());
        }
        // For selection events, the listener reports this widget rather than the one passed in.
        imageWidget.setImageListener(new WidgetImageClickListener(imageWidget));
        addView(imageWidget.getItemView(), index);
        return imageWidget;
    }

    /**
     * Wraps each picked item in a MediaInfo and inserts them all as one image widget at the
     * cursor.
     */
    public ImageWidget insertMediaInfos(ArrayList<MediaUriItem> uriInfos) {
        ArrayList<MediaInfo> mediaInfos = new ArrayList<>();
        for (MediaUriItem item : uriInfos) {
            mediaInfos.add(new MediaInfo(item));
        }

        return this.insertImagesAtCursor(mediaInfos);
    }

    /**
     * Replaces the field's text with its watcher off, so the input handlers do not react, and
     * re-applies alignment through AlignmentHelper. text must be Spannable.
     */
    private void setTextWithSpans(EditText editText, CharSequence text, boolean unbindSpans) {
        AREditText aertd = (AREditText) editText;
        aertd.disableWatcher();
        Spannable spannable = (Spannable) text;
        AlignSpan[] spans = spannable.getSpans(0, text.length(), AlignSpan.class);
        if (spans != null && spans.length > 0) {
            // remember where each alignment span sits before the text is replaced
            for (AlignSpan span : spans) {
                // Positions are saved in each span's state because AlignmentHelper.applyAlignment
                // places the span from that state after the text is replaced.
                span.getState().start = spannable.getSpanStart(span);
                span.getState().end = spannable.getSpanEnd(span);
            }
        }

        editText.setText(text);

        if (spans != null && spans.length > 0) {
            Editable editable = editText.getText();

            for (AlignSpan span : spans) {
                // With unbindSpans, the span found in the new text is removed and its copy() is
                // applied instead, so the new field does not reuse the span object of the source
                // text.
                if (unbindSpans) {
                    editable.removeSpan(span);
                    span = (AlignSpan) span.copy();
                }

                AlignmentHelper.applyAlignment(span, editable);
            }
        }

        aertd.enableWatcher();
    }

    /**
     * Creates a text widget at a child index, holding text and styled from the layer's color,
     * typeface, size and alignment. It takes focus with the cursor at the end, becomes
     * firstContentWidget and focusEdit, and has its list items renumbered from 0. Both text and
     * focusEdit must be non-null, because both are read below.
     */
    public TodoWidget insertTextWidget(int index, CharSequence text) {
        TodoWidget widget = new TodoWidget(this.getContext(), this, this.isEditMode(), this.focusListener);

        if (this.textColor != null) {
            widget.setTextColor2(this.textColor);
        }

        // The creation time in milliseconds becomes the field's tag, which restoreAndFocusEdit
        // matches to find the field again.
        widget.getEditText().setTag(Long.valueOf(System.currentTimeMillis()));

        // The max already keeps the position at or above 0, so only the upper clamp can change it.
        int listIndex = Math.max(index - this.getTopCount(), 0);

        if (listIndex < 0) {
            listIndex = 0;
        } else if (listIndex > this.inputWidgets.size()) {
            listIndex = this.inputWidgets.size();
        }
        this.inputWidgets.add(listIndex, widget);

        if (text != null && text.length() > 0) {
            this.setTextWithSpans(widget.getEditText(), text, true);
            // Texts above 20000 characters get a limit 100 above their length, so a
            // 25000-character text can grow to 25100; other texts get 20000.
            if (text.length() > 20000) {
                widget.getEditText().setFilters(new InputFilter[]{new MaxLengthFilter(this.context, text.length() + 100)});
            } else {
                widget.getEditText().setFilters(new InputFilter[]{new MaxLengthFilter(this.context, 20000)});
            }
        } else {
            widget.getEditText().setFilters(new InputFilter[]{new MaxLengthFilter(this.context, 20000)});
        }

        boolean style = this.getContext() == null || this.isEditMode();
        widget.getEditText().setHint(this.getContext().getString(R.string.fd));
        if (style) {
            widget.getEditText().setHintTextColor(MvpMDApp.getInstance().getColor(R.color.transfer));
            widget.getEditText().setTag(R.id.et_input_text, Boolean.TRUE);
        }

        widget.getEditText().setOnKeyListener(this.keyListener);
        widget.getEditText().addChangeListener(new EditorTextWatcher(widget.getEditText()));
        widget.getEditText().setEditTextMenuListener(this);
        widget.getEditText().setOnFocusChangeListener(this.focusListener);
        widget.getEditText().setOnTouchListener(this.textTouchListener);
        widget.getContentLayout().setOnTouchListener(this.widgetTouchListener);
        widget.setTypefaceEntry(this.getTypefaceEntry());

        if (this.textColor != null) {
            widget.getEditText().setTextColor(this.textColor.intValue());
        }

        widget.getEditText().setTextSize(this.fontHEntry.getContentTextSize());
        widget.setGravity(this.textAlignment);
        this.addView(widget.getItemView(), index, this.createWidgetParams(0));
        // The previous field loses focus before the new one requests it.
        this.focusEdit.clearFocus();
        this.firstContentWidget = widget;
        this.focusEdit = widget.getEditText();
        this.focusEdit.requestFocus();

        // Places the cursor after the inserted text, which is position 0 for an empty widget.
        this.focusEdit.setSelection(text.length(), text.length());
        if (!this.textSelectEnable) {
            disableTextSelection(widget.getEditText());
        }

        SpanHelper.renumberListItems(this.focusEdit, this.focusEdit, 0);
        return widget;
    }

    /**
     * Forwards one image widget's events to the layer's image listener, substituting its bound
     * widget in selection events.
     */
    public class WidgetImageClickListener implements ImageClickListener {
        public final ImageWidget imageWidget;

        public WidgetImageClickListener(ImageWidget imageWidget) {
            this.imageWidget = imageWidget;
        }

        @Override
        public void onImageChanged(ImageWidget editor, MediaItem item, int position) {
            if (EditorMDLayer.this.imageClickListener != null) {
                EditorMDLayer.this.imageClickListener.onImageChanged(editor, item, position);
            }
        }

        @Override
        public void onImageSelected(ImageWidget editor, MediaItem item) {
            if (EditorMDLayer.this.imageClickListener != null) {
                EditorMDLayer.this.imageClickListener.onImageSelected(this.imageWidget, item);
            }
        }

        @Override
        public void onImageRemoved(ImageWidget imageWidget, MediaItem item) {
            if (EditorMDLayer.this.imageClickListener != null) {
                EditorMDLayer.this.imageClickListener.onImageRemoved(imageWidget, item);
            }
        }

        @Override
        public void onImageTapped(ImageWidget imageWidget) {
            if (EditorMDLayer.this.imageClickListener != null) {
                EditorMDLayer.this.imageClickListener.onImageTapped(imageWidget);
            }
        }
    }

    /**
     * Fills the title from the entry: HTML content, color, gravity, size, typeface and drawable
     * spans. A color string that Color.parseColor cannot parse throws out of this method.
     */
    public void loadTitle(DiaryEntry diaryEntry) {
        DiaryTitle diaryTitle = diaryEntry.getDiaryTitle();
        TitleWidget titleWidget = this.getTitleWidget();
        String htmlString = diaryTitle.getTitleText().getContentHtml();
        SpannableStringBuilder spannable = titleWidget.getEditText().loadHtml(htmlString, titleWidget);
        if (spannable != null) {
            titleWidget.setText(spannable.toString());
        }

        String textColor = diaryTitle.getTitleText().getTextColor();
        if (!UiUtils.isNullOrBlank(textColor)) {
            // The parsed title color also becomes the layer's text color.
            Integer textParseColor = Color.parseColor(textColor);
            titleWidget.setTextColor2(textParseColor);
            if (this.textColor != textParseColor) {
                this.textColor = textParseColor;
            }
        }

        titleWidget.setGravity(diaryTitle.getTitleText().getGravity());
        titleWidget.getEditText().setTextSize(this.fontHEntry.getTitleTextSize());
        titleWidget.setTypefaceEntry(FontManager.findFontInList(this.typefaces, diaryTitle.getTitleText().getTypefaceName()));

        // spanInfor lists DrawableCache entries separated by ":". Each entry becomes a span and
        // its partner on the one character at its offset, set INCLUSIVE_INCLUSIVE (18) and
        // EXCLUSIVE_EXCLUSIVE (33). An offset past the end of the text is logged and skipped.
        if (!UiUtils.isNullOrBlank(diaryTitle.getTitleText().spanInfor)) {
            Spannable textSpannable = titleWidget.getEditText().getText();
            for (String span : diaryTitle.getTitleText().spanInfor.split(":")) {
                if (span != null && !span.isEmpty()) {
                    DrawableCache drawableCache = new DrawableCache(span);

                    try {
                        textSpannable.setSpan(drawableCache, drawableCache.getOffset(), drawableCache.getOffset() + 1, 18);
                        textSpannable.setSpan(drawableCache.partner, drawableCache.getOffset(), drawableCache.getOffset() + 1, 33);
                    } catch (IndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Rebuilds a view's transform: scale and rotation about the pivot, then translation. Scale 2
     * about pivot (54, 54) sends the corner (0, 0) to (-54, -54) before the translation is added.
     */
    public static void buildViewMatrix(Matrix matrix, View child) {
        matrix.reset();

        float px = child.getPivotX();
        float py = child.getPivotY();

        float sx = child.getScaleX();
        float sy = child.getScaleY();
        // A pivot of -1 on either axis makes the scale and rotation apply about the origin.
        if (px == -1 || py == -1) {
            matrix.setScale(sx, sy);
            matrix.postRotate(child.getRotation());
        } else {
            matrix.setScale(sx, sy, px, py);
            matrix.postRotate(child.getRotation(), px, py);
        }

        matrix.postTranslate(child.getTranslationX(), child.getTranslationY());
    }

    /**
     * Queues the audio's media for deletion and removes the widget. When the widget sits between
     * two text widgets, their texts are merged into the first and the cursor is placed at the
     * join, so "Hi", audio, "there" becomes one field with the cursor at 2.
     */
    public void removeAudioWidget(AudioWidget audioWidget) {
        this.mediaInfosRemoveList.add(audioWidget.getAudioItem().getMediaInfo());
        int currentIndex = this.inputWidgets.indexOf(audioWidget);
        if (currentIndex - 1 >= 0 && currentIndex + 1 < this.inputWidgets.size()) {
            BaseListItem previousWidget = this.inputWidgets.get(currentIndex - 1);
            BaseListItem nextWidget = this.inputWidgets.get(currentIndex + 1);
            if (previousWidget instanceof TodoWidget && nextWidget instanceof TodoWidget) {
                int lastSetSelectionIndex = previousWidget.getEditText().getText().length();
                this.mergeWidgetText(previousWidget.getEditText(), nextWidget.getEditText());
                this.removeWidget(audioWidget);
                this.removeWidget(nextWidget);
                this.focusEdit = previousWidget.getEditText();
                this.focusEdit.requestFocus();
                this.focusEdit.setSelection(lastSetSelectionIndex);
            } else {
                this.removeWidget(audioWidget);
            }
        } else {
            this.removeWidget(audioWidget);
        }
    }

    /**
     * Removes an image widget: when removeItem is given, only if removeMedia reports true;
     * otherwise, only when the widget has a selected image. Neighbouring text widgets are then
     * merged as in removeAudioWidget. A non-null item is queued in mediaInfosRemoveList whether or
     * not the widget was removed.
     */
    public void removeImageWidget(ImageWidget imageWidget, MediaItem removeItem) {
        boolean removedWidget = false;
        if (removeItem != null) {
            if (imageWidget.removeMedia(removeItem)) {
                removedWidget = true;
            }
        } else {
            removeItem = imageWidget.getSelectedMedia();
            if (removeItem != null) {
                removedWidget = true;
            }
        }

        if (removedWidget) {
            int currentIndex = this.inputWidgets.indexOf(imageWidget);
            removedWidget = false;
            // Widgets at either end of the list lack a pair of neighbours and are simply removed.
            if (currentIndex - 1 >= 0 && currentIndex + 1 < this.inputWidgets.size()) {
                removedWidget = true;
                BaseListItem previousWidget = this.inputWidgets.get(currentIndex - 1);
                BaseListItem nextWidget = this.inputWidgets.get(currentIndex + 1);
                if (previousWidget instanceof TodoWidget && nextWidget instanceof TodoWidget) {
                    int lastSetSelectionIndex = previousWidget.getEditText().getText().length();
                    this.mergeWidgetText(previousWidget.getEditText(), nextWidget.getEditText());
                    this.removeWidget(imageWidget);
                    this.removeWidget(nextWidget);
                    this.focusEdit = previousWidget.getEditText();
                    this.focusEdit.requestFocus();
                    this.focusEdit.setSelection(lastSetSelectionIndex);
                } else {
                    removedWidget = false;
                }
            }

            if (!removedWidget) {
                this.removeWidget(imageWidget);
            }
        }

        if (removeItem != null) {
            this.mediaInfosRemoveList.add(removeItem.getMedia());
        }
    }

    // Appends the text of widgetToEdit to nextEdit, moving the spans along with it.
    private void mergeWidgetText(AREditText nextEdit, AREditText widgetToEdit) {
        // editable is the destination text; add is the text being appended, and it loses its spans
        // during the move.
        Editable editable = nextEdit.getText();
        Editable add = widgetToEdit.getText();
        int oldLength = editable.length();
        if (add.length() > 0) {
            // the added text continues the last line instead of starting a new one
            boolean joinsLine = editable.length() > 0 && editable.charAt(editable.length() - 1) != '\n';

            // These are the list spans at the first character of the appended text.
            // findLastListSpan returns an Integer start value together with the destination's last
            // list span.
            NumberedBulletSpan[] northbSpans = add.getSpans(0, 1, NumberedBulletSpan.class);
            Pair lastListSpan = SpanHelper.findLastListSpan(nextEdit);
            int oldAttached = (Integer) lastListSpan.first;
            NumberedBulletSpan oldHandleSpan = (NumberedBulletSpan) lastListSpan.second;
            boolean continueList;
            // When the appended text continues the destination's last line, the list carries on
            // only under two conditions. The destination's last list span must have equal left and
            // right margins, and the appended text's second line must start with a list span of
            // the same name. Numbering then continues from that span's level.
            if (joinsLine) {
                NumberedBulletSpan[] nextLineSpans = null;
                for (int i = 0; i < add.length(); i++) {
                    if (add.charAt(i) != '\n') {
                        continue;
                    }
                    int nextLine = i + 1;
                    if (nextLine < add.length()) {
                        nextLineSpans = add.getSpans(nextLine, nextLine + 1, NumberedBulletSpan.class);
                    }
                    break;
                }
                if (oldHandleSpan != null && oldHandleSpan.getRightMargin() == oldHandleSpan.getLeftMargin() && nextLineSpans != null
                        && nextLineSpans.length > 0
                        && oldHandleSpan.getName().equals(nextLineSpans[0].getName())) {
                    oldAttached = oldHandleSpan.getLevel();
                    continueList = true;
                } else {
                    continueList = false;
                }
            } else {
                continueList = false;
            }

            // Renumbers the appended text's list items starting from oldAttached.
            SpanHelper.renumberListItems(widgetToEdit, nextEdit, oldAttached);

            // A list marker on the appended first line is removed with its tab when that line
            // joins the destination's last line.
            if (northbSpans != null && northbSpans.length > 0 && joinsLine) {
                for (NumberedBulletSpan span : northbSpans) {
                    NumListStyle.removeSpanAndTab(null, add, span);
                }
            }

            // A joined first line gets no list marker re-inserted below.
            if (joinsLine) {
                northbSpans = null;
            }

            // add is checked again after the first-line markers were removed from it.
            if (add.length() > 0) {
                nextEdit.disableWatcher();
                // A placeholder character is appended so that destination spans with an inclusive
                // end grow over it and can be found. Any CopyableSpan ending at oldLength + 1
                // afterward would also have grown over the appended text.
                editable.insert(oldLength, "t");
                int placeholderEnd = oldLength + 1;
                CopyableSpan[] addSpans = editable.getSpans(oldLength, placeholderEnd, CopyableSpan.class);
                CopyableSpan newAlign = null;
                CopyableSpan newHead = null;
                if (addSpans != null && addSpans.length > 0) {
                    for (CopyableSpan s : addSpans) {
                        // Such spans are pinned back to end at oldLength: kind 1 through
                        // AlignmentHelper, kind 2 kept as newHead for joining, and the others with
                        // SPAN_EXCLUSIVE_INCLUSIVE (34).
                        if (editable.getSpanEnd(s) == placeholderEnd) {
                            int spanStart = editable.getSpanStart(s);
                            if (s.getKind() == 1) {
                                s.getState().start = spanStart;
                                s.getState().end = oldLength;
                                AlignmentHelper.applyAlignment((AlignSpan) s, editable);
                                newAlign = s;
                            } else if (s.getKind() == 2) {
                                s.getState().start = spanStart;
                                s.getState().end = oldLength;
                                editable.setSpan(s, spanStart, oldLength, 34);
                                newHead = s;
                            } else {
                                editable.setSpan(s, spanStart, oldLength, 34);
                            }
                        }
                    }
                }

                // Every CopyableSpan of the appended text is detached, with its range saved in its
                // state; kind 2 spans are replaced in the array by the span held in a copy's
                // state.
                CopyableSpan[] copyableSpansAll = add.getSpans(0, add.length(), CopyableSpan.class);
                if (copyableSpansAll != null && copyableSpansAll.length > 0) {
                    int position = 0;
                    for (CopyableSpan s : copyableSpansAll) {
                        CopyableSpan.SpanState2 state = s.getState();
                        if (s.getKind() == 2) {
                            state = s.copy().getState();
                            copyableSpansAll[position] = state.span;
                        }
                        state.start = add.getSpanStart(s);
                        state.end = add.getSpanEnd(s);
                        add.removeSpan(s);
                        position++;
                    }
                }

                // The appended text goes after the placeholder, which is then deleted, so the text
                // ends up starting at oldLength. The watcher is still off, so the handlers see
                // none of this.
                editable.insert(placeholderEnd, add);
                editable.delete(oldLength, placeholderEnd);
                nextEdit.enableWatcher();
                if (copyableSpansAll != null && copyableSpansAll.length > 0) {
                    for (CopyableSpan s : copyableSpansAll) {
                        if (s != null) {
                            CopyableSpan.SpanState2 state = s.getState();
                            int start = state.start;
                            if (start >= 0) {
                                int end = state.end;
                                if (end >= 0) {
                                    state.start = start + oldLength;
                                    state.end = end + oldLength;
                                    // Ranges are shifted by oldLength, so "world" in bold at 0–5
                                    // appended to "Hello" becomes bold at 5–10. A span object
                                    // already attached in the destination is replaced by a copy.
                                    if (editable.getSpanStart(s) >= 0) {
                                        s = s.copy();
                                    }
                                    if (s.getKind() == 1) {
                                        AlignSpan alignSpan;
                                        // An alignment span starting at the appended text's first
                                        // character extends the destination's pinned alignment
                                        // span when one exists. Otherwise it is skipped for a
                                        // joined line, which keeps the destination's alignment.
                                        if (newAlign != null && start == 0) {
                                            newAlign.getState().end = state.end;
                                            alignSpan = (AlignSpan) newAlign;
                                        } else {
                                            if (start == 0 && joinsLine) {
                                                continue;
                                            }
                                            alignSpan = (AlignSpan) s;
                                        }
                                        AlignmentHelper.applyAlignment(alignSpan, editable);
                                    } else if (s.getKind() == 2 && newHead != null && state.start == newHead.getState().end
                                            && SpanValues.valuesEqual(newHead, s)) {
                                        // A kind 2 span that starts where newHead ends and has
                                        // equal values extends newHead instead of adding a second
                                        // span.
                                        editable.setSpan(newHead, newHead.getState().start, state.end, 34);
                                    } else {
                                        editable.setSpan(s, state.start, state.end, 34);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // For a first line that was not joined, the first list span is re-inserted with its
            // tab at the join offset.
            if (northbSpans != null && northbSpans.length > 0) {
                NumListStyle.insertSpanAndTab(nextEdit, editable, northbSpans[0], oldLength);
            }

            // When the list continues, SpanHelper.clearListItemText runs on the merged text with
            // the continuing level.
            if (continueList) {
                SpanHelper.clearListItemText(nextEdit, editable, oldAttached);
            }
        }
    }

    /**
     * Appends a text widget at the end of the page. Its HTML, color, size, gravity, typeface and
     * length limit come from diaryBodyText, or from defaults when that is null. The widget becomes
     * focusEdit but not firstContentWidget.
     */
    public TodoWidget addTextBody(final DiaryBodyText diaryBodyText) {
        final TodoWidget widget = new TodoWidget(this.getContext(), this, this.isEditMode(), this.focusListener);
        if (this.textColor != null) {
            widget.setTextColor2(this.textColor);
        }

        widget.getEditText().setTag(Long.valueOf(System.currentTimeMillis()));
        this.inputWidgets.add(widget);
        boolean style = this.getContext() == null || this.isEditMode();
        widget.getEditText().setHint(this.getContext().getString(R.string.fd));
        if (style) {
            widget.getEditText().setHintTextColor(MvpMDApp.getInstance().getColor(R.color.transfer));
            widget.getEditText().setTag(R.id.et_input_text, Boolean.TRUE);
        }

        widget.getEditText().setOnKeyListener(this.keyListener);
        widget.getEditText().addChangeListener(new EditorTextWatcher(widget.getEditText()));
        widget.getEditText().setEditTextMenuListener(this);
        widget.getEditText().setOnFocusChangeListener(this.focusListener);
        widget.getEditText().setOnTouchListener(this.textTouchListener);
        widget.getContentLayout().setOnTouchListener(this.widgetTouchListener);

        if (diaryBodyText != null) {
            String html = diaryBodyText.getContentHtml();
            SpannableStringBuilder spanned = widget.getEditText().loadHtml(html, widget);
            if (spanned != null) {
                widget.setText(spanned.toString());
            }

            // An unparsable color falls back to the layer color; when there is none, the stored
            // color string is cleared.
            String textColor = diaryBodyText.getTextColor();
            if (!UiUtils.isNullOrBlank(textColor)) {
                try {
                    Integer textParseColor = Color.parseColor(textColor);
                    widget.setTextColor2(textParseColor);
                    if (this.textColor != textParseColor) {
                        this.textColor = textParseColor;
                    }
                } catch (Exception ex) {
                    if (this.textColor != null) {
                        widget.setTextColor2(this.textColor);
                    } else {
                        diaryBodyText.setTextColor("");
                    }
                }
            }

            widget.getEditText().setTextSize(this.fontHEntry.getContentTextSize());
            widget.setGravity(diaryBodyText.getGravity());
            TypefaceMDEntry textTypeface = FontManager.findFontInList(this.typefaces, diaryBodyText.getTypefaceName());
            widget.setTypefaceEntry(textTypeface == null ? this.getTypefaceEntry() : textTypeface);
            // Loaded texts above 20000 characters are capped at their own length; other texts get
            // 20000.
            if (spanned != null && spanned.length() > 20000) {
                widget.getEditText().setFilters(new InputFilter[]{new MaxLengthFilter(this.context, spanned.length())});
            } else {
                widget.getEditText().setFilters(new InputFilter[]{new MaxLengthFilter(this.context, 20000)});
            }
        } else {
            widget.setTypefaceEntry(this.getTypefaceEntry());
            widget.getEditText().setFilters(new InputFilter[]{new MaxLengthFilter(this.context, 20000)});
        }

        // Drawable spans are added when the field first attaches to a window, and view.attached
        // stops later attaches from adding them again. The entries are handled as in loadTitle.
        widget.getEditText().setOnAttachedToWindow(new MenuMDEditText.AttachListener() {
            @Override
            public void onAttached(MenuMDEditText view) {
                if (!view.attached) {
                    if (diaryBodyText != null && !UiUtils.isNullOrBlank(diaryBodyText.spanInfor)) {
                        Editable textSpannable = view.getText();
                        for (String span : diaryBodyText.spanInfor.split(":")) {
                            if (span != null && !span.isEmpty()) {
                                DrawableCache drawableCache = new DrawableCache(span);
                                try {
                                    textSpannable.setSpan(drawableCache, drawableCache.getOffset(), drawableCache.getOffset() + 1, 18);
                                    textSpannable.setSpan(drawableCache.partner, drawableCache.getOffset(), drawableCache.getOffset() + 1, 33);
                                } catch (IndexOutOfBoundsException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }

                view.attached = true;
            }
        });
        // The widget is added at the end of the children, so bodies must be loaded after init's
        // fixed widgets and in page order.
        this.addView(widget.getItemView());
        this.focusEdit = widget.getEditText();
        if (!this.textSelectEnable) {
            disableTextSelection(widget.getEditText());
        }

        return widget;
    }

    /**
     * Loads the first body field and records it as both firstContentWidget and focusEdit.
     */
    public TodoWidget addFirstTextBody(DiaryBodyText diaryBodyText) {
        this.focusEdit = (this.firstContentWidget = addTextBody(diaryBodyText)).getEditText();
        return this.firstContentWidget;
    }

    /**
     * Resets each text field whose getText3() differs from its current text to that value, as
     * plain text without spans. It then focuses the field whose creation-time tag equals tag,
     * where -1 selects none, and returns the last matching field or null.
     */
    public MenuMDEditText restoreAndFocusEdit(long tag) {
        MenuMDEditText found = null;
        for (BaseListItem widget : this.inputWidgets) {
            if (widget instanceof TodoWidget) {
                TodoWidget todoWidget = (TodoWidget) widget;
                String savedText = todoWidget.getText3();
                MenuMDEditText editText = todoWidget.getEditText();
                String currentText = editText.getText().toString();
                if (savedText != null && currentText != null && !savedText.equals(currentText)) {
                    editText.setText(savedText);
                }
                // Every text field's tag must be the Long set at creation, or this cast throws.
                if (tag != -1L && ((Long) editText.getTag()).longValue() == tag) {
                    found = editText;
                }
            }
        }
        if (found != null) {
            found.requestFocus();
        }
        return found;
    }

    /**
     * Appends a saved image widget. Touches on its image report PICS, and removals through
     * ImageClickForwarder also report PICS.
     */
    public ImageWidget addImageWidget(DiaryBodyImage imageBody, DiaryEntry diaryEntry, int position) {
        ImageWidget imageWidget = new ImageWidget(this.getContext(), this, this.isEditMode(), imageBody, diaryEntry, position);
        this.inputWidgets.add(imageWidget);
        View imageView = imageWidget.getImageView();
        if (imageView != null) {
            imageView.setOnTouchListener(new PicsTouchListener());
        }

        imageWidget.setImageListener(new ImageClickForwarder());
        this.addView(imageWidget.getItemView());
        return imageWidget;
    }

    /**
     * Appends a saved audio widget. Unlike insertAudioWidget, it sets no name and does not notify
     * the change listener.
     */
    public AudioWidget addAudioWidget(DiaryBodyAudio audioBody, DiaryEntry diaryEntry) {
        final AudioWidget audioWidget = new AudioWidget(this.getContext(), this, this.isEditMode(), audioBody, diaryEntry);
        this.inputWidgets.add(audioWidget);
        audioWidget.setListener(new AudioForwarder());
        this.addView(audioWidget.getItemView());
        return audioWidget;
    }

    /**
     * Fills the date row from the entry's time, mood, time-text color, gravity, size and typeface.
     * An unparsable color string throws out of this method.
     */
    public void loadDateAndMood(DiaryEntry diaryEntry) {
        DiaryTitle diaryTitle = diaryEntry.getDiaryTitle();
        DateMoodWidget dateAndMoodWidget = this.getDateAndMoodWidget();
        dateAndMoodWidget.setTimestamp(diaryEntry.getDiaryTime());
        dateAndMoodWidget.bindMood(diaryTitle.getMoodEntry());
        String textColor = diaryTitle.getTimeText().getTextColor();
        if (!UiUtils.isNullOrBlank(textColor)) {
            dateAndMoodWidget.setTextColor2(Color.parseColor(textColor));
        }

        dateAndMoodWidget.setGravity(diaryTitle.getTimeText().getGravity());
        dateAndMoodWidget.bindFontEntry(this, this.fontHEntry);
        dateAndMoodWidget.setTypefaceEntry(FontManager.findFontInList(this.typefaces, diaryTitle.getTimeText().getTypefaceName()));
    }

    public void loadTags(DiaryEntry diaryEntry) {
        this.getTagWidget().addTags(diaryEntry.getTagList());
    }

    public DateMoodWidget getDateAndMoodWidget() {
        return this.dateAndMoodWidget;
    }

    public void setRemoveORAddViewListener(StickerChangeListener listener) {
        this.stickerChangeListener = listener;
    }

    public void setBackgroundEntry(BackgroundEntryNew backgroundEntry) {
        this.backgroundEntry = backgroundEntry;
    }

    /**
     * Rebuilds a saved sticker, text or image, unselected and with its position, pivot, rotation,
     * mirroring and scale. Nothing happens when stickerInfo.getTag returns null for this entry.
     */
    public void addStickerWidget(final DiaryStickerInfo stickerInfo, final DiaryEntry diaryEntry) {
        Object loadFromLocal = stickerInfo.getTag(diaryEntry);
        if (loadFromLocal != null) {
            LayoutInflater inflater = LayoutInflater.from(this.getContext());
            final View view = inflater.inflate(R.layout.editer_layer, null);
            ImageView imageOp = (ImageView) view.findViewById(R.id.q1);
            ViewGroup layerSticker = (ViewGroup) view.findViewById(R.id.nt);
            ImageView stickerBg = (ImageView) view.findViewById(R.id.q0);
            View scaleBtn = view.findViewById(R.id.py);
            View closeBtn = view.findViewById(R.id.px);
            view.setTag(R.id.a2b, Boolean.TRUE);
            StickerEntry stickerEntry = stickerInfo.getStickerEntry();
            boolean isText;

            TextSticker textStickerView;
            // A text sticker renders through TextSticker into the image view, and its entry
            // replaces the loaded object.
            if (stickerEntry != null && stickerEntry.isTextSticker) {
                imageOp.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                imageOp.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                final TextSticker finalTextStickerView = new TextSticker(this.context,
                        new StickerImageCallback(imageOp), stickerEntry);
                finalTextStickerView.bindEntry(stickerInfo, diaryEntry);

                ((ImageView) view.findViewById(R.id.editBtn)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditorMDActivity activity = EditorMDLayer.this.activity;
                        if (activity != null && !activity.isFinishing() && !EditorMDLayer.this.activity.isDestroyed()) {
                            v.setVisibility(View.GONE);
                            EditorMDLayer.this.activity.showTextSticker(finalTextStickerView);
                        }
                    }
                });
                isText = true;
                loadFromLocal = stickerEntry;
                textStickerView = finalTextStickerView;
            } else {
                textStickerView = null;
                isText = false;
            }

            if (!isText) {
                stickerInfo.showInImageView(imageOp, loadFromLocal);
            }

            StickerTouchHelper mStickerTouch = new StickerTouchHelper(ViewUtils.dpToPxInt(30));
            // Text mode is set on the touch helper only for text stickers.
            mStickerTouch.textMode = isText;
            mStickerTouch.setScaleLimits(0.25F, 5.0F);
            if (!isEditMode()) {
                StickerDragCallback mStickerDrag = new StickerDragCallback(view, layerSticker, stickerBg, scaleBtn, closeBtn, imageOp);
                mStickerTouch.setActionListener(mStickerDrag);
                view.setOnTouchListener(mStickerTouch);
            }

            addView(view, createWidgetParams(0));

            if (!isText) {
                view.setTag(R.id.q3, loadFromLocal);
            } else {
                view.setTag(R.id.q3, textStickerView);
            }
            this.stickerViews.add(view);
            view.setTranslationX(stickerInfo.getTranslationX());
            view.setTranslationY(stickerInfo.getTranslationY());

            // Saved pivots apply to image stickers only, and a value of -1 leaves the default
            // pivot.
            if (!isText) {
                if (stickerInfo.getPivotX() != -1.0F) {
                    view.setPivotX(stickerInfo.getPivotX());
                }

                if (stickerInfo.getPivotY() != -1.0F) {
                    view.setPivotY(stickerInfo.getPivotY());
                }
            }

            view.setRotation(stickerInfo.getRotate());
            imageOp.setScaleX(stickerInfo.getMirrorX());
            imageOp.setScaleY(stickerInfo.getMirrorY());
            float scaleX = stickerInfo.getScaleX();
            float scaleY = stickerInfo.getScaleY();
            view.setScaleX(scaleX);
            view.setScaleY(scaleY);
            // keep the controls at their original size
            scaleX = 1.0F / scaleX;
            // The controls are scaled by the inverse so they keep their normal size; a sticker at
            // scale 2 gives its buttons and background 0.5.
            scaleY = 1.0F / scaleY;
            view.findViewById(R.id.py).setScaleX(scaleX);
            view.findViewById(R.id.py).setScaleY(scaleY);
            view.findViewById(R.id.px).setScaleX(scaleX);
            view.findViewById(R.id.px).setScaleY(scaleY);
            view.findViewById(R.id.q0).setScaleX(scaleX);
            view.findViewById(R.id.q0).setScaleY(scaleY);
            view.findViewById(R.id.editBtn).setScaleX(scaleX);
            view.findViewById(R.id.editBtn).setScaleY(scaleY);
            layerSticker.setBackgroundResource(0);
            stickerBg.setVisibility(View.INVISIBLE);
            scaleBtn.setVisibility(View.INVISIBLE);
            closeBtn.setVisibility(View.INVISIBLE);
            view.setTag(Boolean.FALSE);
            // After posting, X is rescaled from the saved page width in diaryEntry.size to the
            // current measured width: saved at 1080 and now 720, translationX 300 becomes 200. Y
            // is not rescaled. Any failure, such as a missing size, leaves the saved position.
            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // rescale the saved position to the current page width
                        Size size = UiUtils.parseSizeOrNull(diaryEntry.size);
                        float ratio = EditorMDLayer.this.getMeasuredWidth() * 1.0f / size.getWidth();
                        if (ratio != 1.0f) {
                            float newTranX = stickerInfo.getTranslationX() * ratio;
                            view.setTranslationX(newTranX);
                        }
                    } catch (Exception ex) {
                    }
                }
            });
        }
    }

    /**
     * Forwards the mood click, then reports a MOOD action, which also deselects stickers.
     */
    @Override
    public void onMoodClick(DateMoodWidget dateMoodWidget) {
        if (this.moodLayoutClickListener != null) {
            this.moodLayoutClickListener.onMoodClick(dateMoodWidget);
        }

        notifyAction(MenuMDEditText.MenuAction.MOOD);
    }

    /**
     * Forwards the divider click, then reports a DATE action.
     */
    @Override
    public void onDividerClick(DateMoodWidget dateMoodWidget) {
        if (this.moodLayoutClickListener != null) {
            this.moodLayoutClickListener.onDividerClick(dateMoodWidget);
        }

        notifyAction(MenuMDEditText.MenuAction.DATE);
    }

    public void setMoodLayoutClickListener(DateMoodWidget.DateMoodListener moodLayoutClickListener) {
        this.moodLayoutClickListener = moodLayoutClickListener;
    }

    public void setBgMode(int bgMode) {
        this.bgMode = bgMode;
    }

    public BackgroundEntryNew getBackgroundEntry() {
        return this.backgroundEntry;
    }

    public void clearTags() {
        this.tagWidget.toggleTags();
    }

    public void setFocusListener(FocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    public void setFocusTitleChangeListener(FocusChangeListener titleFocusListener) {
        this.titleFocusListener = titleFocusListener;
    }

    /**
     * Moves focus to the start of the widget after widget when that widget is a text widget. A
     * widget not in the list gives indexOf -1, so the first content widget is tried.
     */
    public void setFocusEditTextBelow(BaseListItem widget) {
        int nextIndex = this.inputWidgets.indexOf(widget) + 1;
        if (nextIndex < this.inputWidgets.size()) {
            widget = this.inputWidgets.get(nextIndex);
            if (widget instanceof TodoWidget) {
                this.focusEdit = widget.getEditText();
                this.focusEdit.requestFocus();
                this.focusEdit.setSelection(0, 0);
            }
        }
    }

    public List<MediaInfo> getMediaInfosRemoveList() {
        return this.mediaInfosRemoveList;
    }

    public List<BaseListItem> getInputWidgets() {
        return this.inputWidgets;
    }

    public TodoWidget getFirstContentWidget() {
        return this.firstContentWidget;
    }

    public EditorBgHeaderWidget getEditBgHeaderWidget() {
        return this.editBgHeaderWidget;
    }

    public void setAudioListener(AudioListener audioListener) {
        this.audioListener = audioListener;
    }

    /**
     * Forwards events from loaded image widgets unchanged, and also reports a PICS action after a
     * removal.
     */
    public class ImageClickForwarder implements ImageClickListener {
        @Override
        public void onImageChanged(ImageWidget editor, MediaItem item, int position) {
            if (EditorMDLayer.this.imageClickListener != null) {
                EditorMDLayer.this.imageClickListener.onImageChanged(editor, item, position);
            }
        }

        @Override
        public void onImageSelected(ImageWidget editor, MediaItem item) {
            if (EditorMDLayer.this.imageClickListener != null) {
                EditorMDLayer.this.imageClickListener.onImageSelected(editor, item);
            }
        }

        @Override
        public void onImageRemoved(ImageWidget imageWidget, MediaItem item) {
            if (EditorMDLayer.this.imageClickListener != null) {
                EditorMDLayer.this.imageClickListener.onImageRemoved(imageWidget, item);
            }

            EditorMDLayer.this.notifyAction(MenuMDEditText.MenuAction.PICS);
        }

        @Override
        public void onImageTapped(ImageWidget imageWidget) {
            if (EditorMDLayer.this.imageClickListener != null) {
                EditorMDLayer.this.imageClickListener.onImageTapped(imageWidget);
            }
        }
    }

    /**
     * Consumes every touch on a loaded image and reports PICS for each event, so a tap reports at
     * least twice, on down and on up.
     */
    public class PicsTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            EditorMDLayer.this.notifyAction(MenuMDEditText.MenuAction.PICS);
            return true;
        }
    }

    /**
     * Behaves like PicsTouchListener, for images inserted at the cursor.
     */
    public class InsertedImageTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            EditorMDLayer.this.notifyAction(MenuMDEditText.MenuAction.PICS);
            return true;
        }
    }

    /**
     * Forwards audio events from loaded widgets and reports an AUDIO action after a removal;
     * AudioWidgetListener does the same for inserted widgets.
     */
    public class AudioForwarder implements AudioListener {
        @Override
        public void onAudioStart(AudioWidget audioWidget) {
            if (EditorMDLayer.this.audioListener != null) {
                EditorMDLayer.this.audioListener.onAudioStart(audioWidget);
            }
        }

        @Override
        public void onAudioSeek(AudioWidget audioWidget, int seekTo) {
            if (EditorMDLayer.this.audioListener != null) {
                EditorMDLayer.this.audioListener.onAudioSeek(audioWidget, seekTo);
            }
        }

        @Override
        public void onAudioRemoved(AudioWidget audioWidget) {
            if (EditorMDLayer.this.audioListener != null) {
                EditorMDLayer.this.audioListener.onAudioRemoved(audioWidget);
            }

            EditorMDLayer.this.notifyAction(MenuMDEditText.MenuAction.AUDIO);
        }
    }

    public class AudioWidgetListener implements AudioListener {
        @Override
        public void onAudioStart(AudioWidget audioWidget) {
            if (EditorMDLayer.this.audioListener != null) {
                EditorMDLayer.this.audioListener.onAudioStart(audioWidget);
            }
        }

        @Override
        public void onAudioSeek(AudioWidget audioWidget, int seekTo) {
            if (EditorMDLayer.this.audioListener != null) {
                EditorMDLayer.this.audioListener.onAudioSeek(audioWidget, seekTo);
            }
        }

        @Override
        public void onAudioRemoved(AudioWidget audioWidget) {
            if (EditorMDLayer.this.audioListener != null) {
                EditorMDLayer.this.audioListener.onAudioRemoved(audioWidget);
            }

            EditorMDLayer.this.notifyAction(MenuMDEditText.MenuAction.AUDIO);
        }
    }

    public interface AudioListener {
        void onAudioStart(AudioWidget audioWidget);

        void onAudioSeek(AudioWidget audioWidget, int seekTo);

        void onAudioRemoved(AudioWidget audioWidget);
    }

    /**
     * Receives sticker additions through notifyStickerChanged, and also widget additions from
     * insertAudioWidget and widget removals from removeWidget.
     */
    public interface StickerChangeListener {
        void onStickerAdded(Object entry);

        void onWidgetAdded(BaseListItem widget);

        void onWidgetRemoved(BaseListItem widget);
    }
}
