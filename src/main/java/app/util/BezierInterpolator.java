package app.util;

import android.graphics.PointF;
import android.view.animation.Interpolator;

public class BezierInterpolator implements Interpolator {
    public final PointF controlPoint1;
    public final PointF controlPoint2;
    public int lastIndex = 0;

    public BezierInterpolator(float x1, float y1, float x2, float y2) {
        PointF pointF = new PointF();
        this.controlPoint1 = pointF;
        PointF pointF2 = new PointF();
        this.controlPoint2 = pointF2;
        pointF.x = x1;
        pointF.y = y1;
        pointF2.x = x2;
        pointF2.y = y2;
    }

    // Cubic Bezier value at parameter d for the four control values.
    public static double cubicBezier(double d, double p1, double p2, double p3, double p4) {
        double oneMinus = 1.0d - d;
        double squared = d * d;
        double oneMinusSquared = oneMinus * oneMinus;
        return (oneMinusSquared * oneMinus * p1) + (oneMinusSquared * 3.0d * d * p2) + (oneMinus * 3.0d * squared * p3) + (squared * d * p4);
    }

    public float getInterpolation(float input) {
        int i = cubicBezier(this.lastIndex / 4096.0d, 0.0d, this.controlPoint1.x, this.controlPoint2.x, 1.0d) > ((double) input) ? 0 : this.lastIndex;
        float t = input;
        // The search for t resumes from lastIndex when the input has not moved below the stored
        // index, and starts again from 0 otherwise.
        while (i < 4096) {
            t = i * 1.0f / 4096.0f;
            if (cubicBezier(t, 0.0d, this.controlPoint1.x, this.controlPoint2.x, 1.0d) >= ((double) input)) {
                this.lastIndex = i;
                break;
            }
            i++;
        }
        double p2 = cubicBezier(t, 0.0d, this.controlPoint1.y, this.controlPoint2.y, 1.0d);
        // An output within 0.001 of 1 snaps to exactly 1, and lastIndex resets so the next animation
        // searches from t = 0 again.
        if (Math.abs(p2 - 1.0d) < 0.001d) {
            this.lastIndex = 0;
            p2 = 1.0d;
        }
        return (float) p2;
    }
}
