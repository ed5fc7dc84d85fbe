/*
 * Serves as the base for the text sticker color panels. It builds the palette list, wires the
 * header with its back-color toggle and gradient button, opens ColorPickerFragment, and sends
 * picked colors to TextStickerManager by getStickerType: 0 sets text colors, 1 border, 2 shadow, 3
 * applyColors. The host must be EditorMDActivity, which is both editorActivity and context from
 * onAttach onward. Subclasses call super.onViewCreated, which sets defaultColor and restores the
 * board listener, and then bindHeaderView with their picker. Back-color mode shares state through
 * colorItem and maskView, which resetSelection clears.
 */
package app.sticker.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.sticker.TextStyleKey;
import app.sticker.TextStickerModel;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.EditorMDActivity;
import diary.journal.daily.mood.diarywithlock.entry.StickerTextEntry;
import diary.journal.daily.mood.diarywithlock.textsticker.TextStickerManager;
import diary.journal.daily.mood.diarywithlock.textsticker.fragment.utils.BackgroundColorPickerItem;
import diary.journal.daily.mood.diarywithlock.textsticker.fragment.utils.ColorPicker;
import diary.journal.daily.mood.diarywithlock.textsticker.fragment.utils.ColorPickerItem;
import diary.journal.daily.mood.diarywithlock.textsticker.fragment.utils.ColorPickerMaskView;
import diary.journal.daily.mood.diarywithlock.textsticker.fragment.utils.ColorPickerView;
import diary.journal.daily.mood.diarywithlock.view.ColorPickerMDView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class StickerColorFragment extends Fragment implements PropertyChangeListener, ColorPickerItem.PickListener, View.OnClickListener, ColorPickerView.OnColorChangedListener, StickerPanelListener {
    public EditorMDActivity editorActivity;
    public ColorPickerMaskView maskView;
    public BackgroundColorPickerItem colorItem;
    public Context context;

    public boolean colorSelectable = true;
    public View rootView;
    public AppCompatImageView gradientButton;
    public AppCompatImageView backColorButton;
    public int defaultColor;

    /**
     * Gives the start colors of the gradient entries; buildColorOptions pairs each index with the
     * same index in getGradientColors, so both lists hold seven colors.
     */
    public static List<Integer> getDefaultColors(Context context2) {
        ArrayList arrayList = new ArrayList();
        arrayList.add(ContextCompat.getColor(context2, R.color.jk));
        arrayList.add(ContextCompat.getColor(context2, R.color.kq));
        arrayList.add(ContextCompat.getColor(context2, R.color.ki));
        arrayList.add(ContextCompat.getColor(context2, R.color.hg));
        arrayList.add(ContextCompat.getColor(context2, R.color.fv));
        arrayList.add(ContextCompat.getColor(context2, R.color.dl));
        arrayList.add(ContextCompat.getColor(context2, R.color.gq));
        return arrayList;
    }

    /**
     * Gives the end colors of the gradient entries, in the same order as getDefaultColors.
     */
    public static List<Integer> getGradientColors(Context context2) {
        ArrayList arrayList = new ArrayList();
        arrayList.add(ContextCompat.getColor(context2, R.color.gx));
        arrayList.add(ContextCompat.getColor(context2, R.color.i6));
        arrayList.add(ContextCompat.getColor(context2, R.color.km));
        arrayList.add(ContextCompat.getColor(context2, R.color.l9));
        arrayList.add(ContextCompat.getColor(context2, R.color.gs));
        arrayList.add(ContextCompat.getColor(context2, R.color.hy));
        arrayList.add(ContextCompat.getColor(context2, R.color.i5));
        return arrayList;
    }

    public static void setPreviewColor(ImageView imageView, int i) {
        // Passes a null bitmap so only the color is used.
        setPreviewBitmap(imageView, i, null);
    }

    public static void setPreviewBitmap(ImageView imageView, int i, Bitmap bitmap) {

    }


    public static Fragment findFragmentByTag(FragmentActivity activity, String str) {
        Fragment i0 = activity.getSupportFragmentManager().findFragmentByTag(str);
        // A fragment that is being removed counts as absent, so callers get null rather than a
        // closing fragment.
        return (i0 == null || i0.isRemoving()) ? null : i0;
    }

    private void ensureColorItem() {
        // Creates the item only once; later calls reuse it and its pick listener.
        if (colorItem == null) {
            colorItem = new BackgroundColorPickerItem(context);
            colorItem.setPickListener(this);
            colorItem.setDrawEnabled(true);
        }
    }

    private void toggleBackColor() {
        // Flips the button state first; the item's visibility and the branch below both follow the
        // new state.
        backColorButton.setSelected(!backColorButton.isSelected());

        colorItem.setVisible(backColorButton.isSelected());
        if (backColorButton.isSelected()) {
            enableColorSelection();
        } else {
            resetSelection();
        }
    }

    private void enableColorSelection() {
        // Prepares the manager before the item is attached to the mask and clears the item's
        // sticker, and then redraws the sticker.
        TextStickerManager.getInstance(context).prepareColorSelection();
        maskView.setColorSelectItem(colorItem);
        colorItem.attachSticker(null);
        TextStickerManager.getInstance(context).refreshSticker();
    }


    @Override
    public void onAlphaChanged(int progress) {

    }

    @Override
    public void onPanelClosed() {

    }

    public int getStickerType() {
        // Value 0 sends board colors to setColors; subclasses override this to pick another branch
        // in onColorPicked.
        return 0;
    }

    /**
     * Example: with a palette of 20 colors, entries "0".."19" each hold [c, c] with last argument
     * 0. With showGradients, entries "20".."26" hold [start, end] pairs from the two gradient
     * lists with last argument 90. Ids are the running index as strings.
     */
    public List<TextStyleKey> buildColorOptions(boolean showGradients) {
        int i = 0;
        List<Integer> colors = ColorPickerMDView.getDefaultPalette(getActivity());
        List<TextStyleKey> stickerStyles = new ArrayList<>();
        for (Integer colorId : colors) {
            TextStyleKey bumpStyle = new TextStyleKey(i + "", -1, new int[]{colors.get(i), colors.get(i)}, 0);
            stickerStyles.add(bumpStyle);
            i++;
        }
        if (showGradients) {
            List<Integer> gradientStartList = getDefaultColors(getActivity());
            List<Integer> gradientEndList = getGradientColors(getActivity());
            for (int index = 0; index < gradientStartList.size(); index++) {
                TextStyleKey styleKey = new TextStyleKey(i + "", -1, new int[]{gradientStartList.get(index), gradientEndList.get(index)}, 90);
                stickerStyles.add(styleKey);
                i++;
            }
        }
        return stickerStyles;
    }



    public final void showGradientPicker() {
        try {
            // The board starts from the sticker's current colors for this panel and is 318 dp
            // tall, converted to pixels.
            int[] persistedColors = getCurrentColors();
            Bundle pickerArgs = new Bundle();
            pickerArgs.putIntArray("KEY_COLOR_PICKER", persistedColors);
            this.editorActivity.findViewById(R.id.bottom_layout);
            pickerArgs.putInt("KEY_FRAGMENT_HEIGHT", ColorPickerView.dpToPx(this.context, 318.0f));
            // The board gets this panel as its listener, so live changes reach onColorPicked.
            ColorPickerFragment gradientPicker = (ColorPickerFragment) Fragment.instantiate(this.context, ColorPickerFragment.class.getName(), pickerArgs);
            gradientPicker.setColorListener(this);
            // Adds the board under a tag for this panel and puts it on the back stack, so the
            // board's dismiss can pop it. commitAllowingStateLoss lets the commit happen even
            // after state is saved. Any exception is printed and the board is not shown.
            this.editorActivity.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations( R.anim.bottom_in, R.anim.bottom_out,R.anim.bottom_in, R.anim.bottom_out)
                    .add(R.id.bottom_layout, gradientPicker, getFragmentTag()).addToBackStack(ColorPickerFragment.class.getName()).show(gradientPicker).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String getFragmentTag() {
        // Example:
        // "app.sticker.editor.BorderColorFragment|app.sticker.editor.ColorPickerFragment". Each
        // panel class has its own tag, which restoreColorListener uses to find its board.
        return getClass().getName() + "|" + ColorPickerFragment.class.getName();
    }

    // Colors of the current sticker for the property this fragment edits
    public final int[] getCurrentColors() {
        // With no sticker model, or with no match below, the result is {-1}.
        TextStickerModel model = TextStickerManager.getInstance(this.context).getTextModel();
        if (model == null) {
            return new int[]{-1};
        }
        // The match is by simple class name, so only these exact classes get their own colors. A
        // label of type -1, or a hidden shadow, falls back to {-1}.
        if (getClass().getSimpleName().equals(TextColorFragment.class.getSimpleName())) {
            return model.getTextColor();
        }
        if (getClass().getSimpleName().equals(BorderColorFragment.class.getSimpleName())) {
            return new int[]{model.getBorderColor()};
        }
        if (getClass().getSimpleName().equals(TextLabelFragment.class.getSimpleName())) {
            if (model.getLabelType() != -1) {
                return (model.getLabelColor());

            }
        } else if (getClass().getSimpleName().equals(TextShadowFragment.class.getSimpleName())) {
            if (model.isVisible()) {
                return new int[]{model.getShadowColor()};
            } else {
                return new int[]{-1};
            }
        }
        return new int[]{-1};
    }



    public void resetSelection() {
        // Detaches the item from the mask and then drops the mask reference, so later calls skip
        // the mask until it is set again.
        if (backColorButton != null) {
            backColorButton.setSelected(false);
        }
        if (maskView != null) {
            maskView.setColorSelectItem(null);
        }
        maskView = null;
    }

    @Override
    public void onScaleChanged(float f) {

    }

    public void restoreColorListener() {
        // After recreation the board can still be in the fragment manager, holding a listener from
        // the old panel; this points it at the current instance.
        Fragment findFragmentByTag = findFragmentByTag((editorActivity), getFragmentTag());
        if ((findFragmentByTag instanceof ColorPickerFragment)) {
            ((ColorPickerFragment) findFragmentByTag).setColorListener(this);
        }
    }


    @Override
    public void onColorPicked(int[] colors) {
        int[] iArr;
        // A single color is applied as a two-stop gradient of that color
        if (colors.length == 1) {
            iArr = new int[]{colors[0], colors[0]};
        } else {
            iArr = colors;
        }
        // The button preview changes only in back-color mode, when maskView is set.
        if (this.maskView != null) {
            setPreviewColor(this.backColorButton, iArr[0]);
        }
        // Example: a BorderColorFragment getting [c] turns it into [c, c] and calls setBorderColor
        // with c. A type outside 0..3 applies nothing.
        int stickerType = getStickerType();
        if (stickerType == 0) {
            TextStickerManager.getInstance(this.context).setColors(iArr);
        } else if (stickerType == 1) {
            TextStickerManager.getInstance(this.context).setBorderColor(this, iArr[0]);
        } else if (stickerType == 2) {
            TextStickerManager.getInstance(this.context).setShadowColor(this,iArr[0]);
        } else if (stickerType == 3) {
            TextStickerManager.getInstance(this.context).applyColors(this,iArr);
        }

    }
    public void bindHeaderView(ColorPicker mColorPicker){
        // Finds both buttons in the given picker's header. The back-color button is hidden but
        // still gets clicks, and its preview uses defaultColor, so super.onViewCreated must run
        // first.
        View headerView=mColorPicker.getHeaderView();
        backColorButton=headerView.findViewById(R.id.image_view_back_color_picker);
        backColorButton.setVisibility(View.GONE);
        backColorButton.setOnClickListener(this);
        gradientButton=headerView.findViewById(R.id.image_view_gradient_picker);
        gradientButton.setOnClickListener(this);
        ensureColorItem();
        setPreviewColor(this.backColorButton, this.defaultColor);
    }

    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
    }

    public List<StickerTextEntry> getStickerEntries(Context context2) {
        return TextStickerManager.getInstance(context2).getStickerEntries();
    }

    @Override
    public void onOutsideTap() {
        resetSelection();
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onBorderWidthChanged(float f) {

    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Throws unless the host is an EditorMDActivity; the same object also serves as context
        // for the manager calls.
        this.editorActivity = (EditorMDActivity) activity;
        this.context = this.editorActivity;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_view_back_color_picker:
                toggleBackColor();
                return;
            case R.id.image_view_gradient_picker:
                // Leaves back-color mode before the board opens.
                resetSelection();
                showGradientPicker();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears selection so the mask does not keep the item after the view is gone.
        resetSelection();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before subclasses bind the header, which uses it for the preview.
        this.defaultColor = ContextCompat.getColor(this.context, R.color.color_515151);
        restoreColorListener();
    }


}
