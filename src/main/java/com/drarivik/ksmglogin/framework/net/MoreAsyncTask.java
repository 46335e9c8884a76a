/*
 * Runs doInBackground on a ThreadManager pool inside a FutureTask and posts the outcome to the
 * main looper. When the future finishes, done() hands the result to postResult, which calls
 * onCancelled or onPostExecute on the main thread depending on the cancel flag.
 */
package com.drarivik.ksmglogin.framework.net;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import android.os.Handler;
import android.os.Looper;

/**
 * 异步任务：doInBackground在ThreadManager的线程池中执行，onPostExecute或onCancelled在主线程回调。
 * 可以在任何线程中调用execute。
 */
public abstract class MoreAsyncTask<Params, Progress, Result> {

	private static Handler sMainHandler;

	private FutureTask<Result> mFuture;

	private volatile boolean mCancelled = false;

	/**
	 * @param type 0 使用业务逻辑线程池，1 使用图片(流数据)线程池
	 */
	public final MoreAsyncTask<Params, Progress, Result> execute(int type, final Params... params) {
		mFuture = new FutureTask<Result>(new Callable<Result>() {
			@Override
			public Result call() throws Exception {
				return doInBackground(params);
			}
		}) {
			@Override
			protected void done() {
				Result result = null;
				try {
					// A cancelled or interrupted task leaves result null, and the cancel flag then
					// picks onCancelled.
					result = get();
				} catch (CancellationException e) {
				} catch (InterruptedException e) {
				} catch (ExecutionException e) {
					// An exception thrown by doInBackground is rethrown here on the pool thread,
					// so no main-thread callback runs for it.
					throw new RuntimeException("An error occured while executing doInBackground()",
							e.getCause());
				}
				postResult(result);
			}
		};
		if (type == 1) {
			ThreadManager.getInstance().executePicture(mFuture);
		} else {
			ThreadManager.getInstance().executeBL(mFuture);
		}
		return this;
	}

	/**
	 * 取消任务，成功取消后只回调onCancelled，不再回调onPostExecute
	 */
	public boolean cancel(boolean mayInterruptIfRunning) {
		if (mFuture == null) {
			return false;
		}
		// The flag is raised before the future is cancelled and dropped again if cancel fails, for
		// instance because the task already finished.
		mCancelled = true;
		boolean cancelled = mFuture.cancel(mayInterruptIfRunning);
		if (!cancelled) {
			mCancelled = false;
		}
		return cancelled;
	}

	public final boolean isCancelled() {
		return mCancelled;
	}

	private void postResult(final Result result) {
		getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (isCancelled()) {
					onCancelled();
				} else {
					onPostExecute(result);
				}
			}
		});
	}

	private static synchronized Handler getMainHandler() {
		// Created on first use and shared by all tasks, and bound to the main looper whatever
		// thread calls execute.
		if (sMainHandler == null) {
			sMainHandler = new Handler(Looper.getMainLooper());
		}
		return sMainHandler;
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled() {
	}
}
