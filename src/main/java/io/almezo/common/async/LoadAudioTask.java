/*
 * Background task that resolves an audio asset to a local file under external storage, downloading
 * it only when the file does not exist yet. The local name comes from the asset URL with the base
 * URL and "download/" removed, and is checked to stay inside the storage directory. The resulting
 * path, or null on any failure, goes to the optional listener on the UI thread.
 */
package io.almezo.common.async;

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
import java.net.MalformedURLException;
import java.net.URL;

public class LoadAudioTask extends AsyncTask<Asset, Void, String> {
	private static final String TAG = "LoadAudioTask";
	private Activity mActivity;
	private static final String DIR_CACHE = "cache";
	AsyncTaskListener<String> mListener;
	
	public LoadAudioTask(Activity activity){
		mActivity  = activity;
	}
	
	public void setAsyncListener(AsyncTaskListener<String> listener){
		mListener = listener;
	}
	
	@Override protected void onPostExecute(String s) {
		if(mListener!=null){
			mListener.onPostExecute(s);
		}
	}
	
	@Override
	protected String doInBackground(Asset... params) {
		// Only the first asset passed to execute() is used.
		Asset asset = params[0];
		if(asset!=null){
			String url = asset.remoteUrl;
			// Example: BASE_URL + "download/a/b.mp3" becomes "a/b.mp3", which may contain
			// subdirectories.
			String filename = url.replace(AppState.BASE_URL, "").replace("download/", "");
			
			try{
				File dir = Environment.getExternalStorageDirectory().getAbsoluteFile();
				File file = new File(dir, filename);
				// Rejects names such as "../x" whose canonical path leaves the storage root.
				if(!isInsideDir(dir, file)){
					throw new IOException("File name outside storage directory: " + filename);
				}
				if(!file.exists()){
					Log.i(TAG,"Downloading " + url + " to " + filename);
					try{
						downloadUrl(url, file);
					}catch(Exception e){
						// Removes a partial file so a later run does not treat it as already
						// downloaded.
						file.delete();
						throw e;
					}
				}else{
					Log.i(TAG,"File exists " + url + " from " + filename);
				}
	            return file.getPath();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}
	
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		// The trailing separator keeps a sibling such as "/sdcard2/x" from matching the base
		// "/sdcard".
		if(!base.endsWith(File.separator)){
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
	private void downloadUrl(String urlString, File file) throws MalformedURLException, IOException{
        BufferedInputStream in = null;
        FileOutputStream fOut  = null;
        try{
            in = new BufferedInputStream(new URL(urlString).openStream());
            fOut = new FileOutputStream(file);

            byte[] data = new byte[1024];
            int count = 0;
            // Copies in 1024-byte chunks until the stream reports end of input.
            while((count=in.read(data, 0, 1024))!=-1){
                fOut.write(data, 0, count);
            }
        }finally{
            if(in!=null){
                in.close();
            }
            if(fOut!=null){
                fOut.close();
            }
        }
    }
}
