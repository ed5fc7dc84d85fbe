/*
 * Draws the filled or outlined background quad behind a sticker's text on a Canvas. The shape's
 * geometry comes from a ten-float values array, whose first eight entries are four corner points,
 * plus padding that depends on the entry's label type. draw compares the current entry and values
 * against drawnEntry and lastValues, a snapshot of what was last applied. It rebuilds the corners,
 * path and gradient only when something changed, and it updates the paint's stroke and corner
 * effects only when border or radius moved by more than 0.001. setEntry swaps the inputs, and the
 * next draw picks up the differences.
 */
package app.sticker;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;

import diary.journal.daily.mood.diarywithlock.entry.StickerTextEntry;

import java.util.Arrays;

public class TextLabelShape {
    public final String label = "TextLabel";
    public float[] values;
    public final float epsilon = 0.001F;
    /**
     * Snapshot of the properties last applied to paint, path and shader. It is only ever compared
     * against entry and never drawn itself.
     */
    public final StickerTextEntry drawnEntry;
    /**
     * Divisor for the label type 3 corner radius in updatePathEffect.
     */
    public int scaleFactor;
    /**
     * Multiplies padding, border width and corner radius before they are applied.
     */
    public float zoom = 1.0F;
    public Paint paint;
    public final Path path;
    public StickerTextEntry entry;
    public final PointF[] corners;
    public final RectF bounds;
    /**
     * Copy of values taken at the last geometry rebuild, used by valuesUnchanged.
     */
    public final float[] lastValues;

    public TextLabelShape(StickerTextEntry entryP, float[] values, Paint paint) {
        this.corners = new PointF[4];
        this.bounds = new RectF();
        this.lastValues = new float[10];
        // Flag 1 is Paint.ANTI_ALIAS_FLAG. A supplied paint replaces this one and is then changed
        // in place by draw.
        this.paint = new Paint(1);
        this.values = values;
        this.entry = entryP;
        this.drawnEntry = new StickerTextEntry();
        this.path = new Path();
        if (paint != null) {
            this.paint = paint;
        }

        this.paint.setStyle(Paint.Style.FILL);
    }

    public TextLabelShape(StickerTextEntry entryP, float[] values) {
        this(entryP, values, null);
    }

    public void draw(Canvas canvas) {
        // The alpha is set before the type -1 check, so even a hidden label updates the paint's
        // alpha.
        int textAlpha = entry.getLabelType() == 1 ? 127 : 255;
        paint.setAlpha(textAlpha);
        if (entry.getLabelType() == -1) return;
        // Border width switches the paint between stroke and fill, and it is re-applied only when
        // the width differs from the last one drawn.
        if (Math.abs(this.entry.getLabelBorder() - this.drawnEntry.getLabelBorder()) > 0.001F) {
            if (this.entry.getLabelBorder() > 0.001F) {
                this.paint.setStrokeWidth(this.entry.getLabelBorder());
                this.paint.setStyle(Paint.Style.STROKE);
            } else {
                this.paint.setStyle(Paint.Style.FILL);
            }

            this.drawnEntry.setLabelBorder(this.entry.getLabelBorder());
        }

        // A null corner means nothing has been built yet, so the first draw always builds
        // geometry. Corners come before the shader because the gradient endpoints are read from
        // corners.
        if (this.hasNullCorner()
                || !this.valuesUnchanged()
                || this.entry.getLabelType() != this.drawnEntry.getLabelType()
                || !TextUtils.equals(this.drawnEntry.getTextString(), this.entry.getTextString())
                || !TextUtils.equals(this.drawnEntry.getTextFont(), this.entry.getTextFont())) {
            this.updateCorners();
            this.updateShader();
            this.drawnEntry.setTextString(this.entry.getTextString());
            this.drawnEntry.setTextFont(this.entry.getTextFont());
            this.drawnEntry.setLabelType(this.entry.getLabelType());
            // Recording the color here makes the color check below pass, so the shader is not
            // built twice in one draw.
            this.drawnEntry.setLabelColor(this.entry.getLabelColor());
            System.arraycopy(this.values, 0, this.lastValues, 0, this.values.length);
        }

        if (!Arrays.equals(this.drawnEntry.getLabelColor(), this.entry.getLabelColor())) {
            this.updateShader();
            this.drawnEntry.setLabelColor(this.entry.getLabelColor());
        }

        // Runs on every draw because the type 3 radius depends on the current corners, but
        // updatePathEffect itself changes the paint only when the radius changed.
        this.updatePathEffect();
        canvas.drawPath(this.path, this.paint);
    }

