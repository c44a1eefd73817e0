/*
 * Lets the user preview and replace the background cover image of their own shop. onCreateView
 * loads the stored cover, onClick asks the host for a single gallery pick, and onActivityResult
 * compresses the picked file into imgPath and previews it. Tapping the finish menu item uploads
 * imgPath, puts the returned asset into the cached shop, posts it to the shop endpoint and pops
 * back; the local shop is saved only if that post succeeds.
 */
package io.almezo.manage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.common.BaseFragment;
import io.almezo.common.ImgUtil;
import io.almezo.data.DataStore;
import io.almezo.data.UserDao;
import io.almezo.manage.async.PostEditPersonalShopTask;
import io.almezo.common.async.UploadAssetTask;
import io.almezo.models.Asset;
import io.almezo.models.Shop;
import io.almezo.models.User;

import java.util.ArrayList;

public class ShopDetailBackgroundFragment extends BaseFragment implements View.OnClickListener{

    public static final String TAG = "ShopDetailBackgroundFragment";


    /**
     * Request code sent with the gallery request and matched in onActivityResult.
     */
    private static int SELECT_BACKGROUND_REQUESTCODE = 1103;
    private String mRemoteUrl;
    /**
     * Path of the compressed picked image; set in onActivityResult and read when finish is tapped.
     */
    private String imgPath;

    private ImageView previewIv,editIv;
    private User mUser;
    private Shop mShop;
    private String mUsername;

    private UserDao userDao;


    public static ShopDetailBackgroundFragment newInstance() {
        ShopDetailBackgroundFragment fragment = new ShopDetailBackgroundFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_shop_background_preview, container, false);
        // Needed so that onCreateOptionsMenu adds the finish action.
        setHasOptionsMenu(true);


        previewIv = (ImageView) rootView.findViewById(R.id.preview);
        editIv = (ImageView) rootView.findViewById(R.id.edit_shop_bg);
        editIv.setOnClickListener(this);

        // Assumes the stored user for AppState.Username exists and has a shop.
        mUser = DataStore.from(getActivity()).GetUser(AppState.Username);
        mShop = mUser.shop;
        String url = null;
        if(mShop.coverAsset != null){
            url = mShop.coverAsset.remoteUrl;
        }
        if (url != null){
        // The plain URL loads as a thumbnail while the same URL with PictureType=Source loads as
        // the full image; with no cover asset nothing is loaded.
        DrawableTypeRequest<String> thumbnailRequest = Glide.with(this).load(url);
        Glide.with(this).load(url+"?PictureType=Source")
                .thumbnail(thumbnailRequest)
                .into(previewIv);   }

        return rootView;
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.edit_shop_bg){
            Intent intent = new Intent();
            // Limit 1 asks for one image; onActivityResult uses only the first entry anyway.
            intent.putExtra("Limit", 1);
            intent.putExtra("RequestCode", SELECT_BACKGROUND_REQUESTCODE);

            mListener.onFragmentInteraction("Gallery",
                    this, intent);

        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "ActivityResult: " + requestCode + "," + resultCode);
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == SELECT_BACKGROUND_REQUESTCODE && resultCode == Activity.RESULT_OK) {
            // Any exception here, such as from null data or an empty Images list, is printed and
            // ignored, which leaves imgPath and the preview unchanged.
            try{
            ArrayList<String> list = data.getStringArrayListExtra("Images");
            ImgUtil imgUtil = new ImgUtil(getActivity());
            imgPath = imgUtil.getImgPath(list.get(0));
            // The file: prefix makes Glide treat the path as a local file.
            Glide.with(getActivity()).load("file:" + imgPath).into(previewIv);}
            catch (Exception e){
                e.printStackTrace();
            }
        }

    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_shop_background, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_finish) {

            // Uploads whatever imgPath holds when finish is tapped, which is the last pick handled
            // in onActivityResult.
            UploadAssetTask task = new UploadAssetTask(AppState.BASE_URL
                    + "upload?fileType=Picture", imgPath);
            task.setPostExecuteListener(new AsyncTaskListener<Asset>() {
                @Override
                public void onPostExecute(Asset result) {
                    if (result == null) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "网络错误，请重试", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        Log.i("Log result", result.toString());
                        // Set before the shop post so that the stored copy includes the new cover
                        // if the post succeeds.
                        mShop.coverAsset = result;
                        Shop postShop = new Shop();
                        // Only the cover asset is posted, so the update carries just that change.
                        postShop.coverAsset=result;
                        PostEditPersonalShopTask upTask = new PostEditPersonalShopTask(postShop);
                        upTask.setPostExecuteListener(new AsyncTaskListener<Shop>() {
                            @Override
                            public void onPostExecute(Shop result) {
                                super.onPostExecute(result);
                                if(result != null){
                                    DataStore.from(getActivity()).StoreShop(mShop);
                                }
                            }
                        });
                        // Uses the default execute(), so these tasks queue on AsyncTask's serial
                        // executor.
                        upTask.execute(AppState.BASE_URL + "shop/"
                                + mShop.apiId);
                        // 回退
                        if (getActivity() != null) {
                            // The back stack is popped right after the post starts, without
                            // waiting for the post's result.
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                }
            });
            task.execute();

        }
        // Returns the superclass result for every item, including action_finish.
        return super.onOptionsItemSelected(item);
    }
}
