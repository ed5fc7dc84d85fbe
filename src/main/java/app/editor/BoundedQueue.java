package app.editor;

import java.util.ArrayDeque;

/**
 * First-in first-out queue of fixed capacity: offering to a full queue drops the oldest element.
 */
public class BoundedQueue<E> extends ArrayDeque<E> {

    private final int capacity;

    public BoundedQueue(int capacity) {
        super(capacity);
        this.capacity = capacity;
    }

    @Override
    public boolean offer(E e) {
        while (size() >= capacity) {
            pollFirst();
        }
        return super.offer(e);
    }

    @Override
    public boolean add(E e) {
        return offer(e);
    }
}
