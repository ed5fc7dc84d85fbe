/*
 * A RecyclerView of color swatches from which one color is picked, plus static helpers that
 * resolve palettes and background colors from resources. Both constructors call initAttributes,
 * which reads styled attributes, builds a list through getColorsForType, may reverse it or prepend
 * a transparent 0, and installs a ColorAdapter and one of two layout managers. The adapter owns
 * the item list and the selected value, and changes to either are followed by
 * notifyDataSetChanged. onBindViewHolder pushes the adapter's sizes and the view's flags onto each
 * CircleView. Clicks reach ColorAdapter.selectColor through ItemClickListener, where a theme
 * listener or a color listener may refuse the choice before it is stored.
 */
package diary.journal.daily.mood.diarywithlock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ThemeUtils;
import app.util.UiUtils;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.view.layoutmanager.CenterLayoutMDManager;
import diary.journal.daily.mood.diarywithlock.view.layoutmanager.InnerLayoutMDManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ColorPickerMDView extends RecyclerView {
    // Filled on first use, one cache per mode
    static ArrayList cachedLightColors = new ArrayList();
    static ArrayList cachedDarkColors = new ArrayList();
    /**
     * Created in initAttributes, which both constructors call, so it is set once construction
     * finishes.
     */
    public ColorAdapter adapter;
    /**
     * Consulted by selectColor only when themeSelectListener is null and the call comes from a
     * click, that is, with a non-null view.
     */
    public OnColorSelectListener colorSelectListener;
    /**
     * Last resolved value of the boolean theme attribute R.attr.ok. updateTheme compares against
     * it, so the type-3 list is reordered only when that value actually changes.
     */
    public boolean nightMode;
    /**
     * Read from styled attribute index 0. getColorsForType treats 1, 3 and 4 specially and any
     * other value as the default palette, and 3 also makes the list order depend on nightMode.
     */
    public int paletteType = 0;
    /**
     * When set, it takes precedence: selectColor asks it first and then never consults
     * colorSelectListener.
     */
    public OnColorThemeSelectListener themeSelectListener;
    /**
     * With paletteType 1, true replaces the palette with three fixed colors. onBindViewHolder also
     * copies it into each CircleView's pressed field.
     */
    public boolean showTransparentOnly = false;
    /**
     * Not read from attributes, so it is still false while initAttributes builds the list. Setting
     * it later only changes the useOverlay flag copied on the next bind.
     */
    public boolean noTransparentItem = false;
    /**
     * Chooses light or dark resources for the type-1 lists and is overwritten by refreshColors.
     * initAttributes runs while it is still false, so the first type-1 list uses the dark
     * variants.
     */
    public boolean lightMode = false;
    /**
     * 1 selects getPrimaryColorList and any other value selects getSecondaryColorList, both in
     * getColorsForType and in refreshColors.
     */
    public int paletteVariant = 1;
    /**
     * Set by initAttributes when it prepends 0. updateTheme then reverses only the items after
     * index 0, so the transparent entry stays first.
     */
    private boolean leadingTransparentAdded = false;

    /**
     * Veto hook for clicked colors: returning false leaves the current selection unchanged.
     */
    public interface OnColorSelectListener {
        boolean canSelectColor(Integer color);
    }

    /**
     * Veto hook that also receives the color's first index in items, or -1 if it is absent.
     * Returning false cancels the selection, whether it came from a click or from setSelectColor.
     */
    public interface OnColorThemeSelectListener {
        boolean canSelectTheme(Integer color, int position);
    }

    /**
     * Without an AttributeSet, initAttributes takes its fallback branch, where drawCircle is
     * false; a styled view defaults it to true.
     */
    public ColorPickerMDView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    /**
     * Returns one of two static caches, filling it on the first call with sixteen colors: the
     * transfer color, then fifteen families in their light or dark variant. The returned list is
     * the cache itself, so the context of that first call resolves the values for all later
     * callers. Each family's index here matches the paletteType numbers of getItemBgColor; for
     * example, index 6 is blue in both.
     */
    public static List<Integer> getPrimaryColors(Context context, boolean isLight) {
        ArrayList arrayList;
        if (isLight) {
            arrayList = cachedLightColors;
        } else {
            arrayList = cachedDarkColors;
        }
        if (arrayList.size() == 0) {
            arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.transfer)));
            arrayList.add(Integer.valueOf(ContextCompat.getColor(context, isLight ? R.color.green_light_primary : R.color.green_dark_primary)));
            arrayList.add(Integer.valueOf(ContextCompat.getColor(context, isLight ? R.color.violet_light_primary : R.color.violet_dark_primary)));
            arrayList.add(Integer.valueOf(ContextCompat.getColor(context, isLight ? R.color.lavender_light_primary : R.color.lavender_dark_primary)));
            arrayList.add(Integer.valueOf(ContextCompat.getColor(context, isLight ? R.color.pink_light_primary : R.color.pink_dark_primary)));
            arrayList.add(Integer.valueOf(ContextCompat.getColor(context, isLight ? R.color.yellow_light_primary : R.color.yellow_dark_primary)));
            arrayList.add(Integer.valueOf(ContextCompat.getColor(context, isLight ? R.color.blue_light_primary : R.color.blue_dark_primary)));
            arrayList.add(Integer.valueOf(ContextCompat.getColor(context, isLight ? R.color.red_light_primary : R.color.red_dark_primary)));
            arrayList.add(Integer.valueOf(ContextCompat.getColor(context, isLight ? R.color.orange_light_primary : R.color.orange_dark_primary)));
            arrayList.add(Integer.valueOf(ContextCompat.getColor(context, isLight ? R.color.purple_light_primary : R.color.purple_dark_primary)));
            arrayList.add(Integer.valueOf(ContextCompat.getColor(context, isLight ? R.color.green2_light_primary : R.color.green2_dark_primary)));
            arrayList.add(Integer.valueOf(ContextCompat.getColor(context, isLight ? R.color.green3_light_primary : R.color.green3_dark_primary)));
            arrayList.add(Integer.valueOf(ContextCompat.getColor(context, isLight ? R.color.blue2_light_primary : R.color.blue2_dark_primary)));
            arrayList.add(Integer.valueOf(ContextCompat.getColor(context, isLight ? R.color.violet2_light_primary : R.color.violet2_dark_primary)));
            arrayList.add(Integer.valueOf(ContextCompat.getColor(context, isLight ? R.color.pink2_light_primary : R.color.pink2_dark_primary)));
            arrayList.add(Integer.valueOf(ContextCompat.getColor(context, isLight ? R.color.blue3_light_primary : R.color.blue3_dark_primary)));
        }
        return arrayList;
    }

    /**
     * Maps paletteType 1 to 15 to a color family, then isItem chooses the item_bg or bg resource
     * and isLightMode the light or dark one. For example, (isItem false, isLightMode true, 6)
     * resolves blue_light_bg. Any other type, including 0 or values above 15, falls through to the
     * neutral light or dark colors at the end.
     */
    public static int getItemBgColor(Context context, boolean isItem, boolean isLightMode, int paletteType) {
        if (paletteType == 1) {
            return ContextCompat.getColor(context, isItem ? isLightMode ? R.color.green_light_item_bg : R.color.green_dark_item_bg : isLightMode ? R.color.green_light_bg : R.color.green_dark_bg);
        }
        if (paletteType == 2) {
            return ContextCompat.getColor(context, isItem ? isLightMode ? R.color.violet_light_item_bg : R.color.violet_dark_item_bg : isLightMode ? R.color.violet_light_bg : R.color.violet_dark_bg);
        }
        if (paletteType == 3) {
            return ContextCompat.getColor(context, isItem ? isLightMode ? R.color.lavender_light_item_bg : R.color.lavender_dark_item_bg : isLightMode ? R.color.lavender_light_bg : R.color.lavender_dark_bg);
        }
        if (paletteType == 4) {
            return ContextCompat.getColor(context, isItem ? isLightMode ? R.color.pink_light_item_bg : R.color.pink_dark_item_bg : isLightMode ? R.color.pink_light_bg : R.color.pink_dark_bg);
        }
        if (paletteType == 5) {
            return ContextCompat.getColor(context, isItem ? isLightMode ? R.color.yellow_light_item_bg : R.color.yellow_dark_item_bg : isLightMode ? R.color.yellow_light_bg : R.color.yellow_dark_bg);
        }
        if (paletteType == 6) {
            return ContextCompat.getColor(context, isItem ? isLightMode ? R.color.blue_light_item_bg : R.color.blue_dark_item_bg : isLightMode ? R.color.blue_light_bg : R.color.blue_dark_bg);
        }
        if (paletteType == 7) {
            return ContextCompat.getColor(context, isItem ? isLightMode ? R.color.red_light_item_bg : R.color.red_dark_item_bg : isLightMode ? R.color.red_light_bg : R.color.red_dark_bg);
        }
        if (paletteType == 8) {
            return ContextCompat.getColor(context, isItem ? isLightMode ? R.color.orange_light_item_bg : R.color.orange_dark_item_bg : isLightMode ? R.color.orange_light_bg : R.color.orange_dark_bg);
        }
        if (paletteType == 9) {
            return ContextCompat.getColor(context, isItem ? isLightMode ? R.color.purple_light_item_bg : R.color.purple_dark_item_bg : isLightMode ? R.color.purple_light_bg : R.color.purple_dark_bg);
        }
        if (paletteType == 10) {
            return ContextCompat.getColor(context, isItem ? isLightMode ? R.color.green2_light_item_bg : R.color.green2_dark_item_bg : isLightMode ? R.color.green2_light_bg : R.color.green2_dark_bg);
        }
        if (paletteType == 11) {
            return ContextCompat.getColor(context, isItem ? isLightMode ? R.color.green3_light_item_bg : R.color.green3_dark_item_bg : isLightMode ? R.color.green3_light_bg : R.color.green3_dark_bg);
        }
        if (paletteType == 12) {
            return ContextCompat.getColor(context, isItem ? isLightMode ? R.color.blue2_light_item_bg : R.color.blue2_dark_item_bg : isLightMode ? R.color.blue2_light_bg : R.color.blue2_dark_bg);
        }
        if (paletteType == 13) {
            return ContextCompat.getColor(context, isItem ? isLightMode ? R.color.violet2_light_item_bg : R.color.violet2_dark_item_bg : isLightMode ? R.color.violet2_light_bg : R.color.violet2_dark_bg);
        }
        if (paletteType == 14) {
            return ContextCompat.getColor(context, isItem ? isLightMode ? R.color.pink2_light_item_bg : R.color.pink2_dark_item_bg : isLightMode ? R.color.pink2_light_bg : R.color.pink2_dark_bg);
        }
        if (paletteType == 15) {
            return ContextCompat.getColor(context, isItem ? isLightMode ? R.color.blue3_light_item_bg : R.color.blue3_dark_item_bg : isLightMode ? R.color.blue3_light_bg : R.color.blue3_dark_bg);
        }
        return ContextCompat.getColor(context, isItem ? isLightMode ? R.color.light_item_bg : R.color.dark_item_bg : isLightMode ? R.color.light_bg : R.color.dark_bg);
    }

    /**
     * Builds a fresh list of 62 resource colors on each call, so initAttributes can reverse it or
     * insert into it without affecting other views. getColorsForType uses it for any paletteType
     * other than 1, 3 and 4.
     */
    public static List<Integer> getDefaultPalette(Context context) {
        ArrayList<Integer> arrayList = new ArrayList<>();
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.j9)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.yt)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.iu)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.h5)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.gk)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.ar)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.ln)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.lj)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.k7)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.iw)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.l3)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.ko)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.le)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.ld)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.ip)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.fq)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.li)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.kn)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.jy)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.l_)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.jp)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.gx)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.lm)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.lk)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.lf)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.l9)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.km)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.jf)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.iq)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.jm)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.ig)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.hy)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.gs)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.i5)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.jq)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.j8)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.ik)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.jh)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.is)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.hf)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.g6)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.fi)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.ed)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.dq)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.e5)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.in)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.e3)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.dv)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.iv)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.fu)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.gy)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.fo)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.e9)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.e2)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.jn)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.jc)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.ic)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.h1)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.h4)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.jb)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.hx)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.gc)));
        return arrayList;
    }

    /**
     * Fresh list of eight resource colors followed by 0, the fully transparent color int, as the
     * ninth and last entry. getColorsForType chooses it for paletteType 4.
     */
    public static List<Integer> getSecondaryPalette(Context context) {
        ArrayList<Integer> arrayList = new ArrayList<>();
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.ar)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.jk)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.kq)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.ki)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.hg)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.fv)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.dl)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.gq)));
        arrayList.add(0);
        return arrayList;
    }

    /**
     * Fresh list of 35 resource colors for paletteType 3. initAttributes reverses it outside night
     * mode, and updateTheme reverses it again whenever nightMode flips.
     */
    public static List<Integer> getTertiaryPalette(Context context) {
        ArrayList<Integer> arrayList = new ArrayList<>();
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.ar)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.gd)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.gx)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.i6)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.km)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.l9)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.gs)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.hy)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.i5)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.ig)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.io)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.kb)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.k5)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.kk)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.ks)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.g7)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.f5)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.eh)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.ex)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.fh)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.ge)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.fn)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.ga)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.h0)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.hl)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.l2)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.lj)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.ln)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.kg)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.lf)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.kf)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.iu)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.ja)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.j9)));
        arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.yt)));
        return arrayList;
    }

    /**
     * Builds a new eight-entry list on each call: light_dark_primary, then the green through red
     * primaries in the variant lightMode selects. Concatenated with getSecondaryColorList, it
     * gives the same families in the same order as indexes 1 to 15 of getPrimaryColors, with a
     * different first entry.
     */
    public List<Integer> getPrimaryColorList(Context context, boolean lightMode) {
        ArrayList<Integer> arrayList = new ArrayList<>();
        if (arrayList.size() == 0) {
            arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.light_dark_primary)));
            arrayList.add(Integer.valueOf(ContextCompat.getColor(context, lightMode ? R.color.green_light_primary : R.color.green_dark_primary)));
            arrayList.add(Integer.valueOf(ContextCompat.getColor(context, lightMode ? R.color.violet_light_primary : R.color.violet_dark_primary)));
            arrayList.add(Integer.valueOf(ContextCompat.getColor(context, lightMode ? R.color.lavender_light_primary : R.color.lavender_dark_primary)));
            arrayList.add(Integer.valueOf(ContextCompat.getColor(context, lightMode ? R.color.pink_light_primary : R.color.pink_dark_primary)));
            arrayList.add(Integer.valueOf(ContextCompat.getColor(context, lightMode ? R.color.yellow_light_primary : R.color.yellow_dark_primary)));
            arrayList.add(Integer.valueOf(ContextCompat.getColor(context, lightMode ? R.color.blue_light_primary : R.color.blue_dark_primary)));
            arrayList.add(Integer.valueOf(ContextCompat.getColor(context, lightMode ? R.color.red_light_primary : R.color.red_dark_primary)));
        }
        return arrayList;
    }

    /**
     * The other eight families, orange through blue3, chosen instead of the primary list when
     * paletteVariant is not 1.
     */
    public List<Integer> getSecondaryColorList(Context context, boolean lightMode) {
        ArrayList<Integer> arrayList = new ArrayList<>();
        if (arrayList.size() == 0) {
            arrayList.add(Integer.valueOf(ContextCompat.getColor(context, lightMode ? R.color.orange_light_primary : R.color.orange_dark_primary)));
            arrayList.add(Integer.valueOf(ContextCompat.getColor(context, lightMode ? R.color.purple_light_primary : R.color.purple_dark_primary)));
            arrayList.add(Integer.valueOf(ContextCompat.getColor(context, lightMode ? R.color.green2_light_primary : R.color.green2_dark_primary)));
            arrayList.add(Integer.valueOf(ContextCompat.getColor(context, lightMode ? R.color.green3_light_primary : R.color.green3_dark_primary)));
            arrayList.add(Integer.valueOf(ContextCompat.getColor(context, lightMode ? R.color.blue2_light_primary : R.color.blue2_dark_primary)));
            arrayList.add(Integer.valueOf(ContextCompat.getColor(context, lightMode ? R.color.violet2_light_primary : R.color.violet2_dark_primary)));
            arrayList.add(Integer.valueOf(ContextCompat.getColor(context, lightMode ? R.color.pink2_light_primary : R.color.pink2_dark_primary)));
            arrayList.add(Integer.valueOf(ContextCompat.getColor(context, lightMode ? R.color.blue3_light_primary : R.color.blue3_dark_primary)));
        }
        return arrayList;
    }

    /**
     * Null before the adapter exists, when nothing has been selected, or after findPosition
     * received null.
     */
    public Integer getSelectColor() {
        ColorAdapter colorAdapter = this.adapter;
        if (colorAdapter != null) {
            return colorAdapter.getSelectedColor();
        }
        return null;
    }

    /**
     * Every branch returns a newly built list, which lets initAttributes mutate the result in
     * place. For paletteType 1 with paletteVariant 1 and both flags false, it yields ten entries:
     * 0 at index 0, a theme-resolved color at index 1, then the eight primaries.
     * updateBackgroundItem later overwrites that index-1 slot.
     */
    public List<Integer> getColorsForType(Context context, int paletteType) {
        if (paletteType == 3) {
            return getTertiaryPalette(context);
        }
        if (paletteType == 4) {
            return getSecondaryPalette(context);
        }
        if (paletteType == 1) {
            List<Integer> arrayList = new ArrayList<>();
            // Three fixed resource colors, with no palette and no inserted entries.
            if (this.showTransparentOnly) {
                arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.transfer)));
                arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.j5)));
                arrayList.add(Integer.valueOf(ContextCompat.getColor(context, R.color.dz)));
            } else {
                arrayList.addAll(this.paletteVariant == 1 ? getPrimaryColorList(getContext(), this.lightMode) : getSecondaryColorList(getContext(), this.lightMode));
                if (!this.noTransparentItem) {
                    // Inserting at 0 first shifts the palette right, so the theme color added next
                    // lands between the transparent entry and the palette.
                    arrayList.add(0, 0);
                    arrayList.add(1, Integer.valueOf(UiUtils.getColorAttr(getContext(), this.showTransparentOnly ? R.attr.fs : R.attr.gn)));
                }
            }
            return arrayList;
        }
        return getDefaultPalette(context);
    }

    /**
     * Called by both constructors. Styled attributes are read by raw index from
     * R.styleable.ColorPickerView: 0 paletteType, 1 swatch width, 2 corner, 3 showTransparentOnly,
     * 4 drawCircle, 5 leading transparent entry, 6 item padding, 7 select gap, 8 layout choice.
     */
    public final void initAttributes(Context context, AttributeSet attrs) {
        int layoutType;
        boolean drawCircle;
        boolean addTransparent;
        int selectGap;
        // Holds a pixel dimension, not a color. It is the fallback for both the corner and the
        // select gap, and ends up in setCorner3.
        int bgColor = context.getResources().getDimensionPixelOffset(R.dimen.ec);
        int dimensionPixelOffset = context.getResources().getDimensionPixelOffset(R.dimen.ey);
        int dimensionPixelOffset2 = context.getResources().getDimensionPixelOffset(R.dimen.eq);
        if (attrs != null) {
            TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ColorPickerView);
            addTransparent = obtainStyledAttributes.getBoolean(5, false);
            layoutType = obtainStyledAttributes.getInt(8, 0);
            int cornerAttr = obtainStyledAttributes.getDimensionPixelOffset(2, bgColor);
            dimensionPixelOffset = obtainStyledAttributes.getDimensionPixelOffset(6, dimensionPixelOffset);
            // The select gap falls back to the default dimension, not the styled corner
            selectGap = obtainStyledAttributes.getDimensionPixelOffset(7, bgColor);
            dimensionPixelOffset2 = obtainStyledAttributes.getDimensionPixelOffset(1, dimensionPixelOffset2);
            // Both fields are stored before getColorsForType runs below, because that method reads
            // showTransparentOnly from the field.
            this.paletteType = obtainStyledAttributes.getInt(0, 0);
            drawCircle = obtainStyledAttributes.getBoolean(4, true);
            this.showTransparentOnly = obtainStyledAttributes.getBoolean(3, false);
            obtainStyledAttributes.recycle();
            // Reassigned only after index 7 has been read, which keeps that fallback on the
            // dimension.
            bgColor = cornerAttr;
        } else {
            // Without attributes, the corner and select gap share the dimension default, the
            // layout is InnerLayoutMDManager and drawCircle is false.
            selectGap = bgColor;
            layoutType = 0;
            addTransparent = false;
            drawCircle = false;
        }
        // Resolved before the list is built, because the type-3 ordering depends on it.
        this.nightMode = ThemeUtils.resolveBoolean(context.getTheme(), R.attr.ok);
        List<Integer> colorsForType = getColorsForType(context, this.paletteType);
        // The tertiary order is reversed outside night mode before the transparent entry is
        // prepended, so 0 stays at index 0. For example, [a, b, c] becomes [c, b, a], then [0, c,
        // b, a].
        if (!this.nightMode && this.paletteType == 3) {
            Collections.reverse(colorsForType);
        }
        if (addTransparent) {
            colorsForType.add(0, 0);
        }
        this.leadingTransparentAdded = addTransparent;
        // The swatch width goes into the adapter's bgColor field, which onCreateViewHolder passes
        // to ColorViewHolder.
        this.adapter = new ColorAdapter(context, colorsForType, dimensionPixelOffset2, drawCircle);
        this.adapter.setCorner3(bgColor);
        this.adapter.setViewPadding(dimensionPixelOffset);
        this.adapter.setSelectGap(selectGap);
        // layoutType 0 picks InnerLayoutMDManager, and any other value picks
        // CenterLayoutMDManager.
        setLayoutManager(layoutType == 0 ? new InnerLayoutMDManager(context, 0, false) : new CenterLayoutMDManager(context, 0, false));
        setAdapter(this.adapter);
        // With no item animator, the frequent notifyDataSetChanged calls redraw swatches without
        // change animations.
        setItemAnimator(null);
    }

    /**
     * Only a change in R.attr.ok's resolved value reorders anything, and only for paletteType 3;
     * for other types it just records the new nightMode. Reversing twice restores the original
     * order, so switching the mode back undoes the swap.
     */
    public void updateTheme(Context context) {
        boolean newNightMode = ThemeUtils.resolveBoolean(context.getTheme(), R.attr.ok);
        if (this.nightMode != newNightMode) {
            this.nightMode = newNightMode;
            ColorAdapter colorAdapter = this.adapter;
            if (colorAdapter != null && this.paletteType == 3) {
                if (this.leadingTransparentAdded) {
                    // subList is a view of items, so reversing it reorders the backing list in
                    // place while leaving index 0 out. For example, [0, a, b, c] becomes [0, c, b,
                    // a]. This path bypasses reverseItems, so it notifies by itself.
                    Collections.reverse(colorAdapter.items.subList(1, colorAdapter.items.size()));
                    colorAdapter.notifyDataSetChanged();
                } else {
                    colorAdapter.reverseItems();
                }
            }
        }
    }

    /**
     * Sets the selection directly, bypassing both listeners, to the transfer color resolved now.
     * Only entries equal to that value show as picked.
     */
    public void resetToTransparent() {
        this.adapter.selectedColor = ContextCompat.getColor(getContext(), R.color.transfer);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Applies color as the swatch background, then swaps it into index 1, the slot
     * getColorsForType fills with the theme color for paletteType 1. It needs at least two items;
     * with fewer, remove(1) throws IndexOutOfBoundsException. selectedColor is left as it was,
     * even if it held the replaced value.
     */
    public void updateBackgroundItem(Integer color) {
        setBgColor(color);
        this.adapter.items.remove(1);
        this.adapter.items.add(1, color);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Replaces all items with the eight entries of the current paletteVariant list for the given
     * mode; no 0 or theme entry is inserted, and showTransparentOnly is not considered. With
     * resetColor false, the previous selection is kept and shows as picked only if it also appears
     * in the new list.
     */
    public void refreshColors(boolean lightMode, boolean resetColor) {
        this.lightMode = lightMode;
        this.adapter.items.clear();
        this.adapter.items.addAll(this.paletteVariant == 1 ? getPrimaryColorList(getContext(), lightMode) : getSecondaryColorList(getContext(), lightMode));
        if (resetColor) {
            this.adapter.selectedColor = ContextCompat.getColor(getContext(), R.color.transfer);
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Only stores the value; it reaches the CircleViews on their next bind, which this method does
     * not trigger.
     */
    public void setBgColor(int bgColor) {
        ColorAdapter colorAdapter = this.adapter;
        if (colorAdapter != null) {
            colorAdapter.setBgColor3(bgColor);
        }
    }

    /**
     * Like setBgColor, it takes effect at the next rebind, and it overrides the corner read from
     * attributes.
     */
    public void setCorner(int corner) {
        ColorAdapter colorAdapter = this.adapter;
        if (colorAdapter != null) {
            colorAdapter.setCorner3(corner);
        }
    }

    /**
     * Marks selectColor as selected if it is present and scrolls to it, without consulting any
     * listener. findPosition returns -1 for null, and for an absent color it returns the index of
     * the earlier selection, so the scroll goes there. The range check skips the scroll for -1.
     */
    public void setDefaultColor(Integer selectColor) {
        ColorAdapter colorAdapter = this.adapter;
        if (colorAdapter != null) {
            int findPosition = colorAdapter.findPosition(selectColor);
            if (findPosition >= 0 && findPosition < this.adapter.getItemCount()) {
                smoothScrollToPosition(findPosition);
            }
        }
    }

    public void setOnColorSelectListener(OnColorSelectListener colorSelectListener) {
        this.colorSelectListener = colorSelectListener;
    }

    public void setOnColorThemeSelectListener(OnColorThemeSelectListener themeSelectListener) {
        this.themeSelectListener = themeSelectListener;
    }

    /**
     * Passes a null view, so colorSelectListener is skipped, but themeSelectListener, if set, can
     * still refuse.
     */
    public void setSelectColor(Integer selectColor) {
        ColorAdapter colorAdapter = this.adapter;
        if (colorAdapter != null) {
            colorAdapter.selectColor(selectColor, null);
        }
    }

    /**
     * Holds the CircleView of one inflated row and fixes its width once, at creation, from the
     * adapter's bgColor value.
     */
    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        public CircleView circleView;

        public ColorViewHolder(View view, int width) {
            super(view);
            this.circleView = (CircleView) view.findViewById(R.id.circle_view);
            this.circleView.getLayoutParams().width = width;
            this.circleView.requestLayout();
        }
    }

    /**
     * Inner class, so it reads the enclosing view's listeners and flags directly. Colors are
     * compared by value throughout, through indexOf and equals, so equal colors at different
     * positions are treated alike.
     */
    public class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {
        /**
         * Pixel width for new swatches, passed to ColorViewHolder. It is a size, separate from the
         * background color kept in bgColor3.
         */
        public int bgColor;
        public boolean drawCircle;
        public List<Integer> items = new ArrayList<>();
        /**
         * Null means nothing is selected. The picked swatch is found by value equality at bind
         * time, not by position.
         */
        public Integer selectedColor = null;
        /**
         * Background color handed to each CircleView at bind, 0 until setBgColor is called.
         */
        public int bgColor3 = 0;
        /**
         * This field and the next two are sizes set from initAttributes or the setters and
         * reapplied to every CircleView in onBindViewHolder.
         */
        public int corner3 = 0;
        public int viewPadding = 0;
        public int selectGap = 0;

        /**
         * setItems copies colors into the adapter's own list, so later changes to the caller's
         * list are not seen.
         */
        public ColorAdapter(Context context, List<Integer> colors, int bgColor, boolean drawCircle) {
            this.bgColor = bgColor;
            this.drawCircle = drawCircle;
            setItems(colors);
        }

        /**
         * Selects selectColor only if an equal entry exists, then returns the index of whatever is
         * selected afterwards. For example, with items [0, a, b] and b selected, passing a selects
         * a and returns 1, while passing an absent c keeps b and returns 2. Null clears the
         * selection and returns -1.
         */
        public int findPosition(Integer selectColor) {
            if (selectColor == null) {
                this.selectedColor = null;
                // For null, the rebind is posted to the main looper rather than run now, so the
                // cleared state appears on a later pass while -1 returns at once.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ColorAdapter.this.notifyDataSetChanged();
                    }
                });
                return -1;
            }
            // The loop stops at the first match, so notifyDataSetChanged runs at most once here.
            for (Integer num : this.items) {
                if (num.equals(selectColor)) {
                    this.selectedColor = selectColor;
                    notifyDataSetChanged();
                    break;
                }
            }
            // Looks up selectedColor rather than the argument; this is how the absent-color case
            // returns the earlier selection's index.
            int indexOf = this.items.indexOf(this.selectedColor);
            return indexOf;
        }

        public Integer getSelectedColor() {
            return this.selectedColor;
        }

        public void setBgColor3(int bgColor) {
            this.bgColor3 = bgColor;
        }

        public void setCorner3(int corner) {
            this.corner3 = corner;
        }

        public void setViewPadding(int viewPadding) {
            this.viewPadding = viewPadding;
        }

        public void setSelectGap(int selectGap) {
            this.selectGap = selectGap;
        }

        /**
         * When set, the theme listener is always asked, with the color's first index or -1.
         * Otherwise the color listener can refuse only clicks, marked by a non-null view; calls
         * from setSelectColor pass null and skip it. An accepted color replaces selectedColor
         * without any check that it is in items, and the whole list rebinds to move the picked
         * mark.
         */
        public void selectColor(Integer color, View view) {
            OnColorThemeSelectListener onColorThemeSelectListener = ColorPickerMDView.this.themeSelectListener;
            if (onColorThemeSelectListener != null) {
                if (!onColorThemeSelectListener.canSelectTheme(color, this.items.indexOf(color))) {
                    return;
                }
            } else {
                OnColorSelectListener onColorSelectListener = ColorPickerMDView.this.colorSelectListener;
                if (onColorSelectListener != null && view != null && !onColorSelectListener.canSelectColor(color)) {
                    return;
                }
            }
            this.selectedColor = color;
            notifyDataSetChanged();
        }

        /**
         * items is cleared before copying, so colors must be a different list than items itself,
         * or the result is empty.
         */
        public void setItems(List<Integer> colors) {
            this.items.clear();
            this.items.addAll(colors);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(ColorViewHolder colorViewHolder, int position) {
            Integer num = this.items.get(position);
            colorViewHolder.circleView.setViewPadding(this.viewPadding);
            colorViewHolder.circleView.setDrawCircle(this.drawCircle);
            colorViewHolder.circleView.setSelectGap(this.selectGap);
            colorViewHolder.circleView.setCorner(this.corner3);
            colorViewHolder.circleView.setBgColor(this.bgColor3);
            colorViewHolder.circleView.setPicked(num.equals(this.selectedColor));
            colorViewHolder.circleView.setColor(num);
            colorViewHolder.circleView.useOverlay = ColorPickerMDView.this.noTransparentItem;
            colorViewHolder.circleView.pressed = ColorPickerMDView.this.showTransparentOnly;
            colorViewHolder.itemView.setOnClickListener(ColorPickerMDView.this.new ItemClickListener(this, num));
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.color_picker_view, parent, false), this.bgColor);
        }

        /**
         * Reverses the whole list in place; updateTheme uses it when no leading transparent entry
         * has to stay fixed.
         */
        public void reverseItems() {
            Collections.reverse(this.items);
            notifyDataSetChanged();
        }
    }

    /**
     * Non-static inner class, created through ColorPickerMDView.this.new in onBindViewHolder. It
     * pins one adapter and one color value and forwards each click with the clicked view, which
     * marks the call as a click for selectColor.
     */
    public final class ItemClickListener implements View.OnClickListener {
        private final ColorAdapter adapter;
        private final Integer color;

        public ItemClickListener(ColorAdapter mainadapter, Integer color) {
            this.adapter = mainadapter;
            this.color = color;
        }

        @Override
        public final void onClick(View view) {
            this.adapter.selectColor(this.color, view);
        }
    }

    /**
     * The constructor used when the view is inflated from XML. initAttributes reads attrs here,
     * and drawCircle defaults to true.
     */
    public ColorPickerMDView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }
}
