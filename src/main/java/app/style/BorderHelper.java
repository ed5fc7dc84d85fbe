package app.style;

import android.view.View;
import android.widget.ImageView;

import app.editor.spans.ForegroundSpan;
import diary.journal.daily.mood.diarywithlock.aretool.alignment.ARE_ABS_FreeStyle;
import diary.journal.daily.mood.diarywithlock.view.ColorPickerMDView;
import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;

/**
 * Format bar text colour button: opens the colour picker (a second tap closes it); the colour
 * picked there colours the selected text.
 */
public class BorderHelper extends ARE_ABS_FreeStyle {
    private final ColorPickerMDView colorPicker;
    private int color = -1;

    public BorderHelper(ImageView button, EditorMDLayer layer, ColorPickerMDView colorPicker) {
        super(layer, button);
        this.colorPicker = colorPicker;
        bindClick(button, false, this::togglePicker);
    }

    private void togglePicker() {
        if (colorPicker == null) {
            return;
        }
        if (colorPicker.getVisibility() == View.VISIBLE) {
            colorPicker.setVisibility(View.GONE);
            setChecked(false);
            return;
        }
        colorPicker.setOnColorSelectListener(color -> {
            if (color == null || getEditText() == null) {
                return false;
            }
            replaceOnSelection(ForegroundSpan.class, new ForegroundSpan(color),
                    span -> new ForegroundSpan(span.getForegroundColor()));
            layer.onStyleChanged(BorderHelper.this);
            return true;
        });
        colorPicker.setVisibility(View.VISIBLE);
        setChecked(true);
    }

    /** The colour of the text under the caret or selection; -1 when it has none of its own. */
    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
