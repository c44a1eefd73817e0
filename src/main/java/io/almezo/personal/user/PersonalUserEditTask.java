package io.almezo.personal.user;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.models.User;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * POSTs the changed fields of a User as JSON to the URL passed to execute (BASE_URL + "user/" +
 * id) and hands the response body to the listener.
 */
public class PersonalUserEditTask extends AsyncTask<String, Void, String> {

    private static final String TAG = "PersonalUserEditTask";
    private static final String JsonContentType = "application/json";
    private AsyncTaskListener<String> mListener;
    private User mPost;

    public PersonalUserEditTask(User p) {
        mPost = p;
    }

    public void setAsyncListener(AsyncTaskListener<String> listener) {
        mListener = listener;
    }

    /**
     * params[0] is the target URL. The result is the response body for any status below 400. It is
     * null for a 4xx/5xx status or any exception.
     */
    @Override
    protected String doInBackground(String... params) {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            String url = params[0];
            Log.i(TAG, "URL：" + url);
            HttpPost httpPost = new HttpPost(url);
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            String postJson = gson.toJson(mPost);
            Log.i(TAG, postJson + "");
            StringEntity stringEntity = new StringEntity(postJson, "UTF-8");
            httpPost.setEntity(stringEntity);
            httpPost.setHeader("Content-Type", JsonContentType);
            // The token is read from AppState when the task runs, not when it is created.
            httpPost.setHeader("Authorization", "bearer " + AppState.Token);

            HttpResponse response = httpclient.execute(httpPost);
            StatusLine status = response.getStatusLine();
            Log.i("Response", "Status: " + status);
            if (status.getStatusCode() < 400) {
                String resultJson = EntityUtils.toString(response.getEntity(), "UTF-8");
                Log.i("GOT Json", resultJson);
                return resultJson;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        if (mListener != null) {
            mListener.onPostExecute(result);
        }
    }
}
