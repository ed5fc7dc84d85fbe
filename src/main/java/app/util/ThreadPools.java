/*
 * Holds the app's shared executors as static fields. Four single-thread executors and one cached
 * pool are created when the class loads. The fixed, save and Dropbox executors are built on first
 * request by getters that check, lock on the class and check again. newThreadPool builds pools
 * with an unbounded queue and threads named from a prefix plus a counter.
 */
package app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class ThreadPools {
    public static ExecutorService cachedExecutor;
    public static ExecutorService fixedExecutor;
    public static ExecutorService saveExecutor;
    public static ExecutorService singleExecutor1;
    public static ExecutorService singleExecutor2;
    public static ExecutorService singleExecutor3;
    public static ExecutorService singleExecutor4;
    public static ExecutorService dropboxSyncExecutor;
    public static ExecutorService dropboxTaskExecutor;

    static {
        // These five exist from first class use; the others wait for their getters.
        cachedExecutor = java.util.concurrent.Executors.newCachedThreadPool();
        singleExecutor1 = java.util.concurrent.Executors.newSingleThreadExecutor();
        singleExecutor2 = java.util.concurrent.Executors.newSingleThreadExecutor();
        singleExecutor3 = java.util.concurrent.Executors.newSingleThreadExecutor();
        singleExecutor4 = java.util.concurrent.Executors.newSingleThreadExecutor();
    }

    /**
     * Keep-alive is in seconds. With an unbounded LinkedBlockingQueue, new tasks queue once
     * corePoolSize threads are busy, and threads beyond the core count start only when the queue
     * refuses a task, which an unbounded queue does not. Each pool gets its own counter starting
     * at 1.
     */
    public static ThreadPoolExecutor newThreadPool(int corePoolSize, int maxPoolSize, long keepAliveTime, String threadPrefix) {
        return new ThreadPoolExecutor(
                corePoolSize,
                maxPoolSize,
                keepAliveTime,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                new NamedThreadFactory(threadPrefix, new AtomicLong(1L))
        );
    }

    /**
     * One worker, so sync tasks run one at a time in submission order.
     */
    public static ExecutorService getDropboxSyncExecutor() {
        if (dropboxSyncExecutor == null) {
            synchronized (ThreadPools.class) {
                if (dropboxSyncExecutor == null) {
                    dropboxSyncExecutor = newThreadPool(1, 1, 60L, "pool-dropbox-sync");
                }
            }
        }
        return dropboxSyncExecutor;
    }

    public static ExecutorService getDropboxTaskExecutor() {
        if (dropboxTaskExecutor == null) {
            synchronized (ThreadPools.class) {
                if (dropboxTaskExecutor == null) {
                    dropboxTaskExecutor = newThreadPool(1, 5, 60L, "pool-dropbox-task");
                }
            }
        }
        return dropboxTaskExecutor;
    }

    /**
     * Five threads that stay alive; further tasks wait in the executor's unbounded queue.
     */
    public static ExecutorService getFixedExecutor() {
        if (fixedExecutor == null) {
            synchronized (ThreadPools.class) {
                if (fixedExecutor == null) {
                    fixedExecutor = java.util.concurrent.Executors.newFixedThreadPool(5);
                }
            }
        }
        return fixedExecutor;
    }

    /**
     * One worker runs saves one at a time in submission order; as a core thread it is not ended by
     * the 60-second keep-alive.
     */
    public static ExecutorService getSaveExecutor() {
        if (saveExecutor == null) {
            synchronized (ThreadPools.class) {
                if (saveExecutor == null) {
                    saveExecutor = newThreadPool(1, 1, 60L, "pool-save");
                }
            }
        }
        return saveExecutor;
    }

    /**
     * Creation is left to the default factory, which sets thread group, priority and non-daemon
     * status; only the name changes, to the prefix plus the next counter value, such as pool-save1
     * and then pool-save2.
     */
    public static class NamedThreadFactory implements ThreadFactory {
        public final String name;
        public final AtomicLong counter;

        public NamedThreadFactory(String name, AtomicLong counter) {
            this.name = name;
            this.counter = counter;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = Executors.defaultThreadFactory().newThread(r);
            thread.setName(name + counter.getAndIncrement());
            return thread;
        }
    }
}
