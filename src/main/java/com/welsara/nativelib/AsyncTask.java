/*
 * Subclass of the platform AsyncTask that adds one shared fixed pool of two threads, which callers
 * can hand to executeOnExecutor.
 */
package com.welsara.nativelib;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The platform AsyncTask with a shared executor of two threads for bitmap loads.
 */
public abstract class AsyncTask<Params, Progress, Result> extends
		android.os.AsyncTask<Params, Progress, Result> {

	public static final Executor DUAL_THREAD_EXECUTOR = Executors.newFixedThreadPool(2);
}
