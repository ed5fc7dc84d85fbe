/*
 * Draws a filled rectangle with a paint shadow at a pixel position and size inside the view, using
 * either one corner radius or four separate ones. initAttributes takes shadow defaults from
 * resources, lets ShaderView attributes override them, and sets the shadow on the paint. The
 * setters change position, size, corner radius or shadow colour and then redraw. onMeasure
 * replaces a width or height of -1 with the measured size.
 */
package diary.journal.daily.mood.diarywithlock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import diary.journal.daily.mood.diarywithlock.R;

public class ShaderMDView extends View {

    public Paint paint = new Paint();
    public int width;
    public int height;
    public int left;
    public int top;

    public int shadowRadius;
    public int shadowDx;
    public int shadowDy;

    public float radiusTopLeft;
    public float radiusTopRight;
    public float radiusBottomLeft;
    public float radiusBottomRight;

    public int shadowColor;
    public float round;
    public RectF rect = new RectF();
    public Path path = new Path();

    public ShaderMDView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ShaderMDView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, @Nullable AttributeSet attrs) {
        // A software layer lets Paint.setShadowLayer render for shapes, which older
        // hardware-accelerated Android versions draw only for text.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        shadowRadius = getResources().getDimensionPixelOffset(R.dimen.shadow_radius);
        shadowDx = getResources().getDimensionPixelOffset(R.dimen.shadow_dx);
        // The default vertical offset is the negated resource value, which moves the shadow up. A
        // value from attribute 8 is used as given.
        shadowDy = -getResources().getDimensionPixelOffset(R.dimen.shadow_dy);
        shadowColor = ContextCompat.getColor(context, R.color.shadow_color);
        int color = Color.TRANSPARENT;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ShaderView);
            width = ta.getDimensionPixelOffset(12, 0);
            height = ta.getDimensionPixelOffset(6, 0);
            shadowRadius = ta.getDimensionPixelOffset(5, shadowRadius);
            shadowDx = ta.getDimensionPixelOffset(7, shadowDx);
            shadowDy = ta.getDimensionPixelOffset(8, shadowDy);
            left = ta.getDimensionPixelOffset(10, left);
            top = ta.getDimensionPixelOffset(11, top);
            round = ta.getDimensionPixelOffset(9, 0);
            radiusTopLeft = ta.getDimensionPixelOffset(1, 0);
            radiusTopRight = ta.getDimensionPixelOffset(3, 0);
            radiusBottomLeft = ta.getDimensionPixelOffset(0, 0);
            radiusBottomRight = ta.getDimensionPixelOffset(2, 0);
            shadowColor = ta.getColor(4, shadowColor);
            color = ta.getColor(13, Color.TRANSPARENT);
            ta.recycle();
        }
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    /**
     * Takes width, height, left and top in that order. A size of -1 is replaced only when
     * onMeasure next runs.
     */
    public void setBounds(int w, int h, int l, int t) {
        width = w;
        height = h;
        left = l;
        top = t;
        invalidate();
    }

    /**
     * Returns the shared rect that onDraw overwrites, so callers must copy it to keep the value.
     */
    public RectF getShadeBord() {
        rect.set(left, top, left + width, top + height);
        return rect;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int l = left;
        int r = left + width;
        int t = top;
        int b = top + height;

        rect.set(l, t, r, b);

        // A positive round draws a uniform rounded rectangle and ignores the four corner radii.
        // Otherwise each corner is a quadratic curve whose control point is the sharp corner, so
        // radii of 0 give a plain rectangle.
        if (round > 0) {
            canvas.drawRoundRect(rect, round, round, paint);
        } else {
            // rewind clears the path but keeps its storage for reuse on the next frame.
            path.rewind();
            path.moveTo(l + radiusTopLeft, t);
            path.lineTo(r - radiusTopRight, t);
            path.quadTo(r, t, r, t + radiusTopRight);
            path.lineTo(r, b - radiusBottomRight);
            path.quadTo(r, b, r - radiusBottomRight, b);
            path.lineTo(l + radiusBottomLeft, b);
            path.quadTo(l, b, l, b - radiusBottomLeft);
            path.lineTo(l, t + radiusTopLeft);
            path.quadTo(l, t, l + radiusTopLeft, t);
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (width == -1) {
            width = getMeasuredWidth();
        }
        if (height == -1) {
            height = getMeasuredHeight();
        }
    }

    public void setRound(float round) {
        this.round = round;
        // Unlike the other setters, this uses postInvalidate, which may be called off the UI
        // thread.
        postInvalidate();
    }

    public void setShaderColor(int shadowColor) {
        this.shadowColor = shadowColor;
        // The shadow is part of the paint, so it must be set again before the new colour shows.
        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, this.shadowColor);
        invalidate();
    }

    public void setShaderTop(int top) {
        this.top = top;
        invalidate();
    }
}
