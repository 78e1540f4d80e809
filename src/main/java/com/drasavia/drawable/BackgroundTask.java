/*
 * Adds no behavior to AsyncTask beyond the public static executor, which starts as AsyncTask's
 * thread pool and can be reassigned because it is not final.
 */
package com.drasavia.drawable;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * Base of the app's background jobs. Image loads run on the shared executor; other jobs use
 * execute, which runs them one after another.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	public static Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
}
