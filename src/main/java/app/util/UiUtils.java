/*
 * Static helpers for views, themes and text: parsers that return a fallback instead of throwing,
 * theme attribute and color lookups, and tinting for progress bars, backgrounds and switches.
 * getColorAttr resolves a theme attribute to a resource id through getThemeAttrResourceId, and the
 * switch tinters derive their track colors from withAlpha. The parse helpers screen input with
 * isNullOrBlank and turn any exception into the fallback value. The palette methods compare a
 * color int against a fixed list of color resources in order.
 */
package app.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Size;
import android.util.SizeF;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.choice.NullChecks;
import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.notelist.NoteListAdapter;

import java.util.Locale;

public class UiUtils {
    public static boolean enabled;

    /** Sends an analytics event with no parameters; blank keys are ignored. */
    public static void logEvent(String event) {
        if (isNullOrBlank(event)) return;
        com.google.firebase.analytics.FirebaseAnalytics.getInstance(MvpMDApp.getInstance()).logEvent(event, null);
    }

    public static void clearBackgroundTint(View view) {
        // Passing null removes any tint list, so the background draws in its own colors again.
        view.setBackgroundTintList(null);
    }

    public static int getColorAttr(Context context, int i) {
        NullChecks.checkNotNullParam(context, "context");
        // The attribute must point to a color resource: one holding an inline color yields id 0
        // from getThemeAttrResourceId, which ContextCompat.getColor cannot resolve.
        return ContextCompat.getColor(context, getThemeAttrResourceId(context, i));
    }

    // Scales the color's alpha by f when f is positive, otherwise uses defaultAlpha.
    public static int withAlpha(int i, int defaultAlpha, float f) {
        if (f > 0.0f) {
            // Example: an opaque color (alpha 255) with f = 0.3 gets alpha (int) 76.5 = 76; with f
            // = 0 the alpha becomes defaultAlpha, such as 100.
            defaultAlpha = (int) (Color.alpha(i) * f);
        }
        return Color.argb(defaultAlpha, Color.red(i), Color.green(i), Color.blue(i));
    }

    public static String formatDuration(long millis) {
        long seconds = millis / 1000L;
        // At one hour or more the hours field appears unpadded: 3,725,000 ms is 3725 s and gives
        // "1:02:05". Below an hour only minutes and seconds show, so 125,000 ms gives "02:05".
        if (millis >= 3600000L) {
            return String.format(Locale.getDefault(), "%1$01d:%2$02d:%3$02d", Long.valueOf((seconds / 60) / 60), Long.valueOf((seconds / 60) % 60), Long.valueOf(seconds % 60));
        }
        return String.format(Locale.getDefault(), "%1$02d:%2$02d", Long.valueOf((seconds / 60) % 60), Long.valueOf(seconds % 60));
    }

    public static int parseIntOr(String str, int i) {
        try {
            // parseInt does not trim, so " 12" passes the blank check but throws and returns the
            // default i; null and blank strings return i without parsing.
            return !isNullOrBlank(str) ? Integer.parseInt(str) : i;
        } catch (Exception unused) {
            return i;
        }
    }

    public static int getNavigationBarHeight(Context context) {
        try {
            Resources resources = context.getResources();
            // Looks up the framework's own dimen by name; an identifier of 0 means it is absent,
            // and then, or on any exception, the method returns 0.
            int identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (identifier > 0) {
                return resources.getDimensionPixelSize(identifier);
            }
        } catch (Exception unused) {
        }
        return 0;
    }

    public static int getThemeAttrResourceId(Context context, int i) {
        NullChecks.checkNotNullParam(context, "context");
        // Only one attribute is resolved, so its value sits at index 0; getResourceId returns 0
        // when the attribute is unset or not a resource reference.
        TypedArray t = context.getTheme().obtainStyledAttributes(new int[]{i});
        NullChecks.checkNotNullWithMessage(t, "context.theme.obtainStyl…butes(intArrayOf(attrId))");
        int resourceId = t.getResourceId(0, 0);
        // Recycle only after the value has been read, since a recycled TypedArray must not be used
        // again.
        t.recycle();
        return resourceId;
    }

