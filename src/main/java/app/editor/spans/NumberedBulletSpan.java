/*
 * Represents one list-item marker (the number "N.", a small filled circle, or an image looked up
 * by name) that reports its horizontal room as a TabStopSpan width and paints itself where the
 * text layout puts the item. setName loads the image, and initPaints or measure settle the paint
 * and fontScale. measure then fills positionX, baseline and bounds from the Layout, and draw uses
 * them, so measure must run before draw. getTabStop returns measureWidth(), which shares the
 * paint, fontScale, bounds and a small width cache with those paths.
 */
package app.editor.spans;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TabStopSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cache.DrawableCache;
import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.aretool.AREditText;
import diary.journal.daily.mood.diarywithlock.theme.Banner;
import common.SizeSpan;
import editor.style.BaseActivity;
import app.util.AssetListCache;
import app.util.BitmapManager;
import app.util.UiUtils;
import app.util.ViewUtils;

import java.io.File;

public class NumberedBulletSpan implements TabStopSpan {
    Paint referencePaint = null;
    /**
     * Always true here, because this class itself implements TabStopSpan.
     */
    public static final boolean IMPLEMENTS_TAB_STOP = NumberedBulletSpan.implementsTabStop(NumberedBulletSpan.class);
    public transient int cachedWidth = 0;
    public Rect bitmapBounds = new Rect();
    /**
     * Image square set by measure; a width of 0 means it has not been measured yet.
     */
    public Rect bounds = new Rect();
    public Context context;
    public String nlName; // number list name, stored with the "md_" prefix
    public int nlLevel; // number list level, shown as the number of digital bullets
    public int nlGroup; // number list group
    /**
     * Set by measure; getTabStop compares it with the caret.
     */
    public int spanStart;
    EditText editText; // for reference
    Paint paint;
    boolean measuring;
    AREditText arEditText; // is not null, when the edit text is an AREditText
    public Bitmap bitmap; // bullet image, used when no drawable is available
    public Drawable drawable;
    public int bulletSize = ViewUtils.dpToPxInt(12);
    public int bulletPadding = ViewUtils.dpToPxInt(2);
    public boolean enabled;
    public boolean compact;
    /**
     * Only carried through serialization.
     */
    float widthScale = 0.0f;

    /**
     * Last measurement inputs and result used by measureWidth.
     */
    int cachedTextSize = 0; // reduce redundant calculations
    Typeface cachedTypeface = null;
    int cachedNumber = 0;
    String cachedName = "";
    int cachedResultWidth = 0;
    /**
     * Extra room for multi-digit numbers, set by setLevel.
     */
    public int extraWidth = 0;
    private int leftMargin;
    private int rightMargin;
    private float fontScale = 1.0f; // the scale from the reference text size
    /**
     * -1 forces the first fontScale update.
     */
    float lastTextSize = -1;

    public float positionX = 0;
    public float baseline = 0;

    public NumberedBulletSpan() {
        this.context = MvpMDApp.getInstance();
    }

    public NumberedBulletSpan(EditText editText, String nlName, int nlLevel, int nlGroup) {
        this.context = MvpMDApp.getInstance();
        setEditText(editText);
        setName(nlName);
        setLevel(nlLevel);
        setGroup(nlGroup);
    }

    /**
     * Reads the seven fields written by serialize(); null or empty input leaves the defaults. The
     * name is set before the level because setLevel's extra width depends on whether the name is
     * md_digital.
     */
    public NumberedBulletSpan(String nBulletSpanValue) {
        this.context = MvpMDApp.getInstance();
        if (nBulletSpanValue == null || nBulletSpanValue.isEmpty()) return;
        String[] values = nBulletSpanValue.split(";");
        enabled = Boolean.parseBoolean(values[0]);
        setName(values[1]);
        setLevel(Integer.parseInt(values[2]));
        setGroup(Integer.parseInt(values[3]));
        leftMargin = Integer.parseInt(values[4]);
        rightMargin = Integer.parseInt(values[5]);
        widthScale = Float.parseFloat(values[6]);
    }

    /**
     * e.g. a name that measures 48 px under the drawing paint and 24 px under the reference paint
     * gives fontScale 2.0, which then scales bullet size and indent.
     */
    private void updateFontScale(Paint paint, Paint referencePaint) {
        float textWidth = BaseSpan.measureText(paint, nlName);
        float refWidth = BaseSpan.measureText(referencePaint, nlName);
        fontScale = textWidth / refWidth;
    }

