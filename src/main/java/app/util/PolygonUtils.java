/*
 * Decides whether a point lies inside a polygon given as an ordered vertex list, the last vertex
 * joining the first.
 */
package app.util;

import android.graphics.PointF;

import java.util.List;

public class PolygonUtils {
    // Ray casting test: counts edge crossings to the right of the point.
    public static boolean isPointInPolygon(List<PointF> path, PointF point) {
        boolean pointInPath = false;
        for (int i = 0, j = path.size() - 1; i < path.size(); j = i++) {
            // Only edges that straddle the point's y count, which also keeps the edge height in
            // the division non-zero.
            if ((path.get(i).y > point.y) != (path.get(j).y > point.y) && point.x < (((path.get(j).x - path.get(i).x) * (point.y - path.get(i).y)) / (path.get(j).y - path.get(i).y)) + path.get(i).x) {
                pointInPath = !pointInPath;
            }
        }
        return pointInPath;
    }
}
