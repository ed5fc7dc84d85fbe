package app.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ClickableSpan;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.widget.TextView;

/**
 * A check box drawn in place of one character of a text widget. Its partner span, set on the
 * same character, makes a tap tick or untick it. Saved with the widget's text as
 * "offset,checked" (getId), and rebuilt from that string.
 */
public class DrawableCache extends ReplacementSpan {
    private int offset;
    private boolean checked;
    private boolean centered;
    private boolean load = true;

    /** Set on the same character; ticks or unticks the box on a tap. */
    public final ClickableSpan partner = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            checked = !checked;
            if (widget instanceof TextView) {
                TextView textView = (TextView) widget;
                textView.setText(textView.getText());
            }
            widget.invalidate();
        }
    };

    public DrawableCache(String id) {
        String[] parts = id.split(",");
        try {
            offset = Integer.parseInt(parts[0].trim());
        } catch (NumberFormatException e) {
            offset = 0;
        }
        checked = parts.length > 1 && "1".equals(parts[1].trim());
    }

    public int getOffset() {
        return offset;
    }

    public boolean isChecked() {
        return checked;
    }

    /** The saved form: the character offset and 1 when ticked, else 0. */
    public String getId() {
        return offset + "," + (checked ? 1 : 0);
    }

    /** Centred widgets draw the box in the middle of its line height. */
    public void setCentered(boolean centered) {
        this.centered = centered;
    }

    /** Whether the box is drawn yet (false while text is loaded only for reading). */
    public void setLoad(boolean load) {
        this.load = load;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return Math.round(paint.getTextSize() * 1.2f);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        offset = start;
        if (!load) {
            return;
        }
        float size = paint.getTextSize();
        float boxTop = centered ? (top + bottom - size) / 2f : y - size * 0.85f;
        RectF box = new RectF(x + size * 0.1f, boxTop, x + size * 1.0f, boxTop + size * 0.9f);
        Paint.Style style = paint.getStyle();
        float stroke = paint.getStrokeWidth();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size / 12f);
        canvas.drawRoundRect(box, size / 8f, size / 8f, paint);
        if (checked) {
            canvas.drawLine(box.left + box.width() * 0.2f, box.centerY(), box.left + box.width() * 0.45f, box.bottom - box.height() * 0.2f, paint);
            canvas.drawLine(box.left + box.width() * 0.45f, box.bottom - box.height() * 0.2f, box.right - box.width() * 0.15f, box.top + box.height() * 0.2f, paint);
        }
        paint.setStyle(style);
        paint.setStrokeWidth(stroke);
    }
}
