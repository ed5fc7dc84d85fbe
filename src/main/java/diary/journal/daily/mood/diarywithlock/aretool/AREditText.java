/*
 * Rich-text editor view that keeps formatting spans consistent while the user types, deletes and
 * pastes, loads and saves its content as HTML, and reflects the styles under the cursor in the
 * host activity's toolbar. Text edits pass through one TextWatcher: beforeTextChanged and
 * onTextChanged record the edited range and the newline counts, and afterTextChanged uses them to
 * adjust alignment, prune or trim spans, normalize pasted spans and forward the change to
 * registered listeners. The watching flag gates all of that, and HTML loading clears it while it
 * swaps in parsed text. The spanState object is shared between the watcher, flagStyleChange and
 * onDraw, which hands it to the span drawing code.
 */
package diary.journal.daily.mood.diarywithlock.aretool;

import tools.EditorTool;
import common.ScaledSizeSpan;
import common.SizeSpan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import editor.style.BaseActivity;
import display.ScreenSize;
import app.editor.spans.AlignSpan;
import app.editor.spans.BaseSpan;
import app.editor.spans.BoldSpan;
import app.editor.spans.CopyableSpan;
import app.editor.spans.CopyableUnderlineSpan;
import app.editor.spans.CopyableUrlSpan;
import app.editor.spans.ForegroundSpan;
import app.editor.spans.ItalicSpan;
import app.editor.spans.NumListStyle;
import app.editor.spans.NumberedBulletSpan;
import app.editor.spans.SourceImageSpan;
import app.util.BackgroundTask;
import app.editor.BaseListItem;
import app.editor.MaxLengthFilter;
import app.editor.SpanHelper;

