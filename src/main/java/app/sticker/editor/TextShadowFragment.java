/*
 * Shadow panel for a text sticker, made of a color list plus three bars for horizontal offset,
 * vertical offset and blur radius, each wrapped in an OffsetProgressHelper. Offset bar changes are
 * converted with fromPercentOfHeight and sent to the TextStickerManager. Blur changes go through
 * onShadowValueChanged, which also gives a shadow with no offset a default one. onReset reads the
 * manager's current percentages back into the bars and label on each resume while the fragment is
 * added. Views come from onCreateView and the helpers are built in onViewCreated, so nothing that
 * touches them may run earlier.
 */
package app.sticker.editor;

import diary.journal.daily.mood.diarywithlock.activity.EditorMDActivity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.sticker.DensityUtils;
import app.sticker.TextStyleKey;
import app.util.ThemeUtils;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.textsticker.TextStickerManager;
import diary.journal.daily.mood.diarywithlock.textsticker.fragment.utils.ColorPicker;
import diary.journal.daily.mood.diarywithlock.textsticker.fragment.utils.verticalslidevar.AdsorbPointRenderer;
import diary.journal.daily.mood.diarywithlock.textsticker.fragment.utils.verticalslidevar.AdsorptionSeekBar;
import diary.journal.daily.mood.diarywithlock.textsticker.fragment.utils.verticalslidevar.OffsetProgressHelper;

public class TextShadowFragment extends StickerColorFragment implements AdsorptionSeekBar.OnSeekBarChangeListener {

    /**
     * Any scroll of the color list clears the current selection.
     */
    public RecyclerView.OnScrollListener scrollListener = new ColorScrollListener();
    /**
     * Helpers for xSeekBar, ySeekBar and rulerView, built in setupSeekBars, so they are null
     * before onViewCreated.
     */
    public OffsetProgressHelper xController;
    public AppCompatTextView scaleText;
    public ConstraintLayout shadowLayout;
    public OffsetProgressHelper yController;
    public AdsorptionSeekBar rulerView;
    public AppCompatImageView resetShadowView;
    public OffsetProgressHelper blurController;
    public ColorPicker colorPicker;
    public AdsorptionSeekBar xSeekBar;
    public AdsorptionSeekBar ySeekBar;

    @Override
    public void onPanelClosed() {
    }

    @Override
    public int getStickerType() {
        return 2;
    }

    public final void setupClickListeners() {
        shadowLayout.setOnClickListener(new ShadowLayoutClickListener());
        resetShadowView.setOnClickListener(new ResetClickListener());
    }

    /**
     * The two offset bars get the symmetric pair 100 and -100, with adsorption on and a point
     * renderer. The blur bar, rulerView, gets 100 and 0 with no renderer. Offset changes report to
     * this fragment and blur changes to SeekBarListener.
     */
    public final void setupSeekBars() {
        AdsorptionSeekBar adsorptionSeekBar = xSeekBar;
        adsorptionSeekBar.setOnDrawBackgroundListener(setupSeekBarBackground(true, adsorptionSeekBar));
        xController = new OffsetProgressHelper(xSeekBar, 100.0f, -100.0f);
        AdsorptionSeekBar adsorptionSeekBar2 = ySeekBar;
        adsorptionSeekBar2.setOnDrawBackgroundListener(setupSeekBarBackground(true, adsorptionSeekBar2));
        yController = new OffsetProgressHelper(ySeekBar, 100.0f, -100.0f);
        AdsorptionSeekBar adsorptionSeekBar3 = rulerView;
        adsorptionSeekBar3.setOnDrawBackgroundListener(setupSeekBarBackground(false, adsorptionSeekBar3));
        blurController = new OffsetProgressHelper(rulerView, 100.0f, 0.0f);
        xController.setOnSeekBarChangeListener(this);
        yController.setOnSeekBarChangeListener(this);
        blurController.setOnSeekBarChangeListener(new SeekBarListener());
    }

