/*
 * Shared drawing contract: an implementation renders its current content onto the given Canvas.
 */
package paint.brush;

import android.graphics.Canvas;

public interface CanvasPainter {
    void draw(Canvas canvas);
}
