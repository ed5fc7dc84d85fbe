/*
 * Runs a subclass's work off the calling thread and hands the result back on the main thread.
 * execute calls onPreExecute on the caller's thread and queues doInBackground on the instance's
 * single worker. The worker posts the result through a main-looper Handler to onPostExecute, so
 * results arrive in submission order.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BackgroundTask<Params, Progress, Result> {
    /**
     * Each instance owns one worker thread, so repeated execute calls run sequentially in
     * submission order. The thread ends after 1 s idle and the next execute starts it again.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    {
        executor.allowCoreThreadTimeOut(true);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected abstract Result doInBackground(Params... params);

    protected abstract void onPostExecute(Result result);

    protected void onPreExecute() {
    }

    public void execute(final Params... params) {
        executeTask(params);
    }

    private void runInBackground(Object[] params) {
        Result result = doInBackground((Params[]) params);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliverResult(result);
            }
        });
    }

    private void executeTask(final Params... params) {
        // Runs synchronously on the caller's thread before the task is queued, so anything set up
        // here is in place before background work starts.
        onPreExecute();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runInBackground(params);
            }
        });
    }

    private void deliverResult(Object res) {
        Result result = (Result) res;
        onPostExecute(result);
    }

}
