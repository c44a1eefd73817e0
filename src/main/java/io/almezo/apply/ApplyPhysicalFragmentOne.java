/*
 * Collects a physical shop's application: name, address, phone, category, a shop number, a
 * description, a visit flag, and two uploaded images (license and logo). Tapping an image opens a
 * photo dialog and records in flag which image is being picked; onActivityResult passes the chosen
 * or captured file to uploadAndSet, which uploads it in the background and, on success, stores the
 * returned asset ID and marks that image as loaded. Submitting runs validateInfo and then three
 * requests in a chain: geocode the address, check the shop number, and post the ShopApply. Each
 * request starts only after the previous one succeeds, and the last one pushes
 * ApplyFinishedFragment. mShopApply is created once and refilled on every submit.
 */
package io.almezo.apply;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.drawee.backends.pipeline.Fresco;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.apply.adapter.CategorySpinnerAdapter;
import io.almezo.common.async.UploadAssetTask;
import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.common.BaseFragment;
import io.almezo.common.ImgUtil;
import io.almezo.common.KeyboardUtil;
import io.almezo.common.TransitionHelper;
import io.almezo.data.CategoryDao;
import io.almezo.models.Asset;
import io.almezo.models.Category;
import io.almezo.models.Geocode;
import io.almezo.models.Shop;
import io.almezo.models.ShopApply;
import io.almezo.models.User;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ApplyPhysicalFragmentOne extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "ApplyPhysicalFragmentOne";

    private static final int RC_LANDMARK = 1202;

    private CategoryDao cd;
    /**
     * The physical categories, with a placeholder at index 0 whose apiId is null. Leaving the
     * spinner on it keeps mCategoryId null, so validateInfo rejects the form.
     */
    private List<Category> mList;
    private CategorySpinnerAdapter mAdapter;

    private User mUser;

    private View txt_shop_name_hint;
    private View txt_shop_address_hint;
    private View spn_category_hint;
    private View txt_telephone_hint;
    private Spinner mSpinnerCategory;
    private EditText mTextShopName;
    private EditText mTextAddress;
    private EditText mTextTelephone;
    private EditText mShopQmNumber;
    private EditText mShopDescription;
    private CheckBox mShopIsVisit;
    private ImageView mImageLicense;
    private ImageView mShopLogo;
    private ImageView mImageView;
    private CheckBox mChkAgree;
    private Button mButtonSubmit;
    private View mLnkAgreement;
    private View mRandomBtn;
    /**
     * The apiId of the selected spinner item. It is null while the placeholder is selected.
     */
    private String mCategoryId;
    /**
     * The timestamp-based file name the camera result is expected under in DCIM. It is reset on
     * every image tap, and the camera branch of onActivityResult rebuilds the path from it.
     */
    private String mCameraFile;
    /**
     * The asset IDs returned by successful uploads. They are copied into mShopApply only when the
     * number check succeeds.
     */
    private String mLicenseAssetID;
    private String mShopLogoID;

    /**
     * Set only after an upload succeeds, and never cleared. validateInfo blocks submission until
     * both are true.
     */
    private boolean IsLoadLicenseImg = false;
    private boolean IsLoadShopLogoImg = false;

    private boolean mIsVisit = false;

    private ShopApply mShopApply;
    /**
     * telephone is the logged-in username captured in onCreate. telephone_new holds its last four
     * characters for the generated shop number.
     */
    private String telephone, telephone_new;

    /**
     * 1 means the logo is being picked and 2 means the license. It is set when the photo dialog
     * starts and read in onActivityResult to route the result to the right image.
     */
    private int flag = 0;

    /**
     * The single ShopApply is reused across submit attempts. Fields that are not reassigned keep
     * their earlier values.
     */
    public ApplyPhysicalFragmentOne() {
        mShopApply = new ShopApply();
    }

    public static ApplyPhysicalFragmentOne newInstance() {
        ApplyPhysicalFragmentOne fragment = new ApplyPhysicalFragmentOne();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // AppState.User must already be set, because its username is dereferenced before
        // super.onCreate runs. A null user here throws immediately.
        mUser = AppState.User;
        telephone = mUser.username;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Fresco.initialize(getContext().getApplicationContext());
        View layout = inflater.inflate(R.layout.fragment_apply_physical, container, false);

        txt_shop_name_hint = layout.findViewById(R.id.txt_shop_name_hint);
        txt_shop_address_hint = layout.findViewById(R.id.txt_shop_address_hint);
        spn_category_hint = layout.findViewById(R.id.spn_category_hint);
        txt_telephone_hint = layout.findViewById(R.id.txt_telephone_hint);

        mTextShopName = (EditText) layout.findViewById(R.id.txt_shop_name);
        mShopDescription = (EditText) layout.findViewById(R.id.shop_description);
        mTextAddress = (EditText) layout.findViewById(R.id.txt_address);
        mShopQmNumber = (EditText) layout.findViewById(R.id.qianmonumber_et);
        mSpinnerCategory = (Spinner) layout.findViewById(R.id.spn_category);
        mTextTelephone = (EditText) layout.findViewById(R.id.txt_telephone);
        mImageLicense = (ImageView) layout.findViewById(R.id.licence_img);
        mShopLogo = (ImageView) layout.findViewById(R.id.shop_logo);
        mButtonSubmit = (Button) layout.findViewById(R.id.btn_submit);
        mRandomBtn = layout.findViewById(R.id.random_btn);
        mShopIsVisit = (CheckBox) layout.findViewById(R.id.visit_btn);
        mChkAgree = (CheckBox) layout.findViewById(R.id.chk_agree);
        mLnkAgreement = layout.findViewById(R.id.lnk_agreement);
        mImageView = (ImageView) layout.findViewById(R.id.flow);

        // 显示用户名，卖家可修改
        mTextTelephone.setText(AppState.Username);
        // All five clickable views share onClick, which dispatches by comparing view ids.
        mButtonSubmit.setOnClickListener(this);
        mLnkAgreement.setOnClickListener(this);
        mImageLicense.setOnClickListener(this);
        mShopLogo.setOnClickListener(this);
        mRandomBtn.setOnClickListener(this);

        mShopIsVisit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the checkbox into mIsVisit, which is read only when the application is
                // built on submit.
                if (isChecked) {
                    mIsVisit = true;
                } else {
                    mIsVisit = false;
                }
            }
        });

        cd = new CategoryDao(this.getActivity());
        mList = cd.GetAllPhysical();

        // The placeholder prompt sits at position 0 and the spinner starts on it. mCategoryId
        // therefore stays null until a real category is chosen.
        Category cat = new Category();
        cat.displayName = "请精准选择类型";
        cat.isPersonal = false;
        cat.apiId = null;
        mList.add(0, cat);

        mAdapter = new CategorySpinnerAdapter(this.getActivity(), mList);
        mSpinnerCategory.setAdapter(mAdapter);
        mSpinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Choosing the placeholder again resets mCategoryId to null, because its apiId is
                // null.
                mCategoryId = ((Category) parent.getItemAtPosition(position)).apiId;

                parent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });

        return layout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the fragment leaves the foreground.
        KeyboardUtil.hideKeyboard(this.getActivity());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mRandomBtn.getId()) {
            // The substring below needs at least four characters in the username. An empty one
            // returns here without touching the field.
            if (telephone.isEmpty()) {
                return;
            }
            // Builds "hz" + a two-digit value + the username's last four characters. For example,
            // t=37 and a username ending "5678" give "hz375678": eight characters starting with a
            // letter, which fits validateAlmezoNumber. Values 0–9 are skipped, so a tap may leave
            // the field unchanged.
            Random randomBNumber = new Random();
            int t = randomBNumber.nextInt(100);
            telephone_new = telephone.substring(telephone.length() - 4, telephone.length());
            if (t > 9) {
                mShopQmNumber.setText("hz" + t + telephone_new);
            }
        }

        if (v.getId() == R.id.lnk_agreement) {
            // Opens the agreement page through an implicit intent action that carries the page in
            // the "Url" extra.
            Intent intent = new Intent("io.almezo.apply.web");
            intent.putExtra("Url", "http://www.shop-agreement.example/cjxy.html");
            startIntent(intent);
        }

        if (v.getId() == R.id.licence_img) {
            // Each tap makes a fresh timestamped file name so a new capture does not reuse an old
            // one. Both image branches pass the same ImageViewID, so only flag decides which image
            // a result fills.
            mCameraFile = System.currentTimeMillis() + ".jpg";

            Intent intent = new Intent("io.almezo.apply.photodialog");
            intent.putExtra("Limit", 1);
            intent.putExtra("ImageViewID", R.id.add_shop_licence);
            intent.putExtra("CameraFile", mCameraFile);
            startIntent(intent);
            // flag is set right after launching, before any result can arrive. The license result
            // is then routed to case 2 in uploadAndSet.
            flag = 2;
        }

        if (v.getId() == R.id.shop_logo) {
            mCameraFile = System.currentTimeMillis() + ".jpg";

            Intent intent = new Intent("io.almezo.apply.photodialog");
            intent.putExtra("Limit", 1);
            intent.putExtra("ImageViewID", R.id.add_shop_licence);
            intent.putExtra("CameraFile", mCameraFile);
            startIntent(intent);
            // Marks the pending result as the logo, which is case 1 in uploadAndSet.
            flag = 1;
        }

        if (v.getId() == R.id.btn_submit) {
            //确保信息填写完整
            if (validateInfo()) {
                // The geocode request uses the untrimmed address, while mShopApply.address stores
                // the trimmed text.
                String address = mTextAddress.getText().toString();

                AlmezoVolleyClient.with(getActivity()).getGeocode(address, new AlmezoApiHandler<Geocode>() {
                    @Override
                    public void onSuccess(int statusCode, Geocode response) {
                        String almezoNumber = mShopQmNumber.getText().toString().trim();
                        // The address and coordinates are written before the number check. They
                        // stay on mShopApply even if a later step fails.
                        mShopApply.address = mTextAddress.getText().toString().trim();
                        mShopApply.lat = response.lat;
                        mShopApply.lng = response.lng;

                        // Only onSuccess moves on to posting. Any failure of this call shows the
                        // "already exists" message on the number field.
                        AlmezoVolleyClient.with(getContext()).checkAlmezoNumberExists(almezoNumber, new AlmezoApiHandler<Shop>() {
                            @Override
                            public void onSuccess(int statusCode, Shop response) {
                                // The remaining fields are read from the inputs when this response
                                // arrives, not when submit was tapped. Edits made while the
                                // requests run are included.
                                mShopApply.isPersonal = false;
                                mShopApply.licenseAsset = new Asset();
                                mShopApply.licenseAsset.ApiID = mLicenseAssetID;
                                mShopApply.shopName = mTextShopName.getText().toString().trim();
                                mShopApply.category = new Category();
                                mShopApply.category.apiId = mCategoryId;
                                mShopApply.telephone = mTextTelephone.getText().toString().trim();
                                mShopApply.almeZoNumber = mShopQmNumber.getText().toString().trim();
                                mShopApply.logoAsset = new Asset();
                                mShopApply.logoAsset.ApiID = mShopLogoID;
                                // A blank description clears introduction left from an
                                // earlier attempt on the same object.
                                mShopApply.introduction = null;
                                if (!TextUtils.isEmpty(mShopDescription.getText().toString().trim())) {
                                    String introduction = mShopDescription.getText().toString().trim();
                                    mShopApply.introduction = introduction;
                                }
                                mShopApply.isVisit = mIsVisit;

                                AlmezoVolleyClient.with(getContext()).PostShopApply(mShopApply, new AlmezoApiHandler<ShopApply>() {
                                    @Override
                                    public void onSuccess(int httpStatus, ShopApply result) {
                                        ApplyFinishedFragment frag = ApplyFinishedFragment.newInstance();
                                        // On success, the finished screen is pushed into
                                        // R.id.container.
                                        TransitionHelper.with(getActivity()).push(frag).into(R.id.container);
                                    }

                                    @Override
                                    public void onFailure(int httpStatus, String responseMessage) {
                                        // The callback can arrive after the fragment has detached,
                                        // so the toast is shown only while a context exists.
                                        if (getContext() != null) {
                                            Toast.makeText(getContext(), "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int statusCode, String response) {
                                mShopQmNumber.setError("阡陌商号已存在");
                                mShopQmNumber.requestFocus();
                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        // Any geocoding failure is reported as an invalid address, and focus moves
                        // to that field.
                        mTextAddress.setError("地址无效，请输入有效地址");
                        mTextAddress.requestFocus();
                    }
                });
            }
        }

    }

    /**
     * 填写商家信息验证
     */
    public Boolean validateInfo() {

        // Reset errors.
        mTextShopName.setError(null);
        mTextTelephone.setError(null);
        mTextAddress.setError(null);

        // Every field check runs, so each invalid field gets its own error, and focusView ends on
        // the last failing field in check order. For example, an empty name and an empty address
        // leave focus on the address.
        boolean cancel = false;
        View focusView = null;

        // 读取用户填写的信息
        String shopName = mTextShopName.getText().toString().trim();
        String telephone = mTextTelephone.getText().toString().trim();
        String address = mTextAddress.getText().toString().trim();
        String almezoNumber = mShopQmNumber.getText().toString().trim();

        //判断店铺名长度 且不能为空
        if (TextUtils.isEmpty(shopName)) {
            mTextShopName.setError("店铺名不可为空");
            focusView = mTextShopName;
            cancel = true;
        }
        // The length is taken after trimming. A 17-character name fails, while an empty name fails
        // only the check above, since its length is 0.
        if(shopName.length() > 16){
            mTextShopName.setError("店铺名太长");
            focusView = mTextShopName;
            cancel = true;
        }
        if (TextUtils.isEmpty(telephone)) {
            mTextTelephone.setError("电话号码不合法");
            focusView = mTextTelephone;
            cancel = true;
        }

        if (TextUtils.isEmpty(address)) {
            mTextAddress.setError("店铺地址不可为空");
            focusView = mTextAddress;
            cancel = true;
        }

        // An empty number also fails validateAlmezoNumber below. Its error replaces this one, so
        // "阡陌号不规范" is what shows.
        if (TextUtils.isEmpty(almezoNumber)) {
            mShopQmNumber.setError("阡陌号不可为空");
            focusView = mShopQmNumber;
            cancel = true;
        }

        //判断阡陌号格式是否规范
        if (!validateAlmezoNumber(almezoNumber)) {
            mShopQmNumber.setError("阡陌号不规范");
            focusView = mShopQmNumber;
            cancel = true;
        }

        // Field errors are handled first. After that, the non-field conditions are checked in a
        // fixed order (license, logo, category, agreement), and only the first missing one is
        // toasted.
        if (cancel) {
            focusView.requestFocus();
            return false;
        } else if (!IsLoadLicenseImg) {
            if (getContext() != null) {
                Toast.makeText(getContext(), "请上传营业执照", Toast.LENGTH_SHORT).show();
            }
            return false;
        } else if (!IsLoadShopLogoImg) {
            if (getContext() != null) {
                Toast.makeText(getContext(), "请上传店铺头像", Toast.LENGTH_SHORT).show();
            }
            return false;
        } else if (mCategoryId == null) {
            if (getContext() != null) {
                Toast.makeText(getContext(), "请选择店铺类型", Toast.LENGTH_SHORT).show();
            }
            return false;
        } else if (!mChkAgree.isChecked()) {
            if (getContext() != null) {
                Toast.makeText(getContext(), "请先同意商家入驻协议", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        // Reaching this line means cancel is false, so it always returns true.
        return !cancel;
    }

    /**
     * 验证阡陌号输入是否规范
     */
    private Boolean validateAlmezoNumber(String number) {

        // A valid number has 6 to 12 characters, starts with a letter, and contains only letters
        // or digits. "hz375678" passes, "8abcdef" fails on its first character, and "ab_123" fails
        // on the underscore. Character.isLetter also accepts non-Latin letters.
        if (number.isEmpty()) {
            return false;
        }
        if (number.length() < 6 || number.length() > 12) {
            return false;
        }
        char first = number.charAt(0);
        if (Character.isLetter(first)) {
            for (int i = 0; i < number.length(); i++) {
                char c = number.charAt(i);

                if (!Character.isLetterOrDigit(c)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Add Image To Gallery
     */
    private void AddToGallery(Uri contentUri) {
        // Broadcasts a media scan of the captured file so it shows up in the device gallery.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(contentUri);
        this.getActivity().sendBroadcast(mediaScanIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Takes a snapshot of which image the pending result is for before the upload starts.
        final int myFlag = flag;
        // 从相册选择图片
        if (requestCode == 2324 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> list = data.getStringArrayListExtra("Images");
            if (list != null && list.size() > 0) {
                final String file = list.get(0);
                uploadAndSet(file, myFlag);
            }
        }

        // 拍照获取图片
        if (requestCode == 2425 && resultCode == Activity.RESULT_OK) {
            // Camera result: the path is rebuilt from DCIM and the most recent mCameraFile, and
            // the returned Intent is not read.
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File cameraFile = new File(dir, mCameraFile);

            Uri mCameraUri = Uri.fromFile(cameraFile);

            AddToGallery(mCameraUri);

            uploadAndSet(cameraFile.getAbsolutePath(), myFlag);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 以资源ID形式上传文件 获取并设置Image
     */
    private void uploadAndSet(String
                                      file, int myFlag) {
        // The compressed copy from ImgUtil is what gets uploaded, while the preview below loads
        // the original file.
        ImgUtil imgUtil = new ImgUtil(getActivity());
        String compressPath = imgUtil.getImgPath(file);
        final String asset = file;
        // Captures the flag for this upload, so a later image tap cannot redirect a result that is
        // still in flight.
        final int flag = myFlag;
        UploadAssetTask task = new UploadAssetTask(AppState.BASE_URL + "upload?fileType=Picture", compressPath);
        task.setPostExecuteListener(new AsyncTaskListener<Asset>() {
            @Override
            public void onPostExecute(Asset result) {
                // If the upload fails or the fragment has detached, nothing is stored. The loaded
                // flag stays false, so validateInfo keeps blocking submission.
                if (result == null || getActivity() == null) {
                    return;
                }
                switch (flag) {
                    case 1:
                        Glide.with(getActivity()).load("file:" + asset).diskCacheStrategy(DiskCacheStrategy.ALL).into(mShopLogo);
                        mShopLogoID = result.ApiID;
                        IsLoadShopLogoImg = true;
                        break;
                    case 2:
                        Glide.with(getActivity()).load("file:" + asset).diskCacheStrategy(DiskCacheStrategy.ALL).into(mImageLicense);
                        mLicenseAssetID = result.ApiID;
                        IsLoadLicenseImg = true;
                        // Only the license case reveals mImageView.
                        mImageView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });
        // Running on the thread pool executor lets the logo and license uploads proceed at the
        // same time instead of one after the other.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public String getTitle() {
        // The title shown for this step of the application.
        return "认证商家";
    }

}
