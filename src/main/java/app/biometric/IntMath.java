/*
 * Integer helpers for a non-negative remainder and for the last element of a stepped progression.
 */
package app.biometric;

public class IntMath {
    public static final int floorMod(int value, int modulus) {
       int remainder = value % modulus;
       // Java's % keeps the dividend's sign: -7 % 3 is -1, so this returns 2.
       return remainder >= 0 ? remainder : remainder + modulus;
    }

    public static final int modDifference(int a, int b, int modulus) {
       return floorMod(floorMod(a, modulus) - floorMod(b, modulus), modulus);
    }

    // Last element reached when stepping from start towards end by step
    public static final int progressionLast(int start, int end, int step) {
       if (step > 0) {
          // For start 0, end 10 and step 3, modDifference gives 1, so the last element is 9.
          return start >= end ? end : end - modDifference(end, start, step);
       } else if (step < 0) {
          return start <= end ? end : end + modDifference(start, end, -step);
       } else {
          throw new IllegalArgumentException("Step is zero.");
       }
    }
}
