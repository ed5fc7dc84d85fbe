package app.editor;

import spans.ToggleSpan;

/**
 * Each call returns a new ToggleSpan, so no span instance is shared.
 */
public class SpanObjectFactory extends SpanToggle<ToggleSpan> {
    @Override
    public ToggleSpan createSpan() {
        return new ToggleSpan();
    }
}
