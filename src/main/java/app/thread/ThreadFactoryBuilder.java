/*
 * Builds ThreadFactory instances that wrap a backing factory, defaulting to
 * Executors.defaultThreadFactory. Each new thread gets the name format, daemon flag, priority and
 * uncaught-exception handler that were set; unset ones keep the backing factory's values. Of
 * these, only the daemon flag can be changed here. build copies the current settings into the
 * factory, so later setter calls do not affect factories already built.
 */
package app.thread;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public final class ThreadFactoryBuilder {
    private String nameFormat = null;
    private Boolean daemon = null;
    private Integer priority = null;
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler = null;
    private ThreadFactory threadFactory = null;

    private static ThreadFactory createThreadFactory(ThreadFactoryBuilder builder) {
        final String nameFormat = builder.nameFormat;
        final Boolean daemon = builder.daemon;
        final Integer priority = builder.priority;
        final Thread.UncaughtExceptionHandler uncaughtExceptionHandler = builder.uncaughtExceptionHandler;
        ThreadFactory factory = builder.threadFactory;
        if (factory == null) {
            factory = Executors.defaultThreadFactory();
        }

        final ThreadFactory backingFactory = factory;
        // The counter exists only when a name format is set, and each built factory has its own
        // counter. Example: the format "worker-%d" names threads worker-0, worker-1 and so on.
        final AtomicLong count = nameFormat != null ? new AtomicLong(0) : null;

        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = backingFactory.newThread(runnable);
                if (nameFormat != null) {
                    thread.setName(ThreadFactoryBuilder.format(nameFormat, Objects.requireNonNull(count).getAndIncrement()));
                }

                // Null settings leave the thread exactly as the backing factory made it.
                if (daemon != null) {
                    thread.setDaemon(daemon);
                }

                if (priority != null) {
                    thread.setPriority(priority);
                }

                if (uncaughtExceptionHandler != null) {
                    thread.setUncaughtExceptionHandler(uncaughtExceptionHandler);
                }

                return thread;
            }
        };
    }

    private static String format(String format, Object... args) {
        // Locale.ROOT makes the names independent of the device locale.
        return String.format(Locale.ROOT, format, args);
    }

    public ThreadFactory build() {
        return createThreadFactory(this);
    }

    public ThreadFactoryBuilder setDaemon(boolean daemon) {
        this.daemon = daemon;
        return this;
    }
}
