/*
 * Removes one category from the current user's recommended preferences, first on the server and
 * then in the local DataStore. It uses the same endpoint and the same apiId-only JSON body as the
 * add task, and adds the bearer header only when a user is logged in. The request goes through
 * HttpDeleteWithBody, so the body travels with the removal. A status below 400 makes the result
 * whatever the local deletion returns; a failed status or any exception gives false, and a
 * listener set before execute receives the result.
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
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class DeleteCategoryTask extends AsyncTask<Void, Void, Boolean> {
    public static final String TAG = "DeleteCategoryTask";
    private static final String JsonContentType = "application/json";
    private static final String API_URL = AppState.BASE_URL + "/preference/category";
    private Category mCategory;
    private AsyncTaskListener<Boolean> mListener;
    private Context mContext;

    public DeleteCategoryTask(Category mCategory, Context context) {
        this.mCategory = mCategory;
        mContext=context;
    }

    public void setAsyncListener(AsyncTaskListener<Boolean> listener) {
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        RecommendCategory item=new RecommendCategory();
        item.category=new Category();
        item.category.apiId=mCategory.apiId;
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        String json = gson.toJson(item);
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            // The JSON body is attached through setEntity, so the request type used here has to
            // accept an entity.
            HttpDeleteWithBody httpdelete = new HttpDeleteWithBody(API_URL);
            // Post the data:
            Log.i(TAG, json + "");
            StringEntity entity = new StringEntity(json);
            httpdelete.setEntity(entity);
            httpdelete.setHeader("Content-Type", JsonContentType);


            if (AppState.IsLoggedIn)
                httpdelete.addHeader("Authorization", "bearer " + AppState.Token);

            HttpResponse response = client.execute(httpdelete);

            StatusLine statusline = response.getStatusLine();
            Log.i("Response", "Status: " + statusline);
            int statusCode = statusline.getStatusCode();

            Log.i("PostSec ResCode", "Code: " + statusCode);
            // True needs both a server status under 400 and a true result from the local delete; a
            // server success with a false local result still reports false.
            if (statusCode < 400) {
                return DataStore.from(mContext).DeleteRecommendCategory(AppState.Username, mCategory);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error" + e.getMessage());
            e.printStackTrace();


        } finally {
            // Runs on every path, including the return inside the if, so the client is always shut
            // down.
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
