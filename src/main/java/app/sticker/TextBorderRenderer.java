/*
 * Draws the outline layer of sticker text with a fill-and-stroke paint whose stroke width, colour
 * and shadow follow a StickerTextEntry, rendered through a StaticLayout. Call updateLayout before
 * draw, because draw renders the layout it builds, and call it again after text or alignment
 * change. draw compares the entry with a private snapshot entry and pushes only changed stroke,
 * colour and shadow values into the paint.
 */
package app.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import diary.journal.daily.mood.diarywithlock.entry.StickerTextEntry;

public class TextBorderRenderer {
    public final float epsilon;
    public StickerTextEntry entry;
    public StaticLayout layout;
    public final String name;
    public final TextPaint paint;
    /**
     * Holds StickerTextUtils.getDefaultPadding, which is 10dp in pixels; getBorderOffset divides
     * the border size by it.
     */
    public final float scale;
    /**
     * Records the values last pushed into the paint, so draw can skip paint updates when nothing
     * has changed.
     */
    public final StickerTextEntry snapshot;
    public Context context;

    public TextBorderRenderer(Context context, StickerTextEntry stickerTextEntry) {
        this.name = "TextBorder";
        this.epsilon = 1.0E-4F;
        this.context = context;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG. FILL_AND_STROKE with round joins and caps widens each
        // glyph by half the stroke width on every side, which forms the outline.
        this.paint = new TextPaint(1);
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.entry = stickerTextEntry;
        this.snapshot = new StickerTextEntry();
        this.scale = StickerTextUtils.getDefaultPadding(context);
    }

    public final float getBorderOffset() {
        // Used as the shadow blur radius. For example, border 20, scale 10 and shadow radius 2
        // give 20/10 + 2 + 1 = 5.
        return (this.entry.getBorderSize() / this.scale) + this.entry.getShadowRadius() + StickerTextUtils.getDefaultScale();
    }

    public final int measureWidth(TextPaint textPaint, String entryText) {
        // Adds the border size to the widest line so the stroke fits; for example, 120.4 + 3
        // rounds to 123.
        return Math.round(StickerTextUtils.measureMaxLineWidth(textPaint, entryText) + this.entry.getBorderSize());
    }

    public void draw(Canvas canvas) {
        // Stroke and shadow are re-derived when border size, shadow offset, shadow radius or
        // letter space differs from the snapshot. applyShadow reads the border size through
        // getBorderOffset, so a border change also rebuilds the shadow.
        if (this.entry.getBorderSize() != this.snapshot.getBorderSize() || this.entry.getShadowDx() != this.snapshot.getShadowDx() || this.entry.getShadowDy() != this.snapshot.getShadowDy() || this.entry.getShadowRadius() != this.snapshot.getShadowRadius() || this.entry.getLetterSpace() != this.snapshot.getLetterSpace()) {
            if (this.entry.getBorderSize() != this.snapshot.getBorderSize()) {
                this.paint.setStrokeWidth(this.entry.getBorderSize());
            }

            applyShadow();
            this.snapshot.setBorderSize(this.entry.getBorderSize());
            this.snapshot.setShadowDx(this.entry.getShadowDx());
            this.snapshot.setShadowDy(this.entry.getShadowDy());
            this.snapshot.setShadowRadius(this.entry.getShadowRadius());
        }

        if (this.entry.getBorderColor() != this.snapshot.getBorderColor()) {
            this.paint.setColor(this.entry.getBorderColor());
            this.snapshot.setBorderColor(this.entry.getBorderColor());
        }

        if (this.entry.getShadowColor() != this.snapshot.getShadowColor()) {
            // A shadow colour change on its own also needs the shadow layer rebuilt, because the
            // colour is set inside it.
            applyShadow();
            this.snapshot.setShadowColor(this.entry.getShadowColor());
        }

        // This runs on every call and overrides the colour set above. Colour 0 is fully
        // transparent, so the stroke disappears when the border size is 0 or less.
        this.paint.setColor(this.entry.getBorderSize() <= 0.0f ? 0 : this.entry.getBorderColor());
        // The layout is null until updateLayout has run, so draw depends on that call coming
        // first.
        this.layout.draw(canvas);
    }

    public final StaticLayout createLayout(String multiLineText, Layout.Alignment alignment) {
        // Letter spacing goes into the paint before measuring, so the width given to the layout
        // matches the spacing the glyphs will be drawn with.
        applyLetterSpacing();
        int maxWidth = measureWidth(this.paint, multiLineText);
        // The shown FeatureSupport returns true, so the builder path is taken. Both paths use the
        // entry's line space as a multiplier with no added spacing, and both include font padding.
        if (FeatureSupport.supportsStaticLayoutBuilder()) {
            StaticLayout staticLayout = StaticLayout.Builder.obtain(multiLineText, 0, multiLineText.length(), this.paint, maxWidth).setAlignment(alignment).setLineSpacing(0.0F, this.entry.getLineSpace()).setIncludePad(true).build();
            return staticLayout;
        } else {
            return new StaticLayout(multiLineText, this.paint, maxWidth, alignment, this.entry.getLineSpace(), 0.0F, true);
        }
    }

    public final void applyShadow() {
        float effectiveRadius = getBorderOffset();
        int shadowColor = this.entry.getShadowColor();
        // Example: 0xFF112233 has its top byte flipped to 0x00112233 and then becomes 0x64112233;
        // a non-negative 0x00112233 also becomes 0x64112233.
        int shadowColorWithAlpha = shadowColor < 0 ? 0x64000000 | (0xFF000000 ^ shadowColor) : 0x64000000 | shadowColor;
        // A shadow is set only when an offset or the radius exceeds 1e-4; otherwise any earlier
        // shadow is cleared.
        if (Math.abs(this.entry.getShadowDx()) > 1.0E-4f || Math.abs(this.entry.getShadowDy()) > 1.0E-4f || this.entry.getShadowRadius() > 1.0E-4f) {
            this.paint.setShadowLayer(effectiveRadius, this.entry.getShadowDx(), this.entry.getShadowDy(), shadowColorWithAlpha);
        } else {
            this.paint.clearShadowLayer();
        }
    }

    public final void applyLetterSpacing() {
        // Skips setLetterSpacing when the paint already holds the value within 0.001.
        if (Math.abs(this.paint.getLetterSpacing() - this.entry.getLetterSpace()) > 0.001) {
            this.paint.setLetterSpacing(this.entry.getLetterSpace());
        }
    }

    public void setTextSize(float f) {
        this.paint.setTextSize(f);
    }

    public void setTypeface(Typeface typeface) {
        this.paint.setTypeface(typeface);
    }

    /**
     * Letter spacing updates at once. Other paint values catch up on the next draw through the
     * snapshot check, and the layout keeps its old measurement until updateLayout runs.
     */
    public void setEntry(StickerTextEntry stickerTextEntry) {
        this.entry = stickerTextEntry;
        applyLetterSpacing();
    }

    public void updateLayout(String text, Layout.Alignment alignment) {
        this.layout = createLayout(text, alignment);
    }
}
