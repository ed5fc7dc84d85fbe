/*
 * Resolves four theme attributes from the context's theme and returns the resolved value's raw
 * data, such as a colour int. All four methods overwrite one shared static TypedValue, so callers
 * should keep the returned int rather than read the field. Passing true makes the lookup follow
 * references to their final value.
 */
package app.choice;

import android.content.Context;
import android.util.TypedValue;

import diary.journal.daily.mood.diarywithlock.R;

public class ThemeAttrs {

    public static TypedValue typedValue = new TypedValue();

    public static int resolveGnAttr(Context context) {
        context.getTheme().resolveAttribute(R.attr.gn, typedValue, true);
        return typedValue.data;
    }

    public static int resolveA2fAttr(Context context) {
        context.getTheme().resolveAttribute(R.attr.a2f, typedValue, true);
        return typedValue.data;
    }

    public static int resolveCircleAddAttr(Context context) {
        context.getTheme().resolveAttribute(R.attr.circle_add, typedValue, true);
        return typedValue.data;
    }

    public static int resolveA2oAttr(Context context) {
        context.getTheme().resolveAttribute(R.attr.a2o, typedValue, true);
        return typedValue.data;
    }
}
