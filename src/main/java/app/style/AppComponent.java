package app.style;

import android.widget.ImageView;

import diary.journal.daily.mood.diarywithlock.aretool.alignment.ARE_ABS_FreeStyle;
import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;

/**
 * Format bar underline button: toggles underline on the selected text.
 */
public class AppComponent extends ARE_ABS_FreeStyle {
    private final ImageView button;

    public AppComponent(ImageView button, EditorMDLayer layer) {
        super(layer);
        this.button = button;
        bindClick(button, true, () -> layer.applyUnderline());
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
