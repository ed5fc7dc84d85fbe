/*
 * Builds views during layout inflation and applies any "skin" attributes found on them. Each view
 * and attribute pair that applySkinAttr accepts is kept in skinViews, so refreshAll can apply it
 * again after a skin change and clearSkin can reset background tints. init must run first: it sets
 * the context, whether skinning is on, and the themes colours are read from. Colours come from
 * getColor2, which tries a resolved theme, then a themed context wrapper, then a styled attribute
 * array. resolveHostValue lets the host activity's accent colour override three attribute names.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.graphics.drawable.DrawableCompat;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;

import editor.style.BaseActivity;
import resources.DrawableLoader;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Objects;

/**
 * Registered as a LayoutInflater.Factory2: a null result from onCreateView makes LayoutInflater
 * create the view itself.
 */
public class SkinLayoutInflater implements LayoutInflater.Factory2{
    private boolean nightMode = false;

    @Override
    public View onCreateView(View parent, String name, Context context,
                             AttributeSet pAttrs) {

        // Children of containers with these ids get null, so LayoutInflater builds them normally
        // and they are neither created here nor recorded for skinning.
        if (parent != null && (parent.getId() == R.id.item_main ||
            parent.getId() == R.id.tag_item ||
            parent.getId()==R.id.rv_note_list_adapter||
            parent .getId()== R.id.a_m ||
            parent.getId()== R.id.tag_adapter)) {
            return null; }

        // May be null when no class matches or creation throws; the null is returned as is, and
        // LayoutInflater then falls back to its own creation.
        View view = createViewFromTag(parent, name, context, pAttrs);

        // Only attributes in the skin namespace are applied (the namespace lookup needs API 28)
        for (int i = 0; i < pAttrs.getAttributeCount(); i++) {
            // Below API 28 the namespace is not checked at all, so any attribute whose name starts
            // with "skin" is handled, whatever its prefix in the XML.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P
                    || pAttrs.getAttributeNamespace(i).equalsIgnoreCase("http://schemas.android.com/apk/skin-name")) {
                String attrName = pAttrs.getAttributeName(i);
                String attrValue = pAttrs.getAttributeValue(i);
                // Short-circuit order matters: applySkinAttr changes the view now, and only a true
                // result records it. The set's equality on view, name and value keeps a repeated
                // pair from being stored twice.
                if (attrName != null && attrName.startsWith("skin")
                        && applySkinAttr(context, view, attrName, attrValue)) {
                    skinViews.add(new SkinViewInfo(context, view, attrName, attrValue));
                }
            }
        }

