package app.editor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

import app.editor.spans.AlignSpan;
import app.editor.spans.BackgroundSpan;
import app.editor.spans.BoldSpan;
import app.editor.spans.CopyableStrikethroughSpan;
import app.editor.spans.CopyableUnderlineSpan;
import app.editor.spans.ForegroundSpan;
import app.editor.spans.ItalicSpan;
import app.editor.spans.NumberedBulletSpan;
import app.span.DrawableCache;
import common.SizeSpan;

/**
 * Reads the editor's HTML (as written by aretool.Html.toHtml) into text with the editor's own
 * spans. Each paragraph ends with a line break; tags it does not know go to the tag handler.
 */
public class HtmlParser implements ContentHandler {
    public Context context;

    private final String source;
    private final Html.ImageGetter imageGetter;
    private final Html.TagHandler tagHandler;
    private final Parser reader;
    private final SpannableStringBuilder out = new SpannableStringBuilder();
    /** Open elements: the tag, where it started, and the spans it will set when closed. */
    private final Deque<Open> open = new ArrayDeque<>();

    private static class Open {
        final String tag;
        final int start;
        final Object[] spans;
        final String value;

        Open(String tag, int start, Object[] spans, String value) {
            this.tag = tag;
            this.start = start;
            this.spans = spans;
            this.value = value;
        }
    }

    public HtmlParser(String source, Html.ImageGetter imageGetter, Html.TagHandler tagHandler, Parser reader, int flags) {
        this.source = source;
        this.imageGetter = imageGetter;
        this.tagHandler = tagHandler;
        this.reader = reader;
    }