    public static String getStringOrEmpty(Context context, int i) {
        // Any lookup failure yields "" through getStringOrDefault's fallbacks.
        return getStringOrDefault(context, i, "");
    }

    public static int getTimePickerTheme(Resources resources, int i) {
        // Checks the palette in a fixed order and returns the style for the first primary color
        // whose int equals i exactly, alpha included; a color matching none falls through to the
        // base TimePickerTheme.
        if (i == resources.getColor(R.color.green_light_primary)) {
            return R.style.TimePickerTheme_green_light;
        }
        if (i == resources.getColor(R.color.green_dark_primary)) {
            return R.style.TimePickerTheme_green_dark;
        }
        if (i == resources.getColor(R.color.violet_light_primary)) {
            return R.style.TimePickerTheme_violet_light;
        }
        if (i == resources.getColor(R.color.violet_dark_primary)) {
            return R.style.TimePickerTheme_violet_dark;
        }
        if (i == resources.getColor(R.color.lavender_light_primary)) {
            return R.style.TimePickerTheme_lavender_light;
        }
        if (i == resources.getColor(R.color.lavender_dark_primary)) {
            return R.style.TimePickerTheme_lavender_dark;
        }
        if (i == resources.getColor(R.color.pink_light_primary)) {
            return R.style.TimePickerTheme_pink_light;
        }
        if (i == resources.getColor(R.color.pink_dark_primary)) {
            return R.style.TimePickerTheme_pink_dark;
        }
        if (i == resources.getColor(R.color.yellow_light_primary)) {
            return R.style.TimePickerTheme_yellow_light;
        }
        if (i == resources.getColor(R.color.yellow_dark_primary)) {
            return R.style.TimePickerTheme_yellow_dark;
        }
        if (i == resources.getColor(R.color.blue_light_primary)) {
            return R.style.TimePickerTheme_blue_light;
        }
        if (i == resources.getColor(R.color.blue_dark_primary)) {
            return R.style.TimePickerTheme_blue_dark;
        }
        if (i == resources.getColor(R.color.red_light_primary)) {
            return R.style.TimePickerTheme_red_light;
        }
        if (i == resources.getColor(R.color.red_dark_primary)) {
            return R.style.TimePickerTheme_red_dark;
        }
        if (i == resources.getColor(R.color.orange_light_primary)) {
            return R.style.TimePickerTheme_orange_light;
        }
        if (i == resources.getColor(R.color.orange_dark_primary)) {
            return R.style.TimePickerTheme_orange_dark;
        }
        if (i == resources.getColor(R.color.purple_light_primary)) {
            return R.style.TimePickerTheme_purple_light;
        }
        if (i == resources.getColor(R.color.purple_dark_primary)) {
            return R.style.TimePickerTheme_purple_dark;
        }
        if (i == resources.getColor(R.color.green2_light_primary)) {
            return R.style.TimePickerTheme_green2_light;
        }
        if (i == resources.getColor(R.color.green2_dark_primary)) {
            return R.style.TimePickerTheme_green2_dark;
        }
        if (i == resources.getColor(R.color.green3_light_primary)) {
            return R.style.TimePickerTheme_green3_light;
        }
        if (i == resources.getColor(R.color.green3_dark_primary)) {
            return R.style.TimePickerTheme_green3_dark;
        }
        if (i == resources.getColor(R.color.blue2_light_primary)) {
            return R.style.TimePickerTheme_blue2_light;
        }
        if (i == resources.getColor(R.color.blue2_dark_primary)) {
            return R.style.TimePickerTheme_blue2_dark;
        }
        if (i == resources.getColor(R.color.violet2_light_primary)) {
            return R.style.TimePickerTheme_violet2_light;
        }
        if (i == resources.getColor(R.color.violet2_dark_primary)) {
            return R.style.TimePickerTheme_violet2_dark;
        }
        if (i == resources.getColor(R.color.pink2_light_primary)) {
            return R.style.TimePickerTheme_pink2_light;
        }
        if (i == resources.getColor(R.color.pink2_dark_primary)) {
            return R.style.TimePickerTheme_pink2_dark;
        }
        if (i == resources.getColor(R.color.blue3_light_primary)) {
            return R.style.TimePickerTheme_orange2_light;
        }
        if (i == resources.getColor(R.color.blue3_dark_primary)) {
            return R.style.TimePickerTheme_orange2_dark;
        }
        return R.style.TimePickerTheme;
    }

