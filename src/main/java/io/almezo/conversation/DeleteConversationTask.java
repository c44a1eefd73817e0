/*
 * Sends an HTTP DELETE to a conversation's own href on a background thread and reports whether the
 * server answered 200. The request carries the bearer token only while logged in. Both the
 * connection and read timeouts are 8000 ms, so a stalled server ends in a thrown exception and a
 * false result instead of an open-ended wait. Any other status, or any exception, yields false.
 * The listener, if set, receives the boolean on the UI thread.
 */
package io.almezo.conversation;

import android.os.AsyncTask;
import android.util.Log;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.models.Conversation;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DeleteConversationTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "DeleteConversationTask";

    private Conversation mConv;
    private String mApiUrl;
    private String mToken;

    private AsyncTaskListener<Boolean> mListener;

    public DeleteConversationTask(Conversation conversation){
        mConv = conversation;
        // The target URL is taken from the conversation itself, so its href must be set before the
        // task runs.
        mApiUrl = conversation.href;

    }

    public void setAsyncTaskListener(AsyncTaskListener<Boolean> listener) {
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;
        try{
            HttpParams httpParameters = new BasicHttpParams();
            // 8000 ms to open the connection. The next setting limits each wait for response data
            // to 8000 ms as well.
            int timeoutConnection = 8000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 8000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);			//HTTP client
            HttpDelete httpDelete = new HttpDelete(mApiUrl);						//The API to cancel conv

            if(AppState.IsLoggedIn) {
                httpDelete.addHeader("Authorization", "bearer " + AppState.Token);
            }

            HttpResponse deleteResponse = httpClient.execute(httpDelete);		//send Delete to URL
            StatusLine deleteStatus = deleteResponse.getStatusLine();
            Log.i("Response", "Status: " + deleteStatus);

            // Only exactly 200 counts as success. A 204 No Content reply, for instance, is
            // reported as false.
            if (deleteStatus.getStatusCode()==200) {								//only if status ok
                result = true;
            }else{
                result = false;
            }


        }catch (Exception ex){
            ex.printStackTrace();
            result = false;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean s) {
        if(mListener != null) {
            mListener.onPostExecute(s);
        }
    }
}