        return view;
    }

    /**
     * Names without a dot are short platform names: "View" is tried in android.view., and anything
     * else in each classPrefixes package in turn. Dotted names are full class names. Any
     * exception, including a missing inflater, gives null.
     */
    private View createViewFromTag(View parent, String name, Context context,
                                   AttributeSet pAttrs) {
        View view = null;

        try {
            // From API 29 createView takes the context directly, so the inflater given to
            // setInflater is used as is. Below that, the shared inflater field is overwritten with
            // one built from this context.
            boolean isInheritContext = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
            if (!isInheritContext) {
                inflater = LayoutInflater.from(context);
            }
            if (-1 == name.indexOf('.')) {
                if ("View".equals(name)) {
                    if (isInheritContext) {
                        view = inflater.createView(context, name, "android.view.", pAttrs);
                    } else {
                        view = inflater.createView(name, "android.view.", pAttrs);
                    }
                }
                if (null != view) {
                    return view;
                }

                // For example, "WebView" first fails in android.widget. with
                // ClassNotFoundException and is then found in android.webkit. Any other exception
                // leaves the loop through the outer catch.
                for (String prefix : classPrefixes) {
                    try {
                        if (isInheritContext) {
                            view = inflater.createView(context, name, prefix, pAttrs);
                        } else{
                            view = inflater.createView(name, prefix, pAttrs);

                        }

                        if (null != view) {
                            return view;
                        }
                    } catch (ClassNotFoundException ignored) {
                    }
                }
            } else {
                if (isInheritContext) {
                    view = inflater.createView(context, name, null, pAttrs);
                } else {
                    view = inflater.createView(name, null, pAttrs);
                }
            }
        } catch (Exception ignored) {
        }

        return view;
    }

    /**
     * Linear search giving the position of resId in skinAttrIds, or -1. getColor2 passes it to
     * styleArray.getColor, so it only makes sense when styleArray lists its attributes in the same
     * order.
     */
    private int findSkinAttrIndex(int resId) {
        int index = 0;
        for (int attrId : skinAttrIds) {
            if (attrId == resId) {
                return index;
            }
            index++;
        }
        return -1;
    }

    private static final String[] classPrefixes = {
            "android.widget.",
            "android.webkit."
    };

    /**
     * ARGB literals: black at alpha 0x1F (31 of 255) and white at alpha 0x33 (51 of 255).
     */
    public static final int DARK_OVERLAY_COLOR = Color.parseColor("#1F000000");
    public static final int LIGHT_OVERLAY_COLOR = Color.parseColor("#33FFFFFF");

    /**
     * One recorded application of a skin attribute. equals and hashCode leave out context, so the
     * same view, name and value reached through two contexts count as one entry.
     */
    public static class SkinViewInfo {
        public Context context;
        public View view;
        public String attrName;
        public String attrValue;

        public SkinViewInfo(Context context, View view, String attrName, String attrValue) {
            this.context = context;
            this.view = view;
            this.attrName = attrName;
            this.attrValue = attrValue;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            SkinViewInfo that = (SkinViewInfo) o;
            return Objects.equals(view, that.view) && Objects.equals(attrName, that.attrName) && Objects.equals(attrValue, that.attrValue);
        }

        @Override
        public int hashCode() {
            return Objects.hash(view, attrName, attrValue);
        }

        @Override
        public String toString() {
            return "SkinViewInfo{" +
                    "context=" + context +
                    ", view=" + view +
                    ", attrName='" + attrName + '\'' +
                    ", attrValue='" + attrValue + '\'' +
                    '}';
        }
    }

    LayoutInflater inflater;
    /**
     * Filled during inflation, walked by refreshAll and clearSkin, and emptied only by clearSkin.
     * It keeps strong references to views and their contexts until then.
     */
    public HashSet<SkinViewInfo> skinViews = new HashSet<>();
    /**
     * Set by init only when no theme could be created; nulled by clearSkin.
     */
    public TypedArray styleArray;
    public boolean skinEnabled = false;
    int themeId = -1;
    Context context;
    BaseActivity hostActivity;
    Resources.Theme theme;
    ContextThemeWrapper themedContext;
    /**
     * init resets this to false. True selects the last branch of getColor2, which indexes
     * styleArray through skinAttrIds.
     */
    boolean useStyleable = false;
    SkinChangeListener listener;
    /**
     * What resolveColor returns while skinning is off.
     */
    public int defaultColor = 0;

    /**
     * Gives the host activity's accent colour for the three names listed, otherwise 0. Callers
     * treat 0 as "no override" and fall back to getColor2, so an accent colour of exactly 0 cannot
     * take effect.
     */
    private int resolveHostValue(String id) {
        int accent = (hostActivity != null && hostActivity.accentColor != 0) ? hostActivity.accentColor : 0;
        if (id.equals("gm") || id.equals("gn") || id.equals("fp"))
            return accent;
        return 0;
    }

    /**
     * Theme attribute ids searched by findSkinAttrIndex; an id's position in this array is the
     * index it yields.
     */
    int[] skinAttrIds = new int[]{
            R.attr.bl,
            R.attr.e1,
            R.attr.fq,
            R.attr.fs,
            R.attr.fw,
            R.attr.fx,
            R.attr.g2,
            R.attr.g3,
            R.attr.g4,
            R.attr.g7,
            R.attr.g9,
            R.attr.ga,
            R.attr.gb,
            R.attr.ge,
            R.attr.gf,
            R.attr.gm,
            R.attr.gn,
            R.attr.go,
            R.attr.gp,
            R.attr.gq,
            R.attr.gw,
            R.attr.h2,
            R.attr.h3,
            R.attr.h4,
            R.attr.h5,
            R.attr.h6,
            R.attr.h7,
            R.attr.h8,
            R.attr.h9,
            R.attr.sh,
            R.attr.th,
            R.attr.tr,
            R.attr.ts,
            R.attr.ut,
            R.attr.a2e,
            R.attr.a2f,
            R.attr.circle_add,
            R.attr.circle_add_1,
            R.attr.a2i,
            R.attr.a2j,
            R.attr.a2k,
            R.attr.a2n,
            R.attr.a2o,
            R.attr.fp,
            R.attr.gu,
    };

    /**
     * Reads a static int field by name from a generated R class by reflection, so
     * getResourceId("fp", R.attr.class) yields the value of R.attr.fp. The argument to getInt is
     * ignored for static fields. A missing or inaccessible name becomes a RuntimeException.
     */
    public static int getResourceId(String resourceName, Class<?> subClass){
        try {
            Field idField = subClass.getDeclaredField(resourceName);
            try {
                return idField.getInt(idField);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Wraps one colour in a state list that uses that colour for every state.
     */
    private ColorStateList getColorStateList(String idName) {
        return ColorStateList.valueOf(getColor2(idName));
    }


    /**
     * From API 29 the current cursor drawable is tinted through the public API. With no cursor
     * drawable, or on older versions, TextView's private fields are used to replace the editor's
     * cursor drawables instead. Any failure there is swallowed and leaves the cursor as it was.
     */
    public static void tintCursor(EditText editText, int tintColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Drawable cursor = editText.getTextCursorDrawable();
            if (cursor != null) {
                Drawable wrapped = DrawableCompat.wrap(cursor);
                DrawableCompat.setTint(wrapped, tintColor);
                editText.setTextCursorDrawable(wrapped);
                return;
            }
        }

        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            int res = f.getInt(editText);

            Object editor = TextView.class.getDeclaredField("mEditor");
            ((Field) editor).setAccessible(true);
            Object e = ((Field) editor).get(editText);

            Field cursorField = e.getClass().getDeclaredField("mCursorDrawable");
            cursorField.setAccessible(true);

            // Two drawables are loaded separately from the same resource. SRC_IN keeps only each
            // one's shape and fills it with tintColor.
            Drawable[] drawables = new Drawable[2];
            drawables[0] = editText.getContext().getResources().getDrawable(res, editText.getContext().getTheme());
            drawables[1] = editText.getContext().getResources().getDrawable(res, editText.getContext().getTheme());
            drawables[0].setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);

            cursorField.set(e, drawables);
        } catch (Throwable ignored) {}
    }

    /**
     * Views without a background are left alone. mutate keeps the tint from spreading to other
     * views that share the drawable's constant state. The host accent colour wins over the theme
     * colour.
     */
    private void tintBackground(View view, String colorId) {
        Drawable bg = view.getBackground();
        if (bg == null) return;

        Drawable tinted = DrawableCompat.wrap(bg).mutate();
        int hostColor = resolveHostValue(colorId);
        DrawableCompat.setTint(tinted, hostColor != 0 ? hostColor : getColor2(colorId));
        view.setBackground(tinted);
    }

    /**
     * value has the form "colour-width", e.g. "gm-2": stroke colour name "gm", width 2dp, which is
     * 6px at density 3.0. The background must be a GradientDrawable, since the cast throws
     * otherwise. Density comes from the context given to init, not from the view.
     */
    private void tintStroke(View view, String value) {
        GradientDrawable bg = (GradientDrawable) view.getBackground();
        if (bg == null) return;
        String strokeColor = value.split("-")[0].trim();
        String strokeWidth = value.split("-")[1].trim();
        int hostColor = resolveHostValue(strokeColor);
        bg.setStroke((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                Integer.parseInt(strokeWidth), context.getResources().getDisplayMetrics())
                , hostColor != 0 ? hostColor : getColor2(value.split("-")[0].trim()));
    }

    @SuppressLint("ResourceType")
    public Integer getColor2(String resourceName) {
        if(theme != null){
            int resolvedId = ThemeUtils.resolveResourceId(theme, getResourceId(resourceName, R.attr.class));
            return context.getResources().getColor(resolvedId, theme);
        } else if(themedContext != null){
                int id = UiUtils.getColorAttr(themedContext, getResourceId(resourceName, R.attr.class));
                return id;
        } else if(!useStyleable){
            try {
                int id = getResourceId("StyleEditorBG_"+resourceName, R.styleable.class);
                return styleArray.getColor(id, -1);
            } catch (Exception e) {
                // Reached on any failure in the styleable lookup, such as a missing field or a
                // null styleArray. "fp" and "gu" get fixed colours here; "gu" chooses between two
                // by nightMode.
                if(context == null) return -1;
                else if(resourceName.equals("fp")){
                    return context.getResources().getColor(R.color.g0);
                } else if(resourceName.equals("gu")){
                    return nightMode ? context.getResources().getColor(R.color.xn) : context.getResources().getColor(R.color.xm);
                }
                return -1;
            }
        } else {
            int id = getResourceId(resourceName, R.attr.class);
            int index = findSkinAttrIndex(id);
            return styleArray.getColor(index, -1);
        }
    }

    /** What getColor answers for a name the skin cannot resolve. */
    public final int missingColor = -1;

    /** The skin colour of a theme attribute by name (see getColor2), or missingColor. */
    public int getColor(String resourceName) {
        Integer color = getColor2(resourceName);
        return color == null ? missingColor : color;
    }

    // Returns the base color or the skin-adjusted color based on current state.
    public int resolveColor(String name) {
        // Returns a skin-adjusted color if skinning is active, otherwise the original default color
        if (skinEnabled) {
            return getColor2(name);
        }
        return defaultColor; // non-skin state returns base color
    }


    public Context getThemedContext(){return themedContext;}


    /**
     * The resource is mutated before wrapping, so tinting does not change other uses of the same
     * drawable. A null or empty colour gives an untinted copy.
     */
    public Drawable getTintedDrawable(Context context, int iconRes, String colorAttrOrValue) {
        Drawable icon = DrawableCompat.wrap(DrawableLoader.getDrawable(context, iconRes).mutate());
        if (colorAttrOrValue != null && !colorAttrOrValue.isEmpty()) {
            int hostColor = resolveHostValue(colorAttrOrValue);
            DrawableCompat.setTint(icon, hostColor != 0 ? hostColor : getColor2(colorAttrOrValue));
        }
        return icon;
    }

    /**
     * The return value decides whether onCreateView records the pair. While skinning is off, every
     * attribute returns true unchanged, so it is recorded for a later refreshAll. A type that does
     * not match the attribute, such as skinTintColor on a non-ImageView, falls through to the
     * final true.
     */
    public boolean applySkinAttr(Context context, View view, String attrName, String value) {
        if (!skinEnabled) return true;

        if (view == null || context == null) return false;

        if ("skinBgTintColor".equals(attrName)) {
            tintBackground(view, value);
            return true;
        }
        else if ("skinBgColor".equals(attrName)) {
            view.setBackgroundColor(getColor2(value));
            return true;
        }
        else if ("skinTintColor".equals(attrName)) {
            if (view instanceof ImageView) {
                int hostColor = resolveHostValue(value);
                ((ImageView) view).setImageTintList(
                        hostColor != 0 ? ColorStateList.valueOf(hostColor) : getColorStateList(value)
                );
                return true;
            }
        }
        else if ("skinTextColor".equals(attrName)) {
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                Object customTag = tv.getTag(R.id.bq);

                // Only apply theme color if no custom color is set
                if (customTag == null || !(customTag instanceof Integer)) {
                    int hostColor = resolveHostValue(value);
                    ColorStateList csl = hostColor != 0 ? ColorStateList.valueOf(hostColor) : getColorStateList(value);
                    tv.setTextColor(csl);
                }
                // Returns true even when the colour was skipped, so the view stays recorded and
                // each refresh checks the tag again.
                return true;
            }
        }
        else if ("skinTextTintColor".equals(attrName)) {
            // Cast without a type check: this attribute must only appear on TextView subclasses.
            TextView tv = (TextView) view;

            int color = getColor2(value);
            Drawable[] drawables = tv.getCompoundDrawables();

            // The four compound drawables come in the order left, top, right, bottom; empty slots
            // are null and are skipped.
            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    DrawableCompat.setTint(drawable.mutate(), color);
                }
            }
        }
        else if ("skinStrokeColor".equals(attrName)) {
            tintStroke(view, value);
        }
        else if ("skinBgTint".equals(attrName)) {
            view.setBackgroundTintList(getColorStateList(value));
            return true;
        }
        else if("skinCursorTint".equals(attrName)){
            if(!(view instanceof EditText)) return false;
            tintCursor((EditText)view, getColor2(value));
        }
        else if ("skinTextHintColor".equals(attrName)) {
            if(!(view instanceof TextView)) return false;
            // A tag under this key leaves the hint colour alone but still records the view.
            if(view.getTag(R.id.et_input_text) != null) return true;
            else
                ((TextView)view).setHintTextColor(getColorStateList(value));
            return true;
        }
        else if ("skinProgressTint".equals(attrName)) {
            if(!(view instanceof ProgressBar)) return false;
            int hostColor = resolveHostValue(value);
            ColorStateList value2 = hostColor != 0 ? ColorStateList.valueOf(hostColor) : getColorStateList(value);
            ((ProgressBar)view).setProgressTintList(value2);
            ((ProgressBar)view).setIndeterminateTintList(value2);
            return true;
        }
        else if ("skinSeekbarTint".equals(attrName)) {
            if(!(view instanceof SeekBar)) return false;
            SeekBar seekBar = (SeekBar)view;
            int hostColor = resolveHostValue(value);
            int colorId = hostColor != 0 ? hostColor : getColor2(value);
            // Expects a LayerDrawable with progress, secondaryProgress and background layers, plus
            // a thumb. Progress and thumb take the skin colour; the other two take circle_add from
            // themedContext.
            LayerDrawable drawable = (LayerDrawable) seekBar.getProgressDrawable();
            Drawable progress = drawable.findDrawableByLayerId(android.R.id.progress);
            Drawable secondary = drawable.findDrawableByLayerId(android.R.id.secondaryProgress);
            Drawable background = drawable.findDrawableByLayerId(android.R.id.background);
            Drawable thumb = seekBar.getThumb();
            int color2 = UiUtils.getColorAttr(themedContext, R.attr.circle_add);
            progress.setColorFilter(colorId, PorterDuff.Mode.SRC_ATOP);
            secondary.setColorFilter(color2, PorterDuff.Mode.SRC_ATOP);
            background.setColorFilter(color2, PorterDuff.Mode.SRC_ATOP);
            thumb.setColorFilter(colorId, PorterDuff.Mode.SRC_ATOP);
            return true;
        }
       else {
        // Unknown attribute names return false, so they are never recorded.
        return false;
       }
        return true;
    }

    /**
     * Only backgrounds recorded under skinBgTintColor are reset, to the colour the default theme
     * gives the same attribute; other attributes keep their skinned look. themedContext is kept,
     * so later getColor2 calls read from it.
     */
    public void clearSkin() {
        if (skinEnabled) {
            for (SkinViewInfo info : skinViews) {
                if (info.attrName.equals("skinBgTintColor") && info.view != null) {
                    Drawable tinted = info.view.getBackground();
                    if(tinted != null){
                        if (defaultTheme != null) {
                            int id = ThemeUtils.resolveResourceId(defaultTheme, getResourceId(info.attrValue, R.attr.class));
                            DrawableCompat.setTint(tinted, context.getResources().getColor(id));
                        }
                    }
                }
            }
        }

        skinViews.clear();
        skinEnabled = false;
        theme = null;
        defaultTheme = null;
        styleArray = null;
    }


    /**
     * Applies every recorded pair again with the current theme and flags, in the set's iteration
     * order. Return values are ignored, so entries stay recorded. The listener is told afterwards.
     */
    public void refreshAll() {

        for (SkinViewInfo info : skinViews) {
            if (info != null) {
                applySkinAttr(info.context, info.view, info.attrName, info.attrValue);
            }
        }
        if(listener != null){
            listener.onSkinChanged();
        }
    }

    /**
     * Built once from the application-wide theme on the first init, kept across later init calls
     * and cleared by clearSkin.
     */
    Resources.Theme defaultTheme;

    /**
     * Call before inflation, and again before refreshAll when switching skins. hostActivity
     * changes only when the new context is a BaseActivity; otherwise the previous one stays. A
     * BaseActivity whose accent is still 0 is asked to resolve it.
     */
    public void init(Context context_r, boolean skinEnabled_r, int themeRes){
        context = context_r;
        if (context_r instanceof BaseActivity) {
            hostActivity = (BaseActivity) context_r;
            if (hostActivity.accentColor == 0)
                hostActivity.resolveAccentColor();
        }
        skinEnabled = skinEnabled_r;
        themeId = themeRes;
        themedContext = new ContextThemeWrapper(context_r, themeRes);
        useStyleable = false;
        theme = ThemeUtils.createTheme(context_r, themeRes);
        defaultTheme = defaultTheme == null ? ThemeUtils.createTheme(context_r, MvpMDApp.themeResId) : defaultTheme;
        if (theme == null) {
            styleArray = context_r.obtainStyledAttributes(themeRes, R.styleable.StyleEditorBG);
        }

    }
    /**
     * Used by createViewFromTag only from API 29; older versions replace it with their own
     * inflater.
     */
    public void setInflater(LayoutInflater inflater_r) {
        inflater = inflater_r;
    }

    /**
     * Always null, so this factory creates views only through the four-argument onCreateView.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return null;
    }

    /**
     * Called once at the end of each refreshAll.
     */
    public interface SkinChangeListener {
        void onSkinChanged();
    }
    public void setListener(SkinChangeListener listener_r){ listener = listener_r;}
}
