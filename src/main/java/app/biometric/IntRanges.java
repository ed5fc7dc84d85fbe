/*
 * Clamping helpers and a descending closed-range builder that DeviceUtils uses to bound candidate
 * offsets.
 */
package app.biometric;

import kotlin.ranges.IntProgression;

public class IntRanges {
    public static final int coerceAtLeast(int value, int minimumValue) {
       return value < minimumValue ? minimumValue : value;
    }
    public static final int coerceAtMost(int value, int maximumValue) {
       return value > maximumValue ? maximumValue : value;
    }

    public static final IntProgression downTo(int from, int to) {
       // Step -1; when from is below to, the progression is empty.
       return IntProgression.Companion.fromClosedRange(from, to, -1);
    }
}
