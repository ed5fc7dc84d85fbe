/*
 * Turns stored HTML into spannable text for the editor and loads images for it off the main
 * thread. fromHtml() runs HtmlParser over a TagSoup parser that shares one HTMLSchema. The two
 * parseRichText helpers each drop one trailing line break and then replace emoji with image spans.
 * HtmlImageTask fetches a bitmap through Glide and, on the main thread, sets it as level 1 of a
 * LevelListDrawable, scaled down to imageMaxWidth.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.EditText;

import com.bumptech.glide.Glide;

import java.util.concurrent.ExecutionException;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

import app.util.BackgroundTask;
import diary.journal.daily.mood.diarywithlock.emoji.EmojiDrawableSpan;
import cylelix.EmojiManager;
import app.span.DrawableCache;

public class HtmlTextLoader implements Html.ImageGetter {
    /**
     * The widest image width, in pixels, that HtmlImageTask keeps; wider bitmaps are scaled down
     * to it.
     */
    public static int imageMaxWidth;

    public static Spanned fromHtml(Context context, String html, int flags, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
        Parser reader = new Parser();
        try {
            // SAX property exceptions are rethrown unchecked, so a parser that rejects the schema
            // property fails the whole call.
            reader.setProperty("http://www.ccil.org/~cowan/tagsoup/properties/schema", ParserHolder.parser);
        } catch (SAXNotRecognizedException e) {
            throw new RuntimeException(e);
        } catch (SAXNotSupportedException e) {
            throw new RuntimeException(e);
        }
        HtmlParser parser = new HtmlParser(html, imageGetter, tagHandler, reader, flags);
        parser.context = context;
        return parser.convert();
    }

    public static SpannableStringBuilder parseRichText(Context context, boolean load, String text) {
        // Assumes this Html.fromHtml returns a SpannableStringBuilder; any other Spanned type
        // throws ClassCastException at the cast.
        final SpannableStringBuilder ssb =
                (SpannableStringBuilder) diary.journal.daily.mood.diarywithlock.aretool.Html.fromHtml(context, text, 1, null, null);

        // Removes only one trailing newline or carriage return, so text ending in two line breaks
        // keeps one.
        if (ssb.length() > 0) {
            char lastChar = ssb.charAt(ssb.length() - 1);
            if (lastChar == '\n' || lastChar == '\r') {
                ssb.delete(ssb.length() - 1, ssb.length());
            }
        }
        EmojiDrawableSpan.replaceEmojis(ssb);
        return ssb;
    }

    public static SpannableStringBuilder parseRichTextNoContext(boolean load, String text) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(fromHtml(null, text, 1, null, null));
        if (ssb.length() > 0) {
            char lastChar = ssb.charAt(ssb.length() - 1);
            if (lastChar == '\n' || lastChar == '\r') {
                ssb.delete(ssb.length() - 1, ssb.length());
            }

            // Passes the load flag to every DrawableCache span; this step runs only for non-empty
            // text.
            DrawableCache spans[] = ssb.getSpans(0, ssb.length(), DrawableCache.class);
            if (spans != null) {
                for (DrawableCache span : spans) {
                    span.setLoad(load);
                }
            }
        }
        EmojiManager.applyEmojiSpansToBuilder(ssb);

        return ssb;
    }

    @Override
    public Drawable getDrawable(final String source) {
        return null;
    }

    private static class ParserHolder {
        /**
         * Created the first time ParserHolder is used, then shared by every fromHtml() call.
         */
        private static final HTMLSchema parser = new HTMLSchema();
    }

    public static class HtmlImageTask extends BackgroundTask<Object, Void, Bitmap> {
        Context context;
        EditText editText;
        Runnable runnable;
        private LevelListDrawable levelDrawable;
        private String source;

        /**
         * Expects params in this order: source string, LevelListDrawable, Context, EditText,
         * Runnable. The EditText and Runnable may be null.
         */
        @Override
        protected Bitmap doInBackground(Object... params) {
            source = (String) params[0];
            levelDrawable = (LevelListDrawable) params[1];
            context = (Context) params[2];

            editText = (EditText) params[3];
            runnable = (Runnable) params[4];
            // Blocks on the Glide request, which suits this background step. A failed or
            // interrupted load returns null, and onPostExecute then does nothing.
            try {
                return Glide.with(context)
                        .asBitmap()
                        .load(source)
                        .submit()
                        .get();
            } catch (ExecutionException | InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                BitmapDrawable d = new BitmapDrawable(context.getResources(), bitmap);

                float scaleRatio = 1f;

                // Only wider images shrink. With imageMaxWidth 800, a 1600x1200 bitmap gets ratio
                // 0.5 and bounds 800x600, while a 600-wide bitmap keeps its size.
                if (d.getIntrinsicWidth() > imageMaxWidth) {
                    scaleRatio = (float) imageMaxWidth / d.getIntrinsicWidth();
                }


                int width = (int) (d.getIntrinsicWidth() * scaleRatio);
                int height = (int) (d.getIntrinsicHeight() * scaleRatio);

                // Adds the bitmap as level 1 and selects that level, so the drawable already
                // placed in the text switches to the loaded image.
                levelDrawable.addLevel(1, 1, d);
                levelDrawable.setBounds(0, 0, width, height);
                levelDrawable.setLevel(1);

                if (editText != null) {
                    // Setting the same text again makes the EditText lay out again with the
                    // drawable's new bounds.
                    final Editable t = editText.getText();
                    editText.setText(t);
                }
                if (runnable != null) {
                    runnable.run();
                }
            }
        }
    }
}
