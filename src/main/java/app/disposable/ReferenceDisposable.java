/*
 * Holds a value whose presence means not yet disposed. dispose clears it with getAndSet, so
 * onDispose receives the value at most once, even when several threads call dispose at the same
 * time.
 */
package app.disposable;

import java.util.concurrent.atomic.AtomicReference;

abstract class ReferenceDisposable<T> extends AtomicReference<T> implements Disposable {
    ReferenceDisposable(T value) {
        super(io.reactivex.internal.functions.ObjectHelper.requireNonNull(value, "value is null"));
    }

    protected abstract void onDispose(T p0);

    public final boolean isDisposed() {
        return get() == null;
    }

    @Override
    public final void dispose() {
        T t;
        if (get() == null || (t = getAndSet(null)) == null) {
            return;
        }

        onDispose(t);
    }
}
