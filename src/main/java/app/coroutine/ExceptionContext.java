package app.coroutine;

import ac.g_2;

import hc.p_2;

/**
 * Carries a Throwable next to a wrapped g_2. All four g_2 methods forward to that wrapped value
 * unchanged, ignoring cause.
 */
public final class ExceptionContext implements g_2 {

    public final Throwable cause;
    private final g_2 context;

    public ExceptionContext(Throwable cause, g_2 context) {
        this.cause = cause;
        this.context = context;
    }

    @Override
    public <R> R A(R initial, p_2<? super R, ? super g_2.b_2, ? extends R> operation) {
        return context.A(initial, operation);
    }

    @Override
    public g_2 Q(g_2 context) {
        return this.context.Q(context);
    }

    @Override
    public <E extends g_2.b_2> E f(g_2.c_2<E> key) {
        return context.f(key);
    }

    @Override
    public g_2 p0(g_2.c_2<?> key) {
        return context.p0(key);
    }
}
