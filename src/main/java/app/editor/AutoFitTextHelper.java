/*
 * Shrinks a TextView's font so its text fits the view's inner width within a line limit, searching
 * sizes between a minimum and a maximum, and restores the starting size when fitting is disabled.
 * create builds a helper from styled attributes and enables it. Enabling attaches a text watcher
 * and a layout listener, and both call resizeText on every change. resizeText runs the static
 * fitText, which measures the transformed text with a copied paint, binary-searches with
 * findMaxTextSize, then sets the size in pixels and notifies listeners only if the size changed.
 * Every setter that changes a limit reruns the fit at once, and while the sizing flag is set,
 * updateOriginalTextSize ignores calls.
 */
package app.editor;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import diary.journal.daily.mood.diarywithlock.R;

import java.util.ArrayList;

public class AutoFitTextHelper {
    /**
     * Single instances, so setEnabled(false) removes exactly the watcher and listener that
     * setEnabled(true) added.
     */
    public TextWatcher textWatcher = new AutoFitTextWatcher();
    public View.OnLayoutChangeListener layoutListener = new AutoFitLayoutListener();
    /**
     * Created lazily by addSizeListener and null until the first listener is added, which
     * notifyListeners checks for.
     */
    public ArrayList<OnTextSizeChangeListener> sizeListeners;
    public TextView textView;
    public TextPaint paint;
    /**
     * sizing is true only around the fitText call in resizeText; enabled starts false, so the
     * first setEnabled(true) attaches the listeners.
     */
    public boolean sizing, enabled;
    public int maxLines;
    /**
     * Pixel size restored when fitting is disabled.
     */
    public float originalTextSize;
    public float minTextSize;
    public float maxTextSize;
    /**
     * Sizes are in pixels; precision is the range width, in pixels, below which the binary search
     * stops.
     */
    public float precision;

    public AutoFitTextHelper(TextView textView) {
        Resources res = textView.getContext().getResources();
        float dip = res.getDisplayMetrics().density;

        this.textView = textView;
        paint = new TextPaint();
        setOriginalTextSize(textView.getTextSize());
        // Initial line limit taken from the view
        maxLines = resolveMaxLines(textView);
        // The default minimum is 8 dp in pixels, e.g. 16 px at density 2.
        minTextSize = 8 * dip;
        // The view's starting size is the default upper bound of the search.
        maxTextSize = originalTextSize;
        precision = 1f;
    }

