/*
 * Filters horizontal drag deltas so that a position snaps to zero. When a move would land within
 * attachThreshold of 0, the helper returns the delta that lands exactly on 0. It then swallows
 * further movement until the accumulated motion exceeds maxDelta.
 */
package widget.seekbar;

public class SeekBarAttachHelper {
    public final String tag = "SeekBarAttachHelper";
    public final int attachThreshold;
    public final int maxDelta;

    public float accumulated = 0;
    public float accumulatedDelta = 0;
    public boolean tracking = false;
    public boolean passThrough = true;


    public SeekBarAttachHelper(int attachThreshold, int maxDelta) {
        this.attachThreshold = attachThreshold;
        this.maxDelta = maxDelta;
        reset();
    }

    public float filterDelta(float xDiff, float currentX) {
        float result = 0;
        if (tracking) {
            // Already attached. Detach if moved beyond the threshold.
            accumulated += xDiff;
            if (Math.abs(currentX + xDiff) > attachThreshold) {
                tracking = false;
            }
            // Once the accumulated motion passes maxDelta, deltas flow through unchanged again.
            if (Math.abs(accumulated) > maxDelta) {
                passThrough = true;
            }
        } else {
            // Not attached yet. Start attach if reach near 0.
            if (Math.abs(currentX + xDiff) < attachThreshold) {
                accumulated = 0;
                tracking = true;
                passThrough = false;
                // For example, with currentX 3, xDiff -2 and threshold 5, |1| < 5, so it returns
                // -3 and lands exactly on 0.
                result = -currentX;
            } else {
                passThrough = true;
            }

        }
        if (!passThrough) {
            return result;
        }

        return xDiff;
    }

    public float consumeDelta(float delta) {
        // This is independent of filterDelta. Deltas are summed, and only the step whose sum
        // exceeds maxDelta is released; for example, with maxDelta 10 and steps of 4, the calls
        // return 0, 0 and then 4.
        if (Math.abs(accumulatedDelta += delta) > maxDelta) {
            // Pass the delta through once the accumulated delta exceeds maxDelta.
            accumulatedDelta = 0;
            return delta;
        }
        return 0;
    }

    public boolean isTracking() {
        return tracking;
    }

    public void reset() {
        // Tracking with passThrough set means deltas pass through unchanged until a move leaves
        // the threshold band.
        tracking = true;
        accumulated = 0;
        passThrough = true;
    }
}
