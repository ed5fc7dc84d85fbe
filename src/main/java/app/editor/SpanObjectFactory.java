package app.editor;

import app.editor.spans.ItalicSpan;

/**
 * Each call returns a new ItalicSpan, so no span instance is shared.
 */
public class SpanObjectFactory extends SpanToggle<ItalicSpan> {
    @Override
    public ItalicSpan createSpan() {
        return new ItalicSpan();
    }
}
