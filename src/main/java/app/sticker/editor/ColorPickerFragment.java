/*
 * Shows a full color board as an overlay: a color view with a hue bar. The caller gives the
 * starting colors under "KEY_COLOR_PICKER" and a frame height in pixels under
 * "KEY_FRAGMENT_HEIGHT". Each color change in the view goes straight to the listener set through
 * setColorListener, so the sticker updates live. Cancel sends the starting colors again to undo
 * that live change; either button then pops the back stack to close the board. The listener is not
 * kept in arguments, so after recreation the owner must set it again.
 */
package app.sticker.editor;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.textsticker.fragment.utils.ColorPickerHueView;
import diary.journal.daily.mood.diarywithlock.textsticker.fragment.utils.ColorPickerView;

public class ColorPickerFragment extends Fragment implements View.OnClickListener {

    /**
     * Sends colors from the color view to dispatchColor, so they reach whichever listener is set
     * at that moment.
     */
    public final class ColorChangeForwarder implements ColorPickerView.OnColorChangedListener {
        public final ColorPickerFragment fragment;

        public ColorChangeForwarder(ColorPickerFragment colorPickerFragment) {
            fragment = colorPickerFragment;
        }

        @Override
        public final void onColorPicked(int[] iArr) {
            fragment.dispatchColor(iArr);
        }
    }

    public class HueChangeListener implements ColorPickerHueView.OnProgressChangedListener {
        @Override
        public void onProgressChanged(ColorPickerHueView seekBar, int progress, boolean fromUser) {
            // Progress 0..100 maps onto hue 0..360
            if (progress < 100) {
                colorPickerView.setmHue(((float) progress) * 3.6f);
            }
        }
    }

    public AppCompatActivity activity;
    public ColorPickerView colorPickerView;
    public ColorPickerView.OnColorChangedListener colorChangeListener;
    public ViewGroup contentFrame;
    public ColorPickerHueView hueView;
    public int[] selectedColors;



    /**
     * Does nothing for a null activity or an empty tag. When a fragment with the tag exists, it
     * pops the topmost back-stack entry, whichever that is; an IllegalStateException from the pop
     * is printed and ignored.
     */
    public static void dismissFragmentByTag(AppCompatActivity compatActivity, String str) {
        if (compatActivity != null && !TextUtils.isEmpty(str)) {
            FragmentManager supportFragmentManager = compatActivity.getSupportFragmentManager();
            if (supportFragmentManager.findFragmentByTag(str) != null) {
                try {
                    supportFragmentManager.popBackStackImmediate();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Colors are dropped while no listener is set.
     */
    public void dispatchColor(int[] iArr) {
        ColorPickerView.OnColorChangedListener onColorChangedListener = colorChangeListener;
        if (onColorChangedListener != null) {
            onColorChangedListener.onColorPicked(iArr);
        }
    }

    /**
     * Expects at least one color. [c] and [a, a] start the view at that color; [a, b] with a ≠ b,
     * or three or more colors, start it at white.
     */
    public final void applyColors(int[] colors) {
        selectedColors = colors;
        // A gradient of two different colors starts the picker at white
        int color = Color.WHITE;
        if (colors.length<=2){
            if(colors.length != 2){
                 color=colors[0];
            }else if(colors[0]==colors[1]){
                color=colors[0];
            }
        }
        colorPickerView.applyColor(color,false);
        // Sets the hue bar from the view's hue, the reverse of HueChangeListener: hue 180 gives
        // progress 50.
        hueView.setProgress((int) (colorPickerView.getmHue() / 3.6f));
    }

    public void setColorListener(ColorPickerView.OnColorChangedListener onColorChangedListener) {
        colorChangeListener = onColorChangedListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an AppCompatActivity, or this cast throws.
        this.activity = (AppCompatActivity) activity;
    }

    @Override
    public void onClick(View view) {
        // Cancel sends the colors saved by applyColors, undoing the live preview. Apply sends
        // nothing more, because each change was already sent while picking.
        if (view.getId() == R.id.iv_colorboard_cancel && colorChangeListener != null) {
            colorChangeListener.onColorPicked(this.selectedColors);
        }
        dismissFragmentByTag(this.activity, getTag());
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.layout_color_borad, viewGroup, false);
        colorPickerView = inflate.findViewById(R.id.view_colorpicker);
        hueView = inflate.findViewById(R.id.sb_hue);
        contentFrame = inflate.findViewById(R.id.frame_content);
        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        view.findViewById(R.id.iv_colorboard_cancel).setOnClickListener(this);
        view.findViewById(R.id.iv_colorboard_apply).setOnClickListener(this);
        hueView.setOnSeekBarChangeListener(new HueChangeListener());
        colorPickerView.setOnColorChangedListener(new ColorChangeForwarder(this));
        // Arguments must be present and hold the color array, or this throws. showGradientPicker
        // supplies both keys.
        applyColors(getArguments().getIntArray("KEY_COLOR_PICKER"));
        // This value is a pixel height, applied to the content frame below.
        int argb = getArguments().getInt("KEY_FRAGMENT_HEIGHT");
        ViewGroup.LayoutParams layoutParams = contentFrame.getLayoutParams();
        layoutParams.height = argb;
        contentFrame.setLayoutParams(layoutParams);
    }
}
