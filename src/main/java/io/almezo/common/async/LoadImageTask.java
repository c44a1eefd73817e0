/*
 * Background task that downloads an image asset once to a local file and then displays it with
 * Picasso and/or reports the local path to a listener. The file name is derived from the URL, so
 * an existing file is reused as a cache. Assets with a fileType are saved with a ".jpg" suffix in
 * the public Downloads directory; others go unsuffixed into the app-private "cache" directory.
 * onPostExecute runs on the UI thread after doInBackground and receives the path, or null when
 * loading failed.
 */
package io.almezo.common.async;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import io.almezo.common.AsyncTaskListener;
import io.almezo.models.Asset;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class LoadImageTask extends AsyncTask<Asset, Void, String> {
	
	private Activity mActivity;
	private ImageView mImageView;
	private Transformation mTransform;
	private boolean mGetOriginal;
	private AsyncTaskListener<String> mListener;
	
	private static final String TAG = "LoadImageTask";
	
	private static final String DIR_CACHE = "cache";
	
	public LoadImageTask(Activity activity, ImageView imageView){
		mActivity  = activity;
		mImageView = imageView;
		mTransform = null;
	}
	
	/**
	 * Without an ImageView nothing is displayed; the path is only available through the listener.
	 */
	public LoadImageTask(Activity activity, boolean getOriginal){
		mActivity  = activity;
		mTransform = null;
		mGetOriginal = getOriginal;
	}
	
	public LoadImageTask(Activity activity, ImageView imageView, Transformation transform){
		mActivity  = activity;
		mImageView = imageView;
		mTransform = transform;
	}
	
	public LoadImageTask(Activity activity, ImageView imageView, boolean original){
		mActivity    = activity;
		mImageView   = imageView;
		mTransform   = null;
		mGetOriginal = original;
	}


	@Override protected void onPostExecute(String s) {
		if(s!=null){
			// The transform branch uses fit(), which sizes the image to the ImageView, so that
			// branch also needs an ImageView.
			if(mTransform!=null){
				Picasso.with    (mActivity)
						.load   ("file:" + s)
						.fit    ()
						.transform(mTransform)
						.into(mImageView);
			}else if(mImageView!=null){
				Picasso.with    (mActivity)
						.load   ("file:" + s)
						.into(mImageView);
			}
		}
		// Called after display, and also with null when the download failed.
		if(mListener!=null){
			mListener.onPostExecute(s);
		}
	}

	public void setPostExecuteListener(AsyncTaskListener<String> listener){
		mListener=listener;
	}
	
	@Override
	public String doInBackground(Asset... params) {
		Asset asset = params[0];
		if(asset==null)
			return null;
		
		String url = asset.remoteUrl;
		
		if(mGetOriginal){
			// Requests the source picture; the query becomes part of the cache file name, so
			// original and default images are stored separately.
			url = url+"?pictureType=Source";
		}
		
		String filename;
		if(asset.fileType!=null){
			filename = url.replace('/', '_').replace(':', '_').replace('?', '_') + ".jpg";
		
			try{
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				
				if(!dir.exists()){
					dir.mkdirs();
				}
				
				File file = new File(dir, filename);
				
				// An existing file is returned without checking its contents or age.
				if(!file.exists()){
					downloadUrl(url, file);
				}
				
	            return file.getPath();
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}else{
			filename = url.replace('/', '_').replace(':', '_').replace('?', '_');
			
			try{

				// Opens, creating it if needed, the app-private directory named by DIR_CACHE.
				File dir = mActivity.getDir(DIR_CACHE, Context.MODE_PRIVATE);
				File file = new File(dir, filename);

				if(!file.exists()){
					downloadUrl(url, file);
				}

	            return file.getPath();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	
		return null;
	}
	
	
	
	private void downloadUrl(String urlString, File file) throws MalformedURLException, IOException{
        BufferedInputStream in = null;
        FileOutputStream fOut  = null;
        try{
            in = new BufferedInputStream(new URL(urlString).openStream());
            fOut = new FileOutputStream(file);

            byte[] data = new byte[1024];
            int count = 0;
            while((count=in.read(data, 0, 1024))!=-1){
                fOut.write(data, 0, count);
            }
        }catch(IOException e){
            // Deletes a partial file on read or write failure so the cache check does not accept
            // it later; the exception is rethrown to doInBackground, which then returns null.
            file.delete();
            throw e;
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
