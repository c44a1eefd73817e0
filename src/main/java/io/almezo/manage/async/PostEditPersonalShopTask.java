/*
 * Sends the Shop given to the constructor as a JSON POST on a background thread, then hands the
 * server's reply, parsed back into a Shop, or null on failure, to a listener on the UI thread. The
 * URL is the first argument to execute. The bearer token is read from AppState when the request
 * runs, not when the task is built. The listener has to be set before execute, because
 * onPostExecute calls it without a check.
 */
package io.almezo.manage.async;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.models.Shop;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Update Shop info.
 */
public class PostEditPersonalShopTask extends AsyncTask<String, Void, Shop> {

    private static final String TAG = "PostEditPersonalShopTask";
    private static final String JsonContentType = "application/json";
    /**
     * Receives the result. It stays null unless setPostExecuteListener is called.
     */
    private AsyncTaskListener<Shop> mListener;
    private Shop mShop;
    private String mApiUrl;
    private Exception exception;

    public void setPostExecuteListener(AsyncTaskListener<Shop> listener) {
        mListener = listener;
    }

    public PostEditPersonalShopTask(Shop p) {
        mShop = p;
    }

    @Override
    protected Shop doInBackground(String... params) {
        // Created before the try so the finally block can shut its connection manager down on
        // every path through the method.
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            mApiUrl = params[0];
            Log.i(TAG, "URL：" + mApiUrl);
            HttpPost httpPost = new HttpPost(mApiUrl);
            // The same Gson instance writes the request and reads the reply, so dates use this
            // pattern in both directions.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            String postJson = gson.toJson(mShop);
            Log.i(TAG, postJson + "");
            StringEntity stringEntity = new StringEntity(postJson, "UTF-8");
            httpPost.setEntity(stringEntity);
            httpPost.setHeader("Content-Type", JsonContentType);
            httpPost.setHeader("Authorization", "bearer " + AppState.Token);

            HttpResponse response = httpclient.execute(httpPost);
            StatusLine status = response.getStatusLine();
            Log.i("Response", "Status: " + status);
            int statusCode = status.getStatusCode();
            // Any status below 400 counts as success, so 2xx and 3xx replies are parsed. Codes of
            // 400 and above fall through to the final return null.
            if (statusCode < 400) {
                String resultJson = EntityUtils.toString(response.getEntity());
                Log.i(TAG, "result Json:" + resultJson);
                Shop postResult = gson.fromJson(resultJson, Shop.class);
                Log.i("GOT Json", resultJson);
                return postResult;
            }


        } catch (Exception e) {
            // Network, encoding and parse errors are only printed, and the task then returns null
            // exactly as it does for an HTTP error.
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Shop shop) {
        mListener.onPostExecute(shop);
    }
}
