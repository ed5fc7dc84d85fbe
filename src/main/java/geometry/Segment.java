package geometry;

import android.graphics.PointF;

/**
 * A straight segment between two points.
 */
public class Segment {
    private final PointF start;
    private final PointF end;

    public Segment(PointF start, PointF end) {
        this.start = start;
        this.end = end;
    }

    public PointF getStart() {
        return start;
    }

    public PointF getEnd() {
        return end;
    }

    /**
     * Where the ray from the other segment's start through its end crosses this segment, or null
     * when it does not (or runs parallel to it).
     */
    public PointF intersection(Segment ray) {
        float ex = end.x - start.x;
        float ey = end.y - start.y;
        float rx = ray.end.x - ray.start.x;
        float ry = ray.end.y - ray.start.y;
        float denominator = rx * ey - ry * ex;
        if (Math.abs(denominator) < 1e-6f) {
            return null;
        }
        float qx = start.x - ray.start.x;
        float qy = start.y - ray.start.y;
        // ray.start + t * r == start + u * e
        float t = (qx * ey - qy * ex) / denominator;
        float u = (qx * ry - qy * rx) / denominator;
        if (t < 0 || u < 0 || u > 1) {
            return null;
        }
        return new PointF(ray.start.x + t * rx, ray.start.y + t * ry);
    }
}
