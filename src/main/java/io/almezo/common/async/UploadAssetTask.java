/*
 * Posts one file as the multipart part "file", adding a bearer token when the app is logged in. It
 * parses a response below 400 into an Asset with Gson. onPreExecute and onPostExecute run on the
 * UI thread and forward to the optional listener. Any failure (no path, a status of 400 or more,
 * or an exception) ends in a null result, so the listener must handle null.
 */
package io.almezo.common.async;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.models.Asset;

/**
 * Uploads a local file to the given URL (e.g. BASE_URL + "upload?fileType=Picture") as a
 * multipart form and hands the server's Asset to the listener, or null on failure.
 * The file path is given to the constructor, or as params[0] of execute.
 */
public class UploadAssetTask extends AsyncTask<String, Void, Asset> {

    private static final String TAG = "UploadAssetTask";

    private String mApiUrl;
    private String mFilePath;
    private AsyncTaskListener<Asset> mListener;

    public UploadAssetTask(String apiUrl) {
        mApiUrl = apiUrl;
    }

    public UploadAssetTask(String apiUrl, String filePath) {
        mApiUrl = apiUrl;
        mFilePath = filePath;
    }

    public void setPostExecuteListener(AsyncTaskListener<Asset> listener) {
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.onPreExecute();
        }
    }

    @Override
    protected Asset doInBackground(String... params) {
        // A non-null first execute argument wins over the constructor's path. For example,
        // execute("/a.jpg") uploads /a.jpg even when the task was built with /b.jpg.
        String path = (params != null && params.length > 0 && params[0] != null) ? params[0] : mFilePath;
        if (path == null) {
            Log.e(TAG, "No file to upload to " + mApiUrl);
            return null;
        }

        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            File file = new File(path);
            HttpPost httpPost = new HttpPost(mApiUrl);
            httpPost.setEntity(MultipartEntityBuilder.create()
                    .addPart("file", new FileBody(file))
                    .build());
            // AppState is read on the background thread at upload time, not when the task was
            // built.
            if (AppState.IsLoggedIn) {
                httpPost.addHeader("Authorization", "bearer " + AppState.Token);
            }

            Log.i(TAG, "POST " + mApiUrl + " " + path);
            HttpResponse response = httpClient.execute(httpPost);
            StatusLine status = response.getStatusLine();
            Log.i(TAG, "Status: " + status);

            // Any status below 400 counts as success, redirects included, and its body is expected
            // to be Asset JSON.
            if (status.getStatusCode() < 400) {
                String json = EntityUtils.toString(response.getEntity());
                Log.i(TAG, "Got JSON: " + json);
                // Dates in the response must match this pattern, or Gson throws and the catch
                // below returns null.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                return gson.fromJson(json, Asset.class);
            } else {
                Log.e(TAG, "Failed to upload " + path + ": " + status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both the success and the failure path, so the client's connections are
            // released before the result is returned.
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Asset result) {
        if (mListener != null) {
            mListener.onPostExecute(result);
        }
    }
}
