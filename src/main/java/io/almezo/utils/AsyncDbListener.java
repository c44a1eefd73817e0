/*
 * Base class for asynchronous database callbacks; each hook has an empty default, so subclasses
 * override only the ones they need.
 */
package io.almezo.utils;

public abstract class AsyncDbListener<T> {
    public void onPreExecute() { }

    public void onPostExecute(T result) { }

    public void onProgressUpdate(int current, int maximum, String message) { }

    public void onError(int errorCode, String errorMessage) { }
}
