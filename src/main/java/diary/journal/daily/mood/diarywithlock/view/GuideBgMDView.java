/*
 * Draws a translucent black rectangle across the full width, from the top edge down to
 * highlightTop, over whatever lies beneath this view; the offset is set from outside and each
 * change triggers a redraw.
 */
package diary.journal.daily.mood.diarywithlock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dimmed backdrop of a guide popup; the band from highlightTop downwards stays clear so the
 * highlighted item shows through.
 */
public class GuideBgMDView extends View {
    private final Paint dimPaint = new Paint();
    private int highlightTop;

    public GuideBgMDView(Context context) {
        this(context, null);
    }

    public GuideBgMDView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Black at alpha 153 of 255.
        dimPaint.setColor(Color.argb(153, 0, 0, 0));
    }

    public void setHighlightTop(int highlightTop) {
        // An unchanged offset skips invalidate, so repeated calls cost no redraw.
        if (this.highlightTop != highlightTop) {
            this.highlightTop = highlightTop;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bottom is clamped to 0..height: a negative highlightTop dims nothing, and with
        // height 1000 a highlightTop of 1200 dims all 1000 rows.
        canvas.drawRect(0, 0, getWidth(), Math.max(0, Math.min(highlightTop, getHeight())), dimPaint);
    }
}
