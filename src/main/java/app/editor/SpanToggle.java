package app.editor;

import android.text.Editable;
import android.text.Spannable;
import android.util.Pair;

import java.lang.reflect.ParameterizedType;

/**
 * Toggles spans of type E over a range, merging with neighbouring spans when adding and cutting
 * spans when removing.
 */
public abstract class SpanToggle<E> {

    public Class<E> spanClass;
    /**
     * spanClass comes from the direct superclass's type argument, so a subclass must extend
     * SpanToggle with a concrete class. A raw or still-generic subclass fails here with
     * ClassCastException.
     */
    public SpanToggle() {
        ParameterizedType pt = (ParameterizedType) getClass().getGenericSuperclass();
        spanClass = (Class<E>) pt.getActualTypeArguments()[0];
    }


    /**
     * Only the first span found is checked. If it covers the whole range, the range is cut out of
     * it; otherwise a span is added.
     */
    public void toggleSpan(Editable ds, int start, int end) {
        E[] currentSpans = ds.getSpans(start, end, spanClass);
        E span = null;
        if (currentSpans.length > 0) {
            span = currentSpans[0];
        }
        if (span == null) {
            // No spans in the selected areas, just add one.
            addSpan(ds, start, end, spanClass);
        } else {
            // There's at least one span in there.
            int spanStart = ds.getSpanStart(span);
            int spanEnd = ds.getSpanEnd(span);
            if (spanStart <= start && spanEnd >= end) {
                // The whole span contains our target area, remove out target area.
                trimSpans(ds, start, end, spanClass, true);
            } else {
                // We need to add a span.
                addSpan(ds, start, end, spanClass);
            }
        }
    }

    /**
     * Must return a fresh instance on each call, since setting an already attached span only moves
     * it.
     */
    public abstract E createSpan();

    /**
     * currentSpans must be non-empty. Returns the span with the smallest start and the one with
     * the largest end; on equal values the earlier span is kept.
     */
    public Pair<E, E> findBoundSpans(Editable ds, E[] currentSpans) {
        E beforeSpan = currentSpans[0];
        int beforeSpanStart;
        E afterSpan = beforeSpan;
        int afterSpanEnd;
        if (currentSpans.length > 0) {
            beforeSpanStart = ds.getSpanStart(beforeSpan);
            afterSpanEnd = ds.getSpanEnd(beforeSpan);
            for (E targetSpan : currentSpans) {
                int spanStart = ds.getSpanStart(targetSpan);
                int spanEnd = ds.getSpanEnd(targetSpan);
                if (spanStart < beforeSpanStart) {
                    beforeSpan = targetSpan;
                    beforeSpanStart = spanStart;
                }
                if (spanEnd > afterSpanEnd) {
                    afterSpan = targetSpan;
                    afterSpanEnd = spanEnd;
                }
            }
        }
        return new Pair<>(beforeSpan, afterSpan);
    }

    public final void addSpan(Editable ds, int start, int end, Class<E> spanClass) {
        E startSpan = null;
        E endSpan = null;
        E[] list = ds.getSpans(start, start, spanClass);
        if (list.length > 0) {
            startSpan = list[0];
        }
        list = ds.getSpans(end, end, spanClass);
        if (list.length > 0) {
            endSpan = list[0];
        }
        // Positions are read before removeSpans, because a removed span reports -1.
        int startSpanStart = ds.getSpanStart(startSpan);
        int startSpanEnd = ds.getSpanEnd(startSpan);
        int endSpanStart = ds.getSpanStart(endSpan);
        int endSpanEnd = ds.getSpanEnd(endSpan);

        removeSpans(ds, start, end, spanClass);
        if (startSpan != null && endSpan != null) {
            // There are spans on both sides.
            if (startSpanEnd == endSpanStart) {
                // They are adjacent to one another, so join them.
                // Set one span over both of them
                ds.setSpan(createSpan(), startSpanStart, endSpanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Spans [2,5) and [8,12), with an add over 4..9, become one span [2,12).
                ds.setSpan(createSpan(), startSpanStart, endSpanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else if (startSpan != null && endSpan == null) {
            // Extend startSpan to endspan.
            ds.setSpan(createSpan(), startSpanStart, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (startSpan == null && endSpan != null) {
            ds.setSpan(createSpan(), start, endSpanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ds.setSpan(createSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * With allSpans, only the first span found is cut. Otherwise the outermost spans on each side
     * are trimmed back to start and end.
     */
    public final void trimSpans(Editable ds, int start, int end, Class<E> spanClass, boolean allSpans) {
        E[] currentSpans = ds.getSpans(start, end, spanClass);
        if (currentSpans.length <= 0) {
            return; // nothing to do
        }
        if (allSpans) {
            // Only updating a font face.
            E currentSpan = currentSpans[0];
            if (currentSpan != null) {
                // A span [0,10) cut by 3..6 is split into [0,3) and [6,10).
                int spanStart = ds.getSpanStart(currentSpan);
                int spanEnd = ds.getSpanEnd(currentSpan);
                if (start >= spanEnd) {
                    // Adjust the current span ending.
                    ds.removeSpan(currentSpan);
                    ds.setSpan(currentSpan, spanStart, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (start == spanStart && end == spanEnd) {
                    // Just remove the existing span as it's exactly with the range given.
                    ds.removeSpan(currentSpan);
                } else if (start > spanStart && end < spanEnd) {
                    // The span contains the range, so split it into multiple spans.
                    ds.removeSpan(currentSpan);
                    // Append a new span between existing start and new start.
                    ds.setSpan(createSpan(), spanStart, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Append another new span between new end and existing end.
                    ds.setSpan(createSpan(), end, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (start == spanStart && end < spanEnd) {
                    // extend the start of new span to old span start.
                    ds.removeSpan(currentSpan);
                    ds.setSpan(createSpan(), end, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (start > spanStart && end == spanEnd) {
                    // The new end is equal to the old end, so just
                    //  Ensure span is ended with old end.
                    ds.removeSpan(currentSpan);
                    ds.setSpan(createSpan(), spanStart, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } else {
            // Removing the font from both sides.
            // Find the furthest out span spans on either side.
            Pair<E, E> result = findBoundSpans(ds, currentSpans);
            E startSpan = result.first;
            E endSpan = result.second;
            // Read before the spans are removed and set again below.
            int spanStart = ds.getSpanStart(startSpan);
            int spanEnd = ds.getSpanEnd(endSpan);
            // Start span.
            ds.removeSpan(startSpan);
            // EXCLUSIVE_INCLUSIVE lets text typed at start extend the left piece.
            ds.setSpan(startSpan, spanStart, start, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // End span.
            ds.removeSpan(endSpan);
            ds.setSpan(endSpan, end, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Declares its own E, so any span class is accepted. Removes every such span overlapping the
     * range.
     */
    public final <E> void removeSpans(Editable ds, int start, int end, Class<E> spanClass) {
        E[] spans = ds.getSpans(start, end, spanClass);
        for (E span : spans) {
            ds.removeSpan(span);
        }
    }
}
