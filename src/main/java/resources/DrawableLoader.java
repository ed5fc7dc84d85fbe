package resources;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.util.SkinLayoutInflater;
import app.util.ThemeUtils;
import diary.journal.daily.mood.diarywithlock.R;

/**
 * Loads drawables by id, optionally tinted with a theme colour attribute named as in the skin
 * attributes (e.g. "g3").
 */
public class DrawableLoader {

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /** A mutated copy tinted with the colour of the theme attribute tintAttrName; untinted when null. */
    public static Drawable getDrawable(Context context, int resId, String tintAttrName) {
        Drawable drawable = getDrawable(context, resId);
        if (drawable == null || tintAttrName == null) {
            return drawable;
        }
        int attr = SkinLayoutInflater.getResourceId(tintAttrName, R.attr.class);
        if (attr != 0) {
            drawable = drawable.mutate();
            drawable.setTint(ThemeUtils.resolveColor(context, attr, 0));
        }
        return drawable;
    }
}
