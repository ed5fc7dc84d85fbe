package display;

/**
 * The screen size in pixels, as last measured by a text editor.
 */
public class ScreenSize {
    public static int width;
    public static int height;
}
