/*
 * Drives the text style panel: a three-column grid of typefaces from FontManager, a color picker,
 * three heading buttons coded 1000–1002, and three alignment buttons. curFontHIndex and curGravity
 * hold the current choices. setFontSelected and setFontAlign redraw the button icons from them,
 * using tinted drawables from the host's contextHolder when the context is an EditorMDActivity
 * with skinEnabled, and plain resources otherwise. applyHeading and applyAlign first redraw, then
 * notify FontListener. Typeface taps are kept only when canSelectTypeface agrees. The child views
 * are found in onFinishInflate, and methods that touch buttons or the picker need that step to
 * have run.
 */
package diary.journal.daily.mood.diarywithlock.actionMD.layoutMD;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ViewUtils;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.actionMD.adapterMD.DecorationPagerAdapter;
import diary.journal.daily.mood.diarywithlock.actionMD.adapterMD.TypefaceAdapter;
import diary.journal.daily.mood.diarywithlock.activity.EditorMDActivity;
import diary.journal.daily.mood.diarywithlock.entry.FontHEntry;
import diary.journal.daily.mood.diarywithlock.entry.TypefaceMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.utils.FontManager;
import diary.journal.daily.mood.diarywithlock.view.ColorPickerMDView;

import java.util.ArrayList;
import java.util.List;

