/*
 * Sends a shop application as JSON in the background. The ShopApply given to the constructor is
 * serialized with Gson and POSTed to the first URL passed to execute, with the AppState bearer
 * token added when logged in. A reply with status below 400 is parsed back into a ShopApply; any
 * other status or any exception yields null. onPostExecute passes the result to the listener on
 * the UI thread, so the listener must be set before execute.
 */
package io.almezo.apply.ayync;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.models.ShopApply;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PostShopApplyTask extends AsyncTask<String, Void, ShopApply> {
    private static final String TAG = PostShopApplyTask.class.getSimpleName();
    private static final String JsonContentType = "application/json";
    private ShopApply mApply;
    private String mApiUrl;
    private Exception exception;
    private AsyncTaskListener<ShopApply> mListener;

    public void setPostExecuteListener(AsyncTaskListener<ShopApply> listener) {
        mListener = listener;
    }

    /**
     * The object is only stored here and is serialized later on the background thread, so changes
     * made to it before that step are included in the request.
     */
    public PostShopApplyTask(ShopApply apply) {
        mApply = apply;
    }

    @Override
    protected ShopApply doInBackground(String... params) {
        ShopApply shopApply;
        DefaultHttpClient httpClient = new DefaultHttpClient();

        // Reading params[0] is inside the try as well, so calling execute without a URL is caught
        // and ends in null, just like a network error.
        try {
            mApiUrl = params[0];

            Log.i(TAG, "URL：" + mApiUrl);

            HttpPost httpPost = new HttpPost(mApiUrl);

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            String jsonMessage = gson.toJson(mApply);
            Log.i(TAG, "" + jsonMessage);

            StringEntity entityPost = new StringEntity(jsonMessage, "UTF-8");

            httpPost.setEntity(entityPost);
            // The entity is built with only a charset, so the JSON media type is set here as a
            // request header.
            httpPost.setHeader("Content-Type", JsonContentType);
            if (AppState.IsLoggedIn)
                httpPost.setHeader("Authorization", "bearer " + AppState.Token);

            HttpResponse httpResponse = httpClient.execute(httpPost);
            StatusLine status = httpResponse.getStatusLine();
            Log.i("Response", "Status: " + status);

            if (status.getStatusCode() < 400) {
                HttpEntity entityResponse = httpResponse.getEntity();
                String rstJson = EntityUtils.toString(entityResponse);
                shopApply = gson.fromJson(rstJson, ShopApply.class);

                Log.i("GOT Json", rstJson);
                return shopApply;
            } else {
                Log.e(TAG, "Error sending Post: " + status);
            }

        } catch (Exception e) {
            exception = e;
            e.printStackTrace();
        } finally {
            // Shuts down the per-task client whether the call succeeded, returned an error status
            // or threw.
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ShopApply result) {
        mListener.onPostExecute(result);
    }
}
