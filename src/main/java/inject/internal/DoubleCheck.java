/*
 * Memoizes a Provider. The first get calls the delegate under a lock, stores the result and
 * releases the delegate; later calls return the stored object without locking. The volatile value
 * field starts at the UNINITIALIZED sentinel, so a null result is cached too.
 */
package inject.internal;

import javax.inject.Provider;

public final class DoubleCheck<T> implements Provider<T> {
    private volatile Provider<T> delegate;
    private static final Object UNINITIALIZED = new Object();
    private volatile Object value = UNINITIALIZED;

    private DoubleCheck(Provider<T> delegate) {
        this.delegate = delegate;
    }

    /**
     * An existing DoubleCheck is returned as is, so repeated of calls never nest caches. A null
     * delegate throws NullPointerException.
     */
    public static <P extends Provider<T>, T> Provider<T> of(P delegate) {
        Preconditions.requireInstance(delegate);
        if (!(delegate instanceof DoubleCheck)) {
            return new DoubleCheck<>(delegate);
        }
        return delegate;
    }

    @Override
    public T get() {
        Object instance = this.value;
        Object uninitialized = UNINITIALIZED;
        // The unlocked read skips the lock once a value exists. The second read inside the lock
        // catches a value stored by another thread in the meantime.
        if (instance == uninitialized) {
            synchronized (this) {
                instance = this.value;
                if (instance == uninitialized) {
                    instance = this.delegate.get();
                    this.value = resolve(this.value, instance);
                    // After caching, the delegate is never called again, so the reference is
                    // dropped.
                    this.delegate = null;
                }
            }
        }
        return (T) instance;
    }


    public static Object resolve(Object currentInstance, Object newInstance) {
        boolean isInitialized = true;

        if (currentInstance == UNINITIALIZED) {
            isInitialized = false;
        }

        // A reentrant get on the same thread may already have stored a value. The same instance is
        // accepted, but a different one throws.
        if (isInitialized) {
            if (currentInstance != newInstance) {
                throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + currentInstance + " & " + newInstance + ". This is likely due to a circular dependency.");
            }
        }
        return newInstance;
    }
}