public class ActionMDFontView extends FrameLayout implements View.OnClickListener,
        DecorationPagerAdapter.ItemClickListener<TypefaceMDEntry>,
        ColorPickerMDView.OnColorSelectListener {

    public Context context;

    /**
     * The outside handler for panel events. canSelectTypeface is the only callback whose answer
     * changes this view's state.
     */
    public interface FontListener {
        void onColorChanged(Integer color);

        void onDismissed(boolean isApply);

        boolean canSelectTypeface(TypefaceMDEntry typefaceEntry);

        void onAlignChanged(int curGravity);

        void onHeadingChanged(FontHEntry headingIndex, boolean apply);
    }

    /**
     * Always reports with apply set to true.
     */
    public void selectHeading(int fontH) {
        applyHeading(fontH, true);
    }

    public FontListener fontListener;

    public void setFontListener(FontListener listener) {
        this.fontListener = listener;
    }

    @Override
    public boolean canSelectColor(Integer color) {
        // Every color is accepted. The listener, if one is set, is told of the color but cannot
        // refuse it.
        if (fontListener == null) return true;
        fontListener.onColorChanged(color);
        return true;
    }

    public List<TypefaceMDEntry> typefaces = new ArrayList<>();
    public TypefaceAdapter fontAdapter;
    public RecyclerView fontRecycler;
    public ColorPickerMDView colorPicker;

    public ImageView heading1Button;
    public ImageView heading2Button;
    public ImageView heading3Button;

    public ImageView alignCenterButton;
    public ImageView alignLeftButton;
    public ImageView alignRightButton;

    // Fills in start / top where no horizontal or vertical gravity is set
    public static int normalizeGravity(int gravity) {
        // Example: Gravity.CENTER already has both horizontal and vertical bits, so it stays
        // unchanged, while START becomes START|TOP and END becomes END|TOP.
        if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.START;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.TOP;
        }
        return gravity;
    }

    /**
     * Stays null until a tap the listener allows, or a setItemSelected call with a non-null entry.
     */
    public TypefaceMDEntry selectedTypeface;

    /**
     * These codes are the same values that setFontSelected, applyHeading and onClick compare
     * against, matched to buttons 1, 2 and 3 in that order.
     */
    public FontHEntry heading1Entry = new FontHEntry(1000);
    public FontHEntry heading2Entry = new FontHEntry(1001);
    public FontHEntry heading3Entry = new FontHEntry(1002);

    public FontHEntry currentHeading = heading3Entry;
    /**
     * This is bare START, not normalizeGravity(START), so until an alignment is applied or set,
     * setFontAlign matches no alignment button as selected.
     */
    public int curGravity = Gravity.START;
    public int curFontHIndex = 1002;

    public int getCurGravity() {
        return curGravity;
    }

    public int getCurFontHIndex() {
        return curFontHIndex;
    }

    @Override
    public void invalidate() {
        // Runs on every invalidate call. It redraws both icon groups from the stored state and
        // rethemes the picker. The cast expects context to be an EditorMDActivity and colorPicker
        // to be assigned.
        super.invalidate();

        setFontSelected(curFontHIndex);
        setFontAlign(curGravity);

        EditorMDActivity editor = ((EditorMDActivity) context);
        colorPicker.updateTheme(editor.getThemedContext());
    }

    public void setFontSelected(int fontH) {
        // Stores the code before drawing, so invalidate can redraw it later. On the skinned path
        // the matching button gets the "fp" tint and the other two get "circle_add_1".
        curFontHIndex = fontH;
        boolean handled = false;
        if ((context instanceof EditorMDActivity)) {
            EditorMDActivity editorActivity = ((EditorMDActivity) context);
            if (editorActivity.contextHolder.skinEnabled) {
                handled = true;

                heading1Button.setImageDrawable(fontH == 1000
                        ? editorActivity.contextHolder.getTintedDrawable(context, R.drawable.ic_font_h1, "fp")
                        : editorActivity.contextHolder.getTintedDrawable(context, R.drawable.ic_font_h1, "circle_add_1"));

                heading2Button.setImageDrawable(fontH == 1001
                        ? editorActivity.contextHolder.getTintedDrawable(context, R.drawable.ic_font_h2, "fp")
                        : editorActivity.contextHolder.getTintedDrawable(context, R.drawable.ic_font_h2, "circle_add_1"));

                heading3Button.setImageDrawable(fontH == 1002
                        ? editorActivity.contextHolder.getTintedDrawable(context, R.drawable.ic_font_h3, "fp")
                        : editorActivity.contextHolder.getTintedDrawable(context, R.drawable.ic_font_h3, "circle_add_1"));
            }
        }
        // Taken when the context is not an EditorMDActivity or its skin is off.
        if (!handled) {
            heading1Button.setImageResource(fontH == 1000 ? R.drawable.ic_font_h1_selected : R.drawable.ic_font_h1);
            heading2Button.setImageResource(fontH == 1001 ? R.drawable.ic_font_h2_selected : R.drawable.ic_font_h2);
            heading3Button.setImageResource(fontH == 1002 ? R.drawable.ic_font_h3 : R.drawable.ic_font_h3_unselect);
        }
    }

    public void setFontAlign(int gravity) {
        // Uses exact equality with the normalized constants. For example, normalizeGravity(CENTER)
        // lights the center button, while START|BOTTOM matches none and leaves all three
        // unselected.
        curGravity = gravity;

        boolean handled = false;
        if ((context instanceof EditorMDActivity)) {
            EditorMDActivity editorActivity = ((EditorMDActivity) context);
            if (editorActivity.contextHolder.skinEnabled) {
                handled = true;
                alignLeftButton.setImageDrawable(gravity == (normalizeGravity(Gravity.START)) ? editorActivity.contextHolder.getTintedDrawable(context, R.drawable.ic_font_align_left, "fp") : editorActivity.contextHolder.getTintedDrawable(context, R.drawable.ic_font_align_left_unselect, "circle_add_1"));
                alignCenterButton.setImageDrawable(gravity == (normalizeGravity(Gravity.CENTER)) ? editorActivity.contextHolder.getTintedDrawable(context, R.drawable.ic_font_align_center_selected, "fp") : editorActivity.contextHolder.getTintedDrawable(context, R.drawable.ic_font_align_center, "circle_add_1"));
                alignRightButton.setImageDrawable(gravity == (normalizeGravity(Gravity.END)) ? editorActivity.contextHolder.getTintedDrawable(context, R.drawable.ic_font_align_right_selected, "fp") : editorActivity.contextHolder.getTintedDrawable(context, R.drawable.ic_font_align_right, "circle_add_1"));
            }
        }
        if (!handled) {
            alignLeftButton.setImageResource(gravity == (normalizeGravity(Gravity.START)) ? R.drawable.ic_font_align_left : R.drawable.ic_font_align_left_unselect);
            alignCenterButton.setImageResource(gravity == (normalizeGravity(Gravity.CENTER)) ? R.drawable.ic_font_align_center_selected : R.drawable.ic_font_align_center);
            alignRightButton.setImageResource(gravity == (normalizeGravity(Gravity.END)) ? R.drawable.ic_font_align_right_selected : R.drawable.ic_font_align_right);
        }
    }

    public TypefaceMDEntry getSelectTypefaceEntry() {
        return selectedTypeface;
    }

    /**
     * Icons are redrawn before the listener hears the new value.
     */
    public final void applyAlign(int newAlign) {
        setFontAlign(newAlign);
        if (fontListener != null) {
            fontListener.onAlignChanged(newAlign);
        }
    }

    public void applyHeading(int newFont, boolean apply) {
        setFontSelected(newFont);
        // Any code other than 1000 or 1001 maps to heading3Entry. For example, 5 sends
        // heading3Entry to the listener, while curFontHIndex stays 5 and no heading button is
        // drawn as selected.
        currentHeading = newFont == 1000
                ? heading1Entry
                : newFont == 1001
                ? heading2Entry
                : heading3Entry;

        if (fontListener != null) {
            fontListener.onHeadingChanged(currentHeading, apply);
        }
    }

    public ActionMDFontView(Context context) {
        super(context);
        inflateView(context);
    }

    public ActionMDFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }

    public final void inflateView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.action_font_view, this, true);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The list is refilled before the adapter is created over it.
        typefaces.clear();
        typefaces.addAll(FontManager.getInstance().getFonts());

        fontRecycler = (RecyclerView) findViewById(R.id.a72);
        final GridLayoutManager lm = new GridLayoutManager(context, 3);
        fontRecycler.setLayoutManager(lm);
        ViewUtils.disableItemAnimation(fontRecycler);
        fontAdapter = new TypefaceAdapter(context, typefaces);
        // The lookup is set before setAdapter, and it reads fontAdapter, which already exists at
        // this point.
        lm.setSpanSizeLookup(new HeaderSpanSizeLookup());
        fontRecycler.setAdapter(fontAdapter);
        fontAdapter.setListener(ActionMDFontView.this);
        // Reapplies a typeface chosen before inflation, now that the adapter exists.
        if (selectedTypeface != null) {
            setItemSelected(selectedTypeface);
        }
        colorPicker = (ColorPickerMDView) findViewById(R.id.a40);
        colorPicker.setOnColorSelectListener(ActionMDFontView.this);
        alignLeftButton = (ImageView) findViewById(R.id.cy);
        alignCenterButton = (ImageView) findViewById(R.id.cw);
        alignRightButton = (ImageView) findViewById(R.id.cx);

        // Initialize heading buttons
        heading1Button = (ImageView) findViewById(R.id.ni);
        heading2Button = (ImageView) findViewById(R.id.nj);
        heading3Button = (ImageView) findViewById(R.id.nk);

        alignLeftButton.setOnClickListener(this);
        alignCenterButton.setOnClickListener(this);
        alignRightButton.setOnClickListener(this);

        heading1Button.setOnClickListener(this);
        heading2Button.setOnClickListener(this);
        heading3Button.setOnClickListener(this);

        findViewById(R.id.ng).setOnClickListener(this);
        findViewById(R.id.ne).setOnClickListener(this);

        // Draws the heading icons for the default 1002. Alignment icons are not drawn until
        // setFontAlign or invalidate runs.
        setFontSelected(1002);

        // The root has no case in onClick, so taps on the panel background do nothing, but they
        // are no longer passed on to views behind it.
        setOnClickListener(this);
    }

    boolean suppressSelect = false;

    /**
     * One-shot: it returns false once after an ne click, and true otherwise.
     */
    public boolean consumeSuppressed() {
        if (suppressSelect) {
            suppressSelect = false;
            return false;
        }
        return true;
    }

    @Override
    public void onItemClick(TypefaceMDEntry data, int pos) {
        // With no listener nothing is selected. A refusal keeps the previous typeface and
        // highlight.
        if (fontListener != null) {
            if (fontListener.canSelectTypeface(data)) {
                selectedTypeface = data;
                if (fontAdapter != null) {
                    fontAdapter.setSelected(pos);
                }
            }
        }
    }

    public void setItemSelected(TypefaceMDEntry entry) {
        // A null entry highlights position 0 but leaves selectedTypeface as it was. An entry not
        // in typefaces gives indexOf -1, which is passed straight to the adapter.
        if (entry != null) {
            selectedTypeface = entry;
            if (fontAdapter != null) {
                fontAdapter.setSelected(typefaces.indexOf(entry));
            }
        } else {
            if (fontAdapter != null) {
                fontAdapter.setSelected(0);
            }
        }
    }

    /**
     * Resolves the name through FontManager, then follows the same rules, including the null case.
     */
    public void setItemSelected(String fontN) {
        setItemSelected(FontManager.findFontByName(fontN));
    }

    /**
     * colorPicker is assigned in onFinishInflate, so this must come after it.
     */
    public void setTextColor(Integer color) {
        colorPicker.setDefaultColor(color);
    }

    public Integer getTextColor() {
        // Returns null before inflation has found the picker.
        if (colorPicker != null) {
            return colorPicker.getSelectColor();
        }
        return null;
    }

    @Override
    public void onClick(final View view) {
        // Dispatches on view id. The alignment ids pass normalized gravities, so they match the
        // comparisons in setFontAlign. The heading ids pass their codes through selectHeading.
        switch (view.getId()) {
            case R.id.ne: {
                // Armed before the listener runs, so a consumeSuppressed call made during
                // onDismissed(false) already returns false.
                suppressSelect = true;
                if (fontListener != null) {
                    fontListener.onDismissed(false);
                }
                break;
            }
            case R.id.ng: {
                if (fontListener != null) {
                    fontListener.onDismissed(true);
                }
                break;
            }
            case R.id.cy: {
                applyAlign(normalizeGravity(Gravity.START));
                break;
            }
            case R.id.cw: {
                applyAlign(normalizeGravity(Gravity.CENTER));
                break;
            }
            case R.id.cx: {
                applyAlign(normalizeGravity(Gravity.END));
                break;
            }
            case R.id.ni: {
                selectHeading(1000);
                break;
            }
            case R.id.nj: {
                selectHeading(1001);
                break;
            }
            case R.id.nk: {
                selectHeading(1002);
                break;
            }
            default:
                break;
        }
    }

    public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            // Footer rows span all 3 columns of the grid, and every other item takes one column.
            return fontAdapter.isFooter(position) ? 3 : 1;
        }
    }
}