import text.html.ListTagHandler;
import text.html.UrlImageGetter;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.activity.EditorMDActivity;
import diary.journal.daily.mood.diarywithlock.aretool.alignment.AlignmentHelper;
import diary.journal.daily.mood.diarywithlock.emoji.EmojiDrawableSpan;
import diary.journal.daily.mood.diarywithlock.emoji.EmojiTextView;
import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AREditText extends AppCompatEditText {

    /**
     * Static, so it is shared by every instance; while it is false the watcher skips its
     * per-callback logging.
     */
    private static boolean DEBUG;

    /**
     * Created on first addChangeListener call, so it stays null until a listener registers; each
     * watcher callback checks for null before forwarding.
     */
    private ArrayList<EditorMDLayer.EditorTextWatcher> listeners;
    private Context context;
    private TextWatcher textWatcher;
    public int selStart;
    public int selEnd;
    private EditorMDActivity activity;
    /**
     * When false, all three watcher callbacks return early, so no span pruning, paste
     * normalization or listener forwarding happens; HtmlLoadTask.applyResult turns it off around
     * setText.
     */
    private boolean watching = true;
    /**
     * Filled once by syncActivity; while it stays empty, syncActivity retries the activity lookup
     * on every call.
     */
    private List<EditorTool> menuItems = new ArrayList<>();
    /**
     * Used by normalizeSpans to load drawables for pasted images whose source starts with "http".
     */
    Html.ImageGetter imageGetter = new UrlImageGetter(MvpMDApp.getInstance(), this);
    /**
     * Set by onTextContextMenuItem for paste commands and cleared at the end of afterTextChanged,
     * so it only affects the text change caused by that paste.
     */
    boolean pasting = false;
    /**
     * Selects 20sp instead of 15sp in getDefaultTextSize.
     */
    public boolean largeText = false;
    /**
     * True while the selection spans at least one character; prevRangeSelection below keeps the
     * value it had before the latest onSelectionChanged.
     */
    public boolean hasRangeSelection = false;
    public boolean prevRangeSelection = false;
    /**
     * Shared drawing state: the watcher writes left, top, bottom, right and singleLine,
     * flagStyleChange writes ellipsize and maxWidth bits, and onDraw reads it through
     * checkEmojiSpans and BaseSpan.drawText.
     */
    EmojiDrawableSpan.DrawParams spanState  = new EmojiDrawableSpan.DrawParams();
    Handler handler;
    Runnable refreshRunnable;
    {
        // Runs before any constructor body; a Handler created without a Looper argument binds to
        // the Looper of the thread building the view.
        handler = new Handler();
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // Any exception from the refresh is swallowed so a posted refresh cannot propagate
                // out of the handler's message loop.
                try {
                    SpanHelper.refreshHint(AREditText.this);
                } catch (Exception e) {

                }
            }
        };
    }
    boolean active = true;

    // Converts pasted platform spans into the editor's own span types
    private void normalizeSpans(Editable editable, int start, int end)
    {
        // Platform alignment spans become AlignSpan instances applied through AlignmentHelper;
        // spans that are already AlignSpan are left alone.
        AlignmentSpan[] tmp = editable.getSpans(start, end, AlignmentSpan.class);
        for (AlignmentSpan span : tmp)
        {
            if (!(span instanceof AlignSpan))
            {
                int paraStart = editable.getSpanStart(span);
                int paraEnd = editable.getSpanEnd(span);
                editable.removeSpan(span);
                // If the character at the span's exclusive end is a newline, the end moves back by
                // one, e.g. bounds 0..5 with '\n' at index 5 become 0..4; if that leaves start >=
                // end, the span is simply dropped.
                if (paraEnd < editable.length()
                        && editable.charAt(paraEnd) == '\n') paraEnd--;
                if (paraStart < paraEnd)
                {
                    AlignSpan as = new AlignSpan(span.getAlignment());
                    as.getState().start = paraStart;
                    as.getState().end = paraEnd;
                    AlignmentHelper.applyAlignment(as, editable);
                }
            }
        }
        // Every BulletSpan in the range is removed with no replacement.
        BulletSpan[] bulletSpans = editable.getSpans(start, end, BulletSpan.class);
        for (BulletSpan span : bulletSpans)
        {
            editable.removeSpan(span);
        }
        // Foreground colour replacements are collected here and attached after the loop, using the
        // bounds recorded when the original span was removed.
        List<CopyableSpan> fixfore = new ArrayList();
        CharacterStyle[] styleSpans = editable.getSpans(start, end, CharacterStyle.class);
        for (CharacterStyle span : styleSpans)
        {
            if (span instanceof ImageSpan)
            {
                ImageSpan imageSpan = (ImageSpan)span;
                String src = imageSpan.getSource();
                // Remote images not yet wrapped as SourceImageSpan are reloaded through
                // imageGetter and rewrapped at the same bounds; a null drawable or a null source
                // drops the span, and other non-null sources keep their span unchanged.
                if (src != null && src.startsWith("http")
                        && !(imageSpan instanceof SourceImageSpan))
                {
                    Drawable dr = imageGetter.getDrawable(src);
                    if (dr != null)
                    {
                        int imgStart = editable.getSpanStart(imageSpan);
                        int imgEnd = editable.getSpanEnd(imageSpan);
                        editable.removeSpan(imageSpan);
                        editable.setSpan(new SourceImageSpan(dr, src), imgStart, imgEnd,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    else editable.removeSpan(span);
                }
                else if (src == null) editable.removeSpan(span);
            }
            else if (span instanceof StyleSpan)
            {
                int styleStart = editable.getSpanStart(span);
                int styleEnd = editable.getSpanEnd(span);
                StyleSpan styleSpan = (StyleSpan)span;
                int style = styleSpan.getStyle();
                // The bold bit is tested first, so a BOLD_ITALIC span (style 3, and 3 & BOLD is
                // non-zero) becomes a BoldSpan only. Spans that are already BoldSpan or
                // ItalicSpan, or have neither bit, hit the continue and are not touched.
                if ((style & Typeface.BOLD) != 0 && !(span instanceof BoldSpan))
                {
                    editable.removeSpan(span);
                    span = new BoldSpan();
                }
                else if ((style & Typeface.ITALIC) != 0 && !(span instanceof ItalicSpan))
                {
                    editable.removeSpan(span);
                    span = new ItalicSpan();
                }
                else continue;
                // EXCLUSIVE_INCLUSIVE makes text typed right after the span's end take on the
                // style.
                editable.setSpan(span, styleStart, styleEnd,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            else if (span instanceof RelativeSizeSpan && !(span instanceof ScaledSizeSpan))
            {
                int spanStart = editable.getSpanStart(span);
                int spanEnd = editable.getSpanEnd(span);
                editable.removeSpan(span);
                ScaledSizeSpan sizeSpan = new ScaledSizeSpan(
                        ((RelativeSizeSpan)span).getSizeChange());
                editable.setSpan(sizeSpan, spanStart, spanEnd,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            else if (span instanceof URLSpan &&
                    !(span instanceof CopyableUrlSpan))
            {
                int spanStart = editable.getSpanStart(span);
                int spanEnd = editable.getSpanEnd(span);
                editable.removeSpan(span);
                CopyableUrlSpan urlSpan = new CopyableUrlSpan(
                        ((URLSpan)span).getURL());
                editable.setSpan(urlSpan, spanStart, spanEnd,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            else {
                // Any other character style is re-set in place, which only changes its flags to
                // EXCLUSIVE_INCLUSIVE; foreground colours are instead removed and queued as
                // ForegroundSpan.
                int spanStart = editable.getSpanStart(span);
                int spanEnd = editable.getSpanEnd(span);
                if (span instanceof ForegroundColorSpan)
                {
                    editable.removeSpan(span);
                    CopyableSpan cspan = new ForegroundSpan(
                            ((ForegroundColorSpan) span).getForegroundColor());
                    cspan.getState().start = spanStart;
                    cspan.getState().end = spanEnd;
                    fixfore.add(cspan);
                }
                else editable.setSpan(span, spanStart, spanEnd,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        for (CopyableSpan fore : fixfore)
        {
            editable.setSpan(fore, fore.getState().start, fore.getState().end,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * Called on every draw; when the last edit set singleLine, it looks for SizeSpans inside the
     * edited range (top to bottom) and, if any exist, posts a refresh.
     */
    private void checkEmojiSpans()
    {
        if (spanState.singleLine)
        {
            Spanned spanned1 = getText();
            SizeSpan[] spanStates = spanned1.getSpans(
                    spanState.top,
                    spanState.bottom,
                    SizeSpan.class);
            if (spanStates != null && spanStates.length != 0)
            {
                postEmojiRefresh();
            }
        }
    }

    public AREditText(Context context) {
        this(context, null);
    }

    public AREditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors chain here with null attributes and style 0; metrics, input
     * type and the watcher are set up in that order on every construction.
     */
    public AREditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initDisplayMetrics();
        configureInput();
        setupTextWatcher();
    }

    /**
     * Writes the screen size into static ScreenSize fields, so every new instance overwrites the
     * values for the whole process.
     */
    private void initDisplayMetrics() {
        int[] widthHeight = LineRanges.getScreenSize(context);
        ScreenSize.width = widthHeight[0];
        ScreenSize.height = widthHeight[1];
    }

    private void configureInput() {
        // The variation bit is OR-ed onto the current input type, so class and flags already set
        // from XML attributes are kept.
        setInputType(getInputType()
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        setFocusableInTouchMode(true);
    }

    private void setupTextWatcher() {
        attachTextWatcher();
    }

    private void attachTextWatcher() {
        // Android calls beforeTextChanged, then onTextChanged, then afterTextChanged for each
        // edit; the fields below carry that edit's range, newline counts and deletion flag across
        // the three calls.
        textWatcher = new TextWatcher() {
            int startPos = 0;
            int endPos = 0;
            int removedNewlines = 0;
            int insertedNewlines = 0;
            boolean deleting = false;

            private static boolean isNewline(int ch) {
                // 10 is the code point of '\n'.
                return ch == 10;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // These two assignments run even while watching is off, so spanState tracks every
                // edit.
                spanState.left = startPos;
                spanState.singleLine = true;
                if (!watching) return;
                if (DEBUG) {
                    LineRanges.log("afterTextChanged:: s = " + editable);
                }
                if (endPos <= startPos) {
                    LineRanges.log("User deletes: start == " + startPos + " endPos == " + endPos);
                }
                int start = startPos;
                int end = endPos;
                // endPos is always start + count, so minPosition is startPos and maxPosition is
                // endPos; typing "a" at 5 gives 5..6, while deleting the character at 5 gives
                // 5..5.
                int minPosition = start <= end ? start : end;
                int maxPosition = start > end ? start : end;
                // Differing counts mean the edit changed the number of lines; a pure deletion with
                // equal counts is also treated as a line change when the character just before
                // maxPosition is a newline.
                boolean hasNewlines = removedNewlines != insertedNewlines;
                if (!hasNewlines)
                {
                    if (deleting)
                    {
                        int checkPos = maxPosition - 1;
                        if (checkPos >= 0 && editable.charAt(checkPos) == '\n')
                            hasNewlines = true;
                    }
                }
                AlignmentHelper.adjustAlignment(editable, maxPosition, hasNewlines, deleting);
                // The edited range is stored for checkEmojiSpans and the span drawing in onDraw.
                spanState.top = minPosition;
                spanState.bottom = maxPosition;
                if (deleting)
                {
                    // After a deletion, spans overlapping the collapsed point are pruned by kind:
                    // kind 1 goes when it is empty on an empty line or covers just one newline;
                    // kind 2 may be trimmed or removed; any other kind goes only once empty.
                    CopyableSpan[] copyableSpans = editable.getSpans(minPosition, maxPosition,
                            CopyableSpan.class);
                    if (copyableSpans != null)
                    {
                        if (copyableSpans.length > 0)
                        {
                            for (CopyableSpan span : copyableSpans)
                            {
                                int sstart = editable.getSpanStart(span);
                                int send = editable.getSpanEnd(span);
                                if (span.getKind() == 1)
                                {
                                    if (sstart == send)
                                    {
                                        // An empty kind-1 span is removed only when the line
                                        // around maxPosition starts and ends at the span's
                                        // position, i.e. the line is empty.
                                        LineRanges.LineRange range = LineRanges.getLineRange(maxPosition, editable);
                                        int lineEnd = range.getEnd();
                                        int lineStart = range.getStart();
                                        if (sstart == lineEnd && sstart == lineStart)
                                            editable.removeSpan(span);
                                    }
                                    else if (sstart + 1 == send &&
                                            editable.charAt(sstart) == '\n')
                                    {
                                        editable.removeSpan(span);
                                    }
                                }
                                else if (span.getKind() == 2)
                                {
                                    flagStyleChange(Typeface.NORMAL);
                                    // A non-empty kind-2 span that starts with a newline is moved
                                    // past it: bounds 4..8 with '\n' at 4 become 5..8 and the span
                                    // is kept. For bounds 4..6 over "\n\n" the rest is a single
                                    // newline, so it is removed. Empty spans are removed; spans
                                    // not starting with a newline are left untouched.
                                    if (sstart != send)
                                    {
                                        if (sstart >= editable.length() || editable.charAt(sstart) != '\n')
                                            continue;
                                        sstart++;
                                        int length = send - sstart;
                                        if (length != 0 && (editable.charAt(sstart) != '\n' || length != 1))
                                        {
                                            editable.setSpan(span, sstart, send,
                                                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                            continue;
                                        }
                                    }
                                    editable.removeSpan(span);
                                }
                                else if (sstart == send)
                                    editable.removeSpan(span);
                            }
                        }
                    }
                }
                else if (maxPosition - minPosition == 1)
                {
                    // For a one-character insertion, e.g. typing at 10 (range 10..11), the first
                    // NumberedBulletSpan covering it is removed unless the inserted character is a
                    // tab.
                    NumberedBulletSpan[] bulletSpans = editable.getSpans(minPosition, maxPosition,
                            NumberedBulletSpan.class);
                    if (bulletSpans != null && bulletSpans.length > 0)
                    {
                        if (editable.charAt(minPosition) 
                                != '\t')
                            editable.removeSpan(bulletSpans[0]);
                    }
                }
                // A pure deletion while a range was selected means the selection was consumed, so
                // the flag is cleared.
                if (endPos == startPos && hasRangeSelection)
                {
                    hasRangeSelection = false;
                }
                if (pasting)
                {
                    // Only a paste normalizes spans, and only over the inserted range.
                    normalizeSpans(editable, minPosition, maxPosition);
                }
                if (listeners != null) {
                    for (EditorMDLayer.EditorTextWatcher watcher : listeners) {
                        // Set before forwarding: true for typed edits that add net newlines, such
                        // as pressing Enter (1 inserted, 0 removed), and always false for pastes.
                        watcher.ignoreNext = !pasting
                                && insertedNewlines > removedNewlines; 
                        watcher.afterTextChanged(editable);
                    }
                }
                // Deleting the low half of a surrogate pair can leave its high half (U+D800 to
                // U+DBFF) just before the caret; that character is deleted too. At position 0, pos
                // is -1, charAt throws and the catch ignores it.
                if (deleting && minPosition == maxPosition)
                {
                    // Drop a high surrogate left without its low half
                    int pos = minPosition - 1;
                    try {
                        char c = editable.charAt(pos);
                        if (c >= '\uD800')
                        {
                            if (c <= '\uDFFF')
                            {
                                if (c < '\uDC00')
                                {
                                    editable.delete(pos, minPosition);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // Per-edit flags are reset so the next edit starts from scratch.
                pasting = false;
                this.deleting = false;
            }

            // Both callers pass '\n'. From API 24 the count uses a char stream filtered by
            // isNewline; earlier versions compare each character with ch in a loop.
            public int countChar(CharSequence s, char ch)
            {
                if (Build.VERSION.SDK_INT >= 24)
                {
                    return (int)s.chars().parallel().filter(c -> isNewline(c)).count();
                }
                int count = 0;
                for (int i = 0; i < s.length(); i++)
                {
                    if (s.charAt(i) == ch) count++;
                }
                return count;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!watching) return;
                if (DEBUG) {
                    LineRanges.log("beforeTextChanged:: s = " + s + ", start = " + start + ", count = " + count + ", after = " + after);
                }
                // Counts newlines in the text about to be replaced, e.g. selecting "a\nb" and
                // typing over it gives 1.
                if (count > 0) {
                    CharSequence removed = s.subSequence(start, start + count);
                    removedNewlines = countChar(removed, '\n');
                } else removedNewlines = 0;
                if (listeners != null) {
                    for (EditorMDLayer.EditorTextWatcher watcher : listeners) {
                        watcher.beforeTextChanged(s, start, count, after);
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!watching) return;
                if (DEBUG) {
                    LineRanges.log("onTextChanged:: s = " + s + ", start = " + start + ", count = " + count + ", before = " + before);
                }
                startPos = start;
                // right holds the net length change, e.g. typing one character over three selected
                // ones gives -2. deleting is also true for same-length replacements (before 1,
                // count 1).
                endPos = start + count;
                spanState.right = count - before;
                deleting = before >= count;
                if (count > 0) {
                    CharSequence inserted = s.subSequence(start, start + count);
                    insertedNewlines = countChar(inserted, '\n');
                } else insertedNewlines = 0;
                if (listeners != null) {
                    for (EditorMDLayer.EditorTextWatcher watcher : listeners) {
                        watcher.onTextChanged(s, start, before, count);
                    }
                }
            }
        };
        addTextChangedListener(textWatcher);
    }

    public float getDefaultTextSize() {
        // Converted through spToPx, so the result is truncated to whole pixels.
        return spToPx(largeText ? 20 : 15);
    }

    /**
     * Holds the view and the activity only through weak references, so a pending load does not
     * keep them alive. Parsing is done in doInBackground and the result is applied in
     * onPostExecute.
     */
    private static class HtmlLoadTask extends BackgroundTask<Void, Void, SpannableStringBuilder>
    {
        private final WeakReference<AREditText> editTextRef;
        private final WeakReference<BaseActivity> callbackRef;
        private BaseListItem callback;
        private String htmlSource;
        /**
         * When set, applyResult applies this typeface and restores the caret position after
         * replacing the text.
         */
        Typeface typeface;
        /**
         * Set when the parsed text contains NumberedBulletSpans; applyResult then posts a refresh
         * after showing the text.
         */
        boolean hasSpans = false;

        public HtmlLoadTask(BaseActivity baseActivity, AREditText et, String text,
                            BaseListItem callback)
        {
            editTextRef = new WeakReference(et);
            callbackRef = new WeakReference(baseActivity);
            htmlSource = text;
            this.callback = callback;
        }

        @Override
        protected SpannableStringBuilder doInBackground(Void... params)
        {
            // A collected view yields a null result, which applyResult rejects.
            if (editTextRef.get() == null)
            {
                return null;
            }
            // A null source reloads the view's current content by serializing it with getHtml.
            if (htmlSource == null)
                htmlSource = editTextRef.get().getHtml();
            Html.appContext = MvpMDApp.getInstance();
            UrlImageGetter imageGetter = new UrlImageGetter(
                    MvpMDApp.getInstance(),
                    editTextRef.get());
            ListTagHandler tagHandler = new ListTagHandler();
            // The cast assumes Html.fromHtml returns a SpannableStringBuilder; any other Spanned
            // type would throw ClassCastException.
            SpannableStringBuilder spanned = (SpannableStringBuilder)Html.fromHtml(
                    htmlSource, 1,
                    imageGetter, tagHandler);
            if (spanned.length() > 0)
            {
                // One trailing newline or carriage return is stripped, matching the trimming in
                // getHtml.
                char c = spanned.charAt(spanned.length() - 1);
                if (c == '\n' || c == '\r')
                    spanned.delete(spanned.length() - 1, spanned.length());
                NumberedBulletSpan[] bulletSpans = spanned.getSpans(0, spanned.length(),
                        NumberedBulletSpan.class);
                if (bulletSpans != null)
                {
                    for (NumberedBulletSpan span : bulletSpans)
                    {
                        span.setEditText(editTextRef.get());
                        hasSpans = true;
                    }
                }
            }
            EmojiDrawableSpan.replaceEmojis(spanned);
            return spanned;
        }

        @Override
        protected void onPostExecute(SpannableStringBuilder result)
        {
            // hideLoading runs whenever the activity is still referenced, even if applyResult
            // rejected the result.
            applyResult(result);
            BaseActivity activity = callbackRef.get();
            if (activity != null)
                activity.hideLoading();
        }

        boolean applyResult(SpannableStringBuilder result)
        {
            // The result is dropped if the activity is gone, destroyed or finishing, if the view
            // was collected, or if parsing produced nothing.
            if (callbackRef.get() == null)
            {
                return false; 
            }
            if (callbackRef.get().isDestroyed()
                    || callbackRef.get().isFinishing())
            {
                return false;
            }
            AREditText editText = editTextRef.get();
            if (editText == null || result == null)
            {
                return false;
            }
            // The watcher is off only for the setText call, so loading the whole document skips
            // pruning, paste normalization and listener notification.
            editText.disableWatcher();
            // -1 means the caret is not restored; the position is captured only when a typeface is
            // applied. setTypefaceCus bypasses flagStyleChange.
            int selStart = -1;
            if (typeface != null)
            {
                selStart = editText.getSelectionStart();
                editText.setTypefaceCus(typeface);
            }
            editText.setText(result);
            editText.enableWatcher();
            if (callback != null)
                callback.setText(result.toString());
            if (selStart != -1) editText.setSelection(selStart);
            // For content over 20000 characters, a MaxLengthFilter built with the loaded length
            // replaces the whole filter array; shorter content leaves the existing filters in
            // place.
            if (result != null && result.length() > 20000)
            {
                editText.setFilters(new InputFilter[] {
                        new MaxLengthFilter(callbackRef.get(), result.length())
                });
            }
            if (hasSpans)
                editText.postEmojiRefresh();
            return true;
        }
    }

    public String getHtml() {
        // Wraps Html.toHtml output in html and body tags, drops one trailing newline or carriage
        // return and removes every tab, e.g. "<p>a</p>\n" becomes
        // "<html><body><p>a</p></body></html>".
        StringBuffer htmlBuilder = new StringBuffer();
        htmlBuilder.append("<html><body>");
        String content = Html.toHtml(this, 1);
        SpannableStringBuilder sp = new SpannableStringBuilder(content);
        if (sp.length() > 0)
        {
            char c = sp.charAt(sp.length() - 1);
            if (c == '\n' || c == '\r')
            {
                sp.delete(sp.length() - 1, sp.length());
            }
            content = sp.toString();
        }
        htmlBuilder.append(content);
        htmlBuilder.append("</body></html>");
        String html = htmlBuilder.toString();
        html = html.replaceAll("\t", "");
        return html;
    }

    public void addChangeListener(EditorMDLayer.EditorTextWatcher listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public SpannableStringBuilder loadHtml(String html, BaseListItem li) {
        // Requires the view's context to be a BaseActivity, or the cast throws. The return value
        // is always null; the parsed text arrives later through HtmlLoadTask.applyResult, and a
        // null html reloads the current content.
        HtmlLoadTask asyncTask = new HtmlLoadTask((BaseActivity)context, this, html, li);
        asyncTask.execute();
        return null;
    }

    public boolean isWatching() {
        return watching;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // List numbering is drawn before the normal text pass. If super.onDraw throws,
        // EmojiTextView draws the layout instead; checkEmojiSpans and BaseSpan.drawText always run
        // afterwards with spanState.
        NumListStyle.drawSpansInView(canvas, this,
                getText());
        try {
            super.onDraw(canvas);
        } catch (Exception pe) {
            EmojiTextView.drawViewLayout(canvas, this);
        }
        checkEmojiSpans();
        BaseSpan.drawText(canvas, this,
                getLayout(), getText(), spanState);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring is synchronized on the view, and any exception is printed and swallowed
        // instead of propagating.
        synchronized (this)
        {
            try
            {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    // Syncs the formatting toolbar with the styles under the cursor or selection
    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        this.selStart = selStart;
        this.selEnd = selEnd;
        boolean bold = false;
        boolean italic = false;
        boolean underline = false;
        boolean background = false;
        boolean size = false;
        boolean color = false;
        boolean strike = false;
        // Binds the activity on first use; without an EditorMDActivity the method returns before
        // touching any spans.
        syncActivity();
        prevRangeSelection = hasRangeSelection;
        hasRangeSelection = false;
        if (activity == null) return;
        Spanned spanned = getEditableText();
        // With a caret after the first character, only spans covering the character before the
        // caret count. A caret at 0 falls into the range branch, and the check below then clears
        // hasRangeSelection again.
        if (selStart > 0 && selStart == selEnd) {
            CharacterStyle[] spans = spanned.getSpans(selStart - 1, selStart, CharacterStyle.class);
            for (CharacterStyle span : spans) {
                if (span instanceof StyleSpan) {
                    StyleSpan ss = (StyleSpan) span;
                    // Exact style comparison, so a BOLD_ITALIC span marks neither here; only the
                    // range branch recognises it.
                    if (ss.getStyle() == Typeface.BOLD) {
                        bold = true;
                    } else if (ss.getStyle() == Typeface.ITALIC) {
                        italic = true;
                    }
                } else if (span instanceof CopyableUnderlineSpan) {
                    underline = true;
                } else if (span instanceof StrikethroughSpan) {
                    strike = true;
                } else if (span instanceof BackgroundColorSpan) {
                    background = true;
                } else if (span instanceof ForegroundColorSpan) {
                    ForegroundColorSpan cs = (ForegroundColorSpan) span;
                    // The colour is pushed as soon as a span is seen, so with several matching
                    // spans the last one wins.
                    activity.borderHelper.setColor(cs.getForegroundColor());
                    color = true;
                } else if (span instanceof AbsoluteSizeSpan) {
                    AbsoluteSizeSpan as = (AbsoluteSizeSpan) span;
                    activity.fontSizeHelper.setSize(as.getSize());
                    size = true;
                }
            }
            QuoteSpan[] spans1 = spanned.getSpans(selStart - 1, selStart, QuoteSpan.class);
        } else {
            hasRangeSelection = true;
            // For a real selection a style counts only if one span covers the whole selection,
            // e.g. bold 0..10 over selection 3..8 counts, but bold 5..10 does not.
            CharacterStyle[] spans = spanned.getSpans(selStart, selEnd, CharacterStyle.class);
            for (CharacterStyle span : spans) {
                if (span instanceof StyleSpan) {
                    StyleSpan ss = (StyleSpan) span;
                    if (ss.getStyle() == Typeface.BOLD) {
                        if (spanned.getSpanStart(span) <= selStart && spanned.getSpanEnd(span) >= selEnd)
                            bold = true;
                    } else if (ss.getStyle() == Typeface.ITALIC) {
                        if (spanned.getSpanStart(span) <= selStart && spanned.getSpanEnd(span) >= selEnd)
                            italic = true;
                    } else if (ss.getStyle() == Typeface.BOLD_ITALIC) {
                        if (spanned.getSpanStart(span) <= selStart && spanned.getSpanEnd(span) >= selEnd)
                            italic = bold = true;
                    }
                } else if (span instanceof CopyableUnderlineSpan) {
                    if (spanned.getSpanStart(span) <= selStart && spanned.getSpanEnd(span) >= selEnd)
                        underline = true;
                } else if (span instanceof StrikethroughSpan) {
                    if (spanned.getSpanStart(span) <= selStart && spanned.getSpanEnd(span) >= selEnd)
                        strike = true;
                } else if (span instanceof BackgroundColorSpan) {
                    if (spanned.getSpanStart(span) <= selStart && spanned.getSpanEnd(span) >= selEnd)
                        background = true;
                } else if (span instanceof ForegroundColorSpan) {
                    if (spanned.getSpanStart(span) <= selStart && spanned.getSpanEnd(span) >= selEnd)
                    {
                        ForegroundColorSpan cs = (ForegroundColorSpan) span;
                        activity.borderHelper.setColor(cs.getForegroundColor());
                        color = true;
                    }
                } else if (span instanceof AbsoluteSizeSpan) {
                    if (spanned.getSpanStart(span) <= selStart && spanned.getSpanEnd(span) >= selEnd)
                    {
                        AbsoluteSizeSpan as = (AbsoluteSizeSpan) span;
                        activity.fontSizeHelper.setSize(as.getSize());
                        size = true;
                    }
                }
            }
        }
        if (selStart == selEnd) {
            hasRangeSelection = false;
        }
        QuoteSpan[] spans1 = spanned.getSpans(selStart, selEnd, QuoteSpan.class);
        if (spans1 != null && spans1.length > 0 && spanned.getSpanStart(spans1[0]) <= selStart) {
            spanned.getSpanEnd(spans1[0]);
        }

        // The toolbar is updated only once its tools exist; when no colour or size span matched,
        // the helpers fall back to -1 and 18.
        if (activity != null && activity.boldTool != null)
        {
            activity.boldTool.setChecked(bold);
            activity.drawHelper.setChecked(italic);
            activity.appComponent.setChecked(underline);
            activity.bgColorTool.setChecked(background);
            activity.fontSizeHelper.setChecked(size);
            activity.borderHelper.setChecked(color);
            if (!color) activity.borderHelper.setColor(-1);
            if (!size) activity.fontSizeHelper.setSize(18);
            activity.shadowHelper.setChecked(strike);
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The flag is set before super runs the paste, so the text change the paste causes sees it
        // in afterTextChanged.
        pasting = false;
        if (id == android.R.id.paste
            || id == android.R.id.pasteAsPlainText)
        {
            pasting = true;
        }
        return super.onTextContextMenuItem(id);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch-handling exceptions are swallowed and reported as an unhandled event.
        try
        {
            return super.onTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Always sets ellipsize and ORs style into maxWidth. With Typeface.NORMAL (0) the OR changes
     * nothing, so only ellipsize is set; setTextSize passes 2, which sets that bit once.
     */
    public void flagStyleChange(int style)
    {
        if (spanState != null)
        {
            spanState.ellipsize =  true;
            boolean hasFlag = (spanState.maxWidth & style) > 0;
            if (!hasFlag)
                spanState.maxWidth |= style;
        }
    }

    @Override
    public void setGravity(int gravity) {
        flagStyleChange(Typeface.NORMAL);
        super.setGravity(gravity);
    }

    @Override
    public void setSelection(int index) {
        super.setSelection(index);
    }

    @Override
    public void setSelection(int start, int stop) {
        super.setSelection(start, stop);
    }

    public void postEmojiRefresh()
    {
        // Clears every pending callback and message on this handler first, so several calls before
        // the next loop iteration run one refresh.
        handler.removeCallbacksAndMessages(null);
        handler.post(refreshRunnable);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    @Override
    public void setTypeface(Typeface tf) {
        flagStyleChange(Typeface.NORMAL);
        super.setTypeface(tf);
    }

    @Override
    public void setTextSize(float size) {
        flagStyleChange(2);
        // Negative sizes are clamped to 0 before being passed on.
        super.setTextSize(size < 0 ? 0 : size);
    }

    public void setTypefaceCus(Typeface tf) {
        super.setTypeface(tf);
    }

    public int spToPx(float sp) {
        // The cast truncates, e.g. 15sp at a scale of 2.625 is 39.375 and gives 39 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getResources().getDisplayMetrics());
    }

    public void syncActivity()
    {
        // The activity is bound only when the context is an EditorMDActivity; if its
        // getMoodEntries returns nothing, the lookup runs again on the next call.
        if (menuItems == null) {
            menuItems = new ArrayList<>();
        }
        if (menuItems.size() == 0) {
            if (context != null && context instanceof EditorMDActivity) {
                activity = (EditorMDActivity) context;
                menuItems.addAll(activity.getMoodEntries());
            }
        }
    }

    public void enableWatcher()
    {
        watching = true;
    }

    public void disableWatcher()
    {
        watching = false;
    }
}
