/*
 * Generic background GET that turns a JSON response into an object of the class given at
 * construction. doInBackground sends the first URL parameter, with a bearer token when the app
 * state says the user is logged in. It parses the body only on status 200 and returns null for any
 * other status or any exception. The optional listener is told before the request starts and gets
 * the result when it completes. Subclasses override doInBackground, call this one, and then
 * post-process the object.
 */
package io.almezo.common.async;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GetJsonTask<T>  extends AsyncTask<String, Void, T> {

    public static final String TAG = "GetJsonTask";
    protected AsyncTaskListener<T> mListener;
    /**
     * Needed because the generic type is erased at run time, so Gson is told explicitly which
     * class to build.
     */
    final Class<T> typeParameterClass;

    public GetJsonTask(Class<T> cls){
        super();
        typeParameterClass = cls;
    }

    public void setAsyncTaskListener(AsyncTaskListener<T> listener) {
        mListener = listener;
    }

    @Override
    protected T doInBackground(String... params) {
        String href = params[0];

        T result = null;
        DefaultHttpClient httpClient = new DefaultHttpClient();			//HTTP getter
        HttpGet httpGet = new HttpGet(href);
        if(AppState.IsLoggedIn) {
            httpGet.addHeader("Authorization", "bearer " + AppState.Token);
        }
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

        try {
            HttpResponse getResponse = httpClient.execute(httpGet);
            Log.i(TAG, "GET " + href);
            final StatusLine getStatus = getResponse.getStatusLine();
            Log.i(TAG, "Status: " + getStatus);
            if (getStatus.getStatusCode()==200) {								//only if status ok
                String json = EntityUtils.toString(getResponse.getEntity());
                Log.i(TAG, "Got JSON: " + json);
                result = gson.fromJson(json, typeParameterClass);
            }else{
                Log.e(TAG, "Failed to GET " + href);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure alike, releasing the connections of the client that
            // is built fresh for each call.
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }

    @Override
    protected void onPostExecute(T t) {
        if(mListener != null) {
            mListener.onPostExecute(t);
        }
    }

    @Override
    protected void onPreExecute() {
        if(mListener != null) {
            mListener.onPreExecute();
        }
    }
}