    public class ColorScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            TextShadowFragment.this.resetSelection();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    }

    public final void setupColorPicker() {
        colorPicker.addOnScrollListener(scrollListener);
        colorPicker.setFooterClickListener(this::onFooterClick);
        colorPicker.setOnColorSelectionListener(this::onColorSelected);
        bindHeaderView(colorPicker);
    }

    /**
     * Sets adsorption to match the flag. Without it, the bar gets the white track and null is
     * returned. With it, the bar gets the grey track and a renderer filled with the a2j color,
     * falling back to the theme attribute and then black, sized at a 2dp bar and a 3dp point
     * radius.
     */
    public final AdsorbPointRenderer setupSeekBarBackground(boolean additionalChange, AdsorptionSeekBar barView) {
        barView.setAdsorptionSupported(additionalChange);
        if (!additionalChange) {
            barView.setProgressDrawable(context.getDrawable(R.drawable.bg_white_seekbar_2dp));
            return null;
        } else {
            barView.setProgressDrawable(context.getDrawable(R.drawable.bg_grey_seekbar_2dp));
            AdsorbPointRenderer adsorbPointRenderer = new AdsorbPointRenderer(0.5f, barView);
            EditorMDActivity activity = (EditorMDActivity) context;
            int fillColor = activity.contextHolder.getColor("a2j");
            adsorbPointRenderer.setFillColor(fillColor == activity.contextHolder.missingColor
                    ? ThemeUtils.resolveColor(context, R.attr.a2j, Color.BLACK)
                    : fillColor);
            adsorbPointRenderer.setBarHeight(DensityUtils.dpToPx(context, 2.0f));
            adsorbPointRenderer.setPointRadius(DensityUtils.dpToPx(context, 3.0f));
            return adsorbPointRenderer;
        }

    }

    public void onFooterClick(View view) {
        onResetClick();
    }

    @Override
    public void onStartTrackingTouch(AdsorptionSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(AdsorptionSeekBar seekBar) {
        // Ending a drag on either offset bar clears the color selection.
        resetSelection();
    }

    @Override
    public void onProgressChanged(AdsorptionSeekBar seekBar, float progress, boolean byUser) {
        // Both offsets use the same height-based conversion, and a bar with any other id is
        // converted but not applied. This runs whatever the value of byUser.
        float pix = TextStickerManager.getInstance(context).fromPercentOfHeight(progress);
        switch (seekBar.getId()) {
            case R.id.shadowXSeekBar:
                TextStickerManager.getInstance(context).setShadowDx(pix);
                break;
            case R.id.shadowYSeekBar:
                TextStickerManager.getInstance(context).setShadowDy(pix);
                break;
        }
    }

    @Override
    public void onReset() {
        setXValue(TextStickerManager.getInstance(context).getShadowDxPercent());
        setYValue(TextStickerManager.getInstance(context).getShadowDyPercent());
        setBlurValue(TextStickerManager.getInstance(context).getShadowRadiusPercent());
        updateScaleText(TextStickerManager.getInstance(context).getShadowRadiusPercent());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_text_shadow_layout, container, false);
        colorPicker = rootView.findViewById(R.id.colorPicker);
        resetShadowView = rootView.findViewById(R.id.resetShadow);
        shadowLayout = rootView.findViewById(R.id.shadow_layout);
        rulerView = rootView.findViewById(R.id.shadowRulerView);
        scaleText = rootView.findViewById(R.id.shadowTextScale);
        xSeekBar = rootView.findViewById(R.id.shadowXSeekBar);
        ySeekBar = rootView.findViewById(R.id.shadowYSeekBar);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the resync unless the fragment is attached, since onReset needs context and the
        // helpers.
        if (isAdded()) {
            onReset();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupColorPicker();
        setupClickListeners();
        setupSeekBars();
        // The color list is filled last, after its scroll, footer and selection listeners are in
        // place.
        colorPicker.setData(buildColorOptions(false));
    }

    public final void onResetClick() {
    }

    public void onColorSelected(TextStyleKey msg) {
        // Only the first color of the chosen entry is used. A null or empty array sets nothing,
        // but the selection is still cleared.
        if (msg.colors != null && msg.colors.length > 0) {
            TextStickerManager.getInstance(context).setShadowColor(this, msg.colors[0]);
        }
        resetSelection();
    }

    /**
     * Turns the blur bar's percent into a shadow radius. The input is clamped to 0..100, and its
     * truncated integer picks the branch: 0 gives radius 0, 100 gives getDensityScale, and
     * anything between uses fromPercentOfDensity on the clamped, untruncated value. Examples: 120
     * clamps to 100 and gives the density scale; 0.6 truncates to 0 and gives radius 0; 37.5 gives
     * fromPercentOfDensity(37.5).
     */
    public void onShadowValueChanged(float percent) {
        float value;
        float progress = Math.max(0.0f, Math.min(percent, 100.0f));
        int iProgress = (int) progress;

        if (iProgress <= 0) {
            value = 0.0f;
        } else if (iProgress >= 100) {
            value = TextStickerManager.getInstance(context).getDensityScale();
        } else {
            value = TextStickerManager.getInstance(context).fromPercentOfDensity(progress);
        }

        // A shadow without any offset would stay hidden, so give it a default offset first
        if (yController.getRealProgress() == 0.0f && xController.getRealProgress() == 0.0f && value != 0.0f) {
            // Fires only when both offsets are exactly zero and the new radius is non-zero. It
            // moves both bars to 50 and sends both pixel offsets, each computed as
            // fromPercentOfHeight(50).
            setXValue(50.0f);
            setYValue(50.0f);
            float x = TextStickerManager.getInstance(context).fromPercentOfHeight(50.0f);
            float y = TextStickerManager.getInstance(context).fromPercentOfHeight(50.0f);
            TextStickerManager.getInstance(context).setShadowDx(x);
            TextStickerManager.getInstance(context).setShadowDy(y);
        }

        // The radius is set after any default offset, and the label shows the clamped value
        // truncated to a whole percent.
        TextStickerManager.getInstance(context).setShadowRadius(value);
        updateScaleText(progress);
    }

    public void updateScaleText(float percent) {
        // The percent sign is passed as an argument, so the pattern needs no escape; 42.9 shows as
        // 42%. The default locale is used.
        scaleText.setText(String.format("%d%s", (int) percent, "%"));
    }

    /**
     * Each of these setters truncates toward zero before handing the value to its helper, so -12.7
     * becomes -12.
     */
    public void setXValue(float percent) {
        xController.setRealProgress((int) percent);
    }

    public void setYValue(float percent) {
        yController.setRealProgress((int) percent);
    }

    public void setBlurValue(float percent) {
        blurController.setRealProgress((int) percent);
    }

    public class ShadowLayoutClickListener implements View.OnClickListener {
        public ShadowLayoutClickListener() {
        }

        @Override
        public void onClick(View v) {
            // Tapping the panel background clears the color selection.
            TextShadowFragment.this.resetSelection();
        }
    }

    public class ResetClickListener implements View.OnClickListener {
        public ResetClickListener() {
        }

        @Override
        public void onClick(View v) {
            // Hands this fragment to the manager's resetTransform; the bars here are not changed
            // directly.
            TextStickerManager.getInstance(TextShadowFragment.this.context).resetTransform(TextShadowFragment.this);
        }
    }

    /**
     * Listener for the blur bar only. Every change, dragged or not, goes through
     * onShadowValueChanged, and ending a drag clears the color selection.
     */
    public class SeekBarListener extends AdsorptionSeekBar.OnSeekBarChangeAdapter {
        public SeekBarListener() {
        }

        @Override
        public void onProgressChanged(AdsorptionSeekBar seekBar, float progress, boolean isDrag) {
            super.onProgressChanged(seekBar, progress, isDrag);
            TextShadowFragment.this.onShadowValueChanged(progress);
        }

        @Override
        public void onStopTrackingTouch(AdsorptionSeekBar seekBar) {
            super.onStopTrackingTouch(seekBar);
            TextShadowFragment.this.resetSelection();
        }
    }
}
