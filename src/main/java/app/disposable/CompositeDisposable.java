/*
 * Tracks a set of RxJava disposables so they can be released together. add stores items until
 * dispose is called, and after that it disposes each new item at once instead of keeping it.
 * delete drops an item without disposing it, while remove drops it and then disposes it. A
 * volatile flag gives a quick check without the lock, and each change to the set is checked again
 * inside synchronized(this).
 */
package app.disposable;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableContainer;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.internal.util.OpenHashSet;
import java.util.ArrayList;
import java.util.List;

public final class CompositeDisposable implements Disposable, DisposableContainer {
    /**
     * Once set to true it is never cleared. Being volatile lets the fast paths read it without
     * taking the lock.
     */
    volatile boolean disposed;
    /**
     * Created on the first successful add and set to null on dispose, so null means either empty
     * or already disposed.
     */
    OpenHashSet<Disposable> resources;

    /**
     * Returns false when the container is disposed or the item was never added. The item is not
     * disposed here.
     */
    @Override
    public boolean delete(Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "Disposable item is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }
            OpenHashSet<Disposable> set = resources;
            if (set != null && set.remove(disposable)) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        OpenHashSet<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            // The set is taken out under the lock but disposed after the lock is released, so no
            // item's dispose code runs while this monitor is held.
            set = resources;
            resources = null;
        }
        disposeAll(set);
    }

    @Override
    public boolean add(Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "d is null");
        if (!disposed) {
            synchronized (this) {
                // Checked again inside the lock because another thread may have disposed the
                // container after the unlocked check.
                if (!disposed) {
                    OpenHashSet<Disposable> set = resources;
                    if (set == null) {
                        set = new OpenHashSet<>();
                        resources = set;
                    }
                    set.add(disposable);
                    return true;
                }
            }
        }
        // An item rejected because the container is already disposed is disposed right away rather
        // than dropped still live.
        disposable.dispose();
        return false;
    }

    @Override
    public boolean remove(Disposable disposable) {
        if (delete(disposable)) {
            disposable.dispose();
            return true;
        }
        return false;
    }

    void disposeAll(OpenHashSet<Disposable> set) {
        if (set == null) {
            return;
        }
        List<Throwable> list = null;
        Object[] objects = set.keys();
        for (Object o : objects) {
            if (o instanceof Disposable) {
                try {
                    ((Disposable) o).dispose();
                } catch (Throwable th) {
                    // Fatal errors are rethrown at once and end the loop. Other errors are
                    // collected so the remaining items still get disposed.
                    Exceptions.throwIfFatal(th);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(th);
                }
            }
        }
        // Every item is disposed even when some throw. A single failure is rethrown alone, and
        // several are wrapped together in a CompositeException.
        if (list != null) {
            if (list.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(list.get(0));
            }
            throw new CompositeException(list);
        }
    }

    public boolean isDisposed() {
        return disposed;
    }
}
