/*
 * Background task that posts a registration request as JSON to the URL passed to execute and
 * reduces the reply to an integer code. doInBackground fills a RegisterModel from the constructor
 * values. confirmPassword repeats the password, and landmark comes from AppState. onPostExecute
 * hands the code, on the UI thread, to the listener set through setAsyncTaskListener.
 */
package io.almezo.login.register;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UserRegisterTask extends AsyncTask<String, Void, Integer> {

    private final String mUsername;
    private final String mPassword;
    private final String mCode;
    private AsyncTaskListener<Integer> mListener;

    public static final String TAG = "UserRegisterTask";

    public UserRegisterTask(String username, String password, String code) {
        mUsername = username;
        mPassword = password;
        mCode = code;
    }

    public void setAsyncTaskListener(AsyncTaskListener<Integer> listener) {
        mListener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        RegisterModel Request = new RegisterModel();
        Request.username = mUsername;
        Request.password = mPassword;
        Request.confirmPassword = mPassword;
        Request.landmark = AppState.LandmarkID;
        Request.code = mCode;
        // RegisterModel has only String fields, so the date format has no effect on this output.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        String requestJson = gson.toJson(Request);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {

            HttpPost httpPost = new HttpPost(params[0]);
            StringEntity input = new StringEntity(requestJson);
            httpPost.setEntity(input);
            httpPost.setHeader("Content-Type", "application/json");

            HttpResponse Response = httpClient.execute(httpPost);
            StatusLine resp =  Response.getStatusLine();
            Log.i("Response", "Status: " + resp);
            Log.i("PostSec ResCode", "Code: " + resp.getStatusCode());
            String resJson = EntityUtils.toString(Response.getEntity());
            Log.i("GOT Json", resJson);

            // A status below 400 counts as success (1). Otherwise a body containing "already"
            // means the name exists (2), and any other error body gives 3.
            if (resp.getStatusCode() < 400) {
                return 1;
            } else {
                if(resJson.contains("already")){
                    return 2;
                }
                else{
                    return 3;
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the returns above, so the client's connections are
            // released.
            httpClient.getConnectionManager().shutdown();
        }

        // Reached only after an exception; RegisterFragment shows its code-error message for this
        // 0.
        return 0;
    }

    @Override
    protected void onPostExecute(final Integer result) {
        // Without a listener the result is dropped.
        if (mListener != null) {
            mListener.onPostExecute(result);
        }

    }

}
