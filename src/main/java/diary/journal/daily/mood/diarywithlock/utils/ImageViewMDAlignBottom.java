/*
 * Draws its drawable scaled to fill the padded width and anchored to the bottom of the padded
 * area, ignoring the usual ImageView scale handling. On every draw, onDraw rebuilds the shared
 * matrix through updateMatrix and paints the drawable through it. Both constructors create the
 * matrix and switch the view to a software layer.
 */
package diary.journal.daily.mood.diarywithlock.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageViewMDAlignBottom extends AppCompatImageView {
    public Matrix matrix;

    public ImageViewMDAlignBottom(Context context) {
        super(context);
        this.matrix = new Matrix();
        initLayer();
    }

    public ImageViewMDAlignBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.matrix = new Matrix();
        initLayer();
    }

    public final void initLayer() {
        // Layer type 1 is the software layer.
        setLayerType(1, null);
    }

    // Scales the drawable to the available width and aligns it to the bottom edge.
    public void updateMatrix() {
        try {
            Drawable drawable = getDrawable();
            // Before the first layout the width and height are 0, so the matrix is left unchanged
            // and nothing is computed.
            if (drawable != null) {
                int viewWidth = getWidth();
                int viewHeight = getHeight();
                if (viewWidth > 0 && viewHeight > 0) {
                    int availableWidth = (viewWidth - getPaddingLeft()) - getPaddingRight();
                    int availableHeight = (viewHeight - getPaddingTop()) - getPaddingBottom();
                    int drawableWidth = drawable.getIntrinsicWidth();
                    int drawableHeight = drawable.getIntrinsicHeight();
                    // Example: available width 300 and a 100×50 drawable give a factor of 3 and a
                    // scaled height of 150.
                    float scaleFactor = (float) availableWidth / drawableWidth;
                    // setScale resets the matrix, so translations from earlier draws do not pile
                    // up.
                    this.matrix.setScale(scaleFactor, scaleFactor);
                    // With available height 400 and scaled height 150 this is 250, pushing the
                    // image down to the bottom; a scaled image taller than the area gives a
                    // negative value and its top extends above the padding.
                    float yTranslation = availableHeight - (drawableHeight * scaleFactor);
                    this.matrix.postTranslate(getPaddingLeft(), getPaddingTop() + yTranslation);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override // android.widget.ImageView, android.view.View
    public void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            updateMatrix();
            // Save and restore keep the matrix from affecting anything drawn on the canvas
            // afterwards.
            canvas.save();
            canvas.concat(this.matrix);
            drawable.draw(canvas);
            canvas.restore();
        }
    }
}
