/*
 * Keeps a text sticker's text, size, alignment and font, mirrored into a StickerEntry, and renders
 * it to a Bitmap through a StaticLayout. Setters and dispatchChange rebuild the layout when
 * needed, then draw and pass the bitmap to the Renderer. It draws on a new thread for REDRAW and
 * on the calling thread for every other code. The corners array holds the box's four corners plus
 * its center in local space, and mappedCorners holds the same points through matrix. The ratio of
 * the two gives the scale used when transformed is set. The constructor must build the layout
 * before updateCorners reads its size. exportBitmap changes the text size for one draw and then
 * restores it.
 */
package sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;

import diary.journal.daily.mood.diarywithlock.activity.EditorMDActivity;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.DiaryStickerInfo;
import diary.journal.daily.mood.diarywithlock.entry.StickerEntry;
import diary.journal.daily.mood.diarywithlock.entry.StickerTextEntry;
import diary.journal.daily.mood.diarywithlock.entry.utils.FontManager;

import app.sticker.DensityUtils;
import app.sticker.FeatureSupport;
import app.sticker.StickerTextUtils;
import app.sticker.TextBorderRenderer;
import app.sticker.TextGradientPainter;
import app.sticker.TextLabelShape;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.ThemeUtils;

import com.google.gson.annotations.SerializedName;

import editor.style.BaseActivity;

/**
 * Object.clone copies fields shallowly, so a clone shares paints, matrices, layout, helpers and
 * templateEntry with its source; only stickerEntry is cloned separately.
 */
public class TextSticker implements Cloneable {

    //Dimensions
    /**
     * Default padding in dp
     */
    private static final float DEFAULT_PADDING = 2.0F;
    /**
     * Margin in dp added to the handle radius around the text
     */
    private static final float DEFAULT_MARGIN = 1.0F;
    /**
     * Change codes for dispatchChange; CLEAR_SELECTION and TEXT_SIZE_CHANGED get their own
     * handling, REDRAW picks background delivery, and the rest go straight to the layout check and
     * synchronous redraw.
     */
    public static final int REDRAW = 0;
    public static final int TEXT_CHANGED = 1;
    public static final int CLEAR_SELECTION = 2;
    public static final int TEXT_SIZE_CHANGED = 3;
    public static final int SHADOW_CHANGED = 4;
    public static final int SPACING_CHANGED = 5;
    public static final int ROTATION_CHANGED = 6;
    public static final int FLIP_CHANGED = 7;
    public static final int OPACITY_CHANGED = 8;
    public static final int BORDER_CHANGED = 9;
    public static final int CORNER_CHANGED = 10;
    public static final int BACKGROUND_CHANGED = 11;
    public static final int OUTLINE_CHANGED = 12;
    public static final int SKEW_CHANGED = 13;
    public static final int POSITION_CHANGED = 14;
    public static final int SIZE_CHANGED = 15;
    public static final int SCALE_CHANGED = 16;
    public static final int LOCK_CHANGED = 17;
    public static final int LAYER_CHANGED = 18;
    public static final int ORDER_CHANGED = 19;

    /**
     * With ORDER_CHANGED at 19 this starts at 21, so LAST_EVENT is 20, one above the last named
     * code.
     */
    static int nextEventCode = ORDER_CHANGED + 2;
    public static final int LAST_EVENT = nextEventCode - 1;
    private DiaryStickerInfo stickerInfo;
    /**
     * Last drawn bitmap; drawing reuses it when the needed width and height match and allocates a
     * new one otherwise.
     */
    Bitmap cachedBitmap;
    private Renderer renderer;
    public final float[] scratchCoords = new float[10];
    public final int selectedColor;
    public final int boundColor;
    public final int inputBackgroundColor;
    public double scale = 1;
    public double initialScale = 1;
    /**
     * Gson writes the annotated fields under these short keys; text must match the layout's text,
     * or dispatchChange rebuilds the layout.
     */
    @SerializedName("TI_1")
    private String text = "";
    @SerializedName("TI_2")
    private int textColor = Color.BLACK;
    @SerializedName("TI_3")
    private int textSize = 24;

