/*
 * Static helpers that locate NumberedBulletSpan list markers in an EditText's text line by line
 * and renumber them. Most methods split the text into lines at each '\n'. For each line they pick
 * the span starting exactly at the line start, or else the first one getSpans returns. They then
 * walk the lines in document order, assigning a level within each span's group. lineAt, lineRange
 * and previousLine describe a single line as a BulletSpanInfo, while nextListNumber and
 * findLastListSpan compute the next unused group number.
 */
package app.editor;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.Pair;
import android.util.SparseIntArray;
import android.widget.EditText;

import java.util.ArrayList;

import app.editor.spans.NumListStyle;
import app.editor.spans.NumberedBulletSpan;
import app.util.TextPositions;
import app.util.UiUtils;

public class SpanHelper {

    /**
     * Recomputes list levels over the whole text. theLine is the start offset of a line; if that
     * line has no span and the line directly above it has one, a new span continuing that list is
     * created there and inserted.
     */
    public static void updateListSpans(EditText et, Editable ed, int theLine) {
        if (ed != null) {
            if (ed.length() < 0) {
                app.span.DrawableCache[] spans = ed.getSpans(0, ed.length(), app.span.DrawableCache.class);
                if (spans != null) {
                    for (app.span.DrawableCache span : spans) {
                        ed.removeSpan(span);
                        ed.removeSpan(span.partner);
                    }
                }
                return;
            } else {
                ArrayList<BulletSpanInfo> lines = new ArrayList<>();
                BulletSpanInfo bsi = new BulletSpanInfo();
                // Each newline closes the current line, with lineEnd set to the newline's own
                // index, and the next line starts one character later.
                for (int i = 0; i < ed.length(); i++) {
                    if (ed.charAt(i) == '\n') {
                        bsi.setLineEnd(i);
                        lines.add(bsi);
                        BulletSpanInfo nbsi = new BulletSpanInfo();
                        nbsi.setLineStart(i + 1);
                        // The new line's next field points back to the line before it, so the
                        // lookup below can reach the item above theLine.
                        nbsi.next = bsi;
                        bsi = nbsi;
                    }
                }
                // Text after the last newline forms a final line. That line is also kept when
                // empty if it starts at theLine: for "a\n" with theLine 2, lineStart 2 exceeds
                // length-1 = 1 but equals theLine, so a line with start 2 and end 1 is added.
                if (bsi.getLineStart() <= ed.length() - 1 ||
                        bsi.getLineStart() == theLine) {
                    bsi.setLineEnd(ed.length() - 1);
                    lines.add(bsi);
                }

                // Get any existing bullet spans for each line.
                NumberedBulletSpan tmp = null;
                for (BulletSpanInfo bulletInfo : lines) {
                    NumberedBulletSpan[] spans = ed.getSpans(bulletInfo.getLineStart(),
                            bulletInfo.getLineEnd(),
                            NumberedBulletSpan.class);
                    if (spans != null && spans.length > 0) {
                        NumberedBulletSpan span = null;
                        span = spans[0];
                        // getSpans returns every span overlapping the range, so the one starting
                        // exactly at the line start is preferred, falling back to spans[0].
                        if (ed.getSpanStart(span) != bulletInfo.getLineStart()) {
                            for (int a=1; a<spans.length; a++) {
                                if (ed.getSpanStart(spans[a]) == bulletInfo.getLineStart()) {
                                    span = spans[a];
                                    break;
                                }
                            }
                        }
                        bulletInfo.setBulletSpan(span);
                    } else {
                        if (theLine == bulletInfo.getLineStart()) {
                            BulletSpanInfo prevInfo = bulletInfo.next;
                            if (prevInfo != null) {
                                // A span is created only when the previous line's newline sits at
                                // theLine - 1 and that line has a span. It copies that span's name
                                // and group, with level one higher (for example 2 becomes 3),
                                // before the level pass below renumbers it.
                                if (prevInfo.lineEnd == theLine - 1 &&
                                        prevInfo.getBulletSpan() != null) {
                                    NumberedBulletSpan span = prevInfo.getBulletSpan();
                                    tmp = new NumberedBulletSpan(et, span.getName(), span.getLevel()+1, span.getGroup());
                                    bulletInfo.setBulletSpan(tmp);
                                }
                            }
                        }
                    }
                }
                // levelMap holds the last level used per group, and SparseIntArray.get yields 0
                // for a missing group. Spans therefore count 1, 2, 3 within each group in line
                // order, even with other lines in between: groups 1, 2, 1 get levels 1, 1, 2. The
                // new tmp span is counted because it is already attached to its BulletSpanInfo.
                SparseIntArray levelMap = new SparseIntArray();
                for (BulletSpanInfo bulletInfo : lines) {
                    NumberedBulletSpan span = bulletInfo.getBulletSpan();
                    if (span != null) {
                        span.setLevel(levelMap.get(span.getGroup()) + 1);
                        levelMap.put(span.getGroup(), span.getLevel());
                    }
                }
                // The new span is inserted only after numbering, so it goes into the text already
                // carrying its final level.
                if (tmp != null) {
                    tmp.setMargins(theLine, theLine + 1);
                    NumListStyle.insertSpanAndTab(et, ed, tmp, theLine);
                }
            }
        }
    }

