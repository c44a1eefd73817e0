/*
 * Sends a Shop's visit flag to an API endpoint as JSON in an HTTP POST and hands the server's
 * answer, parsed back into a Shop, to a listener on the UI thread. The URL is the first execute
 * argument. setToken and setPostExecuteListener must be called before execute so that the
 * Authorization header and the callback are in place.
 */
package io.almezo.manage.async;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.almezo.common.AsyncTaskListener;
import io.almezo.models.Shop;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PostShopIsVisitTask extends AsyncTask<String, Void, Shop> {
    private Shop mShop;
    private String mToken;
    private String mApiUrl;
    private AsyncTaskListener<Shop> mListener;

    private static final String JsonContentType = "application/json";
    private static final String TAG = "PostShopIsVisitTask";

    public PostShopIsVisitTask(Shop shop) {
        super();
        mShop = shop;
    }

    public void setToken(String token) {
        // For token "abc" the header value becomes "bearer abc".
        mToken = "bearer " + token;
    }

    @Override
    protected Shop doInBackground(String... params) {
        DefaultHttpClient httpClient = null;
        try {
            mApiUrl = params[0];
            httpClient = new DefaultHttpClient();
            HttpPost postMethod = new HttpPost(mApiUrl);
            // The same Gson, with its date format, both writes the request and reads the reply.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            // Only the visit flag is sent
            Shop requestPost = new Shop();
            requestPost.isVisit = mShop.isVisit;
            String json = gson.toJson(requestPost);
            Log.i(TAG, "" + json);
            StringEntity stringEntity = new StringEntity(json, "UTF-8");
            postMethod.setEntity(stringEntity);
            postMethod.setHeader("Content-Type", JsonContentType);
            postMethod.setHeader("Authorization", mToken);

            HttpResponse response = httpClient.execute(postMethod);
            StatusLine status = response.getStatusLine();
            Log.i("Response", "Status: " + status);
            int statusCode = status.getStatusCode();
            // Any code below 400, including redirects, counts as success. Other codes and
            // exceptions fall through to return null.
            if (statusCode < 400) {
                String result = EntityUtils.toString(response.getEntity());
                Log.i(TAG, "result Json:" + result);
                Shop converted = gson.fromJson(result, Shop.class);
                Log.i("GOT Json", result);
                return converted;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Shutting down the connection manager releases the client's connections on every path
            // once the client was created.
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    public void setPostExecuteListener(AsyncTaskListener<Shop> listener) {
        mListener = listener;
    }

    @Override
    protected void onPostExecute(Shop shop) {
        // The listener receives null when the request failed.
        if (mListener != null)
            mListener.onPostExecute(shop);
    }
}
