// Part of the QuickPrint checkout SDK (com.calberel.quickprint.sdk) that the tree lacks: the SDK's own
// AsyncTask. Tasks run one at a time on a background thread; onPostExecute, or onCancelled once
// cancelled, follows on the main thread.
package com.calberel.quickprint.sdk.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AsyncTask<Params, Progress, Result> {
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "QuickPrint AsyncTask");
        thread.setDaemon(true);
        return thread;
    });

    private volatile boolean mCancelled;
    private volatile Thread mWorker;

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return mCancelled;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled = true;
        Thread worker = mWorker;
        if (mayInterruptIfRunning && worker != null) {
            worker.interrupt();
        }
        return true;
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        sExecutor.execute(() -> {
            mWorker = Thread.currentThread();
            Result result = mCancelled ? null : doInBackground(params);
            mWorker = null;
            Thread.interrupted(); // a cancel's interrupt ends with this task
            new Handler(Looper.getMainLooper()).post(() -> {
                if (mCancelled) {
                    onCancelled();
                } else {
                    onPostExecute(result);
                }
            });
        });
        return this;
    }
}
