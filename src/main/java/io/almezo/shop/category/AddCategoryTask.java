/*
 * Adds one category to the current user's recommended preferences on the server from a background
 * thread, then records the server's reply in the local DataStore. The listener must be set with
 * setAsyncListener before execute, because onPostExecute drops the result when none is set.
 * doInBackground posts a JSON body carrying only the category's apiId, adding a bearer header when
 * a user is logged in. Any status below 400 leads to a local store and true; a higher status or
 * any exception gives false.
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
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AddCategoryTask extends AsyncTask<Void, Void, Boolean> {
    public static final String TAG = "TopCategoryTask";
    private static final String JsonContentType = "application/json";
    private static final String API_URL = AppState.BASE_URL + "/preference/category";
    private Category mCategory;
    private AsyncTaskListener<Boolean> mListener;
    private Context mContext;

    public AddCategoryTask(Category mCategory, Context context) {
        this.mCategory = mCategory;
        mContext=context;
    }

    public void setAsyncListener(AsyncTaskListener<Boolean> listener) {
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Only apiId is copied into a fresh Category, so the request body carries the id and no
        // other category fields.
        RecommendCategory item=new RecommendCategory();
        item.category=new Category();
        item.category.apiId=mCategory.apiId;
        // The same Gson instance serialises the request and later parses the reply, so both use
        // this date pattern.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        String json = gson.toJson(item);
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpPost httppost = new HttpPost(API_URL);
            // Post the data:
            Log.i(TAG, json + "");
            StringEntity entity = new StringEntity(json);
            httppost.setEntity(entity);
            httppost.setHeader("Content-Type", JsonContentType);


            if (AppState.IsLoggedIn)
                httppost.addHeader("Authorization", "bearer " + AppState.Token);

            HttpResponse response = client.execute(httppost);

            StatusLine statusline = response.getStatusLine();
            Log.i("Response", "Status: " + statusline);
            int statusCode = statusline.getStatusCode();

            Log.i("PostSec ResCode", "Code: " + statusCode);
            // Anything under 400 counts as success: a 201 goes on to parse the body, while a 404
            // falls through to return false.
            if (statusCode < 400) {
                String jsonResult = EntityUtils.toString(response.getEntity());
                RecommendCategory ob = gson.fromJson(jsonResult, RecommendCategory.class);
                Log.i("GOT Json", jsonResult);
                // The local Category is looked up by the href the server returns, not by the apiId
                // that was sent, and is stored with the order the server assigned.
                Category cat=DataStore.from(mContext).GetCategoryByHref(ob.category.href);
                DataStore.from(mContext).StoreRecommendCategory(AppState.Username, cat, ob.order);
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error" + e.getMessage());
            e.printStackTrace();


        } finally {
            // Runs on every path, including the early return true, so each task shuts down its own
            // client.
            client.getConnectionManager().shutdown();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (mListener != null) {
            mListener.onPostExecute(aBoolean);
        }
    }
}
