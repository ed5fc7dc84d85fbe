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
    private final ImageView button;

    public ShadowHelper(ImageView button, EditorMDLayer layer) {
        super(layer);
        this.button = button;
        bindClick(button, false, () -> toggleOnSelection(new StrikeToggle()));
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

    static class StrikeToggle extends SpanToggle<CopyableStrikethroughSpan> {
        @Override
        public CopyableStrikethroughSpan createSpan() {
            return new CopyableStrikethroughSpan();
        }
    }
}
