/*
 * Uploads a Post as UTF-8 JSON to a URL fixed at construction and gives the Post parsed from the
 * server's reply to a listener. doInBackground reads the response body whatever the status. On
 * success it parses the body into the returned Post; otherwise it keeps the body in mResponseJson.
 * onPostExecute uses that field to choose between the listener's success and error callbacks.
 */
package io.almezo.publish;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.models.Post;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SendPostTask extends AsyncTask<Post, Void, Post> {
	private static final String JsonContentType = "application/json";
	private static final String TAG = "SendPostTask";
	private String mApiUrl;
	private AsyncTaskListener<Post> mListener;
	private String mResponseJson;
	private String mToken;

	public SendPostTask(String url) {
		this.mApiUrl = url;
	}

	public void setAsyncListener(AsyncTaskListener<Post> listener) {
		mListener = listener;
	}

	@Override
	protected Post doInBackground(Post... params) {
		Post post = params[0];

		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(mApiUrl);
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				.create();
		
		try {
			String json = gson.toJson(post);
            Log.i(TAG, "Sending JSON: " +json);
			StringEntity entity = new StringEntity(json, "UTF-8");
			httpPost.setEntity(entity);
			httpPost.setHeader("Content-Type", JsonContentType);
			httpPost.setHeader("Authorization", "bearer " + AppState.Token);

			HttpResponse response = httpClient.execute(httpPost);

			StatusLine statusLine = response.getStatusLine();
            Log.i(TAG, "Response Status: " +statusLine);
			String content = EntityUtils.toString(response.getEntity());
            Log.i(TAG, "GOT JSON: " +content);
            
			if (statusLine.getStatusCode() < HttpStatus.SC_BAD_REQUEST) {
				post = gson.fromJson(content, Post.class);
			}else{
				// Keeping the body here is what marks the call as a server error for
				// onPostExecute; an exception leaves it null.
				mResponseJson = content;	
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return post;
	}

	@Override
	protected void onPostExecute(Post result) {
		if (mListener != null) {
			// A null mResponseJson means either success or an exception, so the listener may still
			// receive null here, for example after a network failure. A rejected request is
			// reported with code 400 whatever the actual status was.
			if (mResponseJson == null) {
				mListener.onPostExecute(result);
			} else {
				mListener.onError(400, mResponseJson);
			}
		}
	}
}
