/*
 * Fixed feature flags; each method here always returns true.
 */
package app.sticker;

public class FeatureSupport {
    public static boolean isEnabled() {
        return true;
    }

    public static boolean supportsStaticLayoutBuilder() {
        return true;
    }
}
