/*
 * Background WorkManager job that does no work of its own except queue another run of itself after
 * InsightTiming.RUN_INTERVAL_MILLIS. The result is a repeating chain of one-time requests rather
 * than a periodic request. Only one run stays queued under a fixed unique name.
 */
package com.jalralin;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalralin.internal.InsightTiming;

import java.util.concurrent.TimeUnit;

public class InsightWorker extends Worker {

    /**
     * Unique work name; with REPLACE, enqueueing under it cancels any pending run, so only the
     * latest request remains.
     */
    private static final String UNIQUE_WORK_NAME = "InsightWorker";

    public static final String TAG = "InsightWorker";

    private static final boolean b = false;

    public InsightWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        // Reschedules this worker so it keeps running periodically
        WorkManager.getInstance(getApplicationContext())
                .enqueueUniqueWork(
                        UNIQUE_WORK_NAME,
                        ExistingWorkPolicy.REPLACE,
                        new OneTimeWorkRequest.Builder(InsightWorker.class)
                                .addTag(TAG)
                                .setInitialDelay(InsightTiming.RUN_INTERVAL_MILLIS, TimeUnit.MILLISECONDS)
                                .build()
                );


        // Success is returned after the next run has been enqueued, so the chain continues even
        // though this run does nothing else.
        return ListenableWorker.Result.success();
    }
}
