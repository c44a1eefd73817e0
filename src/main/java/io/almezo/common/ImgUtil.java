/*
 * Downscales an image file and caches a JPEG copy in an app-private directory. getImgPath ties the
 * steps together: getSmallBitmap decodes the file at a reduced sample size that
 * calculateInSampleSize picks for a 1080 by 1920 target. saveImg then writes it at quality 50
 * under a name derived from the source path and returns the cached path, or an empty string on
 * failure. An existing cache file is returned as it is, though the source is still decoded first.
 */
package io.almezo.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImgUtil {

    private Activity mActivity;

    private static String DIR_CACHE = "Cache";

     public ImgUtil(Activity activity){

         mActivity = activity;

    }

    public  String saveImg(Bitmap bitmap,String imgPath){

        String showPath="";
        String path_1 = "";
        // The cache name joins the path segments with underscores: "/sdcard/a.jpg" splits into "",
        // "sdcard" and "a.jpg", becomes "__sdcard_a.jpg" and is stored as "__sdcard_a.jpg.bin".
        String path[] = imgPath.split("/");
        for (int i=0; i<path.length; i++)
        {
            path_1 += "_"+ path[i];
            path_1.trim();
        }

        File viewDir = mActivity.getDir(DIR_CACHE,Context.MODE_PRIVATE);
        File mediaFile = new File(viewDir, path_1+ ".bin");

        if (viewDir.exists())
            viewDir.mkdirs();

        // A file already under that name is returned without writing, so a later image with the
        // same source path reuses the first copy.
        if (mediaFile.exists()){
            Log.i("ImgUtil-exists","ture");

                showPath=  mediaFile.getPath();
        }else {
            FileOutputStream fos = null;
            try{
                Log.i("ImgUtil", "else");
                mediaFile.createNewFile();
                fos = new FileOutputStream(mediaFile);
                // A false return is turned into an IOException, so showPath stays empty and the
                // finally block deletes the partial file.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos)) {
                    throw new IOException("compress failed: " + imgPath);
                }
                fos.flush();
                fos.close();
                bitmap.recycle();
                System.gc();
                showPath=  mediaFile.getPath();

            }catch (IOException e){
                e.printStackTrace();

            }finally{
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (showPath.isEmpty()) {
                    mediaFile.delete();
                }
            }
        }
        return showPath;
    }
    public int calculateInSampleSize(BitmapFactory.Options opts,int reqWidth,int reqHeight){
        int w=opts.outWidth;
        int h=opts.outHeight;
        int inSampleSize=1;

        // Takes the smaller of the rounded ratios. Example: 4000 by 3000 against 1080 by 1920
        // gives a width ratio of round(3.70) = 4 and a height ratio of round(1.56) = 2, so the
        // sample size is 2.
        if (h>reqHeight|| w>reqWidth){
            int heightRatio=Math.round((float)h/(float)reqHeight);
            int widthRatio=Math.round((float)w/(float)reqWidth);
            inSampleSize=heightRatio<widthRatio?heightRatio:widthRatio;
        }
        return inSampleSize;

    }
    public Bitmap getSmallBitmap(String file){
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the dimensions into opts; no pixels are decoded.
        opts.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(file,opts);
        // RGB_565 uses two bytes per pixel instead of four.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        opts.inSampleSize = calculateInSampleSize(opts,1080,1920);
        opts.inJustDecodeBounds = false;

        Bitmap bMap = null;
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(file);
            bMap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, opts);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            try {
                if (fs != null) {
                    fs.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bMap;
    }

    public String getImgPath(String path){

        String url="";

        Bitmap bitmap = getSmallBitmap(path);
        try{

            // A null bitmap makes saveImg throw unless a cache file already exists; that exception
            // is caught here and the result stays empty.
            url = saveImg(bitmap,path);

        }catch (Exception e){
            e.printStackTrace();

        }finally{
            if (bitmap != null) {
                bitmap.recycle();
            }
            System.gc();
        }

        return url;
    }
}
