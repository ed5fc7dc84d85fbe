package android.scheduler;

import android.os.Handler;
import android.os.Message;

import gb.h_2;

import java.util.concurrent.TimeUnit;

import app.disposable.c_2;

/**
 * Tasks run on the Handler's looper thread, in posting and delay order.
 */
final class HandlerScheduler extends h_2 {
  private final Handler handler;

  HandlerScheduler(Handler handler) {
    this.handler = handler;
  }

  @Override public b_2 a() {
    return new HandlerWorker(handler);
  }

  @Override
  public jb.b_2 c(Runnable run, long delay, TimeUnit unit) {
    if (run == null) throw new NullPointerException("run == null");
    if (unit == null) throw new NullPointerException("unit == null");

    run = ub.a_2.l(run);
    ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);
    // toMillis truncates, so 999 microseconds becomes 0 ms.
    handler.postDelayed(scheduled, unit.toMillis(delay));
    return scheduled;
  }

  private static final class HandlerWorker extends b_2 {
    private final Handler handler;

    private volatile boolean disposed;

    HandlerWorker(Handler handler) {
      this.handler = handler;
    }

    /**
     * Removes every queued message whose obj is this worker, cancelling all its pending tasks at
     * once.
     */
    @Override public void b() {
      disposed = true;
      handler.removeCallbacksAndMessages(this /* token */);
    }

    @Override
    public jb.b_2 d(Runnable run, long delay, TimeUnit unit) {
      if (run == null) throw new NullPointerException("run == null");
      if (unit == null) throw new NullPointerException("unit == null");

      if (disposed) {
        // Once disposed, nothing is posted.
        return c_2.a();
      }

      run = ub.a_2.l(run);

      ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);

      // A Message is built rather than using postDelayed so obj can carry the worker token.
      Message message = Message.obtain(handler, scheduled);
      message.obj = this; // Used as token for batch disposal of this worker's runnables.

      handler.sendMessageDelayed(message, unit.toMillis(delay));

      // Re-check disposed state for removing in case we were racing a call to b().
      if (disposed) {
        handler.removeCallbacks(scheduled);
        return c_2.a();
      }

      return scheduled;
    }
  }

  private static final class ScheduledRunnable implements Runnable, jb.b_2 {

    private final Handler handler;
    private final Runnable task;

    private volatile boolean disposed;

    ScheduledRunnable(Handler handler, Runnable task) {
      this.handler = handler;
      this.task = task;
    }

    /**
     * Removes the runnable only if it is still queued; it has no effect once run.
     */
    @Override public void b() {
      disposed = true;
      handler.removeCallbacks(this);
    }

    @Override public void run() {
      try {
        task.run();
      } catch (Throwable t) {
        ub.a_2.j(t);
      }
    }
  }
}
