/*
 * Runs one repeating action at a fixed delay on its own single-thread scheduler. start first stops
 * any earlier run, then schedules a wrapper that holds the task weakly. stop disables the current
 * task before shutting the scheduler down, so a tick that is already running skips its action.
 */
package app.export;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TickTimer {
    public ScheduledExecutorService executor;
    public TickTimer.TickTask currentTask;
    public long intervalMillis;

    public TickTimer(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public void stop() {
        try {
            if (currentTask != null) {
                currentTask.setEnabled(false);
            }

            if(executor != null) {
                executor.shutdownNow();
            }

            executor = null;
        } catch (Exception ignore) {}

    }

    public void start(TickTimer.TickTask task) {
        stop();
        currentTask = task;
        executor = Executors.newSingleThreadScheduledExecutor();
        if(executor != null) {
            // The first delay and the gap between ticks both equal intervalMillis, and each gap is
            // measured from the end of the previous run.
            executor.scheduleWithFixedDelay(new TickTimer.WeakTickRunnable(task), intervalMillis, intervalMillis, TimeUnit.MILLISECONDS);
        }
    }

    public static class TickTask {
        /**
         * Volatile because the scheduler thread reads it while stop clears it from the caller's
         * thread.
         */
        public volatile boolean enabled = true;
        public Runnable action;

        public TickTask(Runnable action) {
            this.action = action;
        }

        public Runnable getAction() {
            return action;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static class WeakTickRunnable implements Runnable {
        public WeakReference<TickTimer.TickTask> taskRef;

        public WeakTickRunnable(TickTimer.TickTask task) {
            taskRef = new WeakReference<TickTimer.TickTask>(task);
        }

        public void run() {
            // Exceptions are swallowed because a periodic task that throws is never run again by
            // its scheduler.
            try {
                TickTimer.TickTask task = taskRef.get();
                if (task != null && task.isEnabled() && task.getAction() != null) {
                    task.getAction().run();
                }
            } catch (Exception e) {
            }

        }
    }
}
