package app.style;

import android.widget.ImageView;

import diary.journal.daily.mood.diarywithlock.aretool.alignment.ARE_ABS_FreeStyle;
import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;

/**
 * Format bar italic button: toggles italic on the selected text.
 */
public class DrawHelper extends ARE_ABS_FreeStyle {

    public DrawHelper(ImageView button, EditorMDLayer layer) {
        super(layer, button);
        bindClick(button, true, () -> layer.applyItalic());
    }
}
