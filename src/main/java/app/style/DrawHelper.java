package app.style;

import android.widget.ImageView;

import diary.journal.daily.mood.diarywithlock.aretool.alignment.ARE_ABS_FreeStyle;
import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;

/**
 * Format bar italic button: toggles italic on the selected text.
 */
public class DrawHelper extends ARE_ABS_FreeStyle {
    private final ImageView button;

    public DrawHelper(ImageView button, EditorMDLayer layer) {
        super(layer);
        this.button = button;
        bindClick(button, true, () -> layer.applyItalic());
    }

    @Override
    public ImageView getToggleButton() {
        return button;
    }

    @Override
    public void setChecked(boolean checked) {
        if (button != null) {
            button.setSelected(checked);
        }
    }
}
