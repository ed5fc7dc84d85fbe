/*
 * Rounds a capacity up to a power of two: 16 gives 16, and 17 gives 32.
 */
package app.collect;

public final class Capacities {

    public static int tableSizeFor(int c) {
        int n = c - 1;
        return 1 << 32 - Integer.numberOfLeadingZeros(n);
    }
}
