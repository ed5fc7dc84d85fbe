package app.editor;

import app.editor.spans.BoldSpan;

/**
 * Each call returns a new BoldSpan.
 */
public class MenuItemFactory extends SpanToggle<BoldSpan> {
    @Override
    public BoldSpan createSpan() {
        return new BoldSpan();
    }
}
