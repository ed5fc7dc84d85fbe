/*
 * Clips a RelativeLayout's own drawing to a rectangle with separately rounded corners.
 * initAttributes reads either one radius for all four corners or four per-corner radii. onLayout
 * records the current size, and onDraw builds the clip path from those fields before drawing.
 */
package diary.journal.daily.mood.diarywithlock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import diary.journal.daily.mood.diarywithlock.R;

public class RoundBgMDRelativeLayout extends RelativeLayout {

    public float viewWidth;
    public float viewHeight;
    public float radiusTopRight;
    public float radiusBottomRight;
    public float radiusBottomLeft;
    public float radiusTopLeft;
    public float radius;
    public Path clipPath = new Path();

    public RoundBgMDRelativeLayout(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public RoundBgMDRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundBgRelativeLayout);
        // A non-zero radius at attribute index 4 sets all four corners. Otherwise indexes 1, 3, 0
        // and 2 give top-left, top-right, bottom-left and bottom-right.
        radius = ta.getDimension(4, 0);
        if (radius != 0) {
            radiusTopLeft = radius;
            radiusTopRight = radius;
            radiusBottomLeft = radius;
            radiusBottomRight = radius;
        } else {
            radiusTopLeft = ta.getDimension(1, 0);
            radiusTopRight = ta.getDimension(3, 0);
            radiusBottomLeft = ta.getDimension(0, 0);
            radiusBottomRight = ta.getDimension(2, 0);
        }
        ta.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Applies no clip until onLayout has recorded a width of at least 12 and a height above
        // 12. Before the first layout both sizes are 0.
        if (viewWidth >= 12 && viewHeight > 12) {
            clipPath.reset();
            // Each corner is a quadratic curve whose control point is the sharp corner, running
            // from the end of one straight edge to the start of the next.
            clipPath.moveTo(radiusTopLeft, 0);
            clipPath.lineTo(viewWidth - radiusTopRight, 0);
            clipPath.quadTo(viewWidth, 0, viewWidth, radiusTopRight);
            clipPath.lineTo(viewWidth, viewHeight - radiusBottomRight);
            clipPath.quadTo(viewWidth, viewHeight, viewWidth - radiusBottomRight, viewHeight);
            clipPath.lineTo(radiusBottomLeft, viewHeight);
            clipPath.quadTo(0, viewHeight, 0, viewHeight - radiusBottomLeft);
            clipPath.lineTo(0, radiusTopLeft);
            clipPath.quadTo(0, 0, radiusTopLeft, 0);

            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // onDraw reads the size stored by the most recent layout.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }
}
