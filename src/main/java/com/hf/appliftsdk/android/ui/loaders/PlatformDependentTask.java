/*
 * Lets a caller start a task without checking the API level. Implementers forward both methods to
 * AsyncTask, and the Launcher picks one of them.
 */
package com.hf.appliftsdk.android.ui.loaders;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;

/**
 * A background task that can be started on every API level: from Honeycomb on, AsyncTask.execute
 * runs tasks one after another, so the Launcher hands them the parallel thread pool instead.
 */
public interface PlatformDependentTask {

    public void execute();

    public void executeOnExecutor(Executor threadPoolExecutor);

    public static class Launcher {
        public static void startPlatformDependentTask(PlatformDependentTask task) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Before Honeycomb there is no executeOnExecutor, so the plain execute path is the
                // only choice.
                task.execute();
            }
        }
    }
}
