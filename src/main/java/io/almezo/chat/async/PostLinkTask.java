/*
 * Posts a Link as JSON to the given API URL and returns the Link the server sends back.
 * doInBackground builds a client with 8-second timeouts, serializes the link with Gson using a
 * fixed date format, adds the bearer token when logged in, and parses the response body into a new
 * Link. Any status of 400 or above, or any exception, gives null. onPostExecute passes the result
 * to the listener, if one is set.
 */
package io.almezo.chat.async;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.models.Link;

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
 * Async task to post a link to the server web api
 */
public class PostLinkTask extends AsyncTask<Void, Void, Link> {

    private static final String TAG = "PostLinkTask";
    private static final String JsonContentType = "application/json; charset=utf-8";

    private String mApiUrl;
    private String mToken;
    private Link mLink;

    private AsyncTaskListener<Link> mListener;

    public PostLinkTask(String apiUrl, Link link) {
        mApiUrl = apiUrl;
        mLink = link;
    }

    public void setAsyncTaskListener(AsyncTaskListener<Link> listener) {
        mListener = listener;
    }

    @Override
    protected Link doInBackground(Void... params) {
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
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();

            String json = gson.toJson(mLink);
            Log.i(TAG, "" + json);
            StringEntity se = new StringEntity(json, "UTF-8");
            se.setContentType(JsonContentType);

            // sets all neccessary headers
            httppost.setEntity(se);
            // The Content-Type header is set on the request as well as on the entity.
            httppost.setHeader("Content-Type", JsonContentType);
            if (AppState.IsLoggedIn){
                httppost.addHeader("Authorization", "bearer " + AppState.Token);
            }
            // sends the post and assigns the response
            HttpResponse response = httpclient.execute(httppost);

            StatusLine statusLine = response.getStatusLine();
            Log.i("Response", "Status: " + statusLine);
            // Status 400 and above returns null without reading the body; any status below 400,
            // such as 200 or 201, goes on to parse the reply.
            if (statusLine.getStatusCode() >= 400) {
                return null;
            }

            String resjson = EntityUtils.toString(response.getEntity());
            // If the body is not valid JSON for a Link, Gson throws and the catch below turns it
            // into a null result.
            Link resLink = gson.fromJson(resjson, Link.class);

            Log.i("GOT Json", resjson);

            return resLink;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Link result) {
        // The listener cannot tell a server error from an exception; both arrive as null.
        if (mListener != null) {
            mListener.onPostExecute(result);
        }
    }
}
