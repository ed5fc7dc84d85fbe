/*
 * Binds the format bar button so each tap runs toggleOnSelection with a StrikeToggle, whose
 * createSpan supplies the strikethrough span to apply.
 */
package app.style;

import android.widget.ImageView;

import app.editor.SpanToggle;
import app.editor.spans.CopyableStrikethroughSpan;
import diary.journal.daily.mood.diarywithlock.aretool.alignment.ARE_ABS_FreeStyle;
import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;

/**
 * Format bar strikethrough button: toggles strikethrough on the selected text.
 */
public class ShadowHelper extends ARE_ABS_FreeStyle {

    public ShadowHelper(ImageView button, EditorMDLayer layer) {
        super(layer, button);
        bindClick(button, false, () -> toggleOnSelection(new StrikeToggle()));
    }

    static class StrikeToggle extends SpanToggle<CopyableStrikethroughSpan> {
        @Override
        public CopyableStrikethroughSpan createSpan() {
            return new CopyableStrikethroughSpan();
        }
    }
}
