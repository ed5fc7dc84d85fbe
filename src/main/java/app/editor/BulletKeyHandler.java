/*
 * Keeps numbered bullet spans consistent as text is entered, changed and deleted, leaving list
 * bookkeeping to SpanHelper and span placement to NumListStyle. Enter updates the list spans, a
 * text change re-anchors the current line's span at its line start, and a deletion strips affected
 * spans and refreshes their groups' item text.
 */
package app.editor;

import android.text.Editable;
import android.widget.EditText;

import app.editor.spans.NumListStyle;
import app.editor.spans.NumberedBulletSpan;

import java.util.ArrayList;
import java.util.List;

public class BulletKeyHandler extends InputHandler {

    @Override
    public boolean onEnter(EditText ed, Editable editable, int pos, int count) {
        SpanHelper.updateListSpans(ed, editable, count);
        // Reports true for every Enter.
        return true;
    }

    @Override
    public boolean onTextChanged(EditText ed, Editable editable, int pos, int count) {
        // Null when SpanHelper finds no line info; then nothing changes and false is returned.
        BulletSpanInfo info = SpanHelper.currentLine(ed);
        if (info != null) {
            NumberedBulletSpan span = info.getBulletSpan();
            if (span != null) {
                int spanStart = editable.getSpanStart(span);
                editable.removeSpan(span);
                span.setMargins(info.getLineStart(), info.getLineEnd());
                // Drop the zero-width space the span was anchored on
                if (spanStart >= 0 && editable.charAt(spanStart) == '\u200b') {
                    // The span is already detached here; it is reinserted at the line start read
                    // before this deletion.
                    editable.delete(spanStart, spanStart + 1);
                }
                NumListStyle.insertSpanAndTab(ed, editable, span, info.getLineStart());
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onDelete(EditText ed, Editable editable, int start, int end) {
        NumberedBulletSpan[] spans = editable.getSpans(start, end, NumberedBulletSpan.class);
        int targetGroupId;

        BulletSpanInfo info;
        // info is assigned only when the range holds spans, and both are needed for the
        // single-line path.
        if (spans != null && spans.length != 0 && (info = SpanHelper.currentLine(ed)) != null) {
            NumberedBulletSpan span = info.getBulletSpan();
            if (span == null) {
                // current line didn't have the span
                return false;
            }

            NumListStyle.removeSpanAndTab(ed, editable, span);
            // The removed span's group is passed to clearListItemText below.
            targetGroupId = span.getGroup();
        } else {
            if (spans != null && spans.length > 0) {
                // No current line: remove every span in range and refresh each affected group
                List<Integer> ids = new ArrayList<>();
                for (NumberedBulletSpan span : spans) {
                    NumListStyle.removeSpanAndTab(ed, editable, span);
                    int id = span.getGroup();
                    if (!ids.contains(id)) {
                        ids.add(id);
                    }
                }
                for (Integer id : ids) {
                    SpanHelper.clearListItemText(ed, editable, id);
                }
                ids.clear();
                return false;
            }
            // No bullet spans in range: clearListItemText still runs, with group -1.
            targetGroupId = -1;
        }
        SpanHelper.clearListItemText(ed, editable, targetGroupId);
        // Every path reports false.
        return false;
    }
}
