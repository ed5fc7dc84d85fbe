/*
 * Converts the editor's spanned text to HTML and back. toHtml splits the text at each '\n', and
 * writeParagraph opens one <p> per paragraph with its alignment. It then cuts the paragraph into
 * runs wherever the set of spans changes. writeRun wraps each run in tags for the spans covering
 * all of it, and replaces the run text for list bullets, check boxes, emoji and images. fromHtml
 * hands the reverse direction to HtmlTextLoader, and the static appContext set by the constructor
 * is the context used by the fromHtml overload that takes none.
 */
package diary.journal.daily.mood.diarywithlock.aretool;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.editor.HtmlTextLoader;
import app.editor.spans.NumberedBulletSpan;
import app.span.DrawableCache;

/**
 * The editor's rich text as HTML, both ways: one {@code <p>} per paragraph (with its alignment),
 * {@code <b> <i> <u> <strike>}, {@code <span style="color; background-color; font-size">},
 * list bullets {@code <nb value>}, check boxes {@code <cb value>}, images {@code <img src>} and emoji codes.
 * HtmlParser reads the same tags back into the editor's spans.
 */
public class Html {
    /** Context used to build spans when no other is given. */
    public static Context appContext;
    /** Widest image, in pixels, when text is laid out for print; 0 means no limit. */
    public static int maxWidth;

    /**
     * Sets the shared static context, so the most recently created instance decides which context
     * the context-less fromHtml uses.
     */
    public Html(Context context) {
        appContext = context;
    }

    /** Gives the drawable shown for an {@code <img>} source. */
    public interface ImageGetter extends android.text.Html.ImageGetter {
    }

    /** Told about tags the converter itself does not handle. */
    public interface TagHandler extends android.text.Html.TagHandler {
    }

    public static Spanned fromHtml(String source, int flags, ImageGetter imageGetter, TagHandler tagHandler) {
        return fromHtml(appContext, source, flags, imageGetter, tagHandler);
    }

    public static Spanned fromHtml(Context context, String source, int flags, ImageGetter imageGetter, TagHandler tagHandler) {
        // A null source is read as empty text.
        return HtmlTextLoader.fromHtml(context, source == null ? "" : source, flags, imageGetter, tagHandler);
    }

    public static SpannableStringBuilder fromHtml(Context context, String source) {
        // Copies the result into a builder so the caller can edit its spans.
        return new SpannableStringBuilder(fromHtml(context, source, 1, null, null));
    }

    public static String toHtml(TextView view, int flags) {
        CharSequence text = view.getText();
        // Plain text is wrapped in a builder so the span queries below work the same way for both
        // kinds of text.
        return toHtml(text instanceof Spanned ? (Spanned) text : new SpannableStringBuilder(text), flags);
    }

    /** flags is kept for the callers; every paragraph is written as its own {@code <p>}. */
    public static String toHtml(Spanned text, int flags) {
        StringBuilder out = new StringBuilder();
        int start = 0;
        int length = text.length();
        while (start <= length) {
            // The '\n' itself is never written; the <p> tags mark the paragraph boundaries
            // instead.
            int newline = indexOf(text, '\n', start);
            int end = newline < 0 ? length : newline;
            // No empty paragraph is written after a trailing '\n'. For "a\n" the second pass has
            // start 2 equal to length 2 and stops, giving only "<p>a</p>". An empty text still
            // writes "<p></p>" because start is 0.
            if (newline < 0 && start == length && start > 0) {
                break;
            }
            writeParagraph(out, text, start, end);
            if (newline < 0) {
                break;
            }
            start = newline + 1;
        }
        return out.toString();
    }

    private static int indexOf(CharSequence text, char c, int from) {
        for (int i = from; i < text.length(); i++) {
            if (text.charAt(i) == c) {
                return i;
            }
        }
        return -1;
    }

