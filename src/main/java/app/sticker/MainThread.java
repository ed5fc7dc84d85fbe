/*
 * Posts work onto the Android main thread through one shared Handler, which is created on the main
 * Looper when the class loads.
 */
package app.sticker;

import android.os.Handler;
import android.os.Looper;

public class MainThread {
    public static Handler mainHandler;

    static {
        MainThread.mainHandler = new Handler(Looper.getMainLooper());
    }

    public static void postDelayed(Runnable runnable, long l) {
        MainThread.mainHandler.postDelayed(runnable, l);
    }
}