    /**
     * With an AREditText, the reference is a copy of the paint at the editor's default size,
     * recomputed only when the paint's size changes. Otherwise, or when that size is unchanged,
     * the referencePaint from initPaints is used whenever its size differs.
     */
    private void syncTextSize(Paint paint) {
        if (arEditText != null && lastTextSize != paint.getTextSize()) {
            Paint reference = new Paint(paint);
            reference.setTextSize(arEditText.getDefaultTextSize());
            lastTextSize = paint.getTextSize();
            updateFontScale(paint, reference);
        } else {
            if (referencePaint != null && referencePaint.getTextSize() != paint.getTextSize()) {
                updateFontScale(paint, referencePaint);
            }
        }
    }

    private void prefixName() {
        if (nlName != null && !nlName.startsWith("md_")) {
            nlName = "md_" + nlName;
        }
    }

    /**
     * Returns -1 without a view, which measure treats as no shift.
     */
    public static int baselineOffset(TextView view, int fix) {
        if (view == null) {
            return -1;
        }

        return view.getBaseline() - fix;
    }

    /**
     * Fallback width when measureWidth has no paint. In RTL it starts from bulletSize less 15 (10
     * with an AREditText), then adds extraWidth plus 21 px when compact or 21 dp otherwise, all
     * scaled by fontScale. e.g. LTR, density 2, fontScale 1 and extraWidth 0 give 42. Any other
     * flag combination gives 0.
     */
    private int calcIndent(boolean bulletWasInLine, boolean splitZeroIndent) {
        int leading = 0;

        if (bulletWasInLine && !splitZeroIndent) {
            if (BaseActivity.isRtl(null)) {
                leading = bulletSize - (arEditText == null ? 15 : 10);
            }

            leading += isCompact() ? extraWidth + 21 : extraWidth + ViewUtils.dpToPxInt(21);
            return (int) (leading * fontScale);
        }

        return 0;
    }

