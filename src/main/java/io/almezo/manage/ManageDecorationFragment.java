/*
 * Lets the user decorate their own shop: it shows the shop logo, home-visit flag and introduction,
 * and routes taps to a gallery pick, a background editor, an introduction dialog or a visit
 * toggle. mShop is set only in onResume, which reloads the user and shop from DataStore, and the
 * visit toggle and logo upload both read and write that cached shop. A picked logo goes from
 * onActivityResult to uploadAndSet, which uploads the compressed image, posts the new asset to the
 * shop endpoint and stores the shop locally. The visit toggle goes through AlmezoClient and saves
 * the server's answer.
 */
package io.almezo.manage;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoClient;
import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.common.BaseFragment;
import io.almezo.common.ImgUtil;
import io.almezo.data.DataStore;
import io.almezo.manage.async.PostEditPersonalShopTask;
import io.almezo.common.async.UploadAssetTask;
import io.almezo.models.Asset;
import io.almezo.models.Shop;
import io.almezo.models.User;

import java.util.ArrayList;

public class ManageDecorationFragment extends BaseFragment
        implements View.OnClickListener {

    public static final String TAG = "ManageDecorationFragment";

    private View EditShopLogo;
    private View EditShopBg;
    private View EditShopIntroduce;
    private View ChangeVisit;
    private ImageView ShopLogoIv;
    private TextView isVisitTv;
    private ImageView isVisitIv;

    private TextView mIntroText;

    private User mUser;
    private Shop mShop;


    public static ManageDecorationFragment newInstance() {
        ManageDecorationFragment fragment = new ManageDecorationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ManageDecorationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shop_decoration,
                container, false);

        ShopLogoIv = (ImageView) rootView.findViewById(R.id.shop_logo_iv);
        EditShopLogo = rootView.findViewById(R.id.line1);
        EditShopBg = rootView.findViewById(R.id.line2);
        EditShopIntroduce = rootView.findViewById(R.id.line3);
        ChangeVisit = rootView.findViewById(R.id.change_visit);

        isVisitTv = (TextView) rootView.findViewById(R.id.is_visit_tv);
        isVisitIv = (ImageView) rootView.findViewById(R.id.is_vist_iv);
        mIntroText = (TextView) rootView.findViewById(R.id.txt_intro);

        EditShopLogo.setOnClickListener(this);
        EditShopBg.setOnClickListener(this);
        EditShopIntroduce.setOnClickListener(this);
        ChangeVisit.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so changes saved elsewhere, including by the introduction
        // dialog, show up here; this assumes the stored user for AppState.Username exists and has
        // a shop.
        mUser = DataStore.from(getActivity()).GetUser(AppState.Username);
        mShop = mUser.shop;
        // Stays null when the shop has no logo asset; the request still carries the default_logo
        // placeholder.
        String url = null;
        if(mShop.logoAsset!=null)
        {
            url = mShop.logoAsset.remoteUrl;
        }

        Glide.with(this).load(url).placeholder(R.drawable.default_logo).into(ShopLogoIv);

        // The icon and label follow mShop.isVisit; the visit toggle's success callback repeats
        // this same mapping for the server's reply.
        if (mShop.isVisit) {
            isVisitIv.setImageResource(R.drawable.checked);
            isVisitTv.setText("上门");
        } else {
            isVisitIv.setImageResource(R.drawable.un_checked);
            isVisitTv.setText("不上门");
        }
        // An empty introduction leaves whatever text the view already holds instead of clearing
        // it.
        if(!TextUtils.isEmpty(mShop.introduction)){
            mIntroText.setText(mShop.introduction);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.line1) {

            Intent intent = new Intent();
            // 12306 is the request code that onActivityResult checks for; Limit 1 asks for a
            // single image, and only the first list entry is used anyway.
            intent.putExtra("RequestCode", 12306);
            intent.putExtra("Limit", 1);
            mListener.onFragmentInteraction("Gallery", this, intent);
        }
        if (v.getId() == R.id.line2) {

            mListener.onFragmentInteraction("EditShopBg", null);
        }
        if(v.getId() == R.id.line3){
            // Submitting the dialog reruns onResume, which reloads the shop from DataStore and
            // refreshes the introduction text; cancelling changes nothing.
            EditIntroduceFragment editFrag = EditIntroduceFragment.newInstance(new EditIntroduceFragment.DialogListener() {
                @Override
                public void onSubmit() {
                    onResume();
                }

                @Override
                public void onCancel() {

                }
            });
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            editFrag.show(ft,"df");
        }
        if (v.getId() == R.id.change_visit) {
            // Sends the negation of the current flag, e.g. isVisit true sends false; the UI and
            // mShop change only after the server answers, and then follow response.isVisit rather
            // than the requested value.
            AlmezoClient.with(getActivity()).changeShopVisit(mShop, mShop.isVisit ? false : true,
                    new AlmezoApiHandler<Shop>() {
                        @Override
                        public void onSuccess(int statusCode, Shop response) {
                            if (response.isVisit) {
                                isVisitIv.setImageResource(R.drawable.checked);
                                isVisitTv.setText("上门");
                            } else {
                                isVisitIv.setImageResource(R.drawable.un_checked);
                                isVisitTv.setText("不上门");
                            }
                            // Copied into mShop before saving so that the cached shop and
                            // DataStore agree with the server.
                            mShop.isVisit = response.isVisit;
                            DataStore.from(getActivity()).StoreShop(mShop);
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            // On failure only a toast is shown, and the flag, icon and stored shop
                            // keep their old values; the null check skips the toast once the
                            // fragment is detached.
                            if (getActivity() != null) Toast.makeText(getActivity(), "操作不成功，请检查网络重试", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Chains two background tasks: the upload runs first, and the shop update starts only from its
     * callback once an Asset comes back; a null asset ends the chain without a message.
     */
    private void uploadAndSet(final String file) {
        ImgUtil imgUtil = new ImgUtil(getActivity());
        // The compressed copy from ImgUtil is uploaded, while the preview below loads the original
        // file path.
        final String compressPath = imgUtil.getImgPath(file);
        UploadAssetTask task = new UploadAssetTask(AppState.BASE_URL
                + "upload?fileType=Picture", compressPath);
        task.setPostExecuteListener(new AsyncTaskListener<Asset>() {
            @Override
            public void onPostExecute(Asset result) {
                if (result != null) {
                    Log.i(TAG, "上载文件成功 " + result.href);
                    // mShop gets the asset at once, but it is saved only after the shop update
                    // succeeds.
                    mShop.logoAsset = result;
                    // The posted Shop carries only the new logo asset, so the request sends just
                    // that change.
                    Shop postShop = new Shop();
                    postShop.logoAsset = result;
                    PostEditPersonalShopTask upTask = new PostEditPersonalShopTask(
                            postShop);
                    upTask.setPostExecuteListener(new AsyncTaskListener<Shop>() {
                        @Override
                        public void onPostExecute(Shop result) {
                            super.onPostExecute(result);
                            if (result != null) {
                                // Stores the locally updated mShop first and the shop returned by
                                // the server second.
                                DataStore.from(getActivity()).StoreShop(mShop);
                                Glide.with(ManageDecorationFragment.this).load("file:" + file).placeholder(R.drawable.default_logo)
                                        .into(ShopLogoIv);
                                DataStore.from(getActivity()).StoreShop(result);
                            }
                        }
                    });
                    // THREAD_POOL_EXECUTOR runs these tasks in parallel with other AsyncTasks
                    // instead of queuing them on the serial default.
                    upTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            AppState.BASE_URL + "shop/"
                                    + mShop.apiId);

                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only the logo pick started from onClick is handled; a cancelled pick, or a null or empty
        // Images list, does nothing.
        if (requestCode == 12306 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> list = data
                    .getStringArrayListExtra("Images");
            if (list != null && list.size() > 0) {
                final String filePath = list.get(0);
                uploadAndSet(filePath);
            }
        }
    }
}
