/*
 * Span that can duplicate itself together with its recorded range, while kind and value identify
 * its formatting.
 */
package app.editor.spans;

public interface CopyableSpan {
    SpanState2 getState();
    CopyableSpan copy();
    Object getValue();
    int getKind();

    class SpanState2
    {
        public CopyableSpan span;
        public int start = -1, end = -1;

        public SpanState2(CopyableSpan span) {
            this.span = span;
        }
    }
}