    /**
     * Each of the ten entries must stay within 0.001 of its copy in lastValues. For example, a
     * 0.0005 drift still counts as unchanged, but 0.002 does not.
     */
    public final boolean valuesUnchanged() {
        return !(Math.abs(this.values[0] - this.lastValues[0]) > 0.001F)
                && !(Math.abs(this.values[1] - this.lastValues[1]) > 0.001F)
                && !(Math.abs(this.values[2] - this.lastValues[2]) > 0.001F)
                && !(Math.abs(this.values[3] - this.lastValues[3]) > 0.001F)
                && !(Math.abs(this.values[4] - this.lastValues[4]) > 0.001F)
                && !(Math.abs(this.values[5] - this.lastValues[5]) > 0.001F)
                && !(Math.abs(this.values[6] - this.lastValues[6]) > 0.001F)
                && !(Math.abs(this.values[7] - this.lastValues[7]) > 0.001F)
                && !(Math.abs(this.values[8] - this.lastValues[8]) > 0.001F)
                && !(Math.abs(this.values[9] - this.lastValues[9]) > 0.001F);
    }

    /**
     * Returns x,y offsets for the four corners in order. For example, with padding [10,5] and zoom
     * 2, types -1 to 3 give corner 0 an offset of +20,+10, corner 1 an offset of -20,+10, and so
     * on. Types 4 and 5 double the x offset of corners 0 and 2. Types 6 and 7 also add half the
     * scaled border, so padding 10 with border 4 becomes 12. Any other type adds nothing.
     */
    public final float[] computeOffsets(int mode) {
        float boxWidth = this.entry.getLabelPadding()[0] * this.zoom;
        float boxHeight = this.entry.getLabelPadding()[1] * this.zoom;
        float strokeOffset = this.entry.getLabelBorder() * this.zoom;

        switch (mode) {
            case -1:
            case 0:
            case 1:
            case 2:
            case 3:
                return new float[]{boxWidth, boxHeight, -boxWidth, boxHeight, -boxWidth, -boxHeight, boxWidth, -boxHeight};
            case 4:
                return new float[]{boxWidth * 2.0F, boxHeight, -boxWidth, boxHeight, -boxWidth * 2.0F, -boxHeight, boxWidth, -boxHeight};
            case 5:
                return new float[]{boxWidth * 2.0F, boxHeight, -boxWidth, boxHeight, -boxWidth * 2.0F, -boxHeight, boxWidth, -boxHeight};
            case 6:
            case 7:
                strokeOffset /= 2.0F;
                boxWidth += strokeOffset;
                boxHeight += strokeOffset;
                float negBoxWidth = -boxWidth;
                float negBoxHeight = -boxHeight;
                return new float[]{boxWidth, boxHeight, negBoxWidth, boxHeight, negBoxWidth, negBoxHeight, boxWidth, negBoxHeight};
            default:
                return new float[]{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
        }
    }

    /**
     * Maps the gradient angle to a start and end corner, so angle 0 runs from corner 3 to corner
     * 2. Only multiples of 45 from 0 to 315 are matched. Any other angle returns null, and
     * updateShader then leaves the current shader in place.
     */
    public final float[] getGradientPoints(int angle) {
        if (angle == 0) {
            return new float[]{this.corners[3].x, this.corners[3].y, this.corners[2].x, this.corners[2].y};
        } else if (angle == 45) {
            return new float[]{this.corners[3].x, this.corners[3].y, this.corners[1].x, this.corners[1].y};
        } else if (angle == 90) {
            return new float[]{this.corners[2].x, this.corners[2].y, this.corners[1].x, this.corners[1].y};
        } else if (angle == 135) {
            return new float[]{this.corners[2].x, this.corners[2].y, this.corners[0].x, this.corners[0].y};
        } else if (angle == 180) {
            return new float[]{this.corners[1].x, this.corners[1].y, this.corners[0].x, this.corners[0].y};
        } else if (angle == 225) {
            return new float[]{this.corners[1].x, this.corners[1].y, this.corners[3].x, this.corners[3].y};
        } else if (angle == 270) {
            return new float[]{this.corners[0].x, this.corners[0].y, this.corners[3].x, this.corners[3].y};
        } else {
            return angle == 315 ? new float[]{this.corners[0].x, this.corners[0].y, this.corners[2].x, this.corners[2].y} : null;
        }
    }

    public final boolean hasNullCorner() {
        return this.corners[0] == null || this.corners[1] == null || this.corners[2] == null || this.corners[3] == null;
    }

    public final void updateCorners() {
        float[] offsets = this.computeOffsets(this.entry.getLabelType());
        this.corners[0] = new PointF(this.values[0] + offsets[0], this.values[1] + offsets[1]);
        this.corners[1] = new PointF(this.values[2] + offsets[2], this.values[3] + offsets[3]);
        this.corners[2] = new PointF(this.values[4] + offsets[4], this.values[5] + offsets[5]);
        this.corners[3] = new PointF(this.values[6] + offsets[6], this.values[7] + offsets[7]);
        // The bounds span corner 0 to corner 2 and are not sorted, so they may be inverted
        // depending on the offsets.
        this.bounds.set(this.corners[0].x, this.corners[0].y, this.corners[2].x, this.corners[2].y);
        this.updatePath();
    }

    public final void updateShader() {
        if (this.entry.getLabelColor() == null) {
            this.paint.setShader(null);
        } else {
            // With null positions, LinearGradient spreads the colors evenly between the two
            // points, and CLAMP holds the edge colors beyond them.
            float[] points = this.getGradientPoints(this.entry.getAngleColorGradient());
            if (points != null) {
                this.paint.setShader(new LinearGradient(points[0], points[1], points[2], points[3], this.entry.getLabelColor(), null, Shader.TileMode.CLAMP));
            }

        }
    }

    /**
     * This method needs corners to be set and is only called from draw after that is ensured.
     */
    public final void updatePathEffect() {
        float radius = this.entry.getLabelRadius();
        if (this.entry.getLabelType() == 3) {
            // mode 3 derives the corner radius from half the shape's height
            float heightOfTextContainer = (this.corners[3].y - this.corners[0].y) / 2.0F;
            // For example, a 40-pixel-tall shape with scaleFactor 2 gives 20 / 2 = 10.
            radius = heightOfTextContainer / this.scaleFactor;
        } else {
            radius *= this.zoom;
        }

        // A radius at or below 0.001 removes the corner effect, which leaves sharp corners.
        if (Math.abs(radius - this.drawnEntry.getLabelRadius()) > 0.001F) {
            if (radius > 0.001F) {
                this.paint.setPathEffect(new CornerPathEffect(radius));
            } else {
                this.paint.setPathEffect(null);
            }

            this.drawnEntry.setLabelRadius(radius);
        }
    }

    /**
     * The path joins the corners in index order and closes back to corner 0.
     */
    public final void updatePath() {
        this.path.reset();
        this.path.moveTo(this.corners[0].x, this.corners[0].y);
        this.path.lineTo(this.corners[1].x, this.corners[1].y);
        this.path.lineTo(this.corners[2].x, this.corners[2].y);
        this.path.lineTo(this.corners[3].x, this.corners[3].y);
        this.path.close();
    }

    public void setScaleFactor(int scaleFactor) {
        this.scaleFactor = scaleFactor;
    }


    /**
     * Nothing is reset here. The next draw detects the changes by comparing against drawnEntry and
     * lastValues.
     */
    public void setEntry(StickerTextEntry entry, float[] values) {
        this.entry = entry;
        this.values = values;
    }
}
