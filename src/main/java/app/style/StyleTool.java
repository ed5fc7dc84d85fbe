package app.style;

import android.widget.ImageView;

import diary.journal.daily.mood.diarywithlock.aretool.alignment.ARE_ABS_FreeStyle;
import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;

/**
 * Format bar bold button: toggles bold on the selected text.
 */
public class StyleTool extends ARE_ABS_FreeStyle {

    public StyleTool(ImageView button, EditorMDLayer layer) {
        super(layer, button);
        bindClick(button, true, () -> layer.applyBold());
    }
}
