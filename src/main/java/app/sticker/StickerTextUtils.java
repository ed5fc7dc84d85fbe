/*
 * Sticker text defaults converted from dp to pixels, plus a measurement of the widest line in
 * multi-line text.
 */
package app.sticker;

import android.content.Context;
import android.text.TextPaint;

public class StickerTextUtils {
    public static float getDefaultPadding(Context context) {
        return DensityUtils.dpToPx(context, 10.0f);
    }

    public static float getDefaultRadius(Context context) {
        return DensityUtils.dpToPx(context, 12.0f);
    }

    public static float getDefaultSpacing(Context context) {
        return DensityUtils.dpToPx(context, 5.0f);
    }

    public static float[] getDefaultDashes(Context context) {
        return new float[]{DensityUtils.dpToPx(context, 6.0f), DensityUtils.dpToPx(context, 6.0f)};
    }

    /**
     * A constant 1, which TextBorderRenderer adds as the fixed term of its border offset.
     */
    public static float getDefaultScale() {
        return 1.0f;
    }

    /**
     * Splits on the system line separator, falling back to "\n", and measures each line with the
     * paint's current size, typeface and spacing, returning the largest width; an empty string
     * yields 0.
     */
    public static float measureMaxLineWidth(TextPaint textPaint, String combinedText) {
        float maxLineWidth = 0.0f;
        for (String lineText : combinedText.split(System.getProperty("line.separator", "\n"))) {
            if (lineText != null) {
                float currentLineWidth = textPaint.measureText(lineText);
                if (currentLineWidth > maxLineWidth) {
                    maxLineWidth = currentLineWidth;
                }
            }
        }
        return maxLineWidth;
    }
}
