/*
 * Posts a shop status change in the background and hands the server's reply back on the UI thread.
 * doInBackground serializes a Shop carrying only the new status and sends it as JSON, with the
 * bearer token from AppState, to the URL given to execute. It parses the reply into a Shop. Any
 * HTTP status of 400 or more, or any exception, yields null. onPostExecute passes the result to
 * the listener from setAsyncListener.
 */
package io.almezo.qianmoandroid.nav;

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

public class PostShopStatusChangeTask extends AsyncTask<String, Void, Shop> {
    private String mShopID;
    private String mStatus;

    private AsyncTaskListener<Shop> mListener;
    private static final String JsonContentType = "application/json";
    public PostShopStatusChangeTask(String shopID, String status){
        mShopID = shopID;
        mStatus = status;
    }
    public void setAsyncListener(AsyncTaskListener<Shop> listener) {
        mListener = listener;
    }
    @Override
    protected Shop doInBackground(String... urls) {

        // The same Gson instance writes the request and reads the reply, so dates in both use the
        // "yyyy-MM-dd HH:mm:ss" pattern.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

        // Only status is set here; Gson skips null fields by default.
        Shop shop = new Shop();
        shop.status = mStatus;

        String json = gson.toJson(shop);

        // Only the first URL passed to execute is used.
        String href = urls[0];
        DefaultHttpClient client = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(href);
        httpPost.addHeader("Authorization", "bearer " + AppState.Token);
        httpPost.setHeader("Content-Type", JsonContentType);

        try {
            StringEntity entity = new StringEntity(json);
            httpPost.setEntity(entity);

            HttpResponse response = client.execute(httpPost);
            Log.i("HTTP", httpPost + href);
            StatusLine statusLine = response.getStatusLine();
            Log.i("HTTP", "" + statusLine);

            // Any code below 400 counts as success, for example 200 or 304.
            if (statusLine.getStatusCode() < 400) {
                String responseJson = EntityUtils.toString(response.getEntity());
                Log.i("Status Change", "result Json:" + responseJson);

                return gson.fromJson(responseJson, Shop.class);
            } else {
                Log.e("【Status Change Res】", "Failed to download file");
                return null;
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        } finally {
            // Shutting down the connection manager after each request releases the connection
            // whether the post succeeded, failed or threw.
            client.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(Shop result) {
        // Runs on the UI thread and calls mListener directly, so setAsyncListener must be called
        // before execute.
        mListener.onPostExecute(result);
    }
}
