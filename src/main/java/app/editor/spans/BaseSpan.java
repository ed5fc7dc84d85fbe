/*
 * Draws custom spans on top of already laid-out text: each BaseSpan in a Spanned is located in a
 * Layout and painted through its drawEmoji or drawInline hook. drawText sorts the spans by start
 * offset, flags where runs of touching spans begin and end, picks a horizontal offset and baseline
 * for each, and draws them between one canvas save and restore. drawSpans does the same
 * positioning for a given character range of a layout, without sorting or run flags. The static
 * routines write the per-span position fields before calling the hooks, and BulletStyle spans
 * covering a span can change its paint size, background colour or centring.
 */
package app.editor.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.widget.TextView;

import diary.journal.daily.mood.diarywithlock.emoji.EmojiDrawableSpan;
import diary.journal.daily.mood.diarywithlock.emoji.EmojiTextView;
import diary.journal.daily.mood.diarywithlock.theme.Banner;

import editor.style.BaseActivity;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Base for spans drawn by hand; the positional fields are public because the static draw routines
 * fill them in just before calling the draw hooks.
 */
public abstract class BaseSpan extends CharacterStyle {
    /**
     * Character offsets cached from the Spanned; -1 until drawText assigns them.
     */
    public int start;
    public int end;
    /**
     * Flags holding 0 or 1; a value of 1 means no neighbouring span touches this span at that
     * edge.
     */
    public int isLineStart = 0;
    public int isLineEnd = 0;
    /**
     * Used twice: as the width tolerance (1.5 times this value) for taking the end offset, and as
     * the distance a span is nudged away from the preceding character.
     */
    public int padding = 0;
    /**
     * Written only by drawText when DrawParams are supplied.
     */
    public int lineIndex;
    public int lineTop;
    public int lineBottom;
    /**
     * A value of 1 routes drawing to drawEmoji; any other value routes it to drawInline.
     */
    private int type;
    /**
     * Stays -1 unless the span is drawn centred, in which case it holds the view-to-layout
     * baseline difference.
     */
    public int baselineShift;
    public Rect bounds = null;
    public int startLine;
    public int endLine;

