package app.editor;

import android.text.style.UnderlineSpan;

/**
 * Supplies new UnderlineSpan instances to SpanToggle.
 */
public class UnderlineSpanProvider extends SpanToggle<UnderlineSpan>{
    /**
     * A new span on each call, so no span object is shared between ranges.
     */
    @Override
    public UnderlineSpan createSpan() {
        return new UnderlineSpan();
    }
}
