package app.style;

import android.widget.ImageView;

import diary.journal.daily.mood.diarywithlock.aretool.alignment.ARE_ABS_FreeStyle;
import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;

/**
 * Format bar underline button: toggles underline on the selected text.
 */
public class AppComponent extends ARE_ABS_FreeStyle {

    public AppComponent(ImageView button, EditorMDLayer layer) {
        super(layer, button);
        bindClick(button, true, () -> layer.applyUnderline());
    }
}
