/*
 * Turns emoji keys found in editable text into one-character spans that paint a bitmap in place of
 * their glyphs. replaceEmojis and replaceEmojisInRange scan with EmojiManager's matcher, loading
 * packs first if none are registered, and splice in the spannable built by toSpannable. drawEmoji
 * then draws getBitmap() as a square fitted into the current line, reusing the previous
 * destination rectangle when position and height are unchanged. The width from measureWidth is
 * cached in padding, and updateCachedWidth resets startLine and endLine so the next draw
 * recomputes the rectangle. The static helpers and drawEmoji return false or do nothing when
 * EmojiSpan does not extend this class.
 */
package diary.journal.daily.mood.diarywithlock.emoji;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.DynamicDrawableSpan;

import app.editor.spans.BaseSpan;

import app.util.ViewUtils;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;

import cylelix.EmojiEntry;
import cylelix.EmojiManager;
import cylelix.EmojiSpan;

import java.util.regex.Matcher;

public abstract class EmojiDrawableSpan extends BaseSpan {

    /**
     * Computed once at class load by walking EmojiSpan's superclass chain; every static helper and
     * drawEmoji checks it first.
     */
    public static final boolean spanSupported = isSubclassOfSpan(EmojiSpan.class);

    private String text;
    public int backgroundColor;
    private Paint bitmapPaint = new Paint();
    private Paint backgroundPaint = new Paint();
    private Rect destRect = new Rect();
    /**
     * Height used on the previous draw; together with startLine and endLine it decides whether
     * destRect can be reused.
     */
    private int lastHeight = 0;
    public Paint paint;
    /**
     * -1 means not yet captured; it is set from the font metrics on the first draw that is not
     * manual.
     */
    float descent = -1;

    /**
     * Drawing options handed through to drawEmoji; the screen size is read once when an instance
     * is created.
     */
    public static class DrawParams {
        public boolean wrap = false;
        public boolean ellipsize = false;
        public int maxWidth = 0;
        public boolean singleLine = false;
        public int top = 0;
        public int bottom = 0;
        public int left = 0;
        public int right = 0;
        Rect clipRect = new Rect();
        Point offset = new Point();
        int screenHeight = ViewUtils.getAppScreenHeight();
        Rect screenRect = new Rect(0, 0, ViewUtils.getAppScreenWidth(), screenHeight);
    }

    public EmojiDrawableSpan() {
        super(DynamicDrawableSpan.ALIGN_BASELINE);
    }

    /**
     * drawEmoji draws nothing when this returns null or a recycled bitmap.
     */
    public abstract Bitmap getBitmap();

    public static boolean replaceEmojis(SpannableStringBuilder text) {
        if (!spanSupported) {
            return false;
        }
        if(EmojiManager.entriesByKey.size()<=0){
            EmojiManager.loadPacks(MvpMDApp.getInstance());
        }
        Matcher matcher = EmojiManager.matcher(text);
        // Each replacement changes the text length by match length minus replacement length, and
        // diff accumulates that so later positions are shifted back. Example: a 4-char key
        // replaced by a 2-char span makes diff 2, so a later match at 10..14 is applied at 8..12.
        int diff = 0;
        while(matcher.find()){
            int s = matcher.start();
            int e = matcher.end();
            final String key = matcher.group();
            s -= diff;
            e -= diff;
            EmojiEntry entry = EmojiManager.entriesByKey.get(key);
            // Keys with no registered entry stay as plain text and leave diff unchanged.
            if(entry != null){
                EmojiSpan span = new EmojiSpan();
                span.setResourceName(entry.getResourceName());
                span.setText2(entry.getText());
                SpannableStringBuilder spanText = span.toSpannable();
                text.replace(s, e, spanText);
                diff += (e - s) - spanText.length();
            }
        }
        return true;
    }

    public static boolean appendEmojiText(Spanned source, int start, int highSurrogate, int lowSurrogate, StringBuilder dest) {
        if (!spanSupported) {
            return false;
        }
        // Only one fixed surrogate pair is recognised; when an EmojiSpan covers the two chars at
        // start, its text is written to dest instead and true reports that dest was written.
        if (highSurrogate == 55357 && lowSurrogate == 56832) {
            EmojiSpan[] spans = source.getSpans(start, start + 2, EmojiSpan.class);
            if (spans != null && spans.length > 0) {
                dest.append(spans[0].getText());
                return true;
            }
        }
        return false;
    }

    public static boolean isSubclassOfSpan(Class<?> clazz) {
        if (Object.class.equals(EmojiDrawableSpan.class)) return true;

        // Climbs the chain from clazz up to Object and returns true as soon as a direct parent is
        // EmojiDrawableSpan.
        while (!Object.class.equals(clazz)) {
            if (clazz.getSuperclass().equals(EmojiDrawableSpan.class)) {
                return true;
            }
            //go deeper
            clazz = clazz.getSuperclass();
        }
        return false;
    }

