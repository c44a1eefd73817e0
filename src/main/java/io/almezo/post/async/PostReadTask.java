/*
 * Tells the server that a post has been read, sending an authenticated JSON POST and ignoring the
 * outcome. The body is a Read holding a new Post that carries only the apiID of the post given to
 * the constructor. The URL comes from the first execute argument. The response status is only
 * logged, and the task returns nothing either way.
 */
package io.almezo.post.async;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.almezo.common.AppState;
import io.almezo.models.Post;
import io.almezo.models.Read;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class PostReadTask extends AsyncTask<String, Void, Void> {
	private static final String JsonContentType = "application/json";
	private Post mPost;
	private static final String TAG = "PostReadTask";

	public PostReadTask(Post post) {
		mPost = post;
	}
	
	@Override
	protected Void doInBackground(String... urls) {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		Read read = new Read();
		// A fresh Post is used, so the other fields of the given post are left out of the body.
		read.post = new Post();
		read.post.apiID = mPost.apiID;
		String json = gson.toJson(read);
		
		String url = urls[0];
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("Content-Type", JsonContentType);
		httpPost.setHeader("Authorization", "bearer " + AppState.Token);

		try {
			StringEntity entity = new StringEntity(json);
			httpPost.setEntity(entity);
			
			HttpResponse response = httpClient.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
            Log.v(TAG, "Status: " +statusLine);		
            
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

}
