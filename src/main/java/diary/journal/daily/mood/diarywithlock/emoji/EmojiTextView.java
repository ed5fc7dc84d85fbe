/*
 * A TextView that, when given a SpannableStringBuilder, draws it through a freshly built
 * StaticLayout and then lets BaseSpan draw span content such as emoji bitmaps on top. setText
 * remembers the builder, and onDraw tries that custom path first; if it throws, the framework
 * drawing runs, or a rebuilt layout if that also throws, before the spans are drawn. Both layout
 * helpers copy paint, width, alignment and line spacing from the view's current layout, so
 * getLayout() must be non-null when they run.
 */
package diary.journal.daily.mood.diarywithlock.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.editor.spans.BaseSpan;
import app.editor.spans.NumListStyle;

import editor.style.BaseActivity;

public class EmojiTextView extends AppCompatTextView {

    SpannableStringBuilder spannableText;
    /**
     * A single instance reused for every frame.
     */
    EmojiDrawableSpan.DrawParams drawParams = new EmojiDrawableSpan.DrawParams();

    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static Layout rebuildLayout(TextView textView) {
        Layout layout = textView.getLayout();
        CharSequence text = layout.getText();
        int textLength = text.length();
        int sdk = Build.VERSION.SDK_INT;
        // Padding is included and lines are unlimited; fallback line spacing is set only on API 28
        // and above, where the builder method exists.
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, textLength, layout.getPaint(), layout.getWidth()).setAlignment(layout.getAlignment()).setLineSpacing(textView.getLineSpacingExtra(), textView.getLineSpacingMultiplier()).setIncludePad(true).setMaxLines(Integer.MAX_VALUE);
        if (sdk >= 28) {
            builder.setUseLineSpacingFromFallbacks(true);
        }
        // Direction is forced to RTL from the app setting rather than detected from the text.
        if (BaseActivity.isRtl(null)) {
            builder.setTextDirection(TextDirectionHeuristics.RTL);
        }
        StaticLayout newLayout = builder.build();
        return newLayout;
    }

    public static Layout drawTextLayout(Canvas canvas, TextView textView, CharSequence text) {
        Layout layout = textView.getLayout();
        // Length comes from the view's layout text, not from text, so text must be at least that
        // long.
        int textLength = layout.getText().length();
        int sdk = Build.VERSION.SDK_INT;
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, textLength, layout.getPaint(), layout.getWidth()).setAlignment(layout.getAlignment()).setLineSpacing(textView.getLineSpacingExtra(), textView.getLineSpacingMultiplier()).setIncludePad(true).setMaxLines(Integer.MAX_VALUE);
        if (sdk >= 28) {
            builder.setUseLineSpacingFromFallbacks(true);
        }
        if (BaseActivity.isRtl(null)) {
            builder.setTextDirection(TextDirectionHeuristics.RTL);
        }
        StaticLayout newLayout = builder.build();
        canvas.save();
        newLayout.draw(canvas);
        canvas.restore();
        return newLayout;
    }

    public static Layout drawViewLayout(Canvas canvas, TextView textView) {
        Layout newLayout = rebuildLayout(textView);
        canvas.save();
        newLayout.draw(canvas);
        canvas.restore();
        return newLayout;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // NumListStyle draws first, so the text layers below are painted over it.
        NumListStyle.drawSpansInView(canvas, this, spannableText);
        boolean drawDefault = true;
        if (spannableText != null) {
            try {
                getPaint().setColor(getCurrentTextColor());
                Layout layout = drawTextLayout(canvas, this, spannableText);
                BaseSpan.drawText(canvas, this, layout, spannableText, drawParams);
                // Reached only when the custom draw completed; any exception leaves drawDefault
                // true and the fallback below runs.
                drawDefault = false;
            } catch (Exception e) {
            }
        }
        // fall back to the standard drawing when the custom layout could not be drawn
        if (drawDefault) {
            try {
                super.onDraw(canvas);
            } catch (Exception e) {
                // If the framework drawing throws, the text is drawn from a StaticLayout rebuilt
                // with the view's settings.
                drawViewLayout(canvas, this);
            }
            BaseSpan.drawText(canvas, this, getLayout(), getText(), drawParams);
        }
    }


    @Override
    public void setText(CharSequence text, BufferType type) {
        // Only a SpannableStringBuilder enables the custom draw path; any other type clears the
        // stored builder.
        if (text instanceof SpannableStringBuilder) {
            spannableText = (SpannableStringBuilder) text;
            text = spannableText;
        } else {
            spannableText = null;
        }
        super.setText(text, type);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
    }
}
