/*
 * Hash set using open addressing with linear probing over a power-of-two array, where null marks
 * an empty slot, so a null key cannot be stored. add probes from the key's mixed hash until it
 * finds the key or an empty slot, and it doubles the table through rehash once size reaches the
 * threshold. remove finds the key, and backShift closes the gap so later probes still reach the
 * keys after it. toArray returns the live table, empty slots included.
 */
package app.collect;

public final class OpenHashSet<T> {
    final float loadFactor;
    int mask;
    int size;
    T[] table;
    int threshold;

    public OpenHashSet() {
        this(16, 0.75F);
    }

    @SuppressWarnings("unchecked")
    public OpenHashSet(int capacity, float loadFactor) {
        this.loadFactor = loadFactor;
        int s = Capacities.tableSizeFor(capacity);
        mask = s - 1;
        threshold = (int)(loadFactor * s);
        table = (T[])new Object[s];
    }

    static int hash(int z) {
        // Multiplies, then folds the high half into the low half so the masked low bits depend on
        // every bit of the hash.
        int h = z * -1640531527;
        return h ^ h >>> 16;
    }

    public boolean add(T key) {
        T[] a = table;
        int m = mask;
        int pos = hash(key.hashCode()) & m;
        T curr = a[pos];
        if (curr != null) {
            if (curr.equals(key)) {
                return false;
            }

            for(;;) {
                pos = pos + 1 & m;
                curr = a[pos];
                if (curr == null) {
                    break;
                }

                if (curr.equals(key)) {
                    return false;
                }
            }
        }

        a[pos] = key;
        // With the defaults, 16 slots and a threshold of 12, the twelfth add doubles the table to
        // 32 slots.
        if (++size >= this.threshold) {
            rehash();
        }

        return true;
    }

    public Object[] toArray() {
        return table;
    }

    @SuppressWarnings("unchecked")
    void rehash() {
        T[] a = table;
        int n = a.length;
        int newN = n << 1;
        int m = newN - 1;
        Object[] b = new Object[newN];

        // Walks the old array downward past empty slots until size entries have moved; the inner
        // loop counts on exactly size occupied slots.
        for(int i = size; i-- != 0;) {
            while(a[--n] == null) {}

            int pos = hash(a[n].hashCode()) & m;
            if (b[pos] != null) {
                do {
                    pos = pos + 1 & m;
                } while(b[pos] != null);
            }

            b[pos] = a[n];
        }

        mask = m;
        threshold = (int)(newN * loadFactor);
        table = (T[])b;
    }

    public boolean remove(T key) {
        T[] a = table;
        int m = mask;
        int pos = hash(key.hashCode()) & m;
        T curr = a[pos];
        if (curr == null) {
            return false;
        } else if (curr.equals(key)) {
            return backShift(pos, a, m);
        } else {
            do {
                pos = pos + 1 & m;
                curr = a[pos];
                if (curr == null) {
                    return false;
                }
            } while(!curr.equals(key));

            return backShift(pos, a, m);
        }
    }

    boolean backShift(int pos, T[] a, int m) {
        int i = pos;
        --size;

        while(true) {
            int last = i;
            i = i + 1 & m;

            T curr;
            while(true) {
                curr = a[i];
                if (curr == null) {
                    a[last] = null;
                    return true;
                }

                int slot = hash(curr.hashCode()) & m;
                // A break means curr's home slot lies cyclically outside (last, i], so curr can
                // fill the gap at last; otherwise the scan moves on to the next slot.
                if (last <= i) {
                    if (last >= slot || slot > i) {
                        break;
                    }
                } else if (last >= slot && slot > i) {
                    break;
                }

                i = i + 1 & m;
            }

            a[last] = curr;
        }
    }
}