    // Returns the color if it is one of the theme primary colors, otherwise the default primary.
    public static int getPrimaryColorOrDefault(Resources resources, int i) {
        if (i == resources.getColor(R.color.green_light_primary)) {
            return i;
        }
        if (i == resources.getColor(R.color.green_dark_primary)) {
            return i;
        }
        if (i == resources.getColor(R.color.violet_light_primary)) {
            return i;
        }
        if (i == resources.getColor(R.color.violet_dark_primary)) {
            return i;
        }
        if (i == resources.getColor(R.color.lavender_light_primary)) {
            return i;
        }
        if (i == resources.getColor(R.color.lavender_dark_primary)) {
            return i;
        }
        if (i == resources.getColor(R.color.pink_light_primary)) {
            return i;
        }
        if (i == resources.getColor(R.color.pink_dark_primary)) {
            return i;
        }
        if (i == resources.getColor(R.color.yellow_light_primary)) {
            return i;
        }
        if (i == resources.getColor(R.color.yellow_dark_primary)) {
            return i;
        }
        if (i == resources.getColor(R.color.blue_light_primary)) {
            return i;
        }
        if (i == resources.getColor(R.color.blue_dark_primary)) {
            return i;
        }
        if (i == resources.getColor(R.color.red_light_primary)) {
            return i;
        }
        if (i == resources.getColor(R.color.red_dark_primary)) {
            return i;
        }
        if (i == resources.getColor(R.color.orange_light_primary)) {
            return i;
        }
        if (i == resources.getColor(R.color.orange_dark_primary)) {
            return i;
        }
        if (i == resources.getColor(R.color.purple_light_primary)) {
            return i;
        }
        if (i == resources.getColor(R.color.purple_dark_primary)) {
            return i;
        }
        if (i == resources.getColor(R.color.green2_light_primary)) {
            return i;
        }
        if (i == resources.getColor(R.color.green2_dark_primary)) {
            return i;
        }
        if (i == resources.getColor(R.color.green3_light_primary)) {
            return i;
        }
        if (i == resources.getColor(R.color.green3_dark_primary)) {
            return i;
        }
        if (i == resources.getColor(R.color.blue2_light_primary)) {
            return i;
        }
        if (i == resources.getColor(R.color.blue2_dark_primary)) {
            return i;
        }
        if (i == resources.getColor(R.color.violet2_light_primary)) {
            return i;
        }
        if (i == resources.getColor(R.color.violet2_dark_primary)) {
            return i;
        }
        if (i == resources.getColor(R.color.pink2_light_primary)) {
            return i;
        }
        if (i == resources.getColor(R.color.pink2_dark_primary)) {
            return i;
        }
        if (i == resources.getColor(R.color.blue3_light_primary)) {
            return i;
        }
        // The fallback light_dark_primary is read from resources, so any color outside the list,
        // including 0, is replaced by it.
        return i == resources.getColor(R.color.blue3_dark_primary) ? i : resources.getColor(R.color.light_dark_primary);
    }

