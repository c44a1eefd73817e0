/*
 * Sends a GET to a conversation URL to mark it read and reports whether the server answered 200.
 * doInBackground adds the bearer token when the user is logged in, turns any other status or
 * exception into false, and always shuts the client down. onPostExecute hands the Boolean to the
 * listener, if one was set.
 */
package io.almezo.chat.async;

import android.os.AsyncTask;
import android.util.Log;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class NotifyConversationReadTask extends AsyncTask<String, Void, Boolean> {

    private static final String TAG = "GetConversationReadTask";

    private AsyncTaskListener<Boolean> mListener;

    public void setAsyncListener(AsyncTaskListener<Boolean> listener) {
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String url = params[0];
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        // The Authorization header is sent only while AppState.IsLoggedIn is true; otherwise the
        // request goes out without a token.
        if (AppState.IsLoggedIn){
            httpGet.addHeader("Authorization", "bearer " + AppState.Token);
        }
        Boolean success = false;

        try {
            HttpResponse response = httpClient.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();

            int statusCode = statusLine.getStatusCode();
            // Only status 200 counts as success; 204 or other 2xx codes still give false.
            if (statusCode == 200) {
                success = true;
            } else {
                Log.e(TAG, "Error Status: " + statusLine);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error: " + e.getMessage());
        } finally {
            // Shutting down the connection manager in finally frees the client on success, on
            // error status and on exception.
            httpClient.getConnectionManager().shutdown();
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        if (mListener != null) {
            mListener.onPostExecute(result);
        }
    }
}
