package com.calroren.jpegoptimizer;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A background task: onPreExecute runs on the calling thread, doInBackground on the one shared
 * background thread (so tasks run one after another, in the order they were started), then
 * onPostExecute with its result on the main thread.
 */
public abstract class MyAsyncTask<Params, Progress, Result> {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "MyAsyncTask");
        t.setDaemon(true);
        return t;
    });

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        onPreExecute();
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            final Result result = doInBackground(params);
            main.post(() -> onPostExecute(result));
        });
    }
}
