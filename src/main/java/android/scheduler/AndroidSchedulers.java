package android.scheduler;

import android.os.Handler;
import android.os.Looper;

import gb.h_2;

import java.util.concurrent.Callable;

public final class AndroidSchedulers {

    /**
     * The Callable defers reading MainHolder.INSTANCE until it is invoked.
     */
    private static final h_2 MAIN_SCHEDULER
            = hb.a_2.d(new Callable<h_2>() {
        @Override public h_2 call() throws Exception {
            return MainHolder.INSTANCE;
        }
    });


    public static h_2 mainThread() {
        return hb.a_2.e(MAIN_SCHEDULER);
    }

    /**
     * Class initialisation creates the main-looper Handler once, thread-safely, on first access to
     * INSTANCE.
     */
    private static final class MainHolder {
        static final h_2 INSTANCE
                = new HandlerScheduler(new Handler(Looper.getMainLooper()));
    }
}
