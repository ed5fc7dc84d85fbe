/*
 * Runs Rx tasks by posting them to an Android Handler, so they run on that handler's looper thread
 * after the requested delay. Both direct and worker scheduling wrap the task in a
 * ScheduledRunnable, which is returned as the Disposable and removes itself from the queue when
 * disposed. Each worker tags its messages with itself, so disposing the worker drops all of its
 * pending tasks at once. A volatile flag stops new work once a worker is disposed.
 */
package android.scheduler;

import android.os.Handler;
import android.os.Message;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.TimeUnit;


final class HandlerScheduler extends Scheduler {
  private final Handler handler;

  HandlerScheduler(Handler handler) {
    this.handler = handler;
  }

  @Override public Worker createWorker() {
    return new HandlerWorker(handler);
  }

  @Override
  public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
    if (run == null) throw new NullPointerException("run == null");
    if (unit == null) throw new NullPointerException("unit == null");

    run = RxJavaPlugins.onSchedule(run);
    ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);
    // toMillis drops sub-millisecond parts; for example, 1500 microseconds becomes a 1 ms delay.
    handler.postDelayed(scheduled, unit.toMillis(delay));
    return scheduled;
  }

  private static final class HandlerWorker extends Worker {
    private final Handler handler;

    private volatile boolean disposed;

    HandlerWorker(Handler handler) {
      this.handler = handler;
    }

    @Override public void dispose() {
      disposed = true;
      // Removing by token drops every pending message whose obj is this worker, and schedule sets
      // obj that way.
      handler.removeCallbacksAndMessages(this /* token */);
    }

    @Override public boolean isDisposed() {
      return disposed;
    }

    @Override
    public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
      if (run == null) throw new NullPointerException("run == null");
      if (unit == null) throw new NullPointerException("unit == null");

      // Returning early keeps a disposed worker from queueing anything.
      if (disposed) {
        return Disposables.disposed();
      }

      run = RxJavaPlugins.onSchedule(run);

      ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);

      // Building a Message with the runnable as its callback, rather than calling postDelayed,
      // makes it possible to set obj.
      Message message = Message.obtain(handler, scheduled);
      message.obj = this; // Used as token for batch disposal of this worker's runnables.

      handler.sendMessageDelayed(message, unit.toMillis(delay));

      // Re-check disposed state for removing in case we were racing a call to b().
      if (disposed) {
        // Removing by the runnable itself covers the case where dispose's token removal ran before
        // this message was queued.
        handler.removeCallbacks(scheduled);
        return Disposables.disposed();
      }

      return scheduled;
    }
  }

  private static final class ScheduledRunnable implements Runnable, Disposable {

    private final Handler handler;
    private final Runnable task;

    private volatile boolean disposed;

    ScheduledRunnable(Handler handler, Runnable task) {
      this.handler = handler;
      this.task = task;
    }

    /**
     * Only queued copies are removed; a task that is already running is not stopped, and run does
     * not check this flag.
     */
    @Override public void dispose() {
      disposed = true;
      handler.removeCallbacks(this);
    }

    @Override public boolean isDisposed() {
      return disposed;
    }

    @Override public void run() {
      try {
        // Errors thrown by the task go to RxJavaPlugins.onError instead of escaping to the looper
        // thread.
        task.run();
      } catch (Throwable t) {
        RxJavaPlugins.onError(t);
      }
    }
  }
}
