package diary.journal.daily.mood.diarywithlock.aretool.alignment;

import android.text.Editable;
import android.text.Spanned;

import app.editor.spans.AlignSpan;
import diary.journal.daily.mood.diarywithlock.aretool.LineRanges;

/**
 * Keeps paragraph alignment spans (AlignSpan) over whole paragraphs.
 */
public class AlignmentHelper {

    /**
     * Sets the span over the range its state holds (whole paragraphs), replacing the alignment
     * spans that range had.
     */
    public static void applyAlignment(AlignSpan span, Editable editable) {
        int start = Math.max(0, span.getState().start);
        int end = Math.min(editable.length(), Math.max(start, span.getState().end));
        for (AlignSpan old : editable.getSpans(start, end, AlignSpan.class)) {
            if (old != span) {
                editable.removeSpan(old);
            }
        }
        editable.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /**
     * After an edit that added or removed line breaks around the position, each alignment span
     * there is stretched or cut back to the paragraph it starts in; spans left empty are dropped.
     */
    public static void adjustAlignment(Editable editable, int position, boolean lineChanged, boolean deleting) {
        if (!lineChanged) {
            return;
        }
        int from = LineRanges.getLineRange(Math.max(0, position - 1), editable).getStart();
        int to = LineRanges.getLineRange(position, editable).getEnd();
        for (AlignSpan span : editable.getSpans(from, to, AlignSpan.class)) {
            int spanStart = editable.getSpanStart(span);
            LineRanges.LineRange paragraph = LineRanges.getLineRange(spanStart, editable);
            editable.removeSpan(span);
            if (paragraph.getStart() < paragraph.getEnd()) {
                span.getState().start = paragraph.getStart();
                span.getState().end = paragraph.getEnd();
                editable.setSpan(span, paragraph.getStart(), paragraph.getEnd(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
    }
}
