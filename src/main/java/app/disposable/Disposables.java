package app.disposable;

public final class Disposables {
    public static Disposable empty() {
        return mb.c_2.INSTANCE;
    }

    public static Disposable fromRunnable(Runnable runnable) {
        // A null runnable is rejected before any wrapper is created.
        nb.b_2.c(runnable, "run is null");
        return new RunnableDisposable(runnable);
    }
}
