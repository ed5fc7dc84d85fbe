package ui;

import android.content.Context;

/**
 * Grid sizing for the picker (Matisse's UIUtils.spanCount).
 */
public final class ImageLoader {
    private ImageLoader() {
    }

    /**
     * Columns that fit the screen width with cells of about expectedSize px, at least 1. Example:
     * a 1080 px screen and 240 px cells give 4 columns.
     */
    public static int getSpanCount(Context context, int expectedSize) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        float expected = (float) screenWidth / (float) expectedSize;
        int spanCount = Math.round(expected);
        return spanCount == 0 ? 1 : spanCount;
    }
}
