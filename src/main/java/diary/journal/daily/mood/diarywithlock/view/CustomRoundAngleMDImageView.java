/*
 * Shows an image clipped to a rounded rectangle inside its padding and can size itself from a
 * known image width and height. init reads one radius from styled attributes and copies it into
 * all eight entries of cornerRadii, an x and a y radius for each of the four corners. onDraw
 * rebuilds the clip path from the current size on every frame before the image paints, and fills
 * the clip with bgColor when drawBgColor is set and no drawable is present.
 */
package diary.journal.daily.mood.diarywithlock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import diary.journal.daily.mood.diarywithlock.R;

public class CustomRoundAngleMDImageView extends AppCompatImageView {

    public float[] cornerRadii;
    public RectF bounds = new RectF();
    public Path clipPath;
    public boolean useInit;
    public boolean drawBgColor;
    public float cornerRadius;
    public int bgColor;
    public int imageWidth;
    public int imageHeight;
    public int showMaxHeight;

    /**
     * The chained constructors each run init as well, so init must stay safe to repeat; the last
     * run's values are the ones kept.
     */
    public CustomRoundAngleMDImageView(Context context) {
        this(context, (AttributeSet)null);
        init(context, (AttributeSet)null);
    }

    public CustomRoundAngleMDImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context, attrs);
    }

    public CustomRoundAngleMDImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {

        this.bgColor = ContextCompat.getColor(context, R.color.fg);
        this.cornerRadii = new float[8];
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomRoundAngleImageView);
        // Index 0 is the first attribute of the styleable; when it is absent the radius is 0,
        // which gives square corners.
        this.cornerRadius = (float)a.getDimensionPixelOffset(0, 0);
        a.recycle();

        for (int i = 0; i < 8; ++i) {
            this.cornerRadii[i] = this.cornerRadius;
        }
        this.clipPath = new Path();
    }

    @Override
    public void onDraw(Canvas canvas) {
        this.bounds.set((float)this.getPaddingLeft(), (float)this.getPaddingTop(), (float)(this.getWidth() - this.getPaddingRight()), (float)(this.getHeight() - this.getPaddingBottom()));
        // rewind clears the previous frame's path but keeps its allocated storage.
        this.clipPath.rewind();
        this.clipPath.addRoundRect(this.bounds, this.cornerRadii, Path.Direction.CW);
        canvas.clipPath(this.clipPath);
        if (this.drawBgColor && this.getDrawable() == null) {
            canvas.drawColor(this.bgColor);
        }

        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // When both image sizes are positive, useInit takes them as the exact size. Otherwise the
        // spec width sets the height by the image's aspect ratio, and the result is capped at
        // showMaxHeight with the width shrunk in proportion. Example: spec width 1000 and a
        // 400x300 image give height 750; with showMaxHeight 600, the width becomes 600*1000/750 =
        // 800.
        if (this.imageWidth > 0 && this.imageHeight > 0) {
            if (this.useInit) {
                this.setMeasuredDimension(this.imageWidth, this.imageHeight);
            } else {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);
                float ratio = (float)this.imageHeight / (float)this.imageWidth;
                if (width > 0) {
                    height = (int)((float)width * ratio);
                }

                if (this.showMaxHeight > 0 && height > this.showMaxHeight) {
                    width = (int)((float)(this.showMaxHeight * width) / (float)height);
                    height = this.showMaxHeight;
                }

                this.setMeasuredDimension(width, height);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    /**
     * Keeps the caller's array itself, so setCornerRadius later writes into that same array.
     * addRoundRect needs at least 8 entries.
     */
    public void setCornerRadii(float[] cornerRadii) {
        this.cornerRadii = cornerRadii;
    }


    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;

        for (int i = 0; i < 8; ++i) {
            this.cornerRadii[i] = this.cornerRadius;
        }

        this.postInvalidate();
    }

    public void setShowMaxHeight(int maxHeight) {
        this.showMaxHeight = maxHeight;
    }

    public void setUseInit(boolean useInit) {
        this.useInit = useInit;
    }


    public void setDrawBgColor(boolean drawBgColor) {
        this.drawBgColor = drawBgColor;
    }
}
