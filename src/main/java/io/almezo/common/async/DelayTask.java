/*
 * Background task that sleeps for the given number of milliseconds and then, back on the UI
 * thread, notifies an optional listener with a null result.
 */
package io.almezo.common.async;

import android.os.AsyncTask;

import io.almezo.common.AsyncTaskListener;

public class DelayTask extends AsyncTask<Void, Void, Void> {
	
	private static final String TAG = "DelayTask";
	private int mDelay;
	private AsyncTaskListener<Void> mListener;
	
	public DelayTask(int delay){
		mDelay = delay;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// If the sleep is interrupted, the stack trace is printed and the listener is still
			// called.
			Thread.sleep(mDelay);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void setAsyncListener(AsyncTaskListener<Void> listener){
		mListener = listener;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// With no listener set, the delay has no visible effect.
		if(mListener!=null){
			mListener.onPostExecute(result);
		}
	}
}
