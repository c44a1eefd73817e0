/*
 * Downloads an audio asset into the AppState.CachePath directory on a background thread unless it
 * is already cached, and reports the file's absolute path, or null, to the listener. The file name
 * comes from the asset's URL and must stay inside the cache directory, and a partly written file
 * is removed so later runs do not take it as cached.
 */
package io.almezo.chat.async;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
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
import java.net.URL;

public class DownAudioAssetTask extends AsyncTask<Asset, Void, String> {
	private Exception exception;
	
	private static final String TAG = "DownAudioAssetTask";
	private static final String DIR_CACHE = "cache";
	
	private String mToken;
	private String mApiUrl;

	private String mFilePath;
	private Activity mActivity;
	private Context mContext;
	
	private AsyncTaskListener<String> mListener;
	
	public DownAudioAssetTask(Context context) {
		mContext = context;
	}
	
	/**
	 * Only the first asset is used; any exception, including a rejected name or a failed download,
	 * makes the result null.
	 */
	protected String doInBackground(Asset... params) {
		File file = null;
		try {
			String remoteUrl = params[0].remoteUrl;
			// file name is the part after "/download/", or the whole URL if absent
			int startIndex = remoteUrl.indexOf("/download/");
			if (startIndex >= 0) {
				startIndex += "/download/".length();
			} else {
				startIndex = 0;
			}
			// A URL ending in "/download/voice/7.amr" yields "voice/7.amr", so names may include
			// subdirectories.
			String filename = remoteUrl.substring(startIndex);

            File directory = new File(AppState.CachePath);
            file = new File(directory, filename);
            // Names that resolve outside the cache, such as ones containing "..", are rejected
            // before anything is written.
            if (!isInside(directory, file)) {
                throw new IOException("File name outside of cache directory: " + filename);
            }

			// An existing file is taken as a complete earlier download and returned without
			// fetching.
			if (!file.exists()) {
                Log.i(TAG, "Downloading: " + params[0].remoteUrl + " to " + file.getPath() + " @ " +file.getAbsolutePath());

				// download the file
				InputStream input = null;
				OutputStream output = null;
				boolean complete = false;

				try {
					input = new BufferedInputStream(new URL(remoteUrl).openStream());
					File parent = file.getParentFile();
					if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
						throw new IOException("Cannot create directory: " + parent.getPath());
					}
					output = new FileOutputStream(file);
					
					byte data[] = new byte[1024];
					int count;

					while ((count = input.read(data, 0, data.length)) != -1) {
						output.write(data, 0, count);
					}
					complete = true;
				} finally {
					// complete is set only after the whole stream is copied, so a failure mid-copy
					// deletes the partial file.
					if (!complete) {
						file.delete();
					}
					if (input != null) {
						input.close();
					}

					if (output != null) {
						output.close();
					}
				}
			}
		} catch (Exception e) {
			file = null;
			e.printStackTrace();
		}

		if (file != null) {
			return file.getAbsolutePath();
		} else {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (mListener != null)
			mListener.onPostExecute(result);
	}
	
	public void setToken(String mToken) {
		this.mToken = mToken;
	}
	
	public void setAsyncListener(AsyncTaskListener<String> listener) {
		mListener = listener;
	}

	/**
	 * The base gets a trailing separator, so for a base of "/a/cache" the path "/a/cache2/x" does
	 * not pass.
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = new File(base, ".").getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
}
