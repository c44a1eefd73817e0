/*
 * Collects a shop application (name, address, shop number, category, telephone, description, visit
 * choice and a logo) and submits it. Tapping the logo opens a photo dialog, and its result returns
 * through onActivityResult to uploadAndSet. That upload stores the logo's asset id and marks the
 * logo as loaded. Submit runs validateInfo, then a callback chain: geocode the address, check the
 * shop number, post the ShopApply, and push the finished screen. State shared between the steps is
 * the reused mShopApply, mCategoryId from the spinner and mShopLogoID from the upload.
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

public class ApplyVirtualFragmentOne extends BaseFragment implements View.OnClickListener {

    public final static String TAG = "ApplyVirtualFragment";
    private EditText mTextShopName;
    private EditText mTextAddress;
    private EditText mShopQmNumber;
    private Spinner mSpinnerCategory;
    private EditText mTextTelephone;
    private CheckBox mShopIsVisit;
    private Button mButtonSubmit;
    private View mRandomBtn;
    private ImageView mShopLogo;
    private EditText mShopDescription;
    private User mUser;
    private String telephone;
    private String telephone_new;
    /**
     * Set to 1 when the logo is tapped and passed to uploadAndSet to pick which view receives the
     * uploaded asset; only 1 is handled, so while it is 0 an upload result is dropped.
     */
    private int flag = 0;
    /**
     * Becomes true only when a logo upload finishes; validateInfo blocks submission until then.
     */
    private boolean IsLoadShopLogoImg = false;

    private String mShopLogoID;
    /**
     * apiId of the selected spinner item; it is null while the placeholder row is selected, which
     * validateInfo rejects.
     */
    private String mCategoryId;
    private boolean mIsVisit = false;
    private ShopApply mShopApply;

    private CategorySpinnerAdapter mAdapter;
    private CategoryDao categoryDao;
    private List<Category> mList;

    /**
     * Timestamp-based file name handed to the photo dialog; the camera branch of onActivityResult
     * rebuilds the picture path from it, so it must still hold the same value when the result
     * arrives.
     */
    private String mCameraFile;

    @Override
    public String getTitle() {
        return "认证商家";
    }

    {
        // One ShopApply serves the whole fragment and is reused on every submit. Fields are
        // overwritten each time; introduction is cleared when the description is empty.
        mShopApply=new ShopApply();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // telephone holds the username, which the random button uses as the source of the number's
        // last four characters.
        mUser = AppState.User;
        telephone=mUser.username;
        super.onCreate(savedInstanceState);
    }

    public static ApplyVirtualFragmentOne newInstance() {
        // The argument bundle is empty; no state is passed in.
        ApplyVirtualFragmentOne fragment = new ApplyVirtualFragmentOne();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ApplyVirtualFragmentOne() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Fresco.initialize(getContext().getApplicationContext());
        View layout = inflater.inflate(R.layout.fragment_apply_virtual_pageone, container, false);
        mTextShopName = (EditText) layout.findViewById(R.id.txt_shop_name);
        mShopDescription = (EditText) layout.findViewById(R.id.shop_description);
        mTextAddress = (EditText) layout.findViewById(R.id.txt_address);
        mShopQmNumber = (EditText) layout.findViewById(R.id.qianmonumber_et);
        mSpinnerCategory = (Spinner) layout.findViewById(R.id.spn_category);
        mTextTelephone = (EditText) layout.findViewById(R.id.txt_telephone);
        mShopLogo = (ImageView) layout.findViewById(R.id.shop_logo);
        mButtonSubmit = (Button) layout.findViewById(R.id.btn_submit);
        mRandomBtn = layout.findViewById(R.id.random_btn);
        mShopIsVisit=(CheckBox)layout.findViewById(R.id.visit_btn);
        // Prefilled with the username; submit reads the field back, so user edits take effect.
        mTextTelephone.setText(AppState.Username);

        mButtonSubmit.setOnClickListener(this);
        mShopLogo.setOnClickListener(this);
        mRandomBtn.setOnClickListener(this);
        // Mirrors the checkbox into mIsVisit, which is copied onto the application at submit time.
        mShopIsVisit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mIsVisit=true;
                }else{
                    mIsVisit=false;
                }
            }
        });

        categoryDao = new CategoryDao(getActivity());
        mList = categoryDao.GetAllPhysical();
        // Placeholder row inserted at position 0 with a null apiId, so mCategoryId stays null
        // until a real category is chosen.
        Category cat = new Category();
        cat.displayName = "请精准选择类型";
        cat.isPersonal = false;
        cat.apiId=null;
        mList.add(0, cat);
        mAdapter = new CategorySpinnerAdapter(getActivity(), mList);
        mSpinnerCategory.setAdapter(mAdapter);

        mSpinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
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
        KeyboardUtil.hideKeyboard(getActivity());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mRandomBtn.getId()) {
            // Without a username there is nothing to build the number from, so the tap does
            // nothing.
            if(telephone == null) {
                return;
            }
            Random rnd = new Random();
            int number = rnd.nextInt(100);
            // Takes the last four characters of the username, which needs at least four
            // characters. With number 37 and a username ending in 5678, the result is "hz375678".
            // That is eight characters, starts with a letter and is all letters or digits, so
            // validateAlmezoNumber accepts it.
            telephone_new = telephone.substring(telephone.length()-4, telephone.length());
            // Only two-digit values (10 to 99) are written; for 0 to 9 the field is left
            // unchanged, so a tap can have no visible effect.
            if (number > 9) {
                mShopQmNumber.setText("hz" + number + telephone_new);
            }
        }

        // Pick a photo
        if (v.getId() == R.id.shop_logo) {
            mCameraFile = String.valueOf(System.currentTimeMillis()) + ".jpg";

            // Implicit action for the photo dialog, limited to one image; its results come back as
            // request code 2324 (gallery) or 2425 (camera).
            Intent intent = new Intent("io.almezo.apply.photodialog");
            intent.putExtra("Limit", 1);
            intent.putExtra("ImageViewID", R.id.add_shop_licence);
            intent.putExtra("CameraFile", mCameraFile);
            startIntent(intent);

            // Routes the coming upload result to the shop logo.
            flag = 1;
        }

        if (v.getId() == R.id.btn_submit) {
            // Each network step starts only from the previous step's success callback, so a bad
            // address stops the flow before the number check, and a taken number stops it before
            // posting.
            if (validateInfo()) {
                final String address = mTextAddress.getText().toString();
                AlmezoVolleyClient.with(getActivity()).getGeocode(address, new AlmezoApiHandler<Geocode>() {
                    @Override
                    public void onSuccess(int statusCode,  final Geocode geocode) {
                        // Read again inside the callback, so the value checked is the one in the
                        // field when the geocode answer arrives.
                        String almezoNumber = mShopQmNumber.getText().toString().trim();
                        mShopApply.address = mTextAddress.getText().toString().trim();
                        mShopApply.lat = geocode.lat;
                        mShopApply.lng = geocode.lng;

                        AlmezoVolleyClient.with(getContext()).checkAlmezoNumberExists(almezoNumber, new AlmezoApiHandler<Shop>() {
                            @Override
                            public void onSuccess(int statusCode, Shop shop) {
                                    // Reached only when the number check succeeds; the application
                                    // is always marked personal and every field is overwritten
                                    // from the current form.
                                    mShopApply.isPersonal=true;
                                    mShopApply.shopName = mTextShopName.getText().toString().trim();
                                    mShopApply.category =new Category();
                                    mShopApply.category.apiId=mCategoryId;
                                    mShopApply.telephone = mTextTelephone.getText().toString().trim();
                                    mShopApply.almeZoNumber = mShopQmNumber.getText().toString().trim();
                                    mShopApply.logoAsset = new Asset();
                                    mShopApply.logoAsset.ApiID = mShopLogoID;
                                    // Cleared first so an introduction from an earlier submit does
                                    // not persist when the description is now blank.
                                    mShopApply.introduction = null;
                                    if (!TextUtils.isEmpty(mShopDescription.getText().toString().trim())) {
                                        String introduction = mShopDescription.getText().toString().trim();
                                        mShopApply.introduction = introduction;
                                    }
                                    mShopApply.isVisit=mIsVisit;

                                    AlmezoVolleyClient.with(getContext()).PostShopApply(mShopApply, new AlmezoApiHandler<ShopApply>() {
                                        @Override
                                        public void onSuccess(int statusCode, ShopApply shopApply) {
                                            // On a successful post the finished screen is pushed
                                            // into R.id.container.
                                            ApplyFinishedFragment frag = ApplyFinishedFragment.newInstance();
                                            TransitionHelper.with(getActivity()).push(frag)
                                                    .into(R.id.container);
                                        }

                                        @Override
                                        public void onFailure(int statusCode, String response) {
                                            if (getContext() != null) {
                                                Toast.makeText(getContext(), "提交失败，请重试", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                            }

                            @Override
                            public void onFailure(int statusCode, String response) {
                                // Any failure of the check, whatever the status code, is shown as
                                // the number already existing.
                                mShopQmNumber.setError("阡陌商号已存在");
                                mShopQmNumber.requestFocus();
                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        // A geocode failure is shown as an invalid address.
                        mTextAddress.setError("地址无效，请输入有效地址");
                        mTextAddress.requestFocus();
                    }
                });
            }
        }
    }

    /**
     * Every check runs, so all bad fields show errors at once. Focus goes to the last failing
     * field in the order name, telephone, address, number. An empty number fails both the empty
     * check and validateAlmezoNumber, so the second message replaces the first. The number's old
     * error is not cleared here, only overwritten.
     */
    public Boolean validateInfo() {
        boolean cancel = false;
        View focusView = null;
        mTextShopName.setError(null);
        mTextTelephone.setError(null);
        mTextAddress.setError(null);

        String shopName = mTextShopName.getText().toString().trim();
        String tel = mTextTelephone.getText().toString().trim();
        String address = mTextAddress.getText().toString().trim();
        String almezoNumber = mShopQmNumber.getText().toString().trim();

        if (TextUtils.isEmpty(shopName)) {
            mTextShopName.setError("店铺名不可为空");
            focusView = mTextShopName;
            cancel = true;
        }

        // Measured after trimming, so a name of 17 characters plus spaces still fails.
        if (shopName.length() > 16) {
            mTextShopName.setError("店铺名太长");
            focusView = mTextShopName;
            cancel = true;
        }

        if (TextUtils.isEmpty(tel)) {
            mTextTelephone.setError("电话号码不合法");
            focusView = mTextTelephone;
            cancel = true;
        }

        if (TextUtils.isEmpty(address)) {
            mTextAddress.setError("店铺地址不可为空");
            focusView = mTextAddress;
            cancel = true;
        }

        if (TextUtils.isEmpty(almezoNumber)) {
            mShopQmNumber.setError("阡陌号不可为空");
            focusView = mShopQmNumber;
            cancel = true;
        }

        if (!validateAlmezoNumber(almezoNumber)) {
            mShopQmNumber.setError("阡陌号不规范");
            focusView = mShopQmNumber;
            cancel = true;
        }




      // Field errors take priority; only with all fields valid are the logo and then the category
      // checked, each with a toast.
      if(cancel){
          focusView.requestFocus();
          return false;
      }else if(!IsLoadShopLogoImg){
          if (getContext() != null) {
              Toast.makeText(getContext(), "请上传店铺头像", Toast.LENGTH_SHORT).show();
          }
          return false;
      }else if(mCategoryId==null){
          if (getContext() != null) {
              Toast.makeText(getContext(), "请选择店铺类型", Toast.LENGTH_SHORT).show();
          }
          return false;
      }else if(!cancel){
          return true;
      }

        return false;
    }

    /**
     * Accepts 6 to 12 characters, starting with a letter, all letters or digits. For example,
     * "hz375678" passes, "12abcd" fails on its first character and "abc" fails on length.
     */
    private Boolean validateAlmezoNumber(String number) {
        if (number.isEmpty()) {
            return false;
        }
        if (number.length() < 6 || number.length() > 12) {
            return false;
        }

        char first = number.charAt(0);
        // Character.isLetter accepts any Unicode letter, not just ASCII, and the same holds for
        // isLetterOrDigit below.
        if (!Character.isLetter(first)) {
            return false;
        }

        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (!Character.isLetterOrDigit(c)) {
                return false;
            }
        }

        return true;
    }


    /**
     * Uploads the file at the path returned by ImgUtil.getImgPath and, when the upload finishes,
     * applies the result according to myFlag. The flag value is captured at call time, not when
     * the upload completes.
     */
    private void uploadAndSet(final String file, final int myFlag) {
        ImgUtil imgUtil = new ImgUtil(getActivity());
        String compressPath = imgUtil.getImgPath(file);

        UploadAssetTask task = new UploadAssetTask(AppState.BASE_URL + "upload?fileType=Picture", compressPath);
        task.setPostExecuteListener(new AsyncTaskListener<Asset>() {
            @Override
            public void onPostExecute(Asset asset) {
                switch (myFlag) {
                    case 1:
                        // The preview uses the local file, not the uploaded copy.
                        Uri uri = Uri.parse("file:" + file);
                        mShopLogo.setImageURI(uri);
                        mShopLogoID = asset.ApiID;
                        // This id and flag are what validateInfo and the submitted ShopApply rely
                        // on.
                        IsLoadShopLogoImg=true;
                        break;
                    default:
                        break;
                }
            }
        });
        // Runs on the shared thread pool, so several uploads can overlap; whichever finishes last
        // sets mShopLogoID.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Add photo to Gallery
     */
    private void AddToGallery(Uri mCameraUri) {
        // A media scan of the new photo makes it show up in the device gallery.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

        mediaScanIntent.setData(mCameraUri);
        getActivity().sendBroadcast(mediaScanIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2324: image picked from the gallery
        if (requestCode == 2324 && resultCode == Activity.RESULT_OK) {
            // The dialog returns paths under "Images"; only the first is used, matching the limit
            // of one.
            ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("Images");
            if (stringArrayListExtra != null && stringArrayListExtra.size() > 0) {
                String filePath = stringArrayListExtra.get(0);
                uploadAndSet(filePath, flag);
            }
        }
        // 2425: photo taken with the camera
        if (requestCode == 2425 && resultCode == Activity.RESULT_OK) {
            // The path is rebuilt as DCIM plus mCameraFile, so it only matches if the dialog saved
            // the photo there under that name.
            File cameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File pictureFile = new File(cameraDir, mCameraFile);
            Uri mCameraUri = Uri.fromFile(pictureFile);

            AddToGallery(mCameraUri);
            uploadAndSet(pictureFile.getAbsolutePath(), flag);
        }
        // The parent handler runs after this fragment's own handling, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
