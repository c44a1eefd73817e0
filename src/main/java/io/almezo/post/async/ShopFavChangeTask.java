/*
 * Posts a ShopPreference naming one shop to the server and returns the preference the server sends
 * back. execute takes the endpoint URL. doInBackground sends a body holding only the shop's apiId
 * with the shared bearer token and parses a successful response. onPostExecute forwards that
 * result, or null on failure, to the listener set beforehand.
 */
package io.almezo.post.async;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.models.Shop;
import io.almezo.models.ShopPreference;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ShopFavChangeTask extends AsyncTask<String, Void, ShopPreference> {
	private Shop mShop;
	private static final String JsonContentType = "application/json";
	private static final String TAG = "PostFavChangeTask";
	private AsyncTaskListener<ShopPreference> mListener;

	public ShopFavChangeTask(Shop shop) {
		mShop = shop;
	}
	
	/**
	 * Needed before execute, as onPostExecute calls the listener unchecked.
	 */
	public void setPostExecuteListener(AsyncTaskListener<ShopPreference> listener){
		mListener = listener;
	}
	
	@Override
	protected ShopPreference doInBackground(String... urls) {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		ShopPreference pref = new ShopPreference();
		pref.shop = new Shop();
		pref.shop.apiId = mShop.apiId;
		String json = gson.toJson(pref);
		String url = urls[0];

		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		httppost.addHeader("Authorization", "bearer " + AppState.Token);
		httppost.setHeader("Content-Type", JsonContentType);

		try {
			StringEntity entity = new StringEntity(json);
			httppost.setEntity(entity);

			HttpResponse resp = httpclient.execute(httppost);
			StatusLine statusLine = resp.getStatusLine();
            Log.v(TAG, "Status: " +statusLine);
			// Below 400 counts as success, and the response body is read only in this case.
			if (statusLine.getStatusCode() < HttpStatus.SC_BAD_REQUEST) {
				String result = EntityUtils.toString(resp.getEntity());
				Log.i("Fav Change", "result Json:" + result);
				ShopPreference sPref = gson.fromJson(result, ShopPreference.class);
				// Gson gives null for an empty body, so an empty preference stands in; this keeps
				// null meaning only failure, from a status of 400 or more or from an exception.
				if (sPref == null) sPref = new ShopPreference();
				
				return sPref;
			}
			Log.e("【FavStateChangeTask Res】", "Failed to download file");

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return null;
	}
	
	
	protected void onPostExecute(ShopPreference pref) {
		mListener.onPostExecute(pref);
	}

}
