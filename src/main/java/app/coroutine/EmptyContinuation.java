package app.coroutine;

import ac.d_2;
import ac.g_2;
import ac.h_2;

/**
 * One shared instance. getContext always returns h_2.e, and resumeWith discards whatever result it
 * is given.
 */
final class EmptyContinuation implements d_2<Object> {
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();
    private static final g_2 emptyContext = h_2.e;

    private EmptyContinuation() {
    }

    @Override
    public g_2 getContext() {
        return emptyContext;
    }

    @Override
    public void resumeWith(Object result) {
    }
}
