/*
 * Downloads an asset's remote image once into a private app directory and shows it in an ImageView
 * with Picasso. doInBackground builds a cache file name from the URL and downloads through
 * downloadUrl only when that file is absent. It returns the file's path, or null on any exception.
 * onPostExecute then loads that local file on the UI thread, applying the optional Transformation.
 * The boolean constructor can ask for the source picture, which gets its own cache entry because
 * the query string changes the file name.
 */
package io.almezo.apply.ayync;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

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

    private static final String DIR_CACHE = "cache";
    private static final String TAG = "LoadImageTask";

    public LoadImageTask(Activity activity, ImageView imageView, Transformation transformation) {
        mActivity = activity;
        mImageView = imageView;
        mTransform = transformation;
    }

    public LoadImageTask(Activity activity, ImageView imageView, boolean getOriginal) {
        mActivity = activity;
        mImageView = imageView;
        mTransform = null;
        mGetOriginal = getOriginal;
    }

    public LoadImageTask (Activity activity, ImageView imageView) {
        mActivity = activity;
        mImageView = imageView;
        mTransform = null;
    }

    /**
     * A null path means there was no asset or the download failed, so the view is left unchanged.
     */
    @Override
    protected void onPostExecute(String filePath) {
        if (filePath != null) {
            if (mTransform != null)
                // 切割图像时要求自适应宽度
                Picasso.with(mActivity).load("file:" + filePath).fit().transform(mTransform).into(mImageView);
            else
                Picasso.with(mActivity).load("file:" + filePath).noPlaceholder().into(mImageView);
        }
    }

    @Override
    protected String doInBackground(Asset... params) {
        String path = null;
        Asset asset = params[0];
        if (asset != null) {
            String url = asset.remoteUrl;
            // Only the boolean constructor sets mGetOriginal; the other two leave it false, so
            // they fetch the plain URL.
            if (mGetOriginal)
                url += "?pictureType=Source";
            // Cache file name derived from the URL
            String fileName = url.replace('/', '_').replace(':', '_').replace('?', '_');
            try {
                File dir = mActivity.getDir(DIR_CACHE, Context.MODE_PRIVATE);
                File file = new File(dir, fileName);
                // An existing file is reused as it is, with no check of age or size.
                if (!file.exists()) {
                    // Download to a side file first so only a complete image gets the cache name.
                    File tmp = new File(dir, fileName + ".part");
                    downloadUrl(url, tmp);
                    if (!tmp.renameTo(file))
                        throw new IOException("Could not move downloaded image into cache");
                }
                path = file.getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
         return path;
    }

    /**
     * Copies the URL's stream into the file in chunks of up to 1024 bytes. read returns -1 at end
     * of stream and may return fewer than 1024 bytes, so only count bytes are written each time.
     * Both streams are closed in finally, even when opening or copying throws.
     */
    private void downloadUrl(String imageURL, File file) throws MalformedURLException, IOException {
        BufferedInputStream in = null;
        FileOutputStream fOut = null;

        try {
            in = new BufferedInputStream(new URL(imageURL).openStream());
            fOut = new FileOutputStream(file);
            byte data[] = new byte[1024];
            int count;
            while ((count = in.read(data, 0, 1024)) != -1)
                fOut.write(data, 0, count);
        } finally {
            if (in != null)
                in.close();
            if (fOut != null) {
                fOut.close();
            }
        }
    }
}