    private static void writeParagraph(StringBuilder out, Spanned text, int start, int end) {
        String align = null;
        // If several alignment spans touch the paragraph, the last one returned decides;
        // ALIGN_NORMAL and any other value write start.
        for (AlignmentSpan span : text.getSpans(start, end, AlignmentSpan.class)) {
            Layout.Alignment alignment = span.getAlignment();
            align = alignment == Layout.Alignment.ALIGN_CENTER ? "center"
                    : alignment == Layout.Alignment.ALIGN_OPPOSITE ? "end" : "start";
        }
        out.append(align == null ? "<p>" : "<p style=\"text-align:" + align + ";\">");
        int i = start;
        while (i < end) {
            // Each step ends where some span begins or ends, so the set of spans is constant
            // within one run and writeRun can tag the run as a whole.
            int next = text.nextSpanTransition(i, end, Object.class);
            writeRun(out, text, i, next);
            i = next;
        }
        out.append("</p>");
    }

    private static void writeRun(StringBuilder out, Spanned text, int start, int end) {
        List<String> closing = new ArrayList<>();
        String atomic = null;
        for (Object span : text.getSpans(start, end, Object.class)) {
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            // Spans that only partly cover the run, or are empty, are skipped; a span crossing
            // several runs is reopened in each of them.
            if (spanStart > start || spanEnd < end || spanStart == spanEnd) {
                continue;
            }
            if (span instanceof StyleSpan) {
                int style = ((StyleSpan) span).getStyle();
                // A bold italic style writes both <b> and <i>.
                if ((style & Typeface.BOLD) != 0) {
                    open(out, closing, "<b>", "</b>");
                }
                if ((style & Typeface.ITALIC) != 0) {
                    open(out, closing, "<i>", "</i>");
                }
            } else if (span instanceof UnderlineSpan) {
                open(out, closing, "<u>", "</u>");
            } else if (span instanceof StrikethroughSpan) {
                open(out, closing, "<strike>", "</strike>");
            } else if (span instanceof ForegroundColorSpan) {
                open(out, closing, "<span style=\"color:" + color(((ForegroundColorSpan) span).getForegroundColor()) + ";\">", "</span>");
            } else if (span instanceof BackgroundColorSpan) {
                open(out, closing, "<span style=\"background-color:" + color(((BackgroundColorSpan) span).getBackgroundColor()) + ";\">", "</span>");
            } else if (span instanceof AbsoluteSizeSpan) {
                open(out, closing, "<span style=\"font-size:" + ((AbsoluteSizeSpan) span).getSize() + "px;\">", "</span>");
            } else if (span instanceof NumberedBulletSpan) {
                // Bullets, check boxes, emoji and images are atomic: their markup replaces the run
                // text, and when several match, the last one in span order wins. Style tags from
                // other spans still wrap it.
                atomic = "<nb value=\"" + escape(((NumberedBulletSpan) span).serialize()) + "\">" + escape(text.subSequence(start, end).toString()) + "</nb>";
            } else if (span instanceof DrawableCache) {
                atomic = "<cb value=\"" + escape(((DrawableCache) span).getId()) + "\">" + escape(text.subSequence(start, end).toString()) + "</cb>";
            } else if (span instanceof cylelix.EmojiSpan && ((cylelix.EmojiSpan) span).getText() != null) {
                // An emoji shows as a placeholder character; the text keeps its [&key] code.
                atomic = escape(((cylelix.EmojiSpan) span).getText());
            } else if (span instanceof ImageSpan && ((ImageSpan) span).getSource() != null) {
                atomic = "<img src=\"" + escape(((ImageSpan) span).getSource()) + "\">";
            }
        }
        out.append(atomic != null ? atomic : escape(text.subSequence(start, end).toString()));
        // Closing tags are written in the reverse order of opening so the tags nest, for example
        // <b><u>x</u></b>.
        for (int i = closing.size() - 1; i >= 0; i--) {
            out.append(closing.get(i));
        }
    }

    private static void open(StringBuilder out, List<String> closing, String tag, String close) {
        out.append(tag);
        closing.add(close);
    }

    private static String color(int color) {
        // Drops the alpha byte and writes six upper-case hex digits, so 0xFF336699 becomes
        // "#336699".
        return String.format(Locale.US, "#%06X", 0xFFFFFF & color);
    }

    /** Escapes markup characters; runs of spaces keep their width. */
    public static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '<') {
                out.append("&lt;");
            } else if (c == '>') {
                out.append("&gt;");
            } else if (c == '&') {
                out.append("&amp;");
            } else if (c == '"') {
                out.append("&quot;");
            } else if (c == ' ' && (i == 0 || text.charAt(i - 1) == ' ' || i == text.length() - 1)) {
                out.append("&nbsp;");
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
