/*
 * Link span whose value is its URL and whose kind is 5; copy builds a new link to the same URL
 * with the same start and end.
 */
package app.editor.spans;

import android.text.style.URLSpan;

public class CopyableUrlSpan extends URLSpan implements CopyableSpan {
    SpanState2 state;

    public CopyableUrlSpan(String url) {
        super(url);
        this.state = new SpanState2(this);
    }

    @Override
    public SpanState2 getState() {
        return state;
    }

    @Override
    public CopyableSpan copy() {
        // The new span creates its own state, so only start and end are carried over.
        CopyableSpan span = new CopyableUrlSpan(getURL());
        span.getState().start = state.start;
        span.getState().end = state.end;
        return span;
    }

    @Override
    public Object getValue() {
        return getURL();
    }

    @Override
    public int getKind() {
        return 5;
    }
}
