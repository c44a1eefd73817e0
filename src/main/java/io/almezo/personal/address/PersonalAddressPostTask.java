/*
 * Posts an Address as JSON to the URL given to execute, then delivers the server's reply, parsed
 * back into an Address, or null, to a listener on the UI thread. Callers set the token and the
 * listener before execute. The same task serves create, edit, delete and set-default; callers vary
 * the URL and which Address fields are set.
 */
package io.almezo.personal.address;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.almezo.common.AsyncTaskListener;
import io.almezo.models.Address;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PersonalAddressPostTask extends AsyncTask<String, Void, Address> {

    private static final String TAG = "EditPersonalBasicsTask";
    private static final String JsonContentType = "application/json";
    private Exception exception;
    private AsyncTaskListener<Address> mListener;
    private Address mPost;
    private String mApiUrl;
    private String mToken;
    private String mConvApi;

    public PersonalAddressPostTask(Address p) {
        mPost = p;
    }

    public void setPostExecuteListener(AsyncTaskListener<Address> listener) {
        mListener = listener;
    }

    /**
     * Stored with the bearer prefix already added, so callers pass the bare token.
     */
    public void setToken(String token) {
        mToken = "bearer " + token;
    }

    @Override
    protected Address doInBackground(String... params) {
        // Starts as null so the finally block can tell whether a client was made. If params is
        // empty, the index error is caught before creation and shutdown is skipped.
        DefaultHttpClient httpclient = null;
        try {
            mConvApi = params[0];
            Log.i(TAG, "URL：" + mConvApi);
            httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(mConvApi);
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            String postJson = gson.toJson(mPost);
            Log.i(TAG, postJson + "");
            StringEntity stringEntity = new StringEntity(postJson, "UTF-8");
            httpPost.setEntity(stringEntity);
            httpPost.setHeader("Content-Type", JsonContentType);
            httpPost.setHeader("Authorization", mToken);

            HttpResponse response = httpclient.execute(httpPost);
            StatusLine status = response.getStatusLine();
            Log.i("Response", "Status: " + status);
            int statusCode = status.getStatusCode();
            // A status below 400 counts as success, and the body is parsed into an Address. A
            // status of 400 or higher, or any caught exception, ends in return null.
            if (statusCode < 400) {
                String resultJson = EntityUtils.toString(response.getEntity());
                Address postResult = gson.fromJson(resultJson, Address.class);
                Log.i("GOT Json", resultJson);
                return postResult;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
        return null;

    }

    /**
     * Runs on the UI thread with the parsed reply or null, and calls the listener without checking
     * it.
     */
    @Override
    protected void onPostExecute(Address address) {
        mListener.onPostExecute(address);
    }

}
