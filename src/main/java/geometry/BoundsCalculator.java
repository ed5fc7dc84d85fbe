package geometry;

import android.graphics.PointF;

/**
 * The bounding box of the points added to it, and its centre.
 */
public class BoundsCalculator {
    private float minX;
    private float minY;
    private float maxX = -Float.MAX_VALUE;
    private float maxY = -Float.MAX_VALUE;
    private boolean closed;

    /** startX/startY: the first minimum, normally Float.MAX_VALUE so any point lowers it. */
    public BoundsCalculator(float startX, float startY) {
        this.minX = startX;
        this.minY = startY;
    }

    public void addPoint(PointF point) {
        if (closed || point == null) {
            return;
        }
        minX = Math.min(minX, point.x);
        minY = Math.min(minY, point.y);
        maxX = Math.max(maxX, point.x);
        maxY = Math.max(maxY, point.y);
    }

    /** No more points are taken after this. */
    public void close() {
        closed = true;
    }

    public PointF getCenter() {
        return new PointF((minX + maxX) / 2f, (minY + maxY) / 2f);
    }
}