    /** A hash that agrees with equalsIgnoreCase: each char folded as equalsIgnoreCase folds it; null gives 0. */
    public static int hashIgnoreCase(String str) {
        if (str == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < str.length(); i++) {
            // Uses the same 31-multiplier fold as String.hashCode on each case-folded char: "Ab"
            // gives 31 * 97 + 98 = 3105, the same as "aB" or "ab".
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(str.charAt(i)));
        }
        return h;
    }

    public static boolean isNullOrBlank(String str) {
        // trim strips only chars up to U+0020, so a string of non-breaking spaces counts as not
        // blank.
        return str == null || str.trim().length() <= 0;
    }

    public static boolean isEmptyWithTrim(String str, boolean z) {
        // z both selects trimming and is the answer for null: isEmptyWithTrim(null, false) is
        // false, and "  " counts as empty only when z is true.
        return str != null ? (z ? str.trim() : str).length() <= 0 : z;
    }

    public static boolean isBlank(String str) {
        // With trimming on, null and whitespace-only strings both count as blank.
        return isEmptyWithTrim(str, true);
    }

    public static boolean isDarkMode(Context context) {
        // Masks uiMode with 48 and compares with 32; any other masked value gives false.
        return (context.getResources().getConfiguration().uiMode & 48) == 32;
    }

    public static int getThemeColorOrDefault(Context context, int i) {
        try {
            // Failure returns -1, which as a color int is 0xFFFFFFFF, opaque white, so a caller
            // cannot tell a failed lookup from a white theme color.
            return ThemeUtils.resolveThemeColor(context.getTheme(), i);
        } catch (Exception unused) {
            return -1;
        }
    }

    public static Integer parseColorOr(String str, Integer num) {
        try {
            // Color.parseColor throws IllegalArgumentException on unknown names or malformed hex;
            // that, like blank input, returns num, which may itself be null.
            return !isNullOrBlank(str) ? Integer.valueOf(Color.parseColor(str)) : num;
        } catch (Exception unused) {
            return num;
        }
    }

    public static String getStringOrDefault(Context context, int i, String str) {
        try {
            // Tries the caller's context, then the application instance, then the default str; an
            // id that neither can resolve returns str.
            return context.getString(i);
        } catch (Exception unused) {
            try {
                return MvpMDApp.getInstance().getString(i);
            } catch (Exception ignored) {
                return str;
            }
        }
    }

    public static boolean isNumeric(String str) {
        // An empty string has no chars to reject and returns true, while null throws.
        // Character.isDigit also accepts non-ASCII digits, and a signed value such as "-5" returns
        // false.
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static Size parseSizeOrNull(String str) {
        try {
            if (!isNullOrBlank(str)) {
                // Size.parseSize accepts forms such as "1920x1080" or "1920*1080"; a malformed
                // string throws and becomes null, like blank input.
                return Size.parseSize(str);
            }
            return null;
        } catch (Exception unused) {
            return null;
        }
    }

    public static SizeF parseSizeFOrNull(String str) {
        try {
            if (!isNullOrBlank(str)) {
                // Same rules as parseSizeOrNull, but float dimensions such as "1.5x2" are
                // accepted.
                return SizeF.parseSizeF(str);
            }
            return null;
        } catch (Exception unused) {
            return null;
        }
    }

    public static void setEditTextTint(EditText editText, int i) {
        // A single-color list applies the same tint in every state.
        editText.setBackgroundTintList(ColorStateList.valueOf(i));
    }

    public static void tintProgressBar(ProgressBar progressBar, int i) {
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
        // Only the drawable for the bar's current mode is tinted; if the mode changes later, the
        // other drawable shows without this tint.
        Drawable indeterminateDrawable = progressBar.isIndeterminate() ? progressBar.getIndeterminateDrawable() : progressBar.getProgressDrawable();
        // mutate gives this drawable its own state, so the color filter does not spread to other
        // views sharing the same drawable resource.
        Drawable mutate = indeterminateDrawable.mutate();
        // SRC_IN keeps the drawable's shape and alpha and replaces its color with i.
        mutate.setColorFilter(i, mode);
        if (progressBar.isIndeterminate()) {
            progressBar.setIndeterminateDrawable(mutate);
        } else {
            progressBar.setProgressDrawable(mutate);
        }
    }

    public static void tintBackground(View view, int i) {
        Drawable background = view.getBackground();
        if (background instanceof StateListDrawable) {
            DrawableContainer.DrawableContainerState constantState = (DrawableContainer.DrawableContainerState) ((StateListDrawable) background).getConstantState();
            Drawable[] children = constantState.getChildren();
            // Assumes the first state's drawable is a LayerDrawable whose layer 0 is a
            // GradientDrawable; any other structure throws ClassCastException. That layer's fill
            // is recolored.
            LayerDrawable layerDrawable = (LayerDrawable) children[0];
            ((GradientDrawable) layerDrawable.getDrawable(0)).setColor(ColorStateList.valueOf(i));
        }
        boolean z = background instanceof LayerDrawable;
        // A StateListDrawable matches none of the branches below, so it also gets a tint list from
        // the final else; a ShapeDrawable is left unchanged.
        if (background instanceof ShapeDrawable) {
            return;
        }
        if (background instanceof GradientDrawable) {
            // Only the stroke is recolored and the fill is kept: 2 dp wide for an EditText, 1 dp
            // otherwise, converted to pixels by NoteListAdapter.dpToPx.
            int strokeDp = 1;
            if (view instanceof EditText) {
                strokeDp = 2;
            }
            GradientDrawable gradientDrawable = (GradientDrawable) background;
            gradientDrawable.setStroke(NoteListAdapter.dpToPx(view.getContext(), strokeDp), i);
        } else if (background instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) background;
            colorDrawable.setTint(i);
        } else {
            // Any other background, or none at all, is tinted through the view's tint list.
            view.setBackgroundTintList(ColorStateList.valueOf(i));
        }
    }

    public static void tintSwitch(Switch switchView, int i) {
        int color = switchView.getContext().getResources().getColor(R.color.white_gray);
        // Index 0 matches the unchecked state through the negated attribute, index 1 the checked
        // state; the thumb and track arrays follow the same order.
        int[][] states = {new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}};
        int[] thumbColors = {color, i};
        // Tracks use the thumb colors at 0.3 of their alpha: an opaque color gets alpha 76, so
        // each track stays fainter than its thumb.
        int[] trackColors = {withAlpha(color, 100, 0.3f), withAlpha(i, 100, 0.3f)};
        Drawable thumb = DrawableCompat.wrap(switchView.getThumbDrawable());
        DrawableCompat.setTintList(thumb, new ColorStateList(states, thumbColors));
        Drawable track = DrawableCompat.wrap(switchView.getTrackDrawable());
        DrawableCompat.setTintList(track, new ColorStateList(states, trackColors));
    }

    public static void tintSwitchWithAlpha(Switch switchView, int i, float f) {
        int color = switchView.getContext().getResources().getColor(R.color.white_gray);
        int[][] states = {new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}};
        int[] thumbColors = {color, i};
        // Same as tintSwitch but with a caller-chosen alpha scale; f of 0 or less gives both
        // tracks a fixed alpha of 100.
        int[] trackColors = {withAlpha(color, 100, f), withAlpha(i, 100, f)};
        Drawable thumb = DrawableCompat.wrap(switchView.getThumbDrawable());
        DrawableCompat.setTintList(thumb, new ColorStateList(states, thumbColors));
        Drawable track = DrawableCompat.wrap(switchView.getTrackDrawable());
        DrawableCompat.setTintList(track, new ColorStateList(states, trackColors));
    }

    public static void tintSwitchCompat(SwitchCompat switchCompat, int i) {
        int color = switchCompat.getContext().getResources().getColor(R.color.white_gray);
        int[][] states = {new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}};
        int[] thumbColors = {color, i};
        // Same colors and 0.3 track scale as tintSwitch, applied to an AppCompat switch.
        int[] trackColors = {withAlpha(color, 100, 0.3f), withAlpha(i, 100, 0.3f)};
        Drawable thumb = DrawableCompat.wrap(switchCompat.getThumbDrawable());
        DrawableCompat.setTintList(thumb, new ColorStateList(states, thumbColors));
        Drawable track = DrawableCompat.wrap(switchCompat.getTrackDrawable());
        DrawableCompat.setTintList(track, new ColorStateList(states, trackColors));
    }
}
