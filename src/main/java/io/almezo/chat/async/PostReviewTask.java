/*
 * Posts a Review as JSON and returns the review the server sends back when it answers 201.
 * doInBackground builds a client with 8-second timeouts, serializes with a Gson date format, sends
 * the bearer token from AppState when logged in, and shuts the client down in finally. Any other
 * status or an exception returns null, and onPostExecute passes the result to the listener, if one
 * is set.
 */
package io.almezo.chat.async;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.models.Review;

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
 * Async task to post a review to the server web api
 */
public class PostReviewTask extends AsyncTask<Void, Void, Review> {

    private static final String TAG = "PostReviewTask";
    private static final String JsonContentType = "application/json; charset=utf-8";

    private String mApiUrl;
    private String mToken;
    private Review mReview;

    private AsyncTaskListener<Review> mListener;

    public PostReviewTask(String apiUrl, Review review) {
        mApiUrl = apiUrl;
        mReview = review;
    }

    public void setToken(String value) {
        this.mToken = value;
    }
    public void setAsyncTaskListener(AsyncTaskListener<Review> listener) {
        mListener = listener;
    }

    @Override
    protected Review doInBackground(Void... params) {
        // Declared before the try so the finally block can reach it; it stays null if setup fails
        // before the client is built, which is why the shutdown is guarded.
        DefaultHttpClient httpclient = null;
        try {

            // request parameters
            HttpParams parms = new BasicHttpParams();
            parms.setParameter("charset", "UTF-8");

            // sets the connection wait time
            HttpConnectionParams.setConnectionTimeout(parms, 8000);
            HttpConnectionParams.setSoTimeout(parms, 8000);

            // instantiates the client and post objects
            httpclient = new DefaultHttpClient(parms);
            HttpPost httppost = new HttpPost(mApiUrl);

            // builds the json object from the payload
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();

            String json = gson.toJson(mReview);
            Log.i(TAG, "" + json);
            StringEntity se = new StringEntity(json, "UTF-8");
            se.setContentType(JsonContentType);

            // sets all neccessary headers
            httppost.setEntity(se);
            httppost.setHeader("Content-Type", JsonContentType);
            // The header uses AppState.Token, read at the moment the request is built.
            if (AppState.IsLoggedIn){
                httppost.addHeader("Authorization", "bearer " + AppState.Token);
            }
            // sends the post and assigns the response
            HttpResponse response = httpclient.execute(httppost);

            StatusLine statusLine = response.getStatusLine();
            Log.i("Response", "Status: " + statusLine);

            int statusCode = statusLine.getStatusCode();
            // Only 201 is parsed; any other status falls through to return null without reading
            // the body.
            if (statusCode == 201) {
                String resjson = EntityUtils.toString(response.getEntity());
                Review resreview = gson.fromJson(resjson, Review.class);
                Log.i("GOT Json", resjson);
                return resreview;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return of the parsed review, so the
            // connection is released either way.
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Review result) {
        // Null reaches the listener both for a non-201 status and for an exception.
        if (mListener != null) {
            mListener.onPostExecute(result);
        }
    }
}
