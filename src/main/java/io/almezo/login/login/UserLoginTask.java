/*
 * Logs a user in with two HTTP calls on a background thread and reports true or false to the
 * listener on the UI thread. It first posts a password grant to the token endpoint and stores the
 * returned access_token in AppState.Token, then fetches the user with that token as a bearer
 * header, keeping the result in AppState.User and saving it through DataStore. A non-200 status or
 * any exception yields false; the token stays in AppState even when the second call fails.
 */
package io.almezo.login.login;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.data.DataStore;
import io.almezo.models.User;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.net.URLEncoder;

public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {
    public final static String TAG = "UserLoginTask";

    /**
     * Built once from AppState.BASE_URL when the class loads.
     */
    private static final String TokenURL = AppState.BASE_URL + "token";
    private final String mUsername;
    private final String mPassword;
    /**
     * Used only by DataStore.from when saving the user.
     */
    private Context mContext;

    private AsyncTaskListener<Boolean> mListener;

    public UserLoginTask(String username, String password, Context context) {
        mUsername = username;
        mPassword = password;
        mContext = context;
    }

    public void setAsyncTaskListener(AsyncTaskListener<Boolean> listener){
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The date pattern decides how date fields in the user JSON are parsed.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        // One client serves both requests and is shut down in finally whatever the outcome.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            // Encoding escapes characters such as & and = so a username or password containing
            // them cannot split the form body into extra fields.
            String content = "grant_type=password&username=" + URLEncoder.encode(mUsername, "UTF-8")
                    + "&password=" + URLEncoder.encode(mPassword, "UTF-8");
            HttpPost httpPost = new HttpPost(TokenURL);
            StringEntity se = new StringEntity(content);
            httpPost.setEntity(se);
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            HttpResponse webServerResponse = httpClient.execute(httpPost);
            StatusLine postStatus = webServerResponse.getStatusLine();
            Log.i("Response", "Status: " + postStatus);
            Log.i("PostSec ResCode", "Code: " + postStatus.getStatusCode());
            // Wrong credentials or server errors end here with false, before anything is stored.
            if (postStatus.getStatusCode() != 200) {
                return false;
            }
            String jsonContent = EntityUtils.toString(webServerResponse.getEntity());
            Log.i("GOT Json", "length: " + jsonContent.length());
            LoginModel lm = gson.fromJson(jsonContent, LoginModel.class);

            Log.i("Login phone password", "username=" + mUsername);
            Log.i("Login token", lm.access_token == null ? "null" : "received");
            // Store token
            AppState.Token = lm.access_token;

            // The query asks the server to expand and select the related asset, shop, addresses
            // and address landmark data, so one response fills the whole User object.
            String href = AppState.BASE_URL + "user?expand=asset,shop,addresses,addresses.landmark&select=*,asset.*,shop.*,addresses.*,addresses.landmark.*";
            HttpGet httpGet = new HttpGet(href);
            httpGet.addHeader("Authorization", "bearer " + AppState.Token);
            webServerResponse = httpClient.execute(httpGet);
            postStatus = webServerResponse.getStatusLine();
            Log.d(TAG, "Status: " + postStatus);
            int statusCode = postStatus.getStatusCode();
            // Only a 200 here counts as success; any other status falls through to the final
            // return false.
            if (statusCode == 200) {
                jsonContent = EntityUtils.toString(webServerResponse.getEntity());
                Log.d(TAG, "Got JSON, length: " + jsonContent.length());
                User user = gson.fromJson(jsonContent, User.class);
                AppState.User = user;
                DataStore.from(mContext).StoreUser(user);
                return true;
            }
            else{
                Log.e(TAG, "Failed to GET " + href);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return false;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        if (mListener != null) {
            mListener.onPostExecute(success);
        }
    }
}
