/*
 * Toolbar style that toggles numbered-list items on the lines the selection touches, plus static
 * helpers that place, remove and draw NumberedBulletSpan markers. Each item span covers one tab
 * character at the start of its line; insertSpanAndTab creates that tab when needed and
 * removeSpanAndTab deletes it. The click listener set up in the constructor walks the selected
 * lines and numbers them when the selection overlaps no numbered span, otherwise it strips their
 * items, then tells the layer once. The drawing helpers paint markers only when
 * NumberedBulletSpan.IMPLEMENTS_TAB_STOP is set, measuring each span before drawing it.
 */
package app.editor.spans;

import android.graphics.Canvas;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.editor.BulletSpanInfo;
import app.editor.SpanHelper;
import diary.journal.daily.mood.diarywithlock.activity.EditorMDActivity;
import diary.journal.daily.mood.diarywithlock.aretool.AREditText;
import diary.journal.daily.mood.diarywithlock.aretool.LineRanges;
import diary.journal.daily.mood.diarywithlock.aretool.alignment.ARE_ABS_FreeStyle;
import diary.journal.daily.mood.diarywithlock.entry.NumListMDEntry;
import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;

public class NumListStyle extends ARE_ABS_FreeStyle {

    EditorMDActivity activity;
    public NumListStyle(ImageView preview, EditorMDLayer layer, EditorMDActivity editorActivity) {
        super(layer);
        activity = editorActivity;
        // The button is kept in a private field and getToggleButton returns null, so the click
        // listener below is the only link to it.
        button = preview;
        setupClickListener(preview);
    }

    /**
     * Draws the numbered list markers found in the given range.
     */
    public static void drawSpans(Canvas c, Layout layout, Spanned s, int start, int end, int itemMargin) {
        // draw uses the positionX and baseline fields read right after measure runs; here measure
        // gets no view, only the layout and text.
        if (NumberedBulletSpan.IMPLEMENTS_TAB_STOP) {
            if (s != null) {
                NumberedBulletSpan[] spans = s.getSpans(start, end, NumberedBulletSpan.class);
                if (spans != null && spans.length > 0) {
                    for (NumberedBulletSpan span : spans) {
                        // The result of measure is ignored here, so every span found in the range
                        // is drawn.
                        span.measure(null, layout, s);
                        span.draw(c, span.positionX, span.baseline);
                    }
                }
            }
        }
    }

    /**
     * Draws the markers for the view's whole text between save and restore, so canvas changes made
     * while drawing do not reach the caller.
     */
    public static void drawSpansInView(Canvas canvas, TextView view, Spanned span) {
        if (NumberedBulletSpan.IMPLEMENTS_TAB_STOP) {
            if (span != null) {
                int length = span.length();
                NumberedBulletSpan[] spans = span.getSpans(0, length, NumberedBulletSpan.class);
                if (spans != null) {
                    canvas.save();
                    int j, spanCount;
                    spanCount = spans.length;
                    for (j = 0; j < spanCount; j++) {
                        NumberedBulletSpan bullet = spans[j];
                        // A false result from measure ends the loop, so spans later in the array
                        // are not drawn in this pass.
                        if (!bullet.measure(view, view.getLayout(), span))
                            break;
                        bullet.draw(canvas, bullet.positionX, bullet.baseline);
                    }
                    canvas.restore();
                }
            }
        }
    }

    public static void removeSpanAndTab(EditText edit, Editable text, NumberedBulletSpan span) {
        // The start is read before removal because the span has no position once it is detached.
        int start = text.getSpanStart(span);
        text.removeSpan(span);
        // The tab is deleted only if it is still the character at the span's start, so text that
        // replaced it is kept.
        if (text.charAt(start) == '\t') {
            text.delete(start, start + 1);
        }
    }

