/*
 * Posts a chat Message as JSON and returns the stored message the server sends back with status
 * 201. doInBackground builds a client with 8-second timeouts, serializes the message with Gson,
 * adds the bearer token when logged in and reads the reply body before checking the status. Any
 * other status records the code and body in fields, which onPostExecute reads on the UI thread to
 * call onError instead of onPostExecute on the listener.
 */
package io.almezo.chat.async;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.models.Message;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Async task to post a message to the server web api
 */
public class PostMessageJsonTask extends AsyncTask<Void, Void, Message> {

    private static final String TAG = "PostMessageJsonTask";
    private static final String JsonContentType = "application/json; charset=utf-8";

    private String mApiUrl;
    private Message mMessage;
    private Exception exception;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs the two in order, so the
     * values are set before they are read.
     */
    private int ErrorCode;
    private String ErrorMessage;
    private boolean mHasError;

    private AsyncTaskListener<Message> mListener;

    public PostMessageJsonTask(String apiUrl, Message message) {
        mApiUrl = apiUrl;
        mMessage = message;
    }

    public void setAsyncTaskListener(AsyncTaskListener<Message> listener) {
        mListener = listener;
    }

    @Override
    protected Message doInBackground(Void... params) {
        try {

            // request parameters
            HttpParams parms = new BasicHttpParams();
            parms.setParameter("charset", "UTF-8");

            // sets the connection wait time
            HttpConnectionParams.setConnectionTimeout(parms, 8000);
            HttpConnectionParams.setSoTimeout(parms, 8000);

            // instantiates the client and post objects
            DefaultHttpClient httpclient = new DefaultHttpClient(parms);
            HttpPost httppost = new HttpPost(mApiUrl);

            // builds the json object from the payload
            mMessage.content = new String(mMessage.content.getBytes(),"UTF-8");
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();

            String json = gson.toJson(mMessage);
            Log.i(TAG, "" + json);
            StringEntity se = new StringEntity(json, "UTF-8");
            se.setContentType(JsonContentType);

            // sets all neccessary headers
            httppost.setEntity(se);
            httppost.setHeader("Content-Type", JsonContentType);
            if (AppState.IsLoggedIn){
                httppost.addHeader("Authorization", "bearer " + AppState.Token);
            }
            // sends the post and assigns the response
            HttpResponse response = httpclient.execute(httppost);

            StatusLine statusLine = response.getStatusLine();
            Log.i("Response", "Status: " + statusLine);

            // The body is read before the status check so that a failed post can pass the server's
            // reply text on as ErrorMessage.
            String resjson = EntityUtils.toString(response.getEntity());
            int statusCode = statusLine.getStatusCode();
            // Only 201 Created counts as success; for example, a 200 reply is recorded as an error
            // with code 200.
            if (statusCode == 201) {
                Message resMessage = gson.fromJson(resjson, Message.class);
                Log.i("GOT Json", resjson);
                return resMessage;
            }else{
                // Setting mHasError sends the listener to onError with this code and body instead
                // of onPostExecute.
                ErrorCode = statusLine.getStatusCode();
                ErrorMessage = resjson;
                mHasError = true;
            }

        } catch (Exception e) {
            // An exception leaves mHasError false, so the listener gets onPostExecute(null) rather
            // than onError.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Message message) {
        if (mListener != null) {
            // Exactly one of the two listener callbacks is called, and neither is called when no
            // listener is set.
            if(mHasError){
                mListener.onError(ErrorCode, ErrorMessage);
            } else {
                mListener.onPostExecute(message);
            }
        }
    }
}
