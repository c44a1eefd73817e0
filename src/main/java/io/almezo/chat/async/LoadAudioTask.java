/*
 * Fetches an audio asset to the external storage root on a background thread, reusing the file if
 * it already exists, and hands the resulting path, or null, to the listener on the UI thread. The
 * name is the remote URL with AppState.BASE_URL and every "download/" removed, and it must resolve
 * inside the storage root.
 */
package io.almezo.chat.async;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.models.Asset;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class LoadAudioTask  extends AsyncTask<Asset, Void, String> {
	private static final String TAG = "LoadAudioTask";
	private static final String DIR_CACHE = "cache";
	
	private Activity mActivity;
	
	AsyncTaskListener<String> mListener;
	
	public LoadAudioTask(Activity activity) {
		mActivity = activity;
	}
	
	public void setAsyncListener(AsyncTaskListener<String> listener) {
		mListener = listener;
	}
	
	@Override
	protected void onPostExecute(String result) {
		if (mListener != null)
			mListener.onPostExecute(result);
	}
	
	@Override
	protected String doInBackground(Asset... params) {
		File file = null;
		Asset asset = params[0];
		
		if (asset != null) {
			final String url = asset.remoteUrl;
			final String fileName = url.replace(AppState.BASE_URL, "").replace("download/", "");
			
			try {
				File root = Environment.getExternalStorageDirectory().getAbsoluteFile();
				file = new File(root, fileName);
				if (!isInside(root, file)) {
					throw new IOException("File name outside of storage directory: " + fileName);
				}
				
				if (!file.exists()) {
					Log.i(TAG, "Downloading " + url + " to " + fileName);
					
					// download the file
					try {
						// A failed copy deletes the partial file before rethrowing, so the next
						// run does not mistake it for a finished download.
						downloadUrl(url, file);
					} catch (IOException e) {
						file.delete();
						throw e;
					}
				} else {
					Log.i(TAG, "File exists " + url + " from " + fileName);
				}
				
				return file.getPath();
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		
		return null;
	}
	
	/**
	 * The base gets a trailing separator, so a sibling directory whose name merely starts with the
	 * base name does not pass.
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = new File(base, ".").getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * Copies in 1024-byte chunks; both streams are closed in finally even when the copy throws,
	 * and the exception still reaches the caller.
	 */
	private void downloadUrl(String urlString, File file) throws MalformedURLException, IOException {
		InputStream input = null;
		OutputStream output = null;

		try {
			input = new BufferedInputStream(new URL(urlString).openStream());
			output = new FileOutputStream(file);
			
			byte data[] = new byte[1024];
			int count;

			while ((count = input.read(data, 0, data.length)) != -1) {
				output.write(data, 0, count);
			}
		} finally {
			if (input != null) {
				input.close();
			}

			if (output != null) {
				output.close();
			}
		}
	}
}
