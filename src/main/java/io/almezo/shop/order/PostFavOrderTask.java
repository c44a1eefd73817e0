/*
 * Posts a shop's apiId to the shop/fav/top endpoint and returns the ShopPreference the server
 * sends back. doInBackground wraps the ID in a ShopPreference and posts it as JSON, adding a
 * bearer token when logged in. It parses the body only on a 200 reply. onPostExecute hands the
 * result, or null on any failure, to the listener if one is set.
 */
package io.almezo.shop.order;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.models.Shop;
import io.almezo.models.ShopPreference;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PostFavOrderTask extends AsyncTask<Void, Void, ShopPreference> {
    private static final String TAG = "PostSecOrderJsonTask";
    private static final String JsonContentType = "application/json";

    private String mApiShopTop = AppState.BASE_URL + "/shop/fav/top";
    private String mShopID;
    private String mToken;
    private AsyncTaskListener<ShopPreference> mListener;

    /**
     * Only the shop ID is kept; it becomes the apiId of a fresh Shop in the request body.
     */
    public PostFavOrderTask (String shopID) {
        mShopID = shopID;
    }

    /**
     * This must be set before onPostExecute runs, or the caller never sees the result.
     */
    public void setAsyncListener(AsyncTaskListener<ShopPreference> listener) {
        mListener = listener;
    }

    @Override
    protected ShopPreference doInBackground(Void... params) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(mApiShopTop);

            // The same instance is used for both the request and the reply, so both follow this
            // date format.
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();

            ShopPreference doingPreference = new ShopPreference();
            Shop shop = new Shop();
            shop.apiId = mShopID;
            doingPreference.shop = shop;

            String json = gson.toJson(doingPreference);
            Log.i(TAG, "" +  json);
            StringEntity se = new StringEntity(json);
            httpPost.setEntity(se);
            httpPost.setHeader("Content-Type", JsonContentType);
            if (AppState.IsLoggedIn) {
                httpPost.addHeader("Authorization", "bearer " + AppState.Token);
            }

            HttpResponse response =  httpClient.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            Log.i("Response", "Status: " + statusLine);
            Log.i("PostSec ResCode", "Code: " + statusLine.getStatusCode());
            // A non-200 reply skips body parsing and ends in null, the same as an exception.
            if (statusLine.getStatusCode() == HttpStatus.SC_OK){
                String resultJson = EntityUtils.toString(response.getEntity());
                ShopPreference returnPreference = gson.fromJson(resultJson, ShopPreference.class);
                Log.i("GOT Json", resultJson);
                return returnPreference;
            }

        } catch (Exception e) {
            // Errors are only printed; the caller sees them as a null preference.
            e.printStackTrace();
        } finally {
            // Shuts the per-task client down whether the request succeeded or failed.
            httpClient.getConnectionManager().shutdown();
        }

        return null;
    }

    @Override
    protected void onPostExecute(ShopPreference preference) {
        if (mListener != null)
            mListener.onPostExecute(preference);
    }
}