    public static void insertSpanAndTab(EditText edit, Editable text, NumberedBulletSpan span, int start) {
        // the item span is anchored on a tab character at the line start
        if (start == text.length() || text.charAt(start) != '\t') {
            text.insert(start, "\t");
        }

        // Exclusive on both sides, so text typed at either edge of the tab does not join the span.
        text.setSpan(span, start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (edit != null) {
            span.setEditText(edit);
            // A refresh is queued only when some BulletStyle span overlaps the new tab; a plain
            // EditText runs SpanHelper.refreshHint later through the view's message queue.
            BulletStyle[] oldSpansList = text.getSpans(start, start + 1, BulletStyle.class);
            if (oldSpansList != null && oldSpansList.length > 0) {
                if (edit instanceof AREditText) {
                    ((AREditText) edit).postEmojiRefresh();
                } else {
                    edit.post(new Runnable() {
                        @Override
                        public void run() {
                            SpanHelper.refreshHint(edit);
                        }
                    });
                }
            }
        }
    }

    @Override
    public ImageView getToggleButton() {
        return null;
    }

    private boolean enabled = false;

    @Override
    public void setChecked(boolean enabled) {
    }

    private ImageView button;

    public void setupClickListener(ImageView preview) {
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means not chosen yet; the first line numbered in this click fixes group, and
                // each following one reuses it while raising level.
                int group = -1;
                int level = -1;
                int selStart;
                int selEnd;
                EditText edit = getEditText();
                Editable text = edit.getText();
                selStart = Selection.getSelectionStart(text);
                selEnd = Selection.getSelectionEnd(text);
                NumberedBulletSpan[] bulletList = text.getSpans(selStart, selEnd, NumberedBulletSpan.class);
                NumberedBulletSpan bullet = null;
                final boolean onlyOneLine;
                // onlyOneLine is true when no NumberedBulletSpan overlaps the selection, and it
                // picks the add mode for every line below.
                if (bulletList != null && bulletList.length > 0) {
                    onlyOneLine = false;
                } else {
                    onlyOneLine = true;
                }

                // The ranges are taken before any edit: tabs added or removed on earlier lines
                // shift the later ones by the change in length.
                int lengthBefore = text.length();
                for (LineRanges.LineRange range : LineRanges.getLines(edit)) {
                    // Example: lines at 0 to 4 and 5 to 9; adding a tab on the first makes the
                    // text one character longer, so the second is handled at 6 to 10.
                    int shift = text.length() - lengthBefore;
                    int lineStart = range.getStart() + shift;
                    int lineEnd = range.getEnd() + shift;
                    if (lineStart == lineEnd) {
                        continue;
                    }
                    // skip the trailing empty line at the end of the text
                    if (lineEnd - lineStart == 1 && lineEnd == text.length() && text.charAt(lineStart) == '\n') {
                        continue;
                    }
                    // Needs the EditText to have a layout; getLayout returns null until the view
                    // has been laid out.
                    int line = edit.getLayout().getLineForOffset(lineStart);

                    if (onlyOneLine) { // no numbered item in the selection: add numbering
                        // The new item's name, also compared with an existing item's name to
                        // decide whether this click turns that item off.
                        String simpleName = new NumListMDEntry("md_digital").getName();
                        BulletSpanInfo info = SpanHelper.lineRange(edit, line, lineStart, lineEnd);

                        // Lines for which SpanHelper.lineRange gives no info are left unchanged.
                        if (info != null) {
                            line = info.getLine();
                            NumberedBulletSpan lineBullet = info.getBulletSpan();

                            // bullet persists across loop passes, so a line without its own item
                            // takes level and group from the item made on the previous line in
                            // this click.
                            if (lineBullet == null) {
                                lineBullet = bullet;
                            }
                            if (info.getLineStart() == info.getLineEnd()) {
                                int newLevel;
                                int newGroup;
                                if (lineBullet == null) {
                                    newLevel = 1;
                                    newGroup = -1;
                                } else {
                                    newLevel = lineBullet.getLevel();
                                    newGroup = lineBullet.getGroup();
                                }

                                // A group of -1 means there is no list to join, so a fresh number
                                // is taken from SpanHelper.nextListNumber.
                                if (newGroup == -1) {
                                    newGroup = SpanHelper.nextListNumber(edit);
                                }

                                bullet = new NumberedBulletSpan(edit, simpleName, newLevel, newGroup);
                                bullet.setMargins(lineStart, lineEnd);

                                insertSpanAndTab((AREditText)edit, text, bullet, lineStart);


                                range.setApplied(true);
                            } else {
                                NumberedBulletSpan existing = info.getBulletSpan();
                                if (existing == null) {
                                    int newLevel;
                                    int newGroup;
                                    if (lineBullet == null) {
                                        newLevel = 1;
                                        newGroup = -1;
                                    } else {
                                        newLevel = lineBullet.getLevel();
                                        newGroup = lineBullet.getGroup();
                                    }

                                    // the first new item fixes the group, following items count up
                                    if (group == -1) {
                                        if (newGroup == -1) {
                                            group = SpanHelper.nextListNumber(edit);
                                        } else {
                                            group = newGroup;
                                        }
                                    }

                                    // The first new item uses the inherited level and later ones
                                    // count up. Example: three unnumbered lines with no earlier
                                    // item get levels 1, 2 and 3 in one group.
                                    if (level == -1) {
                                        level = newLevel;
                                    } else {
                                        level++;
                                    }

                                    bullet = new NumberedBulletSpan(edit, simpleName, level, group);
                                    bullet.setMargins(lineStart, lineEnd);

                                    insertSpanAndTab(edit, text, bullet, lineStart);

                                    range.setApplied(true);

                                    SpanHelper.clearListItemText(edit, text, group);

                                } else if (simpleName.equals(existing.getName())) {

                                    // An item with the same name is toggled off, tab included.
                                    removeSpanAndTab(edit, text, existing);

                                    range.setApplied(false);

                                    SpanHelper.clearListItemText(edit, text, existing.getGroup());

                                    // Cleared so the next line does not inherit level or group
                                    // from a removed item.
                                    bullet = null;
                                } else {
                                    // An item with another name keeps its span; only
                                    // SpanHelper.setListItemText is called with the new name and
                                    // the item's group.
                                    SpanHelper.setListItemText(edit, text, simpleName, existing.getGroup());
                                }
                            }
                        }
                    } else { // selection already numbered: remove numbering
                        BulletSpanInfo info = SpanHelper.lineRange(edit, line, lineStart, lineEnd);
                        if (info != null) {
                            // In remove mode each line's item is stripped with its tab, and lines
                            // without one are skipped.
                            bullet = info.getBulletSpan();
                            if (bullet != null) {
                                removeSpanAndTab(edit, text, bullet);

                                range.setApplied(false);

                                SpanHelper.clearListItemText(edit, text, bullet.getGroup());

                                bullet = null;
                            }
                        }
                    }
                }

                // The layer is told once, after every line has been handled.
                layer.onStyleChanged(NumListStyle.this);
            }
        });
    }
}
