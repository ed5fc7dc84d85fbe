/*
 * Runs the border panel for a text sticker. Colors come from the inherited solid palette, and
 * stroke width comes from a ruler shown as a percentage; every change goes to the
 * TextStickerManager singleton and then clears the back-color selection through resetSelection.
 * Because getStickerType returns 1, colors coming back from the full color board through the
 * inherited onColorPicked become the border color. Views are found in onCreateView and wired in
 * onViewCreated, so the fields are null before the view exists.
 */
package app.sticker.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.sticker.TextStyleKey;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.textsticker.TextStickerManager;
import diary.journal.daily.mood.diarywithlock.textsticker.fragment.utils.ColorPicker;
import diary.journal.daily.mood.diarywithlock.textsticker.fragment.utils.RulerView;

public class BorderColorFragment extends StickerColorFragment implements RulerView.ValueChangeListener {
    public final String fragmentName="ImageTextBorderFragment";
    public RulerView widthRuler;
    public AppCompatImageView resetButton;
    public AppCompatTextView scaleText;
    public ColorPicker borderColorPicker;

    /**
     * Sends palette item picks to onStyleSelected on the owning fragment.
     */
    public final class PickerSelectListener implements ColorPicker.OnColorSelectionListener {

        public final BorderColorFragment fragment;

        public PickerSelectListener(BorderColorFragment borderColorFragment) {
            this.fragment = borderColorFragment;
        }

        @Override
        public final void onColorSelected(TextStyleKey bumpStyle) {
            this.fragment.onStyleSelected(bumpStyle);
        }
    }

    /**
     * Sends taps on the picker footer to onFooterClicked.
     */
    public final class FooterClickListener implements View.OnClickListener {
        public final BorderColorFragment fragment;

        public FooterClickListener(BorderColorFragment borderColorFragment) {
            this.fragment = borderColorFragment;
        }

        @Override
        public final void onClick(View view) {
            this.fragment.onFooterClicked(view);
        }
    }

    /**
     * Sends taps on the reset button to onResetClicked.
     */
    public final class ResetClickListener implements View.OnClickListener {
        public final BorderColorFragment fragment;

        public ResetClickListener(BorderColorFragment borderColorFragment) {
            this.fragment = borderColorFragment;
        }

        @Override
        public final void onClick(View view) {
            this.fragment.onResetClicked(view);
        }
    }

    /**
     * Any scroll of the color list, however small, leaves back-color selection mode; a change in
     * scroll state only defers to the base class.
     */
    public class ScrollWatcher extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int i) {
            super.onScrollStateChanged(recyclerView, i);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int i, int i2) {
            super.onScrolled(recyclerView, i, i2);
            BorderColorFragment.this.resetSelection();
        }
    }

    public RecyclerView.OnScrollListener scrollWatcher = new ScrollWatcher();

    @Override
    public int getStickerType() {
        // Value 1 picks the border branch in StickerColorFragment.onColorPicked, so board colors
        // call setBorderColor with the first color.
        return 1;
    }

    /**
     * Returns the border to color -1, which as an ARGB int is opaque white, puts the label at "0%"
     * and the ruler at 0, and then sets the stroke width to 0 pixels.
     */
    public void onResetClicked(View view) {
        TextStickerManager.getInstance(this.context).setBorderColor(this,-1);
        onScaleChanged(0.0f);
        onBorderWidthChanged(0.0f);
        resetSelection();
        TextStickerManager.getInstance(this.context).setStrokeWidth(0.0f);
    }

    public void onFooterClicked(View view) {
        onFooterAction();
    }

    public final void onFooterAction() {
    }

    /**
     * Only the first color of the style is used. Entries from buildColorOptions(false) hold two
     * equal colors, so that color is the whole choice. A null or empty array leaves the border
     * unchanged but still clears the selection.
     */
    public void onStyleSelected(TextStyleKey bumpStyle) {
        if ( bumpStyle.colors != null && bumpStyle.colors.length > 0) {
            TextStickerManager.getInstance(this.context).setBorderColor(this,bumpStyle.colors[0]);
        }
        resetSelection();
    }

    @Override
    public void onBorderWidthChanged(float f) {
        // Moves the ruler to value f. The bounds and step are the same on every call.
        this.widthRuler.setRange(f, -300.0f, 300.0f, 1.0f);
    }

    @Override
    public void onClick(View view) {
        // The base class handles the header buttons first; a tap on the border layout then also
        // clears the selection.
        super.onClick(view);
        if (view.getId() == R.id.layout_border) {
            resetSelection();
        }
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_text_border_layout, viewGroup, false);
        this.resetButton = this.rootView.findViewById(R.id.resetTextLabel);
        this.widthRuler = this.rootView.findViewById(R.id.border_width_progress_view);
        this.borderColorPicker = this.rootView.findViewById(R.id.borderColorPicker);
        this.scaleText = this.rootView.findViewById(R.id.text_view_scale);
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the manager only while attached, because this.context is set in onAttach.
        if (isAdded()) {
            onBorderWidthChanged(TextStickerManager.getInstance(this.context).getBorderSizePercent());
            onScaleChanged(TextStickerManager.getInstance(this.context).getBorderSizePercent());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.widthRuler.setOnValueChangeListener(this);
        this.resetButton.setOnClickListener(new ResetClickListener(this));
        this.borderColorPicker.setFooterClickListener(new FooterClickListener(this));
        this.borderColorPicker.setOnColorSelectionListener(new PickerSelectListener(this));
        this.borderColorPicker.addOnScrollListener(this.scrollWatcher);
        // Needs the picker's header view, so it must run after borderColorPicker is found;
        // super.onViewCreated has already set defaultColor for the preview.
        bindHeaderView(this.borderColorPicker);
        // Passing false leaves out gradient entries, so the list holds only solid palette colors.
        this.borderColorPicker.setData(super.buildColorOptions(false));
    }

    @Override
    public void onScaleChanged(float f) {
        // The cast truncates, so 42.7 shows as "42%".
        this.scaleText.setText(String.format("%d%s",new Object[] {Integer.valueOf((int) f),"%"}));
    }

    @Override
    public void onValueChanged(float f) {
        // Example: a ruler value of 130.4 gives i = 130, which snaps the ruler to 100, clamps f to
        // 100 and shows "100%". A value of 0.5 gives i = 0, so the ruler snaps to 0, but f stays
        // 0.5 and its pixel width is still applied.
        int i = (int) f;
        // Snap the ruler back into the 0..100 range
        if (i <= 0) {
            onBorderWidthChanged(0.0f);
        } else if (i >= 100) {
            onBorderWidthChanged(100.0f);
        }
        f = Math.max(0.0f,Math.min(f,100.0f));
        // The stroke width is stored in pixels, converted from the clamped 0..100 value.
        TextStickerManager.getInstance(this.context).setStrokeWidth((TextStickerManager.getInstance(this.context).toPixels(f)));
        this.scaleText.setText(String.format("%d%s",new Object[]{Integer.valueOf((int) f),"%"}));
        resetSelection();
    }
}