    @SerializedName("TI_4")
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    @SerializedName("TI_6")
    public String fontName = "Default";
    @SerializedName("TI_7")
    private boolean editable = false;
    /**
     * Ten floats as x,y pairs: top-left, top-right, bottom-right, bottom-left, then the center at
     * indices 8 and 9.
     */
    public float[] corners = new float[10];
    public float[] mappedCorners = new float[10];
    /**
     * When set, drawing concatenates matrix and enlarges the bitmap by getScaleRatio, and
     * dispatchChange skips its TEXT_SIZE_CHANGED paint update.
     */
    public boolean transformed;
    public Matrix matrix = new Matrix();
    public transient Matrix tempMatrix = new Matrix();
    public transient float drawScale = 1;
    public transient Typeface typeface;
    /**
     * Pixel margin from DEFAULT_MARGIN, added to handleRadius in getHandlePadding.
     */
    public int margin;
    public int padding;

    float scaleX = 1;
    float scaleY = 1;
    public transient final DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    SpannableStringBuilder spannable = new SpannableStringBuilder();
    public final Matrix transform;
    public final RectF bounds;
    /**
     * Pixel radius from 23 dp; the empty-text caret line is inset by this much from the box
     * corners.
     */
    public int handleRadius;
    public final TextPaint textPaint;
    public final Paint strokePaint;
    public final TextLabelShape handleDrawer;
    public final TextBorderRenderer editHelper;
    public final TextGradientPainter borderDrawer;
    public final Paint fillPaint;
    /**
     * Factor from the latest applyScale call only, unlike scale, which compounds.
     */
    public float scaleFactor = 1;
    boolean dirty;
    Context context;
    private StickerEntry stickerEntry;
    /**
     * A given template gets the current state copied into it by getEffectiveEntry; without one
     * this points at stickerEntry itself.
     */
    private StickerEntry templateEntry;

