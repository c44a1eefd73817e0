/*
 * Downloads a shop list in the background. It fetches the first URL passed to execute with a
 * blocking GET and parses a reply with status below 400 into a ShopList using Gson. Any other
 * status or an I/O error yields null. onPostExecute hands the result, parsed or null, to the
 * listener on the UI thread, so the listener must be set before execute.
 */
package io.almezo.apply.ayync;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.models.ShopList;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GetLandmarkShopListTask extends AsyncTask<String, Void, ShopList> {
    public final String TAG = GetLandmarkShopListTask.class.getSimpleName();
    private Exception exception;
    private String token;

    private AsyncTaskListener<ShopList> mListener;

    public void setPostExecuteListener(AsyncTaskListener<ShopList> listener) {
        mListener = listener;
    }

    public void setToken(String tk) {
        token = tk;
    }

    @Override
    protected ShopList doInBackground(String... urls) {
        // Only the first URL is used, and execute must be given at least one.
        String url = urls[0];
        ShopList shopList;
        Log.i(TAG, url);

        DefaultHttpClient httpClient = new DefaultHttpClient();

        HttpGet httpGet = new HttpGet(url);
        // When the user is not logged in, the request goes out without an Authorization header.
        if (AppState.IsLoggedIn)
            httpGet.addHeader("Authorization", "bearer " + AppState.Token);
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            Log.i("HTTP", httpGet + url);
            StatusLine status = httpResponse.getStatusLine();
            Log.i("HTTP", status + "");

            // Any status under 400 counts as success: for example 200 is parsed and returned,
            // while 404 logs an error and ends in the null return.
            if (status.getStatusCode() < 400) {
                HttpEntity entity = httpResponse.getEntity();
                String rstJson = EntityUtils.toString(entity);
                shopList = gson.fromJson(rstJson, ShopList.class);

                Log.i("GOT Json LandmarkShopList", rstJson);
                return shopList;
            } else {
                Log.e("LandmarkShopList JSON Failed", "Failed to download file");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // A new client is made on each call, so its connections are shut down on every path,
            // including the early return of the parsed list.
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ShopList result) {
        mListener.onPostExecute(result);
    }
}
