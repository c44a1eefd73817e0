/*
 * Sends a like change for one post as an authenticated JSON POST and reports success as a Boolean
 * to a listener. execute takes the endpoint URL first and the post id second. doInBackground posts
 * the id with the shared bearer token, and onPostExecute passes the outcome to the listener set
 * beforehand.
 */
package io.almezo.post.async;

import android.os.AsyncTask;
import android.util.Log;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.models.Post;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class PostLikeChangeTask extends AsyncTask<String, Void, Boolean> {
	private Post mPost;
	private Exception exception;
	private static final String JsonContentType = "application/json";
	private String token;
	private AsyncTaskListener<Boolean> mListener;

	public PostLikeChangeTask(Post post) {
		mPost = post;
	}
	
	/**
	 * Must be called before execute, because onPostExecute calls the listener without checking it.
	 */
	public void setPostExecuteListener(AsyncTaskListener<Boolean> onPostListener){
		mListener = onPostListener;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		String url = params[0];
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		httppost.addHeader("Authorization", "bearer " + AppState.Token);
		httppost.setHeader("Content-Type", JsonContentType);
		
		// The id is wrapped twice, first in an inner object and then under the "post" key, giving
		// a body such as {"post":{"id":"12"}} for id 12.
		Map<String, String> postMap = new HashMap<String, String>();
		postMap.put("id", params[1]);
		JSONObject postObject = new JSONObject(postMap);
		Map<String, JSONObject> objMap = new HashMap<String, JSONObject>();
		objMap.put("post", postObject);
		JSONObject obj = new JSONObject(objMap);
		String body = obj.toString();

		try {
			StringEntity entity = new StringEntity(body);
			httppost.setEntity(entity);

			HttpResponse resp = httpclient.execute(httppost);
			Log.i("HTTP", httppost + url);
			StatusLine statusLine = resp.getStatusLine();
			Log.i("HTTP", statusLine + "");
			int statusCode = statusLine.getStatusCode();
			// Any status below 400 counts as success, including redirects; 4xx, 5xx and any thrown
			// exception end as false.
			if (statusCode < HttpStatus.SC_BAD_REQUEST) {
				return true;
			}
			Log.e("【FavStateChangeTask Res】", "Failed to download file");

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every exit, including the early true return, so the connection is released
			// in each case.
			httpclient.getConnectionManager().shutdown();
		}
		return false;
	}
	
	
	protected void onPostExecute(Boolean succes) {
		mListener.onPostExecute(succes);
	}

}