    /**
     * Every offset and line field starts at -1, so a span not yet positioned is recognisable.
     */
    public BaseSpan(int type) {
        start = -1;
        end = -1;
        lineIndex = -1;
        lineTop = -1;
        lineBottom = -1;
        baselineShift = -1;
        startLine = -1;
        endLine = -1;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Measures the whole string; a null string throws.
     */
    public static float measureText(Paint p, String text) {
        return p.measureText(text, 0, text.length());
    }

    /**
     * Has two paths: banner views or a null params take the simple placement, while other views
     * use the full placement that honours RTL, centring, bullet sizes and the params flags.
     */
    public static void drawText(Canvas canvas, TextView tv, android.text.Layout l, CharSequence text, EmojiDrawableSpan.DrawParams params) {
        boolean forBanner;
        if (tv instanceof EmojiTextView) {
            forBanner = true;
        } else {
            forBanner = false;
        }
        // Only a Spanned can carry spans, so plain text draws nothing.
        if (!(text instanceof Spanned)) {
            return;
        }
        final Spanned source = (Spanned) text;
        int length = source.length();
        BaseSpan[] spans = source.getSpans(0, length, BaseSpan.class);
        // The comparator also copies each span's offsets into start and end as it runs, so the
        // sort is what caches them. With a single span the comparator is never called, so the
        // offsets are cached directly. Example: spans starting at 5 and 2 are drawn in the order
        // 2, 5.
        if (spans.length > 1) {
            Arrays.sort(spans, new Comparator<BaseSpan>() {
                @Override
                public int compare(BaseSpan o1, BaseSpan o2) {
                    o1.start = source.getSpanStart(o1);
                    o1.end = source.getSpanEnd(o1);
                    o2.start = source.getSpanStart(o2);
                    o2.end = source.getSpanEnd(o2);
                    return o1.start - o2.start;
                }
            });
        } else if (spans.length > 0) {
            spans[0].start = source.getSpanStart(spans[0]);
            spans[0].end = source.getSpanEnd(spans[0]);
        }
        // The gap between the view's baseline and the layout's first baseline; for example 40
        // minus 30 gives 10, later used to lower centred spans.
        int tvBaseLine = tv.getBaseline();
        int lineBaseLine = l.getLineBaseline(0);
        int baselineShift = tvBaseLine - lineBaseLine;
        int boxBase = baselineShift;
        boolean isRtl = BaseActivity.isRtl(null);
        if (forBanner || params == null) {
            if (spans.length > 0 && canvas != null) {
                // Spans on this line are drawn with the large flag set.
                int maxLineNum = l.getLineForOffset(source.length() - 1);
                TextPaint p = tv.getPaint();
                if (forBanner) {
                    tv.getLineSpacingExtra();
                }
                canvas.save();
                for (int i = 0; i < spans.length; i++) {
                    BaseSpan span = spans[i];
                    // Every BaseSpan found here must be an EmojiDrawableSpan, otherwise the cast
                    // throws.
                    EmojiDrawableSpan emojiSpan = (EmojiDrawableSpan) span;
                    // Cleared on each draw so that only a covering bullet with no alignment and no
                    // positive size can set a background, using its indent value.
                    emojiSpan.backgroundColor = 0;
                    BulletStyle[] bulletSpans = source.getSpans(span.start, span.end, BulletStyle.class);
                    if (bulletSpans != null && bulletSpans.length > 0) {
                        for (BulletStyle bullet : bulletSpans) {
                            Layout.Alignment alignment = bullet.getAlignment();
                            if (alignment != null) {
                                if (alignment != Layout.Alignment.ALIGN_CENTER) {
                                    Layout.Alignment alignment2 = Layout.Alignment.ALIGN_OPPOSITE;
                                }
                            } else if (bullet.getSize() <= 0) {
                                emojiSpan.backgroundColor = bullet.getIndent();
                            }
                        }
                    }
                    int z;
                    // Example: spans [2,4) and [4,6) touch, so the second gets isLineStart 0 and
                    // the first gets isLineEnd 0.
                    if (i <= 0 || spans[i - 1].end != span.start) {
                        z = 1;
                    } else {
                        z = 0;
                    }
                    span.isLineStart = z;
                    // The last span always closes a run.
                    if (i == spans.length - 1) {
                        span.isLineEnd = 1;
                    } else {
                        if (span.end == spans[i + 1].start) {
                            z = 0;
                        } else {
                            z = 1;
                        }
                        span.isLineEnd = z;
                    }
                    // Offsets the layout cannot map throw here; the span is skipped and the loop
                    // carries on.
                    try {
                        int line = l.getLineForOffset(span.start);
                        float offset = l.getPrimaryHorizontal(span.start);
                        float endOffset = l.getPrimaryHorizontal(span.end);
                        int diff = (int) Math.abs(offset - endOffset);
                        // Only draw from the end offset when the span is laid out right-to-left and narrow enough.
                        if (!(endOffset < offset) || !(diff <= span.padding * 1.5)) {
                            // Example: start offset 100, end offset 90, padding 10 gives a diff of
                            // 10, which is within 15, so the span is drawn at 90; otherwise it is
                            // drawn at 100.
                            endOffset = offset;
                        }
                        span.lineTop = l.getLineTop(line);
                        span.lineBottom = l.getLineBottom(line);
                        int baseline = l.getLineBaseline(line);
                        // Large emoji are drawn for banners or for spans on the last line.
                        if (span.getType() == 1) {
                            span.drawEmoji(canvas, (int) endOffset, baseline, p, forBanner || line == maxLineNum, null);
                        } else {
                            span.drawInline(canvas, (int) endOffset, baseline, p);
                        }
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
                canvas.restore();
            }
        } else {
            // wrap tells the caller whether any span was drawn.
            params.wrap = false;
            if (spans.length > 0) {
                params.wrap = true;
                l.getLineCount();
                int maxLineNum = l.getLineForOffset(length - 1);
                TextPaint p = tv.getPaint();
                canvas.save();
                // Layout-wide centring; a covering bullet with centre alignment can also turn it
                // on for a single span.
                boolean alignCenter = false;
                if (l.getAlignment() == Layout.Alignment.ALIGN_CENTER) {
                    alignCenter = true;
                }
                if (!isRtl && !alignCenter) {
                    Layout.Alignment alignment3 = Layout.Alignment.ALIGN_OPPOSITE;
                }
                for (int i3 = 0; i3 < spans.length; i3++) {
                    BaseSpan span2 = spans[i3];
                    EmojiDrawableSpan emojiSpan2 = (EmojiDrawableSpan) span2;
                    emojiSpan2.backgroundColor = 0;
                    BulletStyle[] bulletSpans2 = source.getSpans(span2.start, span2.end, BulletStyle.class);
                    Paint paint2 = null;
                    boolean spanCenter = alignCenter;
                    boolean hasClone = false;
                    if (bulletSpans2 != null && bulletSpans2.length > 0) {
                        for (BulletStyle span3 : bulletSpans2) {
                            Layout.Alignment alignment4 = span3.getAlignment();
                            if (alignment4 != null) {
                                if (alignment4 == Layout.Alignment.ALIGN_CENTER) {
                                    spanCenter = true;
                                } else {
                                    Layout.Alignment alignment5 = Layout.Alignment.ALIGN_OPPOSITE;
                                }
                            } else if (span3.getSize() > 0) {
                                // A bullet with a positive size gets its own copy of the paint,
                                // scaled through Banner, so the shared TextPaint is left as it is;
                                // such a span is also treated as a run by itself.
                                paint2 = new Paint(p);
                                paint2.setTextSize(Banner.scaleTextSize(span3.getSize()));
                                hasClone = true;
                            } else {
                                emojiSpan2.backgroundColor = span3.getIndent();
                            }
                        }
                    }
                    // The cached width is refreshed with the scaled paint if there is one;
                    // otherwise with the shared paint only when bit 2 of maxWidth is set, padding
                    // is zero, or the span was last measured with a different paint.
                    if (paint2 != null) {
                        emojiSpan2.updateCachedWidth(paint2);
                    } else if ((params.maxWidth & 2) > 0 || span2.padding == 0 || emojiSpan2.paint != p) {
                        emojiSpan2.updateCachedWidth(p);
                    }
                    if (hasClone) {
                        span2.isLineStart = 1;
                        span2.isLineEnd = 1;
                    } else {
                        int z2;
                        if (i3 <= 0 || spans[i3 - 1].end != span2.start) {
                            z2 = 1;
                        } else {
                            z2 = 0;
                        }
                        span2.isLineStart = z2;
                        if (i3 == spans.length - 1) {
                            span2.isLineEnd = 1;
                        } else {
                            if (span2.end == spans[i3 + 1].start) {
                                z2 = 0;
                            } else {
                                z2 = 1;
                            }
                            span2.isLineEnd = z2;
                        }
                    }
                    try {
                        int line2 = l.getLineForOffset(span2.start);
                        float offset2 = l.getPrimaryHorizontal(span2.start);
                        float endOffset2 = l.getPrimaryHorizontal(span2.end);
                        float diff2 = Math.abs(offset2 - endOffset2);
                        float lastOffset2 = -1;
                        int lastLine2 = -1;
                        // Position and line of the preceding character; both stay -1 at offset 0.
                        if (span2.start - 1 >= 0) {
                            lastOffset2 = l.getPrimaryHorizontal(span2.start - 1);
                            lastLine2 = l.getLineForOffset(span2.start - 1);
                        }
                        // The end offset replaces the start offset only when the span is narrow.
                        // On the same line as the preceding character, LTR needs the end to lie
                        // right of that character, while RTL needs it to lie to its left or have
                        // no such character. On a different line only RTL qualifies.
                        if (isRtl || endOffset2 < offset2) {
                            if (diff2 <= span2.padding * 1.5 && (lastLine2 == line2
                                    ? !isRtl ? endOffset2 > lastOffset2 : !(lastOffset2 >= 0.0f) || endOffset2 < lastOffset2
                                    : isRtl)) {
                                offset2 = endOffset2;
                            }
                        }
                        // Keep clear of the preceding character on the same line.
                        if (lastLine2 == line2 && (!isRtl ? !(offset2 >= lastOffset2)
                                : lastOffset2 >= 0.0f && !(offset2 < lastOffset2))) {
                            // Example: LTR, preceding character at 50, span at 40 on the same
                            // line, padding 8 gives a span drawn at 48.
                            offset2 += (float) (!isRtl ? span2.padding : -span2.padding);
                        }
                        span2.lineTop = l.getLineTop(line2);
                        span2.lineBottom = l.getLineBottom(line2);
                        int topShift = l.getLineBaseline(line2);
                        // Reset on every draw so a span that was centred earlier does not keep its
                        // old shift. Example: boxBase 10 and line baseline 30 pass 40 to the draw
                        // hook.
                        span2.baselineShift = -1;
                        if (spanCenter && boxBase > 0) {
                            span2.baselineShift = boxBase;
                            topShift += boxBase;
                        }
                        if (span2.getType() == 1) {
                            span2.drawEmoji(canvas, (int) offset2, topShift, p, forBanner || line2 == maxLineNum, params);
                        } else {
                            span2.drawInline(canvas, (int) offset2, topShift, p);
                        }
                        // Recorded only after a successful draw; a span that throws keeps its
                        // previous line.
                        span2.lineIndex = line2;
                    } catch (IndexOutOfBoundsException e2) {
                        e2.printStackTrace();
                    }
                }
                canvas.restore();
            }
            // singleLine and ellipsize hold for one draw only and are cleared together with right
            // and maxWidth afterwards.
            if (params.singleLine) {
                params.singleLine = false;
                params.right = 0;
            }
            if (params.ellipsize) {
                params.ellipsize = false;
                params.maxWidth = 0;
            }
        }
    }

    /**
     * Draws spans overlapping start to end in the order getSpans returns them. Run flags,
     * lineBottom and baselineShift are left untouched, and emoji always get the large flag with no
     * params. Nothing is drawn unless EmojiDrawableSpan.spanSupported is set.
     */
    public static void drawSpans(Canvas canvas, Layout tl, Spanned text, int start, int end, float padding) {
        if (!EmojiDrawableSpan.spanSupported) {
            return;
        }
        BaseSpan[] spans2 = text.getSpans(start, end, BaseSpan.class);
        if (spans2 != null && spans2.length > 0) {
            tl.getLineForOffset(end - start);
            TextPaint tp = tl.getPaint();
            boolean isRtl = BaseActivity.isRtl(null);
            Layout.Alignment alignment = tl.getAlignment();
            if (!isRtl && alignment != Layout.Alignment.ALIGN_CENTER) {
                Layout.Alignment alignment2 = Layout.Alignment.ALIGN_OPPOSITE;
            }
            for (BaseSpan baseSpan : spans2) {
                int spanStart = text.getSpanStart(baseSpan);
                int spanEnd = text.getSpanEnd(baseSpan);
                BulletStyle[] bullets = text.getSpans(spanStart, spanEnd, BulletStyle.class);
                Paint p = null;
                if (bullets != null && bullets.length > 0) {
                    for (BulletStyle span : bullets) {
                        Layout.Alignment alignment3 = span.getAlignment();
                        if (alignment3 != null) {
                            if (alignment3 != Layout.Alignment.ALIGN_CENTER) {
                                Layout.Alignment alignment4 = Layout.Alignment.ALIGN_OPPOSITE;
                            }
                        } else if (span.getSize() > 0) {
                            p = new Paint(tp);
                            // The bullet size is applied as is, without the Banner scaling that
                            // drawText uses.
                            p.setTextSize(span.getSize());
                        }
                    }
                }
                EmojiDrawableSpan span2 = (EmojiDrawableSpan) baseSpan;
                if (p != null) {
                    span2.updateCachedWidth(p);
                } else {
                    // Unlike drawText, the cached width is refreshed on every call.
                    span2.updateCachedWidth(tp);
                }
                try {
                    int line2 = tl.getLineForOffset(spanStart);
                    float offset = tl.getPrimaryHorizontal(spanStart);
                    float endOffset = tl.getPrimaryHorizontal(spanEnd);
                    float diff = Math.abs(offset - endOffset);
                    float lastOffset = -1;
                    int lastLine = -1;
                    if (spanStart - 1 >= 0) {
                        lastOffset = tl.getPrimaryHorizontal(spanStart - 1);
                        lastLine = tl.getLineForOffset(spanStart - 1);
                    }
                    // Same narrow-span and preceding-character rules as the params path of
                    // drawText.
                    if (isRtl || endOffset < offset) {
                        if (diff <= baseSpan.padding * 1.5 && (lastLine == line2
                                ? !isRtl ? endOffset > lastOffset : !(lastOffset >= 0.0f) || endOffset < lastOffset
                                : isRtl)) {
                            offset = endOffset;
                        }
                    }
                    // Keep clear of the preceding character on the same line.
                    if (lastLine == line2 && (!isRtl ? !(offset >= lastOffset)
                            : lastOffset >= 0.0f && !(offset < lastOffset))) {
                        offset += (float) (!isRtl ? baseSpan.padding : -baseSpan.padding);
                    }
                    baseSpan.lineTop = tl.getLineTop(line2);
                    int line3 = tl.getLineBaseline(line2);
                    if (baseSpan.getType() == 1) {
                        baseSpan.drawEmoji(canvas, (int) offset, line3, tp, true, null);
                    } else {
                        baseSpan.drawInline(canvas, (int) offset, line3, tp);
                    }
                } catch (IndexOutOfBoundsException e) {
                }
            }
        }
    }

    public abstract String getText();

    /**
     * Hooks with empty defaults; x is the chosen horizontal offset and top receives the line
     * baseline, which may be shifted for centring.
     */
    public void drawEmoji(Canvas canvas, int x, int top, Paint paint, boolean large, EmojiDrawableSpan.DrawParams params) {
    }

    public void drawInline(Canvas canvas, int x, int top, Paint paint) {
    }

    /**
     * Left empty, so the span does not change the paint of the text it covers.
     */
    @Override
    public void updateDrawState(TextPaint textPaint) {
    }
}