    /**
     * True for any class assignable to TabStopSpan, including through superclasses or inherited
     * interfaces.
     */
    public static boolean implementsTabStop(Class<?> clazz) {
        if (TabStopSpan.class.isAssignableFrom(clazz)) {
            return true;
        }

        Class<?>[] interfaces = clazz.getInterfaces();

        for (Class<?> interQ : interfaces) {
            if (interQ.equals(TabStopSpan.class)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Numbers and dots are measured as text, and images from the bounds square. With no paint at
     * all, the fixed calcIndent width is used.
     */
    private int measureWidth() {
        boolean isDigital = "md_digital".equals(nlName);
        boolean isDots = "md_Dots".equals(nlName);
        int resultWidth;

        if (isDigital || isDots) {
            Paint paint = this.paint;

            if (paint == null && editText != null) {
                paint = editText.getPaint();
            }

            if (paint == null) {
                resultWidth = calcIndent(true, false);
            } else {
                int textSize = (int) paint.getTextSize();

                // Remeasure on a new integer text size, typeface or name; for numbers also on a
                // new level, and for dots when nothing is cached yet.
                if (cachedTextSize != textSize ||
                        cachedTypeface != paint.getTypeface() ||
                        !cachedName.equals(nlName) ||
                        (isDigital ? nlLevel != cachedNumber : cachedResultWidth == 0)) {
                    // e.g. level 12 measures "12..", so wider numbers get more room; dots measure
                    // "1..".
                    resultWidth = (int) BaseSpan.measureText(paint,
                            (isDigital ? nlLevel : 1) + "..");
                    cachedResultWidth = resultWidth;
                    cachedNumber = nlLevel;
                    cachedName = nlName;
                    cachedTextSize = textSize;
                    cachedTypeface = paint.getTypeface();
                } else {
                    resultWidth = cachedResultWidth;
                }

                // Dots narrower than the current bullet square take two dots' width plus one
                // scaled bullet instead, and that width is cached.
                if (!isDigital && resultWidth < bounds.width()) {
                    resultWidth = (int) BaseSpan.measureText(paint, "..") + (int) (bulletSize * fontScale);
                    cachedResultWidth = resultWidth;
                }
            }

        } else {
            // Calculate width for image-based bullets: bullet width plus a third of it
            float boundsWidth = bounds.width() == 0 ? bulletSize * fontScale : bounds.width();
            // e.g. 24 px becomes 32 px of room.
            boundsWidth += boundsWidth / 3;
            resultWidth = (int) boundsWidth;
        }

        // Return calculated width
        return resultWidth;
    }

    public void setMargins(int leftMargin, int rightMargin) {
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
    }

    /**
     * Text and circle markers use x and y as the left edge and baseline; images ignore them and
     * fill the bounds from measure.
     */
    public void draw(Canvas canvas, float x, float y) {
        this.measuring = false;

        boolean isRtl = BaseActivity.isRtl(null);

        if ("md_digital".equals(nlName)) {
            String text = nlLevel + ".";
            // RTL puts the period first and shifts right by one scaled bullet, e.g. level 3 draws
            // ".3".
            canvas.drawText(isRtl ? "." + nlLevel : text, isRtl ? x + bulletSize * fontScale : x, y, this.paint);
        } else if ("md_Dots".equals(nlName)) {
            // bulletSize 24 and fontScale 1 give 8, used as the radius and as the offset, so the
            // circle touches x on the left and the baseline at its bottom.
            float diameter = (bulletSize * 8 / 12f) / 2 * fontScale;
            canvas.drawCircle((isRtl ? x + bulletSize * fontScale : x) + diameter, y - diameter, diameter, paint);
        } else if (drawable != null) {
            drawable.setBounds(bounds);

            // Star and done markers take the text colour; other images keep their own colours.
            if ("md_star".equals(nlName) || "md_done".equals(nlName)) {
                Integer color = this.paint != null ? this.paint.getColor() : null;
                if (color != null) {
                    drawable.setTint(color);
                }
            }

            drawable.draw(canvas);
        } else if (bitmap != null && !bitmap.isRecycled()) {
            bitmapBounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());

            // SRC_IN keeps the bitmap's alpha and replaces its colour with the text colour.
            if ("md_star".equals(nlName) || "md_done".equals(nlName)) {
                Paint tintPaint = new Paint();
                PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(this.paint.getColor(), PorterDuff.Mode.SRC_IN);
                tintPaint.setColorFilter(porterDuffColorFilter);
                canvas.drawBitmap(bitmap, bitmapBounds, bounds, tintPaint);
            } else {
                canvas.drawBitmap(bitmap, bitmapBounds, bounds, null);
            }
        } else {
            // A recycled or missing bitmap is dropped and nothing is drawn.
            bitmap = null;
        }

    }

    public EditText getEditText() {
        return editText;
    }

    public int getRightMargin() {
        return rightMargin;
    }

    /**
     * Uses the same field order that the String constructor reads. The md_ prefix survives a round
     * trip because setName does not add it twice. Editor, paints and the compact flag are not
     * stored.
     */
    public String serialize() {
        return enabled + ";" + nlName + ";" + nlLevel + ";" + nlGroup + ";" + leftMargin + ";" + rightMargin + ";" + widthScale;
    }

    /**
     * With an AREditText, a collapsed caret sitting exactly at this span's start, as recorded by
     * measure and still current in the text, is moved one character forward before the width is
     * returned.
     */
    @Override
    public int getTabStop() {
        int selStart = 0;
        int selEnd = 0;
        if (arEditText != null) {
            selStart = arEditText.getSelectionStart();
            selEnd = arEditText.getSelectionEnd();
            if (selStart == selEnd && spanStart == selStart) {
                if (arEditText.getText().getSpanStart(this) == spanStart) {
                    if (selEnd <= selStart) {
                        editText.setSelection(spanStart + 1);
                    } else {
                        editText.setSelection(spanStart + 1, selEnd);
                    }

                }
            }
        }

        // The width reflects the paint from the last measure or initPaints call.
        return measureWidth();
    }

    public int getGroup() {
        return nlGroup;
    }

    public int getLevel() {
        return nlLevel;
    }

    public String getName() {
        return nlName;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public boolean isDigital() {
        return "md_digital".equals(nlName);
    }

    public boolean isCompact() {
        return compact;
    }

    /**
     * The md_digital, md_Dots and blank checks look at the name as passed, before prefixing.
     */
    public void setNameAndLevel(String name, int level) {
        this.nlName = name;
        this.nlLevel = level;
        this.bitmap = null;
        this.drawable = null;
        prefixName();
        if (!"md_digital".equals(name) && !"md_Dots".equals(name) && !UiUtils.isNullOrBlank(name)) {
            loadDrawable();
        }
    }

    /**
     * Compact mode uses raw pixels instead of density-scaled values; extraWidth keeps the units of
     * the last setLevel call.
     */
    public void setCompact(boolean compact) {
        this.compact = compact;
        if (compact) {
            this.bulletSize = 12;
            this.bulletPadding = 2;
        } else {
            this.bulletSize = ViewUtils.dpToPxInt(12);
            this.bulletPadding = ViewUtils.dpToPxInt(2);
        }
    }

    /**
     * Searches for "num_list_" plus the name in this order: DrawableCache, then a drawable
     * resource, then BitmapManager's cached .webp and .png, then the material assets as .webp and
     * .png. Hits found outside DrawableCache are stored in it under the same key. If nothing is
     * found, drawable and bitmap keep their current values.
     */
    final public void loadDrawable() {
        prefixName();
        String resName = "num_list_" + nlName;
        Object resCached = DrawableCache.entries.get(resName);

        if (resCached instanceof Drawable) {
            drawable = (Drawable) resCached;
            // A mutated copy, so tinting this span does not change the cached drawable or other
            // spans.
            drawable = drawable.mutate().getConstantState().newDrawable().mutate();
            return;
        } else if (resCached instanceof Bitmap) {
            Bitmap b = (Bitmap) resCached;
            if (!b.isRecycled()) {
                bitmap = b;
                return;
            }
        }

        // An id of 0 means no drawable resource has this name.
        int resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());

        if (resId != 0) {
            drawable = ContextCompat.getDrawable(context, resId);
            if (drawable != null) {
                DrawableCache.entries.put(resName, drawable);
                drawable = drawable.mutate().getConstantState().newDrawable().mutate();
                return;
            }

        }

        Bitmap b = BitmapManager.getInstance().getCached("material" + File.separator + resName + ".webp");

        if (b != null && !b.isRecycled()) {
            bitmap = b;
            DrawableCache.entries.put(resName, bitmap);
        }

        if (bitmap == null) {
            b = BitmapManager.getInstance().getCached("material" + File.separator + resName + ".png");

            if (b != null && !b.isRecycled()) {
                bitmap = b;
                DrawableCache.entries.put(resName, bitmap);
            }
        }

        // Assets are loaded only when the asset list reports the file, and .webp is preferred over
        // .png.
        if (bitmap == null) {
            if (AssetListCache.getInstance().hasMaterial(resName + ".webp")) {
                bitmap = BitmapManager.getInstance().loadAsset(context, "material" + File.separator + resName + ".webp");
            } else if (AssetListCache.getInstance().hasMaterial(resName + ".png")) {
                bitmap = BitmapManager.getInstance().loadAsset(context, "material" + File.separator + resName + ".png");
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                DrawableCache.entries.put(resName, bitmap);
            }
        }


    }

    @Override
    public String toString() {
        return "MyBulletSpan{" +
                "nlName='" + nlName + '\'' +
                ", nlLevel=" + nlLevel +
                ", nlGroup=" + nlGroup +
                '}';
    }

    /**
     * Returns false on an IndexOutOfBoundsException from a layout lookup; in that case paint and
     * spanStart may already be updated while the other fields keep old values.
     */
    public boolean measure(TextView textView, Layout layout, Spanned spanned) {
        try {
            // A compact span that already has a paint reuses it unchanged. Otherwise the paint is
            // copied from the view, or from the layout when there is no view.
            Paint paint2 = this.paint == null || !compact ? (new Paint(textView != null ? textView.getPaint() : layout.getPaint())) : null;

            if (textView != null) {
                if (paint2 != null) {
                    paint2.setColor(textView.getCurrentTextColor());
                    paint2.setTextSize(textView.getTextSize());
                }
            }

            Layout.Alignment leadingControl = null;
            boolean isRtl = BaseActivity.isRtl(null);
            spanStart = spanned.getSpanStart(this);
            int end = spanned.getSpanEnd(this);

            if (!isCompact()) {
                // Bullet styles with a positive size set the text size through
                // Banner.scaleTextSize; other styles supply an alignment, and the last one wins.
                BulletStyle[] styles = spanned.getSpans(spanStart, end, BulletStyle.class);

                if (styles != null && styles.length > 0) {
                    for (BulletStyle style : styles) {
                        if (style.getSize() > 0) {
                            int size = compact ? style.getSize() : Banner.scaleTextSize(style.getSize());
                            if (paint2 != null && paint2.getTextSize() != size) {
                                paint2.setTextSize(size);
                            } else if (this.paint != null && this.paint.getTextSize() != size) {
                                this.paint.setTextSize(size);
                            }
                        } else {
                            leadingControl = style.getAlignment();
                        }
                    }
                }
            }

            if (paint2 != null) {
                this.paint = paint2;
            }

            // fontScale must be current before the scaled geometry below is computed.
            syncTextSize(this.paint);

            int lineIndexForStart = layout.getLineForOffset(spanStart);
            float xPosStart = layout.getPrimaryHorizontal(spanStart);
            float xPosEnd = layout.getPrimaryHorizontal(end);
            int baselineY = layout.getLineBaseline(lineIndexForStart);
            float textLength = Math.abs(xPosStart - xPosEnd);
            boolean inCenter = leadingControl == Layout.Alignment.ALIGN_CENTER;
            if (!inCenter) {
                inCenter = layout.getAlignment() == Layout.Alignment.ALIGN_CENTER;
            }

            if (!inCenter) {
                // shift the start back by one bullet width
                if ((isRtl || xPosEnd < xPosStart) && textLength >= bulletSize * fontScale * 1.5) {
                    // e.g. with bulletSize 24 and fontScale 1, right-to-left text 36 px or longer
                    // moves back 24 px.
                    xPosStart -= bulletSize * fontScale;
                }
            }

            // When centred by a style or by the layout, the baseline moves down by the view's
            // baseline minus the first line's baseline, but only if that difference is positive.
            if (inCenter) {
                int fixByAscent = lineIndexForStart != 0 ?
                        layout.getLineBaseline(0) : baselineY;

                int fix = baselineOffset(editText, fixByAscent);

                if (fix > 0) {
                    baselineY += fix;
                }
            }

            baseline = baselineY;
            // In RTL the marker sits its measured width to the left of the start.
            positionX = isRtl ? xPosStart - measureWidth() : xPosStart + 0;
            // A square of side bulletSize*fontScale standing on the baseline, e.g. LTR with
            // positionX 10, baseline 100 and side 24 gives (10, 76, 34, 100). In RTL it moves one
            // bullet to the right.
            bounds.set(
                    (int) (isRtl ? positionX + bulletSize * fontScale : positionX), (int) (baseline - bulletSize * fontScale),
                    (int) ((isRtl ? positionX + bulletSize * fontScale : positionX) + bulletSize * fontScale), (int) baseline
            );
            return true;
        } catch (IndexOutOfBoundsException ex) {
            return false;
        }
    }

    /**
     * A null editor is ignored and the previous one is kept; arEditText is set only for an
     * AREditText.
     */
    public void setEditText(EditText editText) {
        if (editText != null) {
            this.editText = editText;
            if (editText instanceof AREditText) {
                this.arEditText = (AREditText) editText;
            }
        }
    }

    public void setGroup(int group) {
        this.nlGroup = group;
    }

    /**
     * Numbers of two or more characters get 5 dp per character (5 px when compact), e.g. level 12
     * gives 10 dp and level 9 gives 0.
     */
    public void setLevel(int level) {
        this.nlLevel = level;
        int digitCount = String.valueOf(level).length();

        if (isDigital() && digitCount > 1) {
            extraWidth = (isCompact() ? 5 : ViewUtils.dpToPxInt(5)) * digitCount;
        } else {
            extraWidth = 0;
        }
    }

    /**
     * Keeps the current level but reloads the image for the new name.
     */
    public void setName(String nlName) {
        setNameAndLevel(nlName, this.nlLevel);
    }

    /**
     * Copies the component paint, keeps the reference paint for fontScale, and applies the first
     * SizeSpan's positive size, scaled unless compact. The result of measureWidth is discarded;
     * the call only fills the width cache.
     */
    public void initPaints(Paint componentPaint, Paint referencePaint, Spanned spanned) {
        this.paint = new Paint(componentPaint);
        this.referencePaint = referencePaint;
        SizeSpan[] sizeSpans = spanned.getSpans(spanned.getSpanStart(this), spanned.getSpanEnd(this), SizeSpan.class);

        if (sizeSpans != null && sizeSpans.length > 0) {
            AbsoluteSizeSpan ss = sizeSpans[0];

            if (ss.getSize() > 0) {
                int size = this.compact ? ss.getSize() : Banner.scaleTextSize(ss.getSize());
                if (this.paint != null && this.paint.getTextSize() != size) {
                    this.paint.setTextSize(size);
                }
            }

        }

        syncTextSize(this.paint);
        measureWidth();
    }
}
