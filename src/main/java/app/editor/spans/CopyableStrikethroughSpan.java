/*
 * Strikethrough span that copies into a new span with its own state and the same start and end; it
 * carries no value and reports kind 0.
 */
package app.editor.spans;

import android.text.style.StrikethroughSpan;

public class CopyableStrikethroughSpan extends StrikethroughSpan implements CopyableSpan {
    SpanState2 state;

    public CopyableStrikethroughSpan() {
        // Each span owns one state that points back at the span itself.
        this.state = new SpanState2(this);
    }

    @Override
    public SpanState2 getState() {
        return state;
    }

    @Override
    public CopyableSpan copy() {
        CopyableSpan span = new CopyableStrikethroughSpan();
        span.getState().start = state.start;
        span.getState().end = state.end;
        return span;
    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public int getKind() {
        return 0;
    }
}