    public Spanned convert() {
        reader.setContentHandler(this);
        try {
            reader.parse(new InputSource(new StringReader(source)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Paragraph alignment follows text typed at either end of its paragraph, as in the editor.
        for (AlignSpan span : out.getSpans(0, out.length(), AlignSpan.class)) {
            int start = out.getSpanStart(span);
            int end = out.getSpanEnd(span);
            out.removeSpan(span);
            out.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return out;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String tag = localName.toLowerCase(Locale.US);
        int start = out.length();
        switch (tag) {
            case "br":
                out.append('\n');
                return;
            case "img":
                addImage(attributes.getValue("src"));
                return;
            case "p":
            case "div":
                if (start > 0 && out.charAt(start - 1) != '\n') {
                    out.append('\n');
                }
                open.push(new Open(tag, out.length(), new Object[0], style(attributes, "text-align")));
                return;
            case "b":
            case "strong":
                open.push(new Open(tag, start, new Object[]{new BoldSpan()}, null));
                return;
            case "i":
            case "em":
                open.push(new Open(tag, start, new Object[]{new ItalicSpan()}, null));
                return;
            case "u":
                open.push(new Open(tag, start, new Object[]{new CopyableUnderlineSpan()}, null));
                return;
            case "s":
            case "strike":
            case "del":
                open.push(new Open(tag, start, new Object[]{new CopyableStrikethroughSpan()}, null));
                return;
            case "span":
            case "font":
                open.push(new Open(tag, start, styleSpans(attributes), null));
                return;
            case "nb":
            case "cb":
                open.push(new Open(tag, start, new Object[0], attributes.getValue("value")));
                return;
            default:
                open.push(new Open(tag, start, new Object[0], null));
                if (tagHandler != null && !isOwnTag(tag)) {
                    tagHandler.handleTag(true, tag, out, reader);
                }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String tag = localName.toLowerCase(Locale.US);
        if (tag.equals("br") || tag.equals("img")) {
            return;
        }
        Open element = null;
        while (!open.isEmpty()) {
            Open top = open.pop();
            close(top);
            if (top.tag.equals(tag)) {
                element = top;
                break;
            }
        }
        if (element == null && tagHandler != null) {
            tagHandler.handleTag(false, tag, out, reader);
        }
    }

    private void close(Open element) {
        int end = out.length();
        switch (element.tag) {
            case "p":
            case "div":
                if (element.value != null && end > element.start) {
                    AlignSpan span = new AlignSpan(alignment(element.value));
                    span.getState().start = element.start;
                    span.getState().end = end;
                    // Exclusive while text is still appended; made inclusive in convert().
                    out.setSpan(span, element.start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                out.append('\n');
                return;
            case "nb":
                // Saved HTML carries no tabs (AREditText.getHtml strips them): the tab that
                // anchors the list item comes back here.
                if (end == element.start) {
                    out.append('\t');
                    end++;
                }
                if (end > element.start) {
                    NumberedBulletSpan bullet = new NumberedBulletSpan(element.value);
                    bullet.spanStart = element.start;
                    out.setSpan(bullet, element.start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return;
            case "cb":
                if (end > element.start && element.value != null) {
                    DrawableCache box = new DrawableCache(element.value);
                    out.setSpan(box, element.start, element.start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    out.setSpan(box.partner, element.start, element.start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return;
            default:
                if (end > element.start) {
                    for (Object span : element.spans) {
                        out.setSpan(span, element.start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                if (element.spans.length == 0 && tagHandler != null && !isOwnTag(element.tag)) {
                    tagHandler.handleTag(false, element.tag, out, reader);
                }
        }
    }

    private static boolean isOwnTag(String tag) {
        switch (tag) {
            case "span":
            case "font":
            case "html":
            case "body":
            case "head":
                return true;
            default:
                return false;
        }
    }

    private void addImage(String src) {
        if (src == null) {
            return;
        }
        Drawable drawable = imageGetter != null ? imageGetter.getDrawable(src) : null;
        int start = out.length();
        out.append('\uFFFC');
        if (drawable != null) {
            out.setSpan(new ImageSpan(drawable, src), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static Layout.Alignment alignment(String value) {
        switch (value.trim().toLowerCase(Locale.US)) {
            case "center":
                return Layout.Alignment.ALIGN_CENTER;
            case "end":
            case "right":
                return Layout.Alignment.ALIGN_OPPOSITE;
            default:
                return Layout.Alignment.ALIGN_NORMAL;
        }
    }

    /** One property of the style attribute, or null. */
    private static String style(Attributes attributes, String property) {
        String style = attributes.getValue("style");
        if (style == null) {
            return null;
        }
        for (String part : style.split(";")) {
            int colon = part.indexOf(':');
            if (colon > 0 && part.substring(0, colon).trim().equalsIgnoreCase(property)) {
                return part.substring(colon + 1).trim();
            }
        }
        return null;
    }

    private static Object[] styleSpans(Attributes attributes) {
        java.util.List<Object> spans = new java.util.ArrayList<>();
        String color = style(attributes, "color");
        if (color == null) {
            color = attributes.getValue("color");
        }
        Integer foreground = parseColor(color);
        if (foreground != null) {
            spans.add(new ForegroundSpan(foreground));
        }
        Integer background = parseColor(style(attributes, "background-color"));
        if (background != null) {
            spans.add(new BackgroundSpan(background));
        }
        String size = style(attributes, "font-size");
        if (size != null) {
            try {
                spans.add(new SizeSpan(Math.round(Float.parseFloat(size.replace("px", "").trim()))));
            } catch (NumberFormatException ignored) {
            }
        }
        String decoration = style(attributes, "text-decoration");
        if (decoration != null && decoration.contains("line-through")) {
            spans.add(new CopyableStrikethroughSpan());
        }
        return spans.toArray();
    }

    private static Integer parseColor(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return Color.parseColor(value.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        for (int i = start; i < start + length; i++) {
            char c = ch[i];
            // Line breaks in the markup are layout only; text breaks come from <p> and <br>.
            if (c == '\n' || c == '\r') {
                continue;
            }
            out.append(c == '\u00A0' ? ' ' : c);
        }
    }

    @Override
    public void setDocumentLocator(Locator locator) {
    }

    @Override
    public void startDocument() {
    }

    @Override
    public void endDocument() {
        while (!open.isEmpty()) {
            close(open.pop());
        }
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) {
    }

    @Override
    public void endPrefixMapping(String prefix) {
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) {
    }

    @Override
    public void processingInstruction(String target, String data) {
    }

    @Override
    public void skippedEntity(String name) {
    }
}
