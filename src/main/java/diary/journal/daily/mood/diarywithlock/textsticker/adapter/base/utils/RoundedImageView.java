/*
 * Draws the image clipped to a circle fitted to the view and, when the border width is above zero,
 * strokes a ring in the border colour on top; the setters only store paint values and request a
 * redraw.
 */
package diary.journal.daily.mood.diarywithlock.textsticker.adapter.base.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A round image (a colour swatch) with an optional ring around it, as the makeramen
 * RoundedImageView draws it: the picture is clipped to a circle and the border drawn on top.
 */
public class RoundedImageView extends AppCompatImageView {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final android.graphics.Path clip = new android.graphics.Path();
    private final RectF bounds = new RectF();
    private float borderWidth;

    public RoundedImageView(Context context) {
        super(context);
        // STROKE style makes drawOval paint only the ring, never a fill over the image.
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // bounds is reused between draws and inset further down, so it must be reset to the full
        // view on every draw.
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addOval(bounds, android.graphics.Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        if (borderWidth > 0) {
            // The stroke is centred on the oval, so insetting by half its width keeps all of it
            // inside the view: a width of 4 gives an inset of 2.
            float inset = borderWidth / 2f;
            bounds.inset(inset, inset);
            canvas.drawOval(bounds, borderPaint);
        }
    }
}