    /**
     * Sets textView to the largest size up to maxTextSize whose text stays within maxLines at the
     * padded width, raised to minTextSize if the search lands below it. Works on the transformed
     * text, so what is measured matches what is shown. The paint argument is overwritten with the
     * view's paint settings and used as scratch.
     */
    public static void fitText(TextView textView, TextPaint paint, float minTextSize, float maxTextSize, int maxLines,
                        float precision) {
        // Do nothing if textView has no maxLines (or equivalent)
        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
            return;
        }
        // Only horizontal room is measured; height is never checked.
        int targetWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        // Do nothing for non-positive widths
        if (targetWidth <= 0) {
            return;
        }
        CharSequence text = textView.getText();
        TransformationMethod method = textView.getTransformationMethod();
        if (method != null) {
            text = method.getTransformation(text, textView);
        }
        Context context = textView.getContext();
        // Falls back to system resources when the view has no context.
        Resources res = context == null ? Resources.getSystem() : context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        // Copying the view's paint keeps typeface and style in the measurement without changing
        // the view's own paint.
        paint.set(textView.getPaint());
        paint.setTextSize(maxTextSize);
        // When the text already fits at maxTextSize the search is skipped and maxTextSize itself
        // is applied.
        float size = maxTextSize;
        // Shrink if a single line is too wide or the text needs more than maxLines
        if ((maxLines == 1 && paint.measureText(text, 0, text.length()) > targetWidth)
                || (countLines(text, paint, size, targetWidth, metrics) > maxLines)) {
            // Searches from 0 up to the maximum; e.g. with a 40 px maximum the first probe is 20
            // px.
            size = findMaxTextSize(text, paint, targetWidth, maxLines, 0f, size, precision, metrics);
        }
        // min size
        if (size < minTextSize) {
            size = minTextSize;
        }
        // Applied in pixels even when unchanged; resizeText compares this against the previous
        // size.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Attribute indices 2, 0 and 1 supply the enabled flag, the minimum size and the precision,
     * and absent attributes keep the defaults (true, 8 dp, 1 px). The min and precision setters
     * may each run resizeText before setEnabled attaches anything.
     */
    public static AutoFitTextHelper create(TextView view, AttributeSet attrs, int defStyle) {
        AutoFitTextHelper helper = new AutoFitTextHelper(view);
        boolean enabled = true;
        if (attrs != null) {
            final Context ctx = view.getContext();
            final float defMinTextSize = helper.getMinTextSize();
            final float defPrecision = helper.getPrecision();
            final TypedArray arr = ctx.obtainStyledAttributes(attrs, R.styleable.AutoFitTextView, defStyle, 0);
            enabled = arr.getBoolean(2, true);
            final int minTextSize =
                    arr.getDimensionPixelSize(0, (int) defMinTextSize);
            final float precision = arr.getFloat(1, defPrecision);
            // Recycled only after its values are copied into locals.
            arr.recycle();
            helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize)
                    .setPrecision(precision);
        }
        helper.setEnabled(enabled);
        return helper;
    }

    // Recursive binary search to find the best size for the text
    public static float findMaxTextSize(CharSequence text, TextPaint paint, float targetWidth, int maxLines,
                                         float low, float high, float precision, DisplayMetrics metrics) {
        // Each call probes the midpoint and recurses into one half. For example, with low 0, high
        // 40 and precision 1, the range shrinks 40, 20, 10, 5, 2.5, 1.25, 0.625, and the search
        // stops after six halvings.
        float mid = (low + high) / 2f;
        int lineCount = 1;
        StaticLayout layout = null;
        // COMPLEX_UNIT_PX returns the value unchanged, so mid is used directly as a pixel size.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid, metrics));
        // No line-break if 1 line
        if (maxLines != 1) {
            // Wraps at targetWidth with no extra spacing, the same settings countLines uses.
            layout = new StaticLayout(text, paint, (int) targetWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
            lineCount = layout.getLineCount();
        }
        // Too many lines of text
        if (lineCount > maxLines) {
            // Range is narrower than the precision
            if ((high - low) < precision) {
                // low is either 0 or an earlier probe that fitted, so it is returned rather than
                // mid.
                return low;
            } else {
                return findMaxTextSize(text, paint, targetWidth, maxLines, low, mid, precision, metrics);
            }
        } else if (lineCount < maxLines) {
            // Fewer lines than allowed leaves room to grow, so the upper half is searched.
            return findMaxTextSize(text, paint, targetWidth, maxLines, mid, high, precision, metrics);
        } else {
            // Line count matches exactly, so the widest line decides the direction.
            float maxLineWidth = 0;
            if (maxLines == 1) {
                // No layout was built for one line, so the whole text is measured unwrapped.
                maxLineWidth = paint.measureText(text, 0, text.length());
            } else {
                for (int i = 0; i < lineCount; i++) {
                    if (layout.getLineWidth(i) > maxLineWidth) {
                        maxLineWidth = layout.getLineWidth(i);
                    }
                }
            }
            if ((high - low) < precision) {
                return low;
            } else if (maxLineWidth > targetWidth) {
                return findMaxTextSize(text, paint, targetWidth, maxLines, low, mid, precision, metrics);
            } else if (maxLineWidth < targetWidth) {
                return findMaxTextSize(text, paint, targetWidth, maxLines, mid, high, precision, metrics);
            } else {
                // The widest line equals the target width exactly, so mid is an exact fit.
                return mid;
            }
        }
    }

    /**
     * Lays text out at textSize wrapped to targetWidth and returns the line count; paint is left
     * at that size.
     */
    public static int countLines(CharSequence text, TextPaint paint, float textSize, float targetWidth,
                                  DisplayMetrics metrics) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize, metrics));
        StaticLayout layout = new StaticLayout(text, paint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f,
                true);
        return layout.getLineCount();
    }

    /**
     * A SingleLineTransformationMethod counts as one line whatever getMaxLines reports. fitText
     * treats 0 or less, or Integer.MAX_VALUE, as no limit.
     */
    public static int resolveMaxLines(TextView textView) {
        int maxLines;
        TransformationMethod method = textView.getTransformationMethod();
        if (method != null && method instanceof SingleLineTransformationMethod) {
            maxLines = 1;
        } else {
            maxLines = textView.getMaxLines();
        }
        return maxLines;
    }

    public AutoFitTextHelper addSizeListener(OnTextSizeChangeListener listener) {
        if (sizeListeners == null) {
            sizeListeners = new ArrayList<>();
        }
        // Duplicates are not filtered, so a listener added twice is called twice per change.
        sizeListeners.add(listener);
        return this;
    }

    public final void resizeText() {
        // Listeners run after sizing is cleared and receive pixel sizes, new first.
        final float oldSize = textView.getTextSize();
        sizing = true;
        fitText(textView, paint, minTextSize, maxTextSize, maxLines, precision);
        sizing = false;
        final float newSize = textView.getTextSize();
        // Exact float comparison: any change, however small, notifies.
        if (newSize != oldSize) {
            notifyListeners(newSize, oldSize);
        }
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    public float getPrecision() {
        return precision;
    }

    public final void notifyListeners(float newSize, float oldSize) {
        if (sizeListeners != null) {
            for (OnTextSizeChangeListener listener : sizeListeners) {
                listener.onTextSizeChange(newSize, oldSize);
            }
        }
    }

    public AutoFitTextHelper setEnabled(boolean enabled) {
        // Setting the current state does nothing, so the watcher and listener are never added
        // twice.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                textView.addTextChangedListener(textWatcher);
                textView.addOnLayoutChangeListener(layoutListener);
                // Fits at once instead of waiting for the next text or layout change.
                resizeText();
            } else {
                textView.removeTextChangedListener(textWatcher);
                textView.removeOnLayoutChangeListener(layoutListener);
                // Restores originalTextSize rather than keeping the fitted size.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            }
        }
        return this;
    }

    /**
     * Overrides the limit read from the view in the constructor; 0 or less, or Integer.MAX_VALUE,
     * makes fitText return without resizing.
     */
    public AutoFitTextHelper setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            resizeText();
        }
        return this;
    }

    public AutoFitTextHelper setMaxTextSizeSp(float size) {
        return setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Converts with the view's display metrics, or the system's without a context; e.g. 20 sp at
     * scaled density 2 gives 40 px.
     */
    public AutoFitTextHelper setMaxTextSize(int unit, float size) {
        final Context ctx = textView.getContext();
        Resources res = Resources.getSystem();
        if (ctx != null) {
            res = ctx.getResources();
        }
        setMaxTextSizePx(
                TypedValue.applyDimension(unit, size, res.getDisplayMetrics()));
        return this;
    }

    public AutoFitTextHelper setMinTextSize(int unit, float size) {
        final Context ctx = textView.getContext();
        Resources res = Resources.getSystem();
        if (ctx != null) {
            res = ctx.getResources();
        }
        setMinTextSizePx(
                TypedValue.applyDimension(unit, size, res.getDisplayMetrics()));
        return this;
    }

    public AutoFitTextHelper setPrecision(float precision) {
        if (this.precision != precision) {
            this.precision = precision;
            resizeText();
        }
        return this;
    }

    /**
     * Reruns the fit only when the pixel value actually changes.
     */
    public final void setMaxTextSizePx(float maxTextSize) {
        if (maxTextSize != this.maxTextSize) {
            this.maxTextSize = maxTextSize;
            resizeText();
        }
    }

    public final void setMinTextSizePx(float minTextSize) {
        if (minTextSize != this.minTextSize) {
            this.minTextSize = minTextSize;
            resizeText();
        }
    }

    /**
     * Only records the size; unlike the other setters it does not rerun the fit.
     */
    public final void setOriginalTextSize(float originalTextSize) {
        if (this.originalTextSize != originalTextSize) {
            this.originalTextSize = originalTextSize;
        }
    }

    /**
     * Ignored while sizing is true, so a call made during fitText cannot replace the size restored
     * on disable.
     */
    public void updateOriginalTextSize(int unit, float size) {
        if (!sizing) {
            final Context ctx = textView.getContext();
            Resources res = Resources.getSystem();
            if (ctx != null) {
                res = ctx.getResources();
            }
            setOriginalTextSize(
                    TypedValue.applyDimension(unit, size, res.getDisplayMetrics()));
        }
    }

    public interface OnTextSizeChangeListener {
        /**
         * Both sizes are in pixels.
         */
        void onTextSizeChange(float textSize, float oldTextSize);
    }

    public class AutoFitTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs after each edit is applied, so the fit reads the new text.
            resizeText();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Do nothing
        }
    }

    public class AutoFitLayoutListener implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                   int oldRight, int oldBottom) {
            // Refits on each layout change, since a new width changes the room the text has.
            resizeText();
        }
    }
}
