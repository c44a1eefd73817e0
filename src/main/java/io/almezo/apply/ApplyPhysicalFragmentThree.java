/*
 * Collects the last page of a physical shop application (a cover image, a logo image, an
 * introduction text and a visit toggle), combines it with the fields carried in the intent from
 * page two, and posts the result as a ShopApply. Tapping either image starts the photo dialog
 * intent and records two things: in flag, which image is the target, and in mCameraFile, a
 * timestamped file name. onActivityResult then locates the picked or captured file, and
 * uploadAndSet uploads it and stores the returned asset ID in mCoverID or mLogoID. The complete
 * button posts only after validateInfo finds both IDs and a non-empty introduction. On success it
 * pushes the finished page into the container.
 */
package io.almezo.apply;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.async.UploadAssetTask;
import io.almezo.apply.physical.SpUtil;
import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.common.BaseFragment;
import io.almezo.common.ImgUtil;
import io.almezo.common.KeyboardUtil;
import io.almezo.common.TransitionHelper;
import io.almezo.common.util.CustomDialog;
import io.almezo.models.Asset;
import io.almezo.models.Category;
import io.almezo.models.ShopApply;

import java.io.File;
import java.util.ArrayList;

public class ApplyPhysicalFragmentThree extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "ApplyPhysicalFragmentThree";

    private ImageView commodity_background;
    private ImageView commodity_logo;
    private EditText commodity_adv;
    private Button btn_complete;
    private ToggleButton myToogleButton;
    private Intent page2Data;
    private ShopApply mShopApply;
    private String mCoverID;
    private String mLogoID;
    /**
     * Name of the camera output file inside the public DCIM directory; it is saved in the instance
     * state so a camera result that arrives after recreation can still locate the file.
     */
    private String mCameraFile;
    /**
     * Target of the next image result: 0 means cover (commodity_background), 1 means logo
     * (commodity_logo); onActivityResult passes it on to uploadAndSet.
     */
    private int flag = 0;

    @Override
    public String getTitle() {
        return "装修店铺";
    }

    public static ApplyPhysicalFragmentThree newInstance(Intent intent) {
        ApplyPhysicalFragmentThree fragment = new ApplyPhysicalFragmentThree();
        Bundle arguments = new Bundle();
        // The intent from page two is kept in the arguments so that it survives recreation.
        arguments.putParcelable("page2Data", intent);
        fragment.setArguments(arguments);
        fragment.page2Data = intent;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field set by newInstance is lost when the framework recreates the fragment, so the
        // intent is always re-read from the arguments; newInstance guarantees the arguments exist.
        page2Data = getArguments().getParcelable("page2Data");
        if (savedInstanceState != null) {
            mCameraFile = savedInstanceState.getString("mCameraFile");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCameraFile", mCameraFile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_apply_physical_pagethree, container, false);
        // Find view
        commodity_background = (ImageView) layout.findViewById(R.id.commodity_background);
        commodity_logo = (ImageView) layout.findViewById(R.id.commodity_logo);
        commodity_adv = (EditText) layout.findViewById(R.id.commodity_adv);
        btn_complete = (Button) layout.findViewById(R.id.btn_complete);
        myToogleButton = (ToggleButton) layout.findViewById(R.id.myToogleButton);
        myToogleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    myToogleButton.setChecked(true);
                } else {
                    myToogleButton.setChecked(false);
                }
            }
        });

        // Set listener
        commodity_background.setOnClickListener(this);
        commodity_logo.setOnClickListener(this);
        btn_complete.setOnClickListener(this);

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Show the guide only on the first visit
        if ("0".equals(SpUtil.get(getActivity(), "first", "0"))) {
            new CustomDialog(getActivity(), new int[]{R.drawable.guide}).show();
        }
        SpUtil.put(getActivity(), "first", "1");
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtil.hideKeyboard(getActivity());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.commodity_background) {
            // Camera
            mCameraFile = String.valueOf(System.currentTimeMillis()) + ".jpg";

            Intent i = new Intent("io.almezo.apply.photodialog");
            i.putExtra("Limit", 1);
            i.putExtra("ImageViewID", R.id.add_shop_licence);
            i.putExtra("CameraFile", mCameraFile);
            startIntent(i);
            // Setting flag here is enough because the picked image only comes back later through
            // onActivityResult, which reads flag at that point.
            flag = 0;
        }

        if (v.getId() == R.id.commodity_logo) {
            // Camera
            mCameraFile = String.valueOf(System.currentTimeMillis()) + ".jpg";

            Intent i = new Intent("io.almezo.apply.photodialog");
            i.putExtra("Limit", 1);
            i.putExtra("ImageViewID", R.id.add_shop_licence);
            i.putExtra("CameraFile", mCameraFile);
            startIntent(i);
            flag = 1;
        }

        if (v.getId() == R.id.btn_complete) {
            if (validateInfo()) {
                mShopApply = new ShopApply();
                // A missing isPersonal extra counts as false. Both branches copy address, lat, lng
                // and adcode (defaulting to 0.0 and 0); only non-personal applications also carry
                // the license asset ID from page two.
                mShopApply.isPersonal = this.page2Data.getBooleanExtra("isPersonal", false);
                if (!mShopApply.isPersonal) {
                    mShopApply.address = this.page2Data.getStringExtra("address");
                    mShopApply.lat = this.page2Data.getDoubleExtra("lat", 0.0);
                    mShopApply.lng = this.page2Data.getDoubleExtra("lng", 0.0);
                    mShopApply.adcode = this.page2Data.getIntExtra("adcode", 0);
                    mShopApply.licenseAsset = new Asset();
                    mShopApply.licenseAsset.ApiID = this.page2Data.getStringExtra("licenseAssetId");
                } else {
                    mShopApply.address = this.page2Data.getStringExtra("address");
                    mShopApply.lat = this.page2Data.getDoubleExtra("lat", 0.0);
                    mShopApply.lng = this.page2Data.getDoubleExtra("lng", 0.0);
                    mShopApply.adcode = this.page2Data.getIntExtra("adcode", 0);
                }
                mShopApply.shopName = this.page2Data.getStringExtra("shopName");
                mShopApply.category = new Category();
                mShopApply.category.apiId = this.page2Data.getStringExtra("categoryId");
                mShopApply.telephone = this.page2Data.getStringExtra("telephone");
                mShopApply.almeZoNumber = this.page2Data.getStringExtra("almezoNumber");
                mShopApply.shopCode = this.page2Data.getStringExtra("shopCode");
                mShopApply.logoAsset = new Asset();
                // validateInfo has already required both IDs to be non-null, so the logo and cover
                // assets always carry an uploaded ID here.
                mShopApply.logoAsset.ApiID = mLogoID;
                mShopApply.coverAsset = new Asset();
                mShopApply.coverAsset.ApiID = mCoverID;
                String introduction = commodity_adv.getText().toString().trim();
                mShopApply.introduction = introduction;
                mShopApply.isVisit = myToogleButton.isChecked();

                // On failure nothing changes on screen, so the user stays on this page and can
                // press complete again.
                AlmezoVolleyClient.with(this).PostShopApply(mShopApply, new AlmezoApiHandler<ShopApply>() {
                    @Override
                    public void onSuccess(int statusCode, ShopApply response) {
                        ApplyFinishedFragment frag = ApplyFinishedFragment.newInstance();
                        TransitionHelper.with(getActivity()).push(frag).into(R.id.container);
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        // To handle failure, do not do transition
                    }
                });

            }
        }
    }


    /**
     * The image check takes priority: if either upload ID is missing, a toast is shown and false
     * is returned without moving focus, even when the introduction is also empty (its error is
     * still set). Only with both IDs present does an empty introduction get focus.
     */
    public Boolean validateInfo() {
        commodity_adv.setError(null);
        String introduction = commodity_adv.getText().toString().trim();
        boolean cancel = false;
        View focusView = null;
        Boolean b;

        if (TextUtils.isEmpty(introduction)) {
            commodity_adv.setError("广告语不可为空");
            focusView = commodity_adv;
            cancel = true;
        }

        if (mLogoID == null || mCoverID == null) {
            if (getContext() != null) {
                Toast.makeText(getContext(), "请上传图片", Toast.LENGTH_SHORT).show();
            }
            b = false;
        } else if (cancel) {
            focusView.requestFocus();
            b = false;
        } else {
            b = true;
        }
        return b;
    }


    /**
     * Broadcasts a media scan for the captured photo so it shows up in the device gallery.
     */
    private void AddToGallery(Uri picUri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = picUri;
        mediaScanIntent.setData(contentUri);
        getActivity().sendBroadcast(mediaScanIntent);
    }

    /**
     * Compresses the file through ImgUtil and uploads the compressed path as a Picture asset on
     * the thread pool executor. The preview, however, loads the uncompressed original. myFlag is
     * captured at call time, so a later tap that changes flag cannot redirect an upload already in
     * progress.
     */
    private void uploadAndSet(final String file, final int myFlag) {
        ImgUtil imgUtil = new ImgUtil(getActivity());
        String compressPath = imgUtil.getImgPath(file);
        UploadAssetTask task = new UploadAssetTask(AppState.BASE_URL + "upload?fileType=Picture", compressPath);
        task.setPostExecuteListener(new AsyncTaskListener<Asset>() {
            @Override
            public void onPostExecute(Asset result) {
                // A null result leaves the preview and the stored ID as they were, so validateInfo
                // keeps failing until an upload succeeds.
                if (result != null) {
                    switch (myFlag) {
                        case 0:
                            // The fragment may have been detached by the time the upload finishes;
                            // the preview is skipped then, but the asset ID is still recorded.
                            if (getActivity() != null) {
                                Glide.with(getActivity()).load("file:" + file).into(commodity_background);
                            }
                            mCoverID = result.ApiID;
                            break;
                        case 1:
                            if (getActivity() != null) {
                                Glide.with(getActivity()).load("file:" + file).into(commodity_logo);
                            }
                            mLogoID = result.ApiID;
                            break;
                        default:
                            break;
                    }

                }
            }
        });
        task.executeOnExecutor(UploadAssetTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // From Gallery to upload directly
        if (requestCode == 2324 && resultCode == Activity.RESULT_OK) {

            // Only the first entry of the "Images" list is used; a missing or empty list is
            // ignored.
            ArrayList<String> list = data.getStringArrayListExtra("Images");
            if (list != null && list.size() > 0) {
                String filePath = list.get(0);
                uploadAndSet(filePath, flag);
            }
        }

        // From Camera to upload directly
        if (requestCode == 2425 && resultCode == Activity.RESULT_OK) {
            // Rebuilds the capture path from mCameraFile in public DCIM, which matches the name
            // passed to the photo dialog; this relies on mCameraFile having survived through the
            // saved state.
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File file = new File(dir, mCameraFile);
            Uri mCameraUri = Uri.fromFile(file);
            AddToGallery(mCameraUri);
            String filePath = file.getAbsolutePath();
            // Upload to Server directly
            uploadAndSet(filePath, flag);
        }
    }

}
