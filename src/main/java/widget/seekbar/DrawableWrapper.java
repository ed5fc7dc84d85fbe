/*
 * Pairs a Drawable with float bounds and draws it there by translating the canvas, while the
 * Drawable's own bounds stay at the origin with the same size. The shared EMPTY RectF marks bounds
 * that were never set. The first setBounds replaces it with a private RectF, so EMPTY itself is
 * never mutated.
 */
package widget.seekbar;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class DrawableWrapper {

    public static final RectF EMPTY = new RectF();

    public Drawable drawable;
    public RectF bounds = EMPTY;

    public DrawableWrapper(Drawable drawable) {
        this.drawable = drawable;
    }

    public void draw(Canvas canvas) {
        if (drawable != null) {
            canvas.save();
            // centerX minus half the width equals left, so this moves the origin to the top-left
            // corner of bounds.
            canvas.translate(
                    bounds.centerX() - bounds.width() / 2,
                    bounds.centerY() - bounds.height() / 2);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    public float getCenterX() {
        return bounds.centerX();
    }

    public float getCenterY() {
        return bounds.centerY();
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public boolean isStateful() {
        return drawable != null && drawable.isStateful();
    }

    public void setBounds(float left, float top, float right, float bottom) {
        RectF bounds = this.bounds;
        if (bounds == EMPTY) {
            bounds = new RectF();
            this.bounds = bounds;
        }

        // Unchanged bounds skip both the invalidation and the Drawable update.
        if (bounds.left != left || bounds.top != top
                || bounds.right != right || bounds.bottom != bottom) {
            if (drawable != null) {
                // No invalidation happens when the old bounds have zero area, as on first
                // placement.
                if (!bounds.isEmpty()) {
                    drawable.invalidateSelf();
                }
                // Sizes are truncated to int; for example, a width of 10.7 becomes 10.
                drawable.setBounds(0, 0, (int)(right - left), (int)(bottom - top));
            }
            this.bounds.set(left, top, right, bottom);
        }
    }

    public void setState(int[] state) {
        if (drawable != null) {
            drawable.setState(state);
        }
    }
}
