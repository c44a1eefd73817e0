/*
 * Callback base for background work: each hook does nothing except progress, which logs at verbose
 * level, so subclasses override only what they need.
 */
package io.almezo.common;

import android.util.Log;

public abstract class AsyncTaskListener<T> {

    public void onPreExecute() {
    }

    public void onPostExecute(T obj) {
    }

    public void onProgressUpdate(int progress, int total, String msg) {
        Log.v("ProgressUpdate", "Progress: " + progress + "/" + total + " @ " + msg);
    }

    public void onError(int errorCode, String body) {
    }
}
