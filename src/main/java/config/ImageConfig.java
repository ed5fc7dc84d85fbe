package config;

import android.content.res.Resources;

/**
 * Limits for images shown inside diary text.
 */
public class ImageConfig {
    /** Widest an inline image may be drawn, in px: the screen width. */
    public static int maxWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
}
