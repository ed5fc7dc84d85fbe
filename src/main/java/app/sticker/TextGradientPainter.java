/*
 * Fills sticker text with either a solid colour or a linear gradient taken from a
 * StickerTextEntry, setting it on a Paint it shares with its caller. applyShader compares the
 * entry with the angle, text, colours and spacing it last applied, and rebuilds the shader only
 * when one of them differs. refreshShader rebuilds without comparing. Gradient end points come
 * from an eight-value bounds array inset by padding and chosen by the entry's gradient angle.
 */
package app.sticker;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;

import diary.journal.daily.mood.diarywithlock.entry.StickerTextEntry;

import java.util.Arrays;

public class TextGradientPainter {
    /**
     * Four x,y pairs at indices 0-1, 2-3, 4-5 and 6-7. The constructor stores the array by
     * reference, so a caller that edits it in place changes the next gradient built.
     */
    public float[] bounds;
    public StickerTextEntry entry;
    public int angle;
    public int[] colors;
    public float letterSpace;
    public float lineSpace;
    public final String key;
    public final Paint paint;
    public final float padding;
    public String text;

    public TextGradientPainter(StickerTextEntry stickerTextEntry, Paint paint, float[] bounds, float padding) {
        this.key = "TextColor";
        this.paint = paint;
        this.bounds = bounds;
        this.padding = padding;
        this.entry = stickerTextEntry;
    }

    public void applyShader(Canvas canvas) {
        // A change in any of the five cached values triggers a rebuild, even if only the text or
        // spacing changed. Bounds are not compared here.
        if (entry.getAngleColorGradient() != angle || !TextUtils.equals(entry.getTextString(), text) || !Arrays.equals(entry.getTextColor(), colors) || Math.abs(entry.getLetterSpace() - letterSpace) > 0.001F || Math.abs(entry.getLineSpace() - lineSpace) > 0.001F) {
            if (hasGradient(entry.getTextColor())) {
                paint.setShader(createGradient());
            } else {
                paint.setShader(null);
                // The solid path needs a non-null, non-empty colour array, and it uses the first
                // entry as the paint colour.
                paint.setColor(entry.getTextColor()[0]);
            }

            text = entry.getTextString();
            angle = entry.getAngleColorGradient();
            colors = entry.getTextColor();
            letterSpace = entry.getLetterSpace();
            lineSpace = entry.getLineSpace();
        }
    }

    /**
     * Maps an angle in 45-degree steps to {x0, y0, x1, y1}. Each end is one bounds pair with
     * padding added to y; padding is added to x for pairs 0 and 6 and subtracted from x for pairs
     * 2 and 4. For example, angle 0 runs from pair 6 to pair 4, and angle 180 from pair 2 to pair
     * 0. Any other angle, such as 30, returns null.
     */
    public final float[] getGradientPoints(int i) {
        if (i == 0) {
            return new float[]{this.bounds[6] + this.padding, this.bounds[7] + this.padding, this.bounds[4] - this.padding, this.bounds[5] + this.padding};
        } else if (i == 45) {
            return new float[]{this.bounds[6] + this.padding, this.bounds[7] + this.padding, this.bounds[2] - this.padding, this.bounds[3] + this.padding};
        } else if (i == 90) {
            return new float[]{this.bounds[4] - this.padding, this.bounds[5] + this.padding, this.bounds[2] - this.padding, this.bounds[3] + this.padding};
        } else if (i == 135) {
            return new float[]{this.bounds[4] - this.padding, this.bounds[5] + this.padding, this.bounds[0] + this.padding, this.bounds[1] + this.padding};
        } else if (i == 180) {
            return new float[]{this.bounds[2] - this.padding, this.bounds[3] + this.padding, this.bounds[0] + this.padding, this.bounds[1] + this.padding};
        } else if (i == 225) {
            return new float[]{this.bounds[2] - this.padding, this.bounds[3] + this.padding, this.bounds[6] + this.padding, this.bounds[7] + this.padding};
        } else if (i == 270) {
            return new float[]{this.bounds[0] + this.padding, this.bounds[1] + this.padding, this.bounds[6] + this.padding, this.bounds[7] + this.padding};
        } else if (i != 315) {
            return null;
        } else {
            return new float[]{this.bounds[0] + this.padding, this.bounds[1] + this.padding, this.bounds[4] - this.padding, this.bounds[5] + this.padding};
        }
    }

    public final boolean hasGradient(int[] colors) {
        // Needs at least two colours, and the first two must differ. For example, {red, red, blue}
        // counts as solid and is painted red.
        return colors != null && colors.length >= 2 && colors[0] != colors[1];
    }

    public final LinearGradient createGradient() {
        float[] gradientPoints = getGradientPoints(entry.getAngleColorGradient());
        // Passes all entry colours, spaced evenly because positions are null, and clamps beyond
        // the end points. Null end points give a null shader, so the paint keeps whatever colour
        // it last had.
        return gradientPoints != null ? new LinearGradient(gradientPoints[0], gradientPoints[1], gradientPoints[2], gradientPoints[3], entry.getTextColor(), null, Shader.TileMode.CLAMP) : null;
    }

    /**
     * Does the same rebuild and cache update as applyShader, but without the comparison. Use it
     * when the bounds array or paint may have changed, since applyShader never checks them.
     */
    public void refreshShader() {
        if (hasGradient(entry.getTextColor())) {
            paint.setShader(createGradient());
        } else {
            paint.setShader(null);
            paint.setColor(entry.getTextColor()[0]);
        }

        text = entry.getTextString();
        angle = entry.getAngleColorGradient();
        colors = entry.getTextColor();
        letterSpace = entry.getLetterSpace();
        lineSpace = entry.getLineSpace();
    }
}
