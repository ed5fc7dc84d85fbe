/*
 * Gives a process-wide scheduler that runs work on the Android main thread. The scheduler is built
 * lazily through a holder class and passes through RxAndroidPlugins hooks both when it is first
 * created and on every lookup.
 */
package android.scheduler;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.android.plugins.RxAndroidPlugins;

import java.util.concurrent.Callable;

public final class AndroidSchedulers {

    /**
     * The Callable lets a registered init hook supply its own scheduler without loading MainHolder
     * first.
     */
    private static final Scheduler MAIN_SCHEDULER
            = RxAndroidPlugins.initMainThreadScheduler(new Callable<Scheduler>() {
        @Override public Scheduler call() throws Exception {
            return MainHolder.INSTANCE;
        }
    });


    public static Scheduler mainThread() {
        // The hook is consulted on each call.
        return RxAndroidPlugins.onMainThreadScheduler(MAIN_SCHEDULER);
    }

    private static final class MainHolder {
        static final Scheduler INSTANCE
                = new HandlerScheduler(new Handler(Looper.getMainLooper()));
    }
}