    /**
     * Same as lineAt, using the cursor offset from TextPositions.
     */
    public static BulletSpanInfo currentLine(EditText et) {
        return lineAt(et, TextPositions.getCursorOffset(et));
    }

    /**
     * Line bounds come from TextPositions. Returns null for a null view, a negative offset or
     * empty text; the bullet span stays unset when none overlaps the line.
     */
    public static BulletSpanInfo lineAt(EditText et, int offset) {
        if (et != null && offset >= 0) {
            Editable ed = et.getEditableText();
            if (ed != null && ed.length() >0) {
                BulletSpanInfo result = new BulletSpanInfo();
                int lineStart = TextPositions.getLineStart(et, offset);
                int lineEnd = TextPositions.getLineEnd(et, offset);
                result.setLine(offset);
                result.setLineStart(lineStart);
                result.setLineEnd(lineEnd);
                NumberedBulletSpan list[] = ed.getSpans(lineStart, lineEnd, NumberedBulletSpan.class);
                if (list != null && list.length > 0) {
                    NumberedBulletSpan ld = list[0];
                    int thisStart = ed.getSpanStart(ld);
                    if (thisStart != lineStart) {
                        for (int i = 1; i < list.length; i++) {
                            if (ed.getSpanStart(list[i]) == lineStart) {
                                ld = list[i];
                                break;
                            }
                        }
                    }
                    result.setBulletSpan(ld);
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Like lineAt, but the line bounds are taken from the caller as given instead of being
     * computed from the offset.
     */
    public static BulletSpanInfo lineRange(EditText et, int offset, int lineStart, int lineEnd) {
        if (et != null && offset >= 0) {
            Editable ed = et.getEditableText();
            if (ed != null && ed.length() >0) {
                BulletSpanInfo result = new BulletSpanInfo();
                result.setLine(offset);
                result.setLineStart(lineStart);
                result.setLineEnd(lineEnd);
                NumberedBulletSpan list[] = ed.getSpans(lineStart, lineEnd, NumberedBulletSpan.class);
                if (list != null && list.length > 0) {
                    NumberedBulletSpan ld = list[0];
                    int thisStart = ed.getSpanStart(ld);
                    if (thisStart != lineStart) {
                        for (int i = 1; i < list.length; i++) {
                            if (ed.getSpanStart(list[i]) == lineStart) {
                                ld = list[i];
                                break;
                            }
                        }
                    }
                    result.setBulletSpan(ld);
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Describes the line before the one containing offset. When the character before lineEnd is
     * not a newline, the loop scans back: the first '\n' found becomes the line end and the second
     * gives the start. If lookup is 7 in "ab\ncd\nef", newlines at 5 and 2 yield start 3 and end
     * 5. A newline right at lookup yields an empty line at lineEnd instead.
     */
    public static BulletSpanInfo previousLine(EditText et, int offset) {
        BulletSpanInfo result = null;
        if (et != null) {
            Editable ed = et.getEditableText();
            if (ed != null) {
                int lineEnd = TextPositions.getLineEnd(et, offset);
                int lookup = lineEnd - 1;
                if (ed.charAt(lookup) != '\n') {
                    for (int i = lookup; i >= 0; i--) {
                        if (ed.charAt(i) == '\n') {
                            if (result != null) {
                                result.setLineStart(i + 1);
                                break;
                            } else {
                                result = new BulletSpanInfo();
                                result.setLineEnd(i);
                            }
                        }
                    }
                } else {
                    result = new BulletSpanInfo();
                    result.setLineStart(lineEnd);
                    result.setLineEnd(lineEnd);
                }
                // No newline found before lookup: the previous line is taken as everything from 0
                // to lookup.
                if (result == null && lookup > 0) {
                    result = new BulletSpanInfo();
                    result.setLineStart(0);
                    result.setLineEnd(lookup);
                }

                if (result != null) {
                    NumberedBulletSpan list[] = ed.getSpans(result.getLineStart(), result.getLineEnd(), NumberedBulletSpan.class);
                    if (list != null && list.length > 0) {
                        NumberedBulletSpan ld = list[0];
                        int thisStart = ed.getSpanStart(ld);
                        if (thisStart != result.getLineStart()) {
                            for (int i = 1; i < list.length; i++) {
                                if (ed.getSpanStart(list[i]) == result.getLineStart()) {
                                    ld = list[i];
                                    break;
                                }
                            }
                        }
                        result.setBulletSpan(ld);
                    }
                }
            }
        }
        return result;
    }

    /**
     * One more than the highest group among all spans, so groups 1 and 3 give 4. With no spans,
     * the result is 1.
     */
    public static int nextListNumber(EditText et) {
        if (et != null) {
            Editable ed = et.getEditableText();
            if (ed != null && ed.length() >= 0) {
                NumberedBulletSpan[] list = ed.getSpans(0, ed.length(), NumberedBulletSpan.class);
                if (list != null) {
                    int group = 0;
                    for (NumberedBulletSpan span : list) {
                        if (span != null) {
                            group = Math.max(group, span.getGroup());
                        }
                    }
                    return group + 1;
                }
            }
        }
        return 1;
    }

    /**
     * Returns (highest group + 1, span with the greatest start offset), or (1, null) when the text
     * is empty or has no spans. As side effects, it stores each span's start in spanStart and
     * stores the start of the text's last line in the chosen span's cachedWidth.
     */
    public static Pair<Integer, NumberedBulletSpan> findLastListSpan(EditText et) {
        NumberedBulletSpan lastSpan = null;
        int group = 1;
        if (et != null) {
            Editable ed = et.getEditableText();
            if (ed != null && ed.length() >0) {
                int length = ed.length();
                int lineStart = 0;
                // The last line starts just after the final newline, or at 0 when the text has
                // none.
                for (int i = length - 1; i >= 0; i--) {
                    if (ed.charAt(i) == '\n') {
                        lineStart = i + 1;
                        break;
                    }
                }
                NumberedBulletSpan[] list = ed.getSpans(0, length, NumberedBulletSpan.class);
                if (list != null && list.length> 0) {
                    int maxGroup = 0;
                    for (NumberedBulletSpan span : list) {
                        if (span != null) {
                            span.spanStart = ed.getSpanStart(span);
                            // The strict comparison keeps the earlier array entry when two spans
                            // share a start offset.
                            if (lastSpan == null || lastSpan.spanStart < span.spanStart) {
                                lastSpan = span;
                            }
                            maxGroup = Math.max(maxGroup, span.getGroup());
                        }
                    }
                    if (lastSpan != null) {
                        lastSpan.cachedWidth = lineStart;
                    }
                    return new Pair<>(maxGroup + 1, lastSpan);
                }
            }
        }
        return new Pair<>(group, lastSpan);
    }

    /**
     * Holds a spannable copy of text; in the shown code, only text is assigned.
     */
    public static class SpannedText {
        String label;
        SpannableStringBuilder text;

        public void setText(SpannableStringBuilder text) {
            this.text = text;
        }

    }

    /**
     * Builds a new SpannableStringBuilder from ed, so the result keeps its own copy of the
     * characters and spans.
     */
    public static SpannedText wrapText(Editable ed) {
        SpannedText result = new SpannedText();
        result.setText(new SpannableStringBuilder(ed));
        return result;
    }

    /**
     * Renumbers list levels and optionally renames spans. group -1 numbers every group
     * independently, while any other value touches only spans of that group, numbering them 1, 2,
     * 3 in line order. A null et with a null ed does nothing.
     */
    public static void setListItemText(EditText et, Editable ed, String nameText, int group) {
        if (et != null && ed == null) {
            ed = et.getEditableText();
        }
        if (ed != null) {
            if (ed.length() < 0) {
                NumberedBulletSpan[] spans = ed.getSpans(0, ed.length(), NumberedBulletSpan.class);
                if (spans != null) {
                    for (NumberedBulletSpan span : spans) {
                        NumListStyle.removeSpanAndTab(et, ed, span);
                    }
                }
                return;
            } else {
                ArrayList<BulletSpanInfo> lines = new ArrayList<>();
                BulletSpanInfo bsi = new BulletSpanInfo();
                for (int i = 0; i < ed.length(); i++) {
                    if (ed.charAt(i) == '\n') {
                        bsi.setLineEnd(i);
                        lines.add(bsi);
                        BulletSpanInfo nbsi = new BulletSpanInfo();
                        nbsi.setLineStart(i + 1);
                        bsi = nbsi;
                    }
                }
                if (bsi.getLineStart() <= ed.length() - 1) {
                    bsi.setLineEnd(ed.length() - 1);
                    lines.add(bsi);
                }

                // Get any existing bullet spans for each line.
                for (BulletSpanInfo bulletInfo : lines) {
                    NumberedBulletSpan[] spans = ed.getSpans(bulletInfo.getLineStart(),
                            bulletInfo.getLineEnd(),
                            NumberedBulletSpan.class);
                    if (spans != null && spans.length > 0) {
                        NumberedBulletSpan span = null;
                        span = spans[0];
                        if (ed.getSpanStart(span) != bulletInfo.getLineStart()) {
                            for (int a = 1; a < spans.length; a++) {
                                if (ed.getSpanStart(spans[a]) == bulletInfo.getLineStart()) {
                                    span = spans[a];
                                    break;
                                }
                            }
                        }
                        bulletInfo.setBulletSpan(span);
                    }
                }
                SparseIntArray levelMap = new SparseIntArray();
                int currentLevel = 1;
                for (BulletSpanInfo bulletInfo : lines) {
                    NumberedBulletSpan span = bulletInfo.getBulletSpan();
                    // Here levelMap stores the next level to hand out for each group, with 0 (not
                    // seen yet) treated as 1. Three spans of group 2 therefore get 1, 2, 3.
                    if (group == -1 && span != null) {
                        int lastLevel = levelMap.get(span.getGroup());
                        if (lastLevel == 0) {
                            lastLevel = 1;
                        }
                        // A span is written only when its level is off or a non-blank nameText
                        // differs from its current name.
                        if (lastLevel != span.getLevel() ||
                                !(UiUtils.isNullOrBlank(nameText) || nameText.equals(span.getName()))) {
                            if (!UiUtils.isNullOrBlank(nameText)) {
                                span.setName(nameText);
                            }
                            span.setLevel(lastLevel);
                        }
                        lastLevel++;
                        levelMap.put(span.getGroup(), lastLevel);
                    } else if (span != null && span.getGroup() == group) {
                        if (currentLevel != span.getLevel() ||
                                !(UiUtils.isNullOrBlank(nameText) || nameText.equals(span.getName()))) {
                            if (!UiUtils.isNullOrBlank(nameText)) {
                                span.setName(nameText);
                            }
                            span.setLevel(currentLevel);
                        }
                        currentLevel = currentLevel + 1;
                    }
                }
                // Runs after all spans are updated, so the view redraws with the new numbers.
                refreshHint(et);
            }
        }
    }

    /**
     * Reads spans from et's text and rebinds every span to dst. With group below 1, groups are
     * compacted: each run of consecutive list lines sharing a group gets the next number from 1,
     * and levels restart at 1. So groups 5, 5, 2, 5 become 1, 1, 2, 3 with levels 1, 2, 1, 1. With
     * group 1 or more, each group is shifted by group - 1 (group 3 turns old group 2 into 4) and
     * levels are left alone.
     */
    public static void renumberListItems(EditText et, EditText dst, int group) {
        Editable ed = et.getEditableText();
        if (ed != null) {
            if (ed.length() < 0) {
                NumberedBulletSpan[] spans = ed.getSpans(0, ed.length(), NumberedBulletSpan.class);
                if (spans != null) {
                    for (NumberedBulletSpan span : spans) {
                        NumListStyle.removeSpanAndTab(et, ed, span);
                    }
                }
                return;
            } else {
                ArrayList<BulletSpanInfo> lines = new ArrayList<>();
                BulletSpanInfo bsi = new BulletSpanInfo();
                for (int i = 0; i < ed.length(); i++) {
                    if (ed.charAt(i) == '\n') {
                        bsi.setLineEnd(i);
                        lines.add(bsi);
                        bsi = new BulletSpanInfo();
                        bsi.setLineStart(i + 1);
                    }
                }
                if (bsi.getLineStart() <= ed.length() - 1) {
                    bsi.setLineEnd(ed.length() - 1);
                    lines.add(bsi);
                }
                // Get any existing bullet spans for each line.
                for (BulletSpanInfo bulletInfo : lines) {
                    NumberedBulletSpan[] spans = ed.getSpans(bulletInfo.getLineStart(),
                            bulletInfo.getLineEnd(),
                            NumberedBulletSpan.class);
                    if (spans != null && spans.length > 0) {
                        NumberedBulletSpan span = null;
                        span = spans[0];
                        if (ed.getSpanStart(span) != bulletInfo.getLineStart()) {
                            for (int a = 1; a < spans.length; a++) {
                                if (ed.getSpanStart(spans[a]) == bulletInfo.getLineStart()) {
                                    span = spans[a];
                                    break;
                                }
                            }
                        }
                        bulletInfo.setBulletSpan(span);
                    }
                }
                int lastGroup = -1;
                int currentLevel = 1;
                int currentGroup = 0;
                for (BulletSpanInfo bulletInfo : lines) {
                    NumberedBulletSpan span = bulletInfo.getBulletSpan();
                    if (span != null) {
                        int oldGroup = span.getGroup();
                        if (group < 1) {
                            // The comparison is only with the previous list line's old group, so a
                            // group that reappears after another group starts a new run.
                            if (oldGroup != lastGroup) {
                                currentGroup++;
                                lastGroup = span.getGroup();
                                currentLevel = 1;
                            }
                            span.setGroup(currentGroup);
                            span.setLevel(currentLevel);
                            currentLevel++;
                        } else {
                            span.setGroup(oldGroup + group - 1);
                        }
                        span.setEditText(dst);
                    }
                }
            }
        }
    }

    /**
     * Delegates to setListItemText with an empty name text and the same group selection rules.
     */
    public static void clearListItemText(EditText et, Editable ed, int group) {
        setListItemText(et, ed, "", group);
    }

    /**
     * Sets the hint to its current value; any exception from the view is caught and ignored.
     */
    public static void refreshHint(EditText et) {
        try {
            et.setHint(et.getHint());
        } catch (Exception ex) {

        }
    }
}
