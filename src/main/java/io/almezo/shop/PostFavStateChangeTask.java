/*
 * Posts a shop's apiId as a JSON ShopPreference and hands the server's returned ShopPreference to
 * a listener on the UI thread. The first argument is the endpoint URL and the second is the apiId.
 * The request body is a ShopPreference whose only filled field is that shop reference. A bearer
 * token is added when AppState says the user is logged in. A status below 400 counts as success,
 * while an error status or any exception yields null.
 */
package io.almezo.shop;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.models.Shop;
import io.almezo.models.ShopPreference;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Execute the Fav actions
 */
public class PostFavStateChangeTask extends AsyncTask<String, Void, ShopPreference> {

    private final static String JsonContentType = "application/json";
    private AsyncTaskListener<ShopPreference> mListener;

    public void setPostExecuteListener(AsyncTaskListener<ShopPreference> listener) {
        mListener = listener;
    }

    /**
     * @param url the request URL and the shop's API id
     * @return the returned shopPreference, or null on failure
     */
    protected ShopPreference doInBackground(String... url) {
        // One Gson instance with this date pattern both writes the request body and parses the
        // reply, so dates use the same format in both directions.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();

        ShopPreference postShopPref = new ShopPreference();
        postShopPref.shop = new Shop();
        postShopPref.shop.apiId = url[1];
        String jsonInString = gson.toJson(postShopPref);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        String requestUrl = url[0];
        HttpPost httpPost = new HttpPost(requestUrl);

        if (AppState.IsLoggedIn) {
            httpPost.addHeader("Authorization", "bearer " + AppState.Token);
        }
        httpPost.setHeader("Content-Type", JsonContentType);
        try {
            StringEntity jsonEntity = new StringEntity(jsonInString);
            httpPost.setEntity(jsonEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            Log.i("HTTP", httpPost + requestUrl);
            StatusLine statusLine = httpResponse.getStatusLine();
            Log.i("HTTP", "" + statusLine);

            if (statusLine.getStatusCode() < 400) {
                String resultJson = EntityUtils.toString(httpResponse.getEntity());
                Log.i("Fav Change", "result Json:" + resultJson);
                ShopPreference viewModel = gson.fromJson(resultJson, ShopPreference.class);
                // Gson returns null for an empty body; substituting an empty ShopPreference keeps
                // success apart from failure, which the listener sees as null.
                if (viewModel == null) {
                    viewModel = new ShopPreference();
                }
                return viewModel;
            } else {
                Log.e("【FavStateChangeTask Res】", "Failed to download file");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including after the return inside the try, so the client's
            // connections are always released.
            httpClient.getConnectionManager().shutdown();
        }

        return null;
    }

    @Override
    protected void onPostExecute(ShopPreference s) {
        // The listener must be set before execute, since it is called here without a check.
        mListener.onPostExecute(s);
    }
}
