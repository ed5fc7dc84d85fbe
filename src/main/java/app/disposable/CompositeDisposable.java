package app.disposable;

import java.util.ArrayList;
import java.util.List;

public final class CompositeDisposable implements Disposable, mb.a_2 {
    volatile boolean disposed;
    tb.b_2<Disposable> resources;

    @Override
    public boolean a(Disposable disposable) {
        nb.b_2.c(disposable, "Disposable item is null");
        // The volatile read skips the lock once disposed, and the check is repeated inside it.
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }
            tb.b_2<Disposable> set = resources;
            if (set != null && set.e(disposable)) {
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
        tb.b_2<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            set = resources;
            resources = null;
        }
        // Items are disposed outside the lock, so their dispose code never runs while this monitor
        // is held.
        disposeAll(set);
    }

    @Override
    public boolean c(Disposable disposable) {
        nb.b_2.c(disposable, "d is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    tb.b_2<Disposable> set = resources;
                    if (set == null) {
                        set = new tb.b_2<>();
                        resources = set;
                    }
                    set.a(disposable);
                    return true;
                }
            }
        }
        // Adding after dispose disposes the item at once and returns false.
        disposable.dispose();
        return false;
    }

    @Override
    public boolean d(Disposable disposable) {
        // The item is disposed only when a returns true.
        if (a(disposable)) {
            disposable.dispose();
            return true;
        }
        return false;
    }

    void disposeAll(tb.b_2<Disposable> set) {
        if (set == null) {
            return;
        }
        List<Throwable> list = null;
        Object[] objects = set.b();
        for (Object o : objects) {
            if (o instanceof Disposable) {
                try {
                    ((Disposable) o).dispose();
                } catch (Throwable th) {
                    kb.b_2.b(th);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(th);
                }
            }
        }
        // Every item is disposed even when some throw. A single failure is rethrown alone, and
        // several are wrapped together in kb.a_2.
        if (list != null) {
            if (list.size() == 1) {
                throw tb.a_2.a(list.get(0));
            }
            throw new kb.a_2(list);
        }
    }

    public boolean isDisposed() {
        return disposed;
    }
}
