package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * Theme attribute lookups shared by screens, views and the skin inflater.
 */
public class ThemeUtils {

    /** Resource id the theme's attribute points at (a colour, drawable or style), or 0. */
    public static int resolveResourceId(Resources.Theme theme, int attr) {
        TypedValue value = new TypedValue();
        if (theme == null || !theme.resolveAttribute(attr, value, true)) {
            return 0;
        }
        return value.resourceId;
    }

    /** The colour the theme attribute resolves to (through a colour resource or an inline value). */
    public static int resolveThemeColor(Resources.Theme theme, int attr) {
        TypedArray a = theme.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    /** Like resolveThemeColor against the context's theme; defaultColor when the attribute is unset. */
    public static int resolveColor(Context context, int attr, int defaultColor) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, defaultColor);
        } catch (Exception e) {
            return defaultColor;
        } finally {
            a.recycle();
        }
    }

    public static boolean resolveBoolean(Resources.Theme theme, int attr) {
        TypedArray a = theme.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
    }

    public static String getStringAttr(Context context, int attr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getString(0);
        } finally {
            a.recycle();
        }
    }

    /** A theme with the given style applied, built on the context's resources. */
    public static Resources.Theme createTheme(Context context, int styleRes) {
        return new ContextThemeWrapper(context, styleRes).getTheme();
    }
}
