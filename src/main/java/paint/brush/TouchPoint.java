/*
 * A mutable point holding position, pressure and timestamp. It is updated in place and measured by
 * Euclidean distance and by speed.
 */
package paint.brush;

public class TouchPoint {
    public float x;
    public float y;

    public float pressure;
    public long time;

    public float distanceToCoords(float px,float py){
        float dx = px - x;
        float dy = py - y;
        float result = (float) Math.sqrt(dx * dx + dy * dy);
        return result;
    }
    public float distanceTo(TouchPoint point) {
            if (point == null) {
                return 0f;
            }
            float dx = point.x - x;
            float dy = point.y - y;
            float result = (float) Math.sqrt(dx * dx + dy * dy);
            return result;
    }

    public void set(float x1, float y1,float pressure, long t) {
        x = x1;
        y = y1;
        time = t;
        this.pressure=pressure;
    }

    public void setPosition(float x1, float y1, long t) {
        x = x1;
        y = y1;
        time = t;
        // Unlike set, this resets pressure to 0.
        this.pressure=0;
    }

    public void copyFrom(TouchPoint point) {
        set(point.x, point.y,point.pressure, point.time);
    }

    public float speedFrom(TouchPoint point) {
        // Equal timestamps return 0 rather than dividing by zero.
        if (point == null || time == point.time) {
            return 0f;
        }
        // For example, a distance of 10 over 5 time units gives 10 / 5 / 0.5 = 4. The result is
        // negative when this point's time is earlier.
        return distanceTo(point) / (time - point.time) / 0.5f;
    }

    @Override
    public String toString() {
        // Time is divided by 1000, so 2500 prints as 2.5.
        return "" + x + "-" + y + "-" + time/1000f;
    }
}
