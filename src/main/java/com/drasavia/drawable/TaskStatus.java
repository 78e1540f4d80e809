/*
 * Cannot be instantiated. FINISHED is AsyncTask.Status.FINISHED itself, so == comparisons with
 * getStatus hold.
 */
package com.drasavia.drawable;

import android.os.AsyncTask;

/**
 * The states of a BackgroundTask, as getStatus returns them.
 */
public final class TaskStatus {
	public static final AsyncTask.Status FINISHED = AsyncTask.Status.FINISHED;

	private TaskStatus() {
	}
}
