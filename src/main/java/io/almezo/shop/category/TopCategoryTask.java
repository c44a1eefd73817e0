/*
 * Sends the given category to the server as the user's top category and, on success, records the
 * server's returned ordering in the local DataStore. doInBackground builds a RecommendCategory
 * holding only the category's apiId and posts it as JSON. On HTTP 200 it parses the reply,
 * resolves the returned href to a local Category and stores it with the returned order under
 * AppState.Username. The Boolean outcome reaches the optional listener through onPostExecute on
 * the UI thread.
 */
package io.almezo.shop.category;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.data.DataStore;
import io.almezo.models.Category;
import io.almezo.models.RecommendCategory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TopCategoryTask extends AsyncTask<Void, Void, Boolean> {
    public static final String TAG = "TopCategoryTask";
    private static final String JsonContentType = "application/json";

    private static final String API_URL = AppState.BASE_URL + "/preference/category/top";

    /**
     * Only the apiId of this category is sent; none of its other fields go into the request.
     */
    private Category mCategory;
    private AsyncTaskListener<Boolean> mListener;
    private Context mContext;
    public TopCategoryTask(Category Category, Context context) {
        mCategory = Category;
        mContext = context;
    }

    /**
     * Set this before execute so the listener is in place when onPostExecute fires; with no
     * listener the result is dropped.
     */
    public void setAsyncListener(AsyncTaskListener<Boolean> listener) {
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        RecommendCategory recommendCategory = new RecommendCategory();
        recommendCategory.category = new Category();
        recommendCategory.category.apiId = mCategory.apiId;

        // The same Gson instance serializes the request and parses the reply, so both use this
        // date format.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();


        String json = gson.toJson(recommendCategory);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(API_URL);

            Log.i(TAG, "" +  json);
            StringEntity se = new StringEntity(json);
            httpPost.setEntity(se);
            httpPost.setHeader("Content-Type", JsonContentType);
            // Requests made while logged out go out without a bearer token.
            if (AppState.IsLoggedIn) {
                httpPost.addHeader("Authorization", "bearer " + AppState.Token);
            }

            HttpResponse response =  httpClient.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            Log.i("Response", "Status: " + statusLine);
            Log.i("PostSec ResCode", "Code: " + statusLine.getStatusCode());
            // Any status other than 200 falls through to return false without reading the body.
            if (statusLine.getStatusCode() == HttpStatus.SC_OK){
                String resultJson = EntityUtils.toString(response.getEntity());
                RecommendCategory returnCategory = gson.fromJson(resultJson, RecommendCategory.class);
                Log.i("GOT Json", resultJson);
                // The local record is looked up by the href the server returns, not by the apiId
                // that was sent.
                Category category = DataStore.from(mContext).GetCategoryByHref(returnCategory.category.href);
                DataStore.from(mContext).StoreRecommendCategory(AppState.Username, category, returnCategory.order);
                return true;
            }
        } catch (Exception e) {
            // Network, parse and storage failures are logged and end in false; this includes a
            // reply with no category, which throws when its href is read.
            Log.e(TAG, "Error" + e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs on both success and failure, so each task's client releases its connections.
            httpClient.getConnectionManager().shutdown();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (mListener != null)
            mListener.onPostExecute(success);
    }
}
