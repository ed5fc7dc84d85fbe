package app.diary;

import common.SizeSpan;
import android.view.View;
import android.widget.ImageView;

import diary.journal.daily.mood.diarywithlock.aretool.alignment.ARE_ABS_FreeStyle;
import diary.journal.daily.mood.diarywithlock.view.ColorPickerMDView;
import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;

/**
 * Format bar text size button: each tap moves the selected text to the next size step (larger,
 * largest, smaller, back to the normal 18). It closes the colour picker the bar shares. The text
 * field reports the size under the caret through setSize.
 */
public class FontSizeHelper extends ARE_ABS_FreeStyle {
    /** Text sizes in dp; 18 is the normal size. */
    static final int[] STEPS = {18, 22, 28, 14};

    private final ColorPickerMDView colorPicker;
    private int size = 18;

    public FontSizeHelper(ImageView button, EditorMDLayer layer, ColorPickerMDView colorPicker) {
        super(layer, button);
        this.colorPicker = colorPicker;
        bindClick(button, false, this::nextSize);
    }

    private void nextSize() {
        if (colorPicker != null) {
            colorPicker.setVisibility(View.GONE);
        }
        int index = 0;
        for (int i = 0; i < STEPS.length; i++) {
            if (STEPS[i] == size) {
                index = i;
            }
        }
        int next = STEPS[(index + 1) % STEPS.length];
        replaceOnSelection(SizeSpan.class, next == STEPS[0] ? null : new SizeSpan(next),
                span -> new SizeSpan(span.getSize()));
        setSize(next);
        setChecked(next != STEPS[0]);
    }

    /** The size of the text under the caret or selection. */
    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
