package app.color;

import android.widget.ImageView;

import app.editor.spans.BackgroundSpan;
import diary.journal.daily.mood.diarywithlock.aretool.alignment.ARE_ABS_FreeStyle;
import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;

/**
 * Format bar highlight button: marks the selected text with the tool's background colour, or
 * removes the mark when the selection already has one.
 */
public class BgColorTool extends ARE_ABS_FreeStyle {
    private int color;

    public BgColorTool(ImageView button, int color, EditorMDLayer layer) {
        super(layer, button);
        this.color = color;
        bindClick(button, false, this::toggleHighlight);
    }

    private void toggleHighlight() {
        android.widget.EditText edit = getEditText();
        int start = edit.getSelectionStart();
        int end = edit.getSelectionEnd();
        boolean marked = start >= 0 && start < end
                && edit.getEditableText().getSpans(start, end, BackgroundSpan.class).length > 0;
        replaceOnSelection(BackgroundSpan.class, marked ? null : new BackgroundSpan(color),
                span -> new BackgroundSpan(span.getBackgroundColor()));
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