    /**
     * Applies a change, rebuilds the layout if it is stale, then redraws. Nothing is drawn when no
     * renderer was given, but the layout is still kept current.
     */
    public void dispatchChange(final int changeCode) {
        boolean createLayout = false;

        if (changeCode == CLEAR_SELECTION) {
            borderDrawer.applyShader(null);
        } else if (!transformed && changeCode == TEXT_SIZE_CHANGED) {
            createLayout = true;
            textPaint.setTextSize(DensityUtils.spToPx(context, textSize));
            editHelper.paint.setTextSize(DensityUtils.spToPx(context, textSize));
        } else if (changeCode == SHADOW_CHANGED) {

        } else if (changeCode == SPACING_CHANGED) {

        } else if (changeCode == ROTATION_CHANGED) {

        } else if (changeCode == FLIP_CHANGED) {

        } else if (changeCode == OPACITY_CHANGED) {

        } else if (changeCode == BORDER_CHANGED) {

        } else if (changeCode == CORNER_CHANGED) {

        } else if (changeCode == BACKGROUND_CHANGED) {

        } else if (changeCode == OUTLINE_CHANGED) {

        } else if (changeCode == SKEW_CHANGED) {

        } else if (changeCode == POSITION_CHANGED) {

        } else if (changeCode == SIZE_CHANGED) {

        } else if (changeCode == SCALE_CHANGED) {

        } else if (changeCode == LOCK_CHANGED) {

        } else if (changeCode == LAYER_CHANGED) {
        } else {
            // Unknown change code, do nothing
        }

        // The layout is rebuilt when a size change asked for it, when none exists yet, or when its
        // text differs from the current text. The comparison is case-sensitive, so an edit that
        // only changes letter case also triggers a rebuild here.
        if (createLayout || layout == null || !layout.getText().toString().equals(text))
            rebuildLayout();

        // A null renderer skips both seeding the cache and drawing.
        if (renderer != null) {
            try {
                // A drawable that is not a BitmapDrawable throws ClassCastException, which is
                // caught, so cachedBitmap stays null and the draw allocates a fresh bitmap.
                if (cachedBitmap == null) {
                    cachedBitmap = ((BitmapDrawable) renderer.getDrawable()).getBitmap();
                }
            } catch (Exception e) {
            }

            // drawToBitmap is synchronized on this sticker, so a background REDRAW and a
            // synchronous draw run one at a time.
            if (changeCode == REDRAW) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        renderer.onBitmapReady(drawToBitmap(), false);
                    }
                }).start();
            } else {
                renderer.onBitmapReady(drawToBitmap(), true);
            }
        }
    }

    /**
     * Returns the length ratio between two line segments formed from 2 sets of dots
     *
     * @param originalPoints The original line segments
     * @param newPoints      The new line segments that change the ratio
     * @return The ratio between the two line segments
     */
    public static float lengthRatio(final float[] originalPoints, final float[] newPoints) {
        // Compares only the first two points, the top edge. A local edge from (0,0) to (100,0) and
        // a mapped edge from (0,0) to (150,0) give 1.5. A zero-length original edge divides by
        // zero and yields Infinity or NaN rather than throwing.
        return distance(newPoints[0], newPoints[1], newPoints[2], newPoints[3]) / distance(originalPoints[0], originalPoints[1], originalPoints[2], originalPoints[3]);
    }

    /**
     * Returns the distance between 2 points.
     *
     * @param x1 First x-coord
     * @param y1 First y-coord
     * @param x2 Second x-coord
     * @param y2 Second y-coord
     * @return The distance between 2 points
     */
    public static float distance(final float x1, final float y1, final float x2, final float y2) {
        final float dx = x1 - x2;
        final float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Stores the name only; the paint and layout change when setTypeface is called.
     */
    public void setFontName(String fontName) {
        this.fontName = fontName;
        this.stickerEntry.setTextFont(fontName);
    }

    public final void onBoundsChanged() {
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @SerializedName("TI_8")
    private boolean active;
    @SerializedName("TI_9")
    private DiaryEntry entry;


    /**
     * The 0.001 tolerance avoids resetting the paint when the entry's value differs only by float
     * rounding. Every layout build calls this first, so measurement uses the entry's spacing.
     */
    public final void updateLetterSpacing() {
        if (Math.abs(textPaint.getLetterSpacing() - this.stickerEntry.getLetterSpace()) > 0.001) {
            textPaint.setLetterSpacing(this.stickerEntry.getLetterSpace());
        }
    }

    /**
     * TEXT_CHANGED has no branch of its own, but the new text no longer matches the layout, so
     * dispatchChange rebuilds it before redrawing.
     */
    public void setText(String text) {
        this.text = text;
        this.stickerEntry.setTextString(text);
        dispatchChange(TEXT_CHANGED);
    }

    /**
     * Only the entry changes; the next draw reads it as the layer alpha.
     */
    public void setOpacity(int opacity) {
        this.stickerEntry.setOpacity(opacity);
    }

    /**
     * Widest line plus the entry's border size, rounded: a widest line of 120.4 px and a border of
     * 3 give 123.
     */
    public final int measureWidth(final TextPaint paint) {
        return Math.round(StickerTextUtils.measureMaxLineWidth(paint, text) + this.stickerEntry.getBorderSize());
    }

    /**
     * Compared by reference, so passing the same Typeface instance leaves everything as is.
     */
    public void setTypeface(Typeface typeface) {
        if (this.typeface != typeface) {
            this.typeface = typeface;
            textPaint.setTypeface(typeface);
            editHelper.setTypeface(this.typeface);
            rebuildLayout();
        }
    }

    /**
     * Needs a built layout. The box starts at minus the handle padding on both axes. With padding
     * 30 and a 200x50 layout, the corners are (-30,-30), (230,-30), (230,80) and (-30,80), and the
     * center is (100,25).
     */
    public final void updateCorners() {
        final float left = corners[0];
        final float top = corners[1];
        final float bottom = corners[5];
        final float width = this.layout.getWidth() + this.getHandlePadding() * 2;
        final float height = this.layout.getHeight() + this.getHandlePadding() * 2;

        corners[0] = -getHandlePadding();
        corners[1] = -getHandlePadding();
        corners[2] = corners[0] + width;
        corners[3] = -getHandlePadding();
        corners[4] = corners[0] + width;
        corners[5] = corners[1] + height;
        corners[6] = -getHandlePadding();
        corners[7] = corners[1] + height;
        corners[8] = corners[0] + width / 2;
        corners[9] = corners[1] + height / 2;

        // Refreshes the mapped points so getCenter and getScaleRatio match the new local box.
        matrix.mapPoints(mappedCorners, corners);
        onBoundsChanged();
    }

    /**
     * The layout is built first because updateCorners reads its width and height.
     */
    public void rebuildLayout() {
        layout = buildLayout(textPaint);
        editHelper.updateLayout(text, alignment);
        updateCorners();
    }

    /**
     * With a template, a fresh entry copies it and the text, alignment, font and size are read
     * back from it. Without one, the fresh entry is flagged as a text sticker and becomes its own
     * templateEntry.
     */
    public TextSticker(final Context context, final Renderer renderer, final StickerEntry template) {
        this.context = context;
        this.renderer = renderer;
        stickerEntry = new StickerEntry();
        templateEntry = template;
        if (template != null) {
            stickerEntry.copyFrom(template);
            text = stickerEntry.getTextString();
            alignment = stickerEntry.getTextAlignment();
            fontName = stickerEntry.getTextFont();

            textSize = stickerEntry.getTextSize();

        } else {
            stickerEntry.isTextSticker = true;
            templateEntry = stickerEntry;
        }

        transform = new Matrix();
        bounds = new RectF();
        boundColor = this.context.getResources().getColor(diary.journal.daily.mood.diarywithlock.R.color.text_bound_color);
        selectedColor = this.context.getResources().getColor(diary.journal.daily.mood.diarywithlock.R.color.text_selected_color);
        inputBackgroundColor = this.context.getResources().getColor(diary.journal.daily.mood.diarywithlock.R.color.text_input_background_color);
        handleRadius = DensityUtils.dpToPx(this.context, 23.0F);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        updateLetterSpacing();
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The stroke color comes from the theme's fp attribute with black as fallback. An
        // EditorMDActivity's contextHolder value for "fp" overrides it unless it equals that
        // holder's missingColor.
        int stroke = ThemeUtils.resolveColor(context, diary.journal.daily.mood.diarywithlock.R.attr.fp, Color.BLACK);
        if (context instanceof EditorMDActivity) {
            BaseActivity editor = (EditorMDActivity) context;
            int themeId = editor.contextHolder.getColor("fp");

            if (themeId == editor.contextHolder.missingColor) {
                stroke = ThemeUtils.resolveColor(context, diary.journal.daily.mood.diarywithlock.R.attr.fp, Color.BLACK);
            } else {
                stroke = themeId;
            }
        }

        // Draws the caret line shown when the text is empty.
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(stroke);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DensityUtils.dpToPx(this.context, 2.0F));

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handleDrawer = createHandleDrawer();
        borderDrawer = createBorderDrawer();
        editHelper = new TextBorderRenderer(this.context, stickerEntry);
        margin = DensityUtils.dpToPx(this.context, DEFAULT_MARGIN);
        padding = DensityUtils.dpToPx(this.context, DEFAULT_PADDING);
        // The text color is reset to black whatever the template holds. A template whose first
        // entry color is not black instead gets its color through refreshShader.
        textColor = Color.BLACK;
        typeface = FontManager.findFontByName(fontName).getTypeface();

        // Reset the corner points of the text box
        Arrays.fill(corners, 0.0f);
        Arrays.fill(mappedCorners, 0.0f);
        // Builds the first layout, which updateCorners below depends on.
        applyPaint();
        if (template != null && this.stickerEntry.getTextColor()[0] != textColor)
            borderDrawer.refreshShader();

        refreshEditor();

        updateCorners();

        // The first render goes through the background-thread path when a renderer exists.
        dispatchChange(REDRAW);
    }

    public String getText() {
        return text;
    }

    public int getTextSize() {
        return textSize;
    }

    public StickerEntry getStickerEntry() {
        return stickerEntry;
    }

    /**
     * Writes the current state into the template object given to the constructor before returning
     * it. Callers holding that template see it change.
     */
    public StickerEntry getEffectiveEntry() {
        if (templateEntry != null) {
            templateEntry.copyFrom(stickerEntry);
            return this.templateEntry;
        }
        return this.stickerEntry;
    }

    /**
     * Scales around (x,y) without touching corners. A factor of 2 about the origin maps (-30,-30)
     * to (-60,-60). Calls of 1.5 and then 2 leave scale at 3.
     */
    public void applyScale(final float factor, final float x, final float y) {
        scaleFactor = factor;
        scale *= factor;
        matrix.postScale(factor, factor, x, y);
        matrix.mapPoints(mappedCorners, corners);
    }

    public PointF getCenter() {
        return new PointF(mappedCorners[8], mappedCorners[9]);
    }

    /**
     * Under uniform scaling this equals the compounded factor, for example 3 after scales of 1.5
     * and 2.
     */
    public float getScaleRatio() {
        return lengthRatio(corners, mappedCorners);
    }

    public double getScale() {
        return scale;
    }

    /**
     * Uses the local, unmapped corners, so matrix scaling does not show here.
     */
    public RectF getBounds() {
        return new RectF(corners[0], corners[1], corners[4], corners[5]);
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    /**
     * For example, a 46 px radius and a 2 px margin give 48.
     */
    public final int getHandlePadding() {
        return handleRadius + margin;
    }

    /**
     * Returns 0 before any layout exists.
     */
    public int getLineCount() {
        return layout != null ? layout.getLineCount() : 0;
    }

    public StickerTextEntry getTextEntry() {
        return stickerEntry;
    }

    /**
     * Pushes typeface, size and entry into the border helper before its layout, so that layout is
     * built with current settings.
     */
    public void refreshEditor() {
        editHelper.setTypeface(typeface);
        editHelper.setTextSize(DensityUtils.spToPx(context, textSize));
        editHelper.setEntry(stickerEntry);
        editHelper.updateLayout(text, alignment);
    }

    /**
     * Rebuilds the layout but leaves the corners and the border helper's layout as they were.
     */
    public void applyPaint() {
        textPaint.setColor(textColor);
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(DensityUtils.spToPx(context, textSize));

        layout = buildLayout(textPaint);
    }

    /**
     * Both branches use the entry's line space as a multiplier with zero extra spacing and include
     * font padding. The builder takes (add, multiplier), while the constructor takes (multiplier,
     * add).
     */
    public final StaticLayout buildLayout(TextPaint paint) {
        updateLetterSpacing();
        if (FeatureSupport.supportsStaticLayoutBuilder()) {
            return StaticLayout.Builder.obtain(text, 0, this.text.length(), paint, this.measureWidth(paint))
                    .setAlignment(alignment)
                    .setLineSpacing(0, this.stickerEntry.getLineSpace())
                    .setIncludePad(true)
                    .build();
        }
        return new StaticLayout(text, paint, measureWidth(paint), alignment, this.stickerEntry.getLineSpace(), 0f, true);
    }

    public final TextGradientPainter createBorderDrawer() {
        return new TextGradientPainter(this.stickerEntry, textPaint, corners, handleRadius);
    }

    public final TextLabelShape createHandleDrawer() {
        return new TextLabelShape(this.stickerEntry, corners);
    }

    /**
     * Repeating the current alignment does nothing.
     */
    public void setAlignment(Layout.Alignment alignment) {
        if (this.alignment != alignment) {
            this.alignment = alignment;
            stickerEntry.setTextAlignment(alignment);
            rebuildLayout();
        }
    }

    /**
     * The bitmap is the layout size plus twice the handle padding, then scaled when transformed.
     * For a 200x50 layout and padding 30, that is 260x110, or 390x165 at ratio 1.5, truncated to
     * whole pixels.
     */
    private synchronized Bitmap drawToBitmap() {
        StaticLayout staticLayout = layout;
        int drawAreaHeight = staticLayout.getHeight();
        int w = staticLayout.getWidth();
        float scaleFactor = 1;
        float widthScaleFactor = 1;
        float _w = (w + getHandlePadding() * 2) * scaleFactor * widthScaleFactor;
        float _h = (drawAreaHeight + getHandlePadding() * 2) * scaleFactor;
        if (transformed) {
            float scaleX = getScaleRatio();
            _w *= scaleX;
            _h *= scaleX;
        }

        int width = (int) _w;
        int height = (int) _h;

        Bitmap b = null;

        // A bitmap of the same size is reused after clearing it to transparent, so nothing from
        // the last draw remains.
        if (cachedBitmap == null || cachedBitmap.getWidth() != width || cachedBitmap.getHeight() != height)
            b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        else {
            b = cachedBitmap;
            b.eraseColor(Color.TRANSPARENT);
        }

        Canvas c = new Canvas(b);
        c.save();
        // Offsets by half the extra space, which is (30,30) in the 260x110 case, so the local
        // corner at (-30,-30) lands on the bitmap's origin.
        if (drawAreaHeight < height) {
            int dy = (height - drawAreaHeight) / 2;
            c.translate((width - w) / 2, dy);
        }
        // use the matrix for any affine transforms
        if (transformed) {
            c.concat(matrix);
        }

        // With no text, a vertical line is drawn just inside the left edge, from handleRadius
        // below the top to handleRadius above the bottom.
        if (text.isEmpty()) {
            c.drawLine(corners[0] + handleRadius, corners[1] + handleRadius, corners[0] + handleRadius, corners[5] - handleRadius, strokePaint);
        }

        // The label shape, border helper and text are drawn in that order into one layer. The
        // layer is restored at that opacity, so they fade together.
        int layer = saveLayer(c, (int) (stickerEntry.getOpacity() * 1.0F));
        if (transformed) {
            handleDrawer.setScaleFactor(getLineCount());
            handleDrawer.setEntry(stickerEntry, corners);
        } else {
            handleDrawer.setScaleFactor(getLineCount());
            handleDrawer.setEntry(stickerEntry, corners);
        }
        handleDrawer.draw(c);

        editHelper.draw(c);

        layout.draw(c);
        c.restoreToCount(layer);
        cachedBitmap = b;
        return b;
    }

    /**
     * The layer spans from the box's top-left corner to the canvas size. FeatureSupport picks
     * between the overload without save flags and the one with ALL_SAVE_FLAG.
     */
    public final int saveLayer(final Canvas canvas, final int alpha) {
        bounds.set(corners[0], corners[1], canvas.getWidth(), canvas.getHeight());
        return FeatureSupport.isEnabled() ?
                canvas.saveLayerAlpha(bounds, alpha) :
                canvas.saveLayerAlpha(bounds, alpha, Canvas.ALL_SAVE_FLAG);
    }

    /**
     * Adds only when an entry is bound and this sticker has no info yet, creating the list if it
     * is null. A second call returns false, so one sticker adds at most one record.
     */
    public boolean addStickerInfo(DiaryStickerInfo stickerInfo) {
        if (entry != null && this.stickerInfo == null) {
            List<DiaryStickerInfo> infoList = entry.getStickerList();
            if (infoList == null) {
                infoList = new ArrayList<DiaryStickerInfo>();
                entry.setStickerList(infoList);
            }
            infoList.add(stickerInfo);
            this.stickerInfo = stickerInfo;
            return true;
        }
        return false;
    }

    /**
     * Sets both references without touching the entry's list. After this, addStickerInfo refuses,
     * because stickerInfo is set if info is non-null.
     */
    public void bindEntry(DiaryStickerInfo info, DiaryEntry entry) {
        stickerInfo = info;
        this.entry = entry;
    }

    /**
     * Transient, so Gson skips it; it is rebuilt from text whenever a layout is needed.
     */
    public transient StaticLayout layout;

    /**
     * Stores the size only; dispatchChange(TEXT_SIZE_CHANGED) applies it to the paints and layout.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        this.stickerEntry.setTextSize(textSize);
    }

    /**
     * Keeps stickerInfo set, so addStickerInfo still refuses afterwards. Returns true whenever
     * both are bound, even if the list did not hold the record.
     */
    public boolean removeStickerInfo() {
        if (entry != null && stickerInfo != null) {
            entry.getStickerList().remove(stickerInfo);
            return true;
        }
        return false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        TextSticker clone = (TextSticker) super.clone();
        clone.stickerEntry = (StickerEntry) this.stickerEntry.clone();
        return clone;
    }

    /**
     * Draws at the truncated scaled size, then restores textSize, the paints and the layout. For
     * example, 24 scaled by 0.9 draws at 21. The entry's stored size is not updated.
     */
    public Bitmap exportBitmap(DiaryStickerInfo stickerInfo, float scale) {
        int newTextSize = (int) (textSize * scale);
        float newWidth = 1.0F;
        int savedTextSize = textSize;
        textSize = newTextSize;
        textPaint.setTextSize(DensityUtils.spToPx(context, newTextSize));
        editHelper.paint.setTextSize(DensityUtils.spToPx(context, textSize));
        rebuildLayout();
        StaticLayout staticLayout = layout;
        int drawAreaHeight = staticLayout.getHeight();
        int w = staticLayout.getWidth();
        // The multiplier is 1, so the size rule is the same as in drawToBitmap, applied to the
        // scaled layout.
        float w2 = (w + getHandlePadding() * 2) * newWidth;
        float _h = (drawAreaHeight + getHandlePadding() * 2) * newWidth;
        if (transformed) {
            float scaleX = getScaleRatio();
            w2 *= scaleX;
            _h *= scaleX;
        }

        int newWidth2 = (int) w2;
        int newHeight = (int) _h;

        Bitmap b = null;

        if (cachedBitmap == null || cachedBitmap.getWidth() != newWidth2 || cachedBitmap.getHeight() != newHeight)
            b = Bitmap.createBitmap(newWidth2, newHeight, Bitmap.Config.ARGB_8888);
        else {
            b = cachedBitmap;
            b.eraseColor(Color.TRANSPARENT);
        }

        Canvas c = new Canvas(b);
        c.save();
        if (drawAreaHeight < newHeight) {
            int dx = (newWidth2 - w) / 2;
            int dy = (newHeight - drawAreaHeight) / 2;

            // A negative mirror factor moves the origin to the far side before flipping. With
            // width 260 and a 200-wide layout, dx goes from 30 to 230, and the layout's 0..200
            // span lands on 230..30.
            if (stickerInfo.mirrorX < 0)
                dx = newWidth2 - dx;
            if (stickerInfo.mirrorY < 0)
                dy = newHeight - dy;

            c.translate(dx, dy);
            Matrix matrix = new Matrix();
            matrix.postScale(stickerInfo.mirrorX, stickerInfo.mirrorY);
            c.concat(matrix);
        }
        // use the matrix for any affine transforms
        if (transformed) {
            c.concat(matrix);
        }

        if (text.isEmpty()) {
            c.drawLine(corners[0] + handleRadius, corners[1] + handleRadius, corners[0] + handleRadius, corners[5] - handleRadius, strokePaint);
        }

        // The opacity multiplier is 1, the same alpha as drawToBitmap.
        int layer = saveLayer(c, (int) (stickerEntry.getOpacity() * newWidth));
        // The field is restored here, but the paints and layout keep the scaled size until after
        // the layout has been drawn.
        textSize = savedTextSize;
        if (transformed) {
            handleDrawer.setScaleFactor(getLineCount());
            handleDrawer.setEntry(stickerEntry, corners);
        } else {
            handleDrawer.setScaleFactor(getLineCount());
            handleDrawer.setEntry(stickerEntry, corners);
        }
        handleDrawer.draw(c);

        editHelper.draw(c);

        layout.draw(c);
        c.restoreToCount(layer);
        // Rebuilding at the original size also recomputes the corners, so the sticker's box
        // matches its stored size again.
        textPaint.setTextSize(DensityUtils.spToPx(context, textSize));
        editHelper.paint.setTextSize(DensityUtils.spToPx(context, textSize));
        rebuildLayout();
        cachedBitmap = b;
        return b;
    }

    /**
     * getDrawable supplies the current image used to seed the cache. onBitmapReady receives each
     * render, with true when it was drawn on the dispatching thread and false when it comes from a
     * background REDRAW thread.
     */
    public interface Renderer {
        Drawable getDrawable();

        void onBitmapReady(Bitmap bitmap, boolean synchronous);
    }
}