    public static boolean replaceEmojisInRange(SpannableStringBuilder text, int sin, int ein) {
        if(!spanSupported){
            return false;
        }
        if(EmojiManager.entriesByKey.size()<=0){
            EmojiManager.loadPacks(MvpMDApp.getInstance());
        }
        // Matching runs on the subsequence, so positions are relative to sin; adding sin maps them
        // back into text, and diff removes the shrinkage from earlier replacements. Example: sin
        // 5, first match 2..6 is replaced at 7..11.
        final CharSequence inputSeq = text.subSequence(sin, ein);
        Matcher matcher = EmojiManager.matcher(inputSeq);
        int diff = 0;
        while(matcher.find()){
            int s = matcher.start();
            int e = matcher.end();
            final String key = matcher.group();
            s += sin - diff;
            e += sin - diff;
            EmojiEntry entry = EmojiManager.entriesByKey.get(key);
            if(entry != null){
                EmojiSpan span = new EmojiSpan();
                span.setResourceName(entry.getResourceName());
                span.setText2(entry.getText());
                SpannableStringBuilder spanText = span.toSpannable();
                text.replace(s, e, spanText);
                diff += (e - s) - spanText.length();
            }
        }
        return true;
    }

    @Override
    public void drawEmoji(Canvas canvas, int x, int y, Paint p, boolean manual, DrawParams params) {
        if (!spanSupported) {
            return;
        }
        Bitmap bitmap = getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        // The width of the span's text is measured once and cached in padding; it also caps the
        // emoji's square size.
        if (padding <= 0) {
            padding = (int)measureWidth(p);
        }
        // The first paint seen is kept; later calls with another paint keep using it until
        // updateCachedWidth replaces it.
        if (paint == null) {
            paint = p;
        }

        Paint.FontMetrics fm = paint.getFontMetrics();
        // Emoji size is the font's full height, limited to the cached width. Example: top -30 and
        // bottom 8 give 38; with padding 32 the emoji is 32 square.
        int textHeight = (int) (fm.bottom - fm.top);
        int sizeWidth = padding;
        if(textHeight >sizeWidth){
            textHeight = sizeWidth;
        }
        // The bitmap's bottom edge sits on y; if its top would rise above lineTop it is moved down
        // to start at lineTop.
        int realY = y - textHeight;
        int realBottom;

        if (realY < lineTop) {
            realY = lineTop;
            realBottom = lineTop + textHeight;
        } else {
            realBottom = y;
        }
        // shrink the emoji so it does not overflow the bottom of the line
        if(realBottom > lineBottom && lineBottom > realY && baselineShift <= 0){
            textHeight = lineBottom - realY;
            realBottom = lineBottom;
        }

        // Same x, y and height as last time means destRect and bounds are still valid, so only the
        // draw calls run.
        if (startLine == x && endLine == y && bounds != null && textHeight == lastHeight) {
            if (backgroundColor == 0) {
                canvas.drawBitmap(bitmap, bounds, destRect, bitmapPaint);
            } else {
                backgroundPaint.setColor(backgroundColor);
                // The background covers the full line height and is drawn only when isLineStart or
                // isLineEnd is positive, extending left and right by those amounts.
                if (isLineStart > 0 || isLineEnd > 0) {
                    canvas.drawRect(x - isLineStart, lineTop, x + lastHeight + isLineEnd, lineBottom, backgroundPaint);
                }
                canvas.drawBitmap(bitmap, bounds, destRect, bitmapPaint);
            }
            return;
        }
        startLine = x;
        endLine = y;
        lastHeight = textHeight;

        if (!manual && descent == -1) {
            descent = fm.descent;
        }

        // Square destination: textHeight wide, from realY to realBottom.
        destRect.set(x, realY, x + textHeight, realBottom);

        // The source rectangle covers the whole bitmap and is built on the first full draw only.
        if (bounds == null) {
            bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        if (backgroundColor == 0) {
            canvas.drawBitmap(bitmap, bounds, destRect, bitmapPaint);
        } else {
            backgroundPaint.setColor(backgroundColor);
            if (isLineStart > 0 || isLineEnd > 0) {
                canvas.drawRect(x - isLineStart, lineTop, x + lastHeight + isLineEnd, lineBottom, backgroundPaint);
            }
            canvas.drawBitmap(bitmap, bounds, destRect, bitmapPaint);
        }
    }

    /**
     * A fixed surrogate pair carries this span across both chars; setText records it, so getText2
     * and measureWidth then use that placeholder.
     */
    public SpannableStringBuilder toSpannable() {
        String codes = "\uD83D\uDE00";
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(codes);
        stringBuilder.setSpan(this, 0, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(stringBuilder.toString());
        return stringBuilder;
    }

    public String getText2() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void updateDrawState(TextPaint p) {
        p.setColor(Color.TRANSPARENT);
    }

    /**
     * Falls back to getText() when no text was stored through setText.
     */
    public float measureWidth(Paint p) {
        String txt = getText2();
        if (txt == null) {
            txt = getText();
        }
        float width = p.measureText(txt, 0, txt.length());
        return width;
    }

    /**
     * A changed width sets startLine and endLine to -1, so the next drawEmoji skips the reuse path
     * and rebuilds destRect.
     */
    public int updateCachedWidth(Paint p) {
        paint = p;
        int newWidth = (int)measureWidth(p);
        if(newWidth != padding){
            padding = newWidth;
            startLine = -1;
            endLine = -1;
        }
        paint = p;
        return padding;
    }
}
